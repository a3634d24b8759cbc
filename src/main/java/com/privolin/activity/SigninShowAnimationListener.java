package com.privolin.activity;

import android.view.animation.Animation;

/**
 * Ends the keyboard-closed fade-in: the restored form stays as it is, so the finished animation is
 * dropped from the root view.
 */
final class SigninShowAnimationListener implements Animation.AnimationListener {
	final SigninLayoutListener parent;
	
	SigninShowAnimationListener(SigninLayoutListener parent) {
		this.parent = parent;
	}
	
	@Override public final void onAnimationStart(Animation animation) { }
	
	@Override public final void onAnimationRepeat(Animation animation) { }
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		parent.signin.rootView.clearAnimation();
	}
}
