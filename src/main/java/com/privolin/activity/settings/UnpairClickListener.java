/*
 * The unpair button on the partner profile page opens the confirmation dialog, unless the activity
 * is already finishing.
 */
package com.privolin.activity.settings;

import android.view.View;

final class UnpairClickListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  
  UnpairClickListener(CHSettingsPartner activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (!activity.isFinishing()) {
      CHSettingsPartner.showUnpairDialog(activity);
    }
  }
}
