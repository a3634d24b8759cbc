/*
 * Opens the editor once the add button's pull animation ends, by posting the launch to home's
 * parent view rather than running it inside the callback.
 */
package com.privolin.activity;

import android.view.animation.Animation;

/**
 * Opens the editor once the add button's pull animation ends.
 */
final class AddButtonAnimationEndListener implements Animation.AnimationListener {

	final CHHome home;

	AddButtonAnimationEndListener(CHHome home) {
		this.home = home;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Posting defers the launch to a later pass of the UI loop, after this animation callback
		// has returned.
		home.parentView.post(new LaunchEditRunnable(this));
	}
}
