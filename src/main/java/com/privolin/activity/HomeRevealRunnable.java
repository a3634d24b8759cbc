/*
 * Makes the home screen's bottom banner, back button and title hat visible and starts an animation
 * on each. The banner flows up and fades in; the other two fade in. Every view is reached through
 * the task of the owning animation listener.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class HomeRevealRunnable implements Runnable {

	final ContentAnimationListener owner;
	
	HomeRevealRunnable(ContentAnimationListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.task.home.chapterListBottomBanner.setVisibility(View.VISIBLE);
		owner.task.home.chapterListBottomBanner.startAnimation(AnimationUtils.loadAnimation(owner.task.home, R.anim.flow_up_fade_in_fast));
		owner.task.home.chapterListBackButton.setVisibility(View.VISIBLE);
		owner.task.home.chapterListBackButton.startAnimation(AnimationUtils.loadAnimation(owner.task.home, R.anim.fade_in_fast));
		owner.task.home.titleHat.setVisibility(View.VISIBLE);
		owner.task.home.titleHat.startAnimation(AnimationUtils.loadAnimation(owner.task.home, R.anim.fade_in_fast));
	}
}
