/*
 * Points the home chapter adapter at the cache again, refreshes it, then clears the finished
 * animation on the row; home is reached through owner.owner.
 */
package com.privolin.activity;

import android.view.View;

final class DeleteRemoveRunnable implements Runnable {
	final ChapterFadeOutListener owner;
	private final View view;
	
	DeleteRemoveRunnable(ChapterFadeOutListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	
	public final void run() {
		owner.owner.home.chapterAdapter.setChapters(owner.owner.home.chapterCache);
		owner.owner.home.chapterAdapter.refresh();
		view.clearAnimation();
	}
}
