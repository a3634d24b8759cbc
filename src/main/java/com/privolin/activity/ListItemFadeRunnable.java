/*
 * Starts a flow-down fade on one row of the home list, and a ListItemAnimationListener handles the
 * rest.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class ListItemFadeRunnable implements Runnable {

	final ContentAnimationListener owner;
	
	ListItemFadeRunnable(ContentAnimationListener owner) {
		this.owner = owner;
	}
	
	public final void run() {
		// The row is at adapter position 1 in mode 0 and at 0 in other modes. Subtracting the
		// first visible position gives the child index, and a row that is not on screen gets no
		// animation.
		int i = owner.task.mode == 0 ? 1 : 0;
		final View child = owner.task.home.chapterList.getChildAt(i - owner.task.home.chapterList.getFirstVisiblePosition());
		if (child != null) {
			final Animation fade = AnimationUtils.loadAnimation(owner.task.home, R.anim.flow_down_fade_in);
			fade.setAnimationListener(new ListItemAnimationListener(this, child));
			child.startAnimation(fade);
		}
	}
}
