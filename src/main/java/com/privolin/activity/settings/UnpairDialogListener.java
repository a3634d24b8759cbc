/*
 * Handles the unpair confirmation. OK starts PartnerRequestTask with code 0 and the stored user,
 * and both buttons close the dialog.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class UnpairDialogListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  private final ViewDialog dialog;
  
  UnpairDialogListener(CHSettingsPartner activity, ViewDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (view.getId() == R.id.z3_okbtn) {
      new PartnerRequestTask(activity, 0, activity.user).executeParallel();
    }
    dialog.dismiss();
  }
}
