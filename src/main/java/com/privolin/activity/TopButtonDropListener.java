/*
 * Chains two animations: set on the drop of the other top buttons, it starts the clicked button's
 * pull when that drop ends.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the other top buttons have dropped, pulls the clicked one.
 */
final class TopButtonDropListener implements Animation.AnimationListener {

	private final View button;
	private final Animation pull;

	TopButtonDropListener(View button, Animation pull) {
		this.button = button;
		this.pull = pull;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The pull animation, given at construction, starts only after the drop has finished, so
		// it follows the drop rather than running alongside it.
		button.startAnimation(pull);
	}
}
