/*
 * Shows home.invitePopup centred over home.parentView with no offset. invitePopup must be set
 * before this runs.
 */
package com.privolin.activity;

import android.view.Gravity;

final class ShowPopupRunnable implements Runnable {
  
  final CHHome home;
  
  ShowPopupRunnable(CHHome home) {
    super();
    this.home = home;
  }
  
  @Override
  public final void run() {
    home.invitePopup.showAtLocation(home.parentView,
        Gravity.CENTER, 0, 0);
  }
}
