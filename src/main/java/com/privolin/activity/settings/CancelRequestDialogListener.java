/*
 * Handles the two buttons of the cancel-request dialog. OK starts PartnerRequestTask with code 2
 * and the page's stored user, and either button then closes the dialog.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class CancelRequestDialogListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  private final ViewDialog dialog;
  
  CancelRequestDialogListener(CHSettingsPartner activity, ViewDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (view.getId() == R.id.z3_okbtn) {
      new PartnerRequestTask(activity, 2, activity.user).executeParallel();
    }
    dialog.dismiss();
  }
}
