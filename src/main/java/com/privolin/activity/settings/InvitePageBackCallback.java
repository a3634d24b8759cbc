/*
 * A right swipe on the mode-0 invite form leaves the page through exitPage and reports the swipe
 * as handled.
 */
package com.privolin.activity.settings;

import com.privolin.view.SwipeListener;

final class InvitePageBackCallback
  implements SwipeListener
{
  final CHSettingsPartner activity;
  
  InvitePageBackCallback(CHSettingsPartner activity)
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
