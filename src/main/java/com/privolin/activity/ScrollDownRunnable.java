/*
 * After ManageMoodTask's delay, fades in the home list row at adapter position 1. Subtracting the
 * first visible position gives the child index; if that row is not on screen, no animation runs.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class ScrollDownRunnable implements Runnable {

	final ManageMoodTask owner;

	ScrollDownRunnable(ManageMoodTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		final View v = owner.home.chapterList.getChildAt(1 - owner.home.chapterList.getFirstVisiblePosition());
		if (v != null) {
			final Animation fade = AnimationUtils.loadAnimation(owner.home, R.anim.flow_down_fade_in);
			fade.setAnimationListener(new ScrollDownAnimationListener(this, v));
			v.startAnimation(fade);
		}
	}
}
