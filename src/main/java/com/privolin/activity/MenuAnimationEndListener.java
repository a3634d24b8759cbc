/*
 * Opens the settings once the menu button's pull animation ends, by posting the action to home's
 * parent view rather than running it inside the callback.
 */
package com.privolin.activity;

import android.view.animation.Animation;

/**
 * Opens the settings once the menu button's pull animation ends.
 */
final class MenuAnimationEndListener implements Animation.AnimationListener {

	final CHHome home;

	MenuAnimationEndListener(CHHome home) {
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
		// Posting defers opening to a later pass of the UI loop, after this animation callback has
		// returned.
		home.parentView.post(new OpenSettingsRunnable(this));
	}
}
