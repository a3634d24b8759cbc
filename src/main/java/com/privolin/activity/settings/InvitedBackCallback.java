/*
 * A right swipe on the pending-request page leaves through exitPage, and returning true reports
 * the swipe as consumed.
 */
package com.privolin.activity.settings;

import com.privolin.view.SwipeListener;

final class InvitedBackCallback
  implements SwipeListener
{
  final CHSettingsPartner activity;
  
  InvitedBackCallback(CHSettingsPartner activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final boolean onSwipeRight()
  {
    activity.exitPage();
    return true;
  }
}
