/*
 * Makes the row visible when its fade starts. When the fade ends it clears the first-item-hidden
 * flag that ManageMoodTask set on the home list adapter and removes the finished animation from
 * the row.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;

final class ScrollDownAnimationListener implements Animation.AnimationListener {
	final ScrollDownRunnable owner;
	private final View view;
	
	ScrollDownAnimationListener(ScrollDownRunnable owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	public final void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationEnd(Animation animation) {
		owner.owner.home.listAdapter.setFirstItemHidden(false);
		view.clearAnimation();
	}
}
