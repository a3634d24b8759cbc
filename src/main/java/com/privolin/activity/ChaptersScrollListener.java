package com.privolin.activity;

import android.util.Log;
import android.widget.AbsListView;

/**
 * Starts a "load more" batch when the list is scrolled near its end. chapters.hasMore acts as the
 * go-ahead flag: the background task sets it, and this listener clears it before starting the next
 * batch.
 */
final class ChaptersScrollListener implements AbsListView.OnScrollListener {
	final CHChapters chapters;
	private int preloadOffset;
	
	public ChaptersScrollListener(CHChapters chapters) {
		this.chapters = chapters;
		this.preloadOffset = 0;
	}
	
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // True when the last visible row reaches the end of the list, plus preloadOffset rows.
        // Example: first=20, visible=5, offset 0, total=25 gives 25 >= 25.
        boolean loadMore = firstVisibleItem + visibleItemCount + preloadOffset >= totalItemCount;
        
        // An empty list never triggers, so the initial load has to come from elsewhere.
        if (chapters.hasMore && totalItemCount != 0 && loadMore) {
            if (chapters.loadTask != null && chapters.loadTask.loading) {
                Log.d("CHChapters", "bottom hit but no action - previous loading in progress");
            } else {
            	// Cleared before the task starts so that later scroll events cannot start a second
            	// batch.
            	chapters.hasMore = false;
                Log.d("CHChapters", "load more items..");
                chapters.loadTask = new LoadChaptersTask(chapters, true);
                chapters.loadTask.executeParallel();
            } 
        }
    }
}
