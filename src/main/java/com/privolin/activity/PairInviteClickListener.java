/*
 * Handles the buttons of the pairing popup for one user. Accept and reject each start a
 * PairRequestTask for that user, with 1 or 0. Back dismisses the popup if it is open.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.R;
import com.privolin.core.User;

final class PairInviteClickListener implements View.OnClickListener {
  
  private final User user;
  
  final CHHome home;
  
  PairInviteClickListener(CHHome home, User user) {
    super();
    this.home = home;
    this.user = user;
  }
  
  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.d4_acceptbtn:
        new PairRequestTask(home, 1, user)
            .executeParallel();
        break;
      
      case R.id.d4_rejectbtn:
        new PairRequestTask(home, 0, user)
            .executeParallel();
        break;
      
      case R.id.d4_backbtn:
        // The checks let back be pressed when the popup was never created or is already closed.
        if (home.invitePopup != null && home.invitePopup.isShowing()) {
          home.invitePopup.dismiss();
        }
        
        break;
    }
  }
}
