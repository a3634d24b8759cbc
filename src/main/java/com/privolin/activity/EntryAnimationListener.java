/*
 * Keeps home.animating true while the add button's entry animation runs. HomeListCallback checks
 * that flag, so a second animation does not start on top of a running one.
 */
package com.privolin.activity;

import android.view.animation.Animation;

final class EntryAnimationListener implements Animation.AnimationListener {
  
  final HomeListCallback parent;
  
  EntryAnimationListener(HomeListCallback parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onAnimationStart(Animation animation) {
    parent.home.animating = true;
  }
  
  @Override
  public final void onAnimationRepeat(Animation animation) {
  }
  
  @Override
  public final void onAnimationEnd(Animation animation) {
    parent.home.animating = false;
  }
}
