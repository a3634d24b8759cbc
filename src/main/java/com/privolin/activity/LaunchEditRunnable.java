/*
 * Opens the edit screen for the current chapter, with request code 80 and slide transitions. It
 * then clears home.animating and resets the entry views so the home screen is ready on return.
 */
package com.privolin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privolin.R;

final class LaunchEditRunnable implements Runnable {
  
  final AddButtonAnimationEndListener parent;
  
  LaunchEditRunnable(AddButtonAnimationEndListener parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void run() {
    Intent nextPage = new Intent(parent.home, CHEdit.class);
    Bundle args = new Bundle();
    long chapterId = parent.home.currentChapter.getId();
    args.putLong("cid", chapterId);
    // The name is added only for a chapter id other than 0. For id 0 the screen receives cid
    // alone.
    if (parent.home.currentChapter.getId() != 0) {
      args.putString("cname", parent.home.currentChapter.getName());
    }
    nextPage.putExtras(args);
    
    parent.home.startActivityTracked(nextPage,
        80, R.anim.slide_in_right, R.anim.fade_out_scale_out);
    
    parent.home.animating = false;
    CHHome.resetEntryViews(parent.home);
  }
}
