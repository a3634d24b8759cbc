package com.privolin.activity.settings;

import android.view.Gravity;
import android.view.View;

/**
 * Posted on the anchor view. Shows the popup centred with no offset.
 */
final class ShowPopupRunnable
  implements Runnable
{
  final CHSettingsPartner activity;
  private final View anchor;
  
  ShowPopupRunnable(CHSettingsPartner activity, View anchor)
  {
    this.activity = activity;
    this.anchor = anchor;
  }
  
  @Override
  public final void run()
  {
    activity.popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
  }
}
