/*
 * Listens to an instruction overlay's fade-out and takes the view out of layout and input once the
 * fade ends.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides an instruction overlay once it has faded out, and frees its background.
 */
final class InstructionHideListener implements Animation.AnimationListener {

	private final ImageView view;

	InstructionHideListener(ImageView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE also gives the overlay's space back to the layout.
		view.setVisibility(View.GONE);
		view.setBackgroundDrawable(null);
		// Clearing the listener means the hidden view no longer holds a reference to its click
		// handler.
		view.setOnClickListener(null);
	}
}
