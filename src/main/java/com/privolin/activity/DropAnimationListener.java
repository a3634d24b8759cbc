package com.privolin.activity;

import android.view.animation.Animation;

/**
 * When the top buttons have dropped in, lets them take clicks again and checks for the first
 * entry.
 */
final class DropAnimationListener implements Animation.AnimationListener {

	final DropAnimationRunner owner;

	DropAnimationListener(DropAnimationRunner owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.home.animating = false;
		owner.home.checkFirstEntry();
	}
}
