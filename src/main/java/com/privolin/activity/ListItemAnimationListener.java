/*
 * Makes a list row visible when its fade-in starts. When the fade ends it un-hides the first item
 * in the adapter that fits the task's mode, which is listAdapter for mode 0 and chapterAdapter
 * otherwise.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;

final class ListItemAnimationListener implements Animation.AnimationListener {

	final ListItemFadeRunnable owner;
	private final View view;

	ListItemAnimationListener(ListItemFadeRunnable owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (owner.owner.task.mode == 0) {
			owner.owner.task.home.listAdapter.setFirstItemHidden(false);
		} else {
			owner.owner.task.home.chapterAdapter.setFirstItemHidden(false);
		}

		view.clearAnimation();
		// Removing the touch listener returns touches to the list after the animation.
		owner.owner.task.home.chapterList.setOnTouchListener(null);
	}
}
