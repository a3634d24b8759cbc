/*
 * Listens to an animation started by LoadContentTask on the home screen. At the start it sets
 * home.animating. At the end it gives the list adapter the task's cover and the loaded data, shows
 * the entry footer when there is no data and removes it otherwise, and then drops the four header
 * buttons in from the top.
 */
package com.privolin.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class MoodListAnimationListener implements Animation.AnimationListener {

	final LoadContentTask owner;
	
	MoodListAnimationListener(LoadContentTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
		owner.home.animating = true;
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.home.listAdapter.setHeaderImage(owner.cover);
		owner.home.listAdapter.setData(owner.home.dataStore, owner.home.currentChapter);
		if (owner.home.dataStore.getItems() == null || owner.home.dataStore.getItems().size() == 0) {
			owner.home.listAdapter.setFooterIndex(R.layout.a3_home_entry_footer);
		} else {
			owner.home.listAdapter.setFooterIndex(null);
		}
		owner.home.listAdapter.refresh();
		
		Animation menuDrop = AnimationUtils.loadAnimation(owner.home, R.anim.drop_from_top);
		Animation chapterDrop = AnimationUtils.loadAnimation(owner.home, R.anim.drop_from_top);
		Animation addDrop = AnimationUtils.loadAnimation(owner.home, R.anim.drop_from_top);
		Animation refreshDrop = AnimationUtils.loadAnimation(owner.home, R.anim.drop_from_top);

		menuDrop.setAnimationListener(new ButtonDropAnimationListener(this));

		// All four drops share one start time and a 500 ms offset, so they fall together half a
		// second after the refresh. Only menuDrop has a ButtonDropAnimationListener.
		long startTime = AnimationUtils.currentAnimationTimeMillis();
		
		owner.home.menuButton.invalidate();
		owner.home.chapterButton.invalidate();
		owner.home.addButton.invalidate();
		owner.home.refreshButton.invalidate();
		
		menuDrop.setStartTime(startTime);
		chapterDrop.setStartTime(startTime);
		addDrop.setStartTime(startTime);
		refreshDrop.setStartTime(startTime);

		final long delay = 500;
		menuDrop.setStartOffset(delay);
		chapterDrop.setStartOffset(delay);
		addDrop.setStartOffset(delay);
		refreshDrop.setStartOffset(delay);

		// setAnimation only attaches each animation to its view; the invalidate calls above ask
		// for the redraw that lets them run.
		owner.home.menuButton.setAnimation(menuDrop);
		owner.home.chapterButton.setAnimation(chapterDrop);
		owner.home.addButton.setAnimation(addDrop);
		owner.home.refreshButton.setAnimation(refreshDrop);
	}
}
