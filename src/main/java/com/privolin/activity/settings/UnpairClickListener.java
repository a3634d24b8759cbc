package com.privolin.activity.settings;

import android.view.View;

/**
 * Opens the unpair confirmation unless finishing. Unpairing itself waits for OK.
 */
final class UnpairClickListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  
  UnpairClickListener(CHSettingsPartner paramCHSettingsPartner)
  {
    activity = paramCHSettingsPartner;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (!activity.isFinishing()) {
      CHSettingsPartner.showUnpairDialog(activity);
    }
  }
}
