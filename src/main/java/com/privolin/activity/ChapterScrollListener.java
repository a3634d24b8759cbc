/*
 * Pauses image loading in the active adapter while the list is touched or flung and resumes it
 * when the list is idle; listAdapter is used when home.homeState is 0, chapterAdapter otherwise.
 * onScroll runs a two-step load-more: it arms home.loadMoreArmed near the end of the list, and
 * once the last row is visible it starts a LoadContentTask for the current state.
 */
package com.privolin.activity;

import android.util.Log;
import android.widget.AbsListView;

final class ChapterScrollListener implements AbsListView.OnScrollListener {

	final CHHome home;
	
	/**
	 * Number of rows before the end at which load-more is armed.
	 */
	private int threshold;

	public ChapterScrollListener(CHHome home) {
		this.home = home;
		this.threshold = 3;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if (home.homeState == 0) {
				home.listAdapter.setLoadingPaused(false);
				home.listAdapter.refresh();
			} else {
				home.chapterAdapter.setPaused(false);
				home.chapterAdapter.refresh();
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
		case SCROLL_STATE_FLING:
			if (home.homeState == 0) {
				home.listAdapter.setLoadingPaused(true);
			} else {
				home.chapterAdapter.setPaused(true);
			}
			break;
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (home.hasMore && totalItemCount != 0) {
			// The test uses equality. With 10 visible rows out of 20 it arms only when
			// firstVisibleItem is exactly 7 (7 + 10 + 3 = 20).
			if ((firstVisibleItem + visibleItemCount + threshold == totalItemCount)) {
				Log.d("CHHome", "switching on load more feature");
				home.loadMoreArmed = true;
			}
		}

		if (home.loadMoreArmed) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// While a load is still running the flag stays armed, so the next scroll that
				// reaches the bottom tries again.
				if (home.loadTask != null && home.loadTask.loading) {
					Log.d("CHHome", "bottom hit but no action - previous loading in progress");
				} else {
					home.loadMoreArmed = false;

					Log.d("CHHome", "load more moods..");
					home.loadTask = new LoadContentTask(home, home.homeState, 3, true);
					home.loadTask.executeParallel();
				}
			}
		}
	}
}
