/*
 * A right swipe leaves the chapters screen through onExit(true) and reports the gesture as
 * consumed.
 */
package com.privolin.activity;

import com.privolin.view.SwipeListener;

final class ChaptersBackListener implements SwipeListener {

	final CHChapters chapters;
	
	ChaptersBackListener(CHChapters chapters) {
		this.chapters = chapters;
	}
	
	@Override
	public final boolean onSwipeRight() {
		chapters.onExit(true);

		return true;
	}
}
