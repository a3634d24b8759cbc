package com.privolin.activity;

import android.view.animation.Animation;

/**
 * Clears home.animating once the top buttons have dropped in after a refresh.
 */
final class ButtonDropAnimationListener implements Animation.AnimationListener {

	final MoodListAnimationListener owner;

	ButtonDropAnimationListener(MoodListAnimationListener owner) {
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
		owner.owner.home.animating = false;
	}
}
