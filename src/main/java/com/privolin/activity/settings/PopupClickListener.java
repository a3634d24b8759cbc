/*
 * Handles the invitation popup's buttons. Back only dismisses a showing popup, reject sends
 * request code 0 and accept sends code 1, both with the stored user. Reject and accept leave the
 * popup open here.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;

final class PopupClickListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  
  PopupClickListener(CHSettingsPartner activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.d4_backbtn: 
      if ((activity.popup != null) && (activity.popup.isShowing())) {
        activity.popup.dismiss();
      }
      break;
    case R.id.d4_rejectbtn: 
      new PartnerRequestTask(activity, 0, activity.user).executeParallel();
      break;
    case R.id.d4_acceptbtn: 
      new PartnerRequestTask(activity, 1, activity.user).executeParallel();
      break;
    default: 
      break;
    }
  }
}
