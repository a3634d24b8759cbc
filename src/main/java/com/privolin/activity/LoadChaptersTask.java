/*
 * Loads one page of chapters into CHChapters.chapterData in the background. A first load hides the
 * list behind a progress bar and fades it in. A load-more starts from the last loaded chapter's
 * time and refreshes the adapter in place. The loading flag lets ChaptersScrollListener skip
 * batches while one is in progress.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.privolin.R;
import com.privolin.core.ChapterGroup;
import com.privolin.core.ChapterItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;

import java.util.List;

/**
 * Encapsulates fetching a batch of chapters
 */
final class LoadChaptersTask extends ParallelTask {

	final CHChapters chapters;
	private ProgressBar progressBar;
    private boolean loadMore;
    /**
     * Set false once results are shown: here for a load-more, and by LoadAnimationListener when
     * the fade-in ends for a first load.
     */
    boolean loading;

    public LoadChaptersTask(CHChapters chapters, boolean loadMore) {
    	this.chapters = chapters;
        this.loadMore = loadMore;
        this.loading = true;
    }
    
    @Override
    public final void onPreExecute() {
        if (!loadMore) {
        	chapters.listView.clearAnimation();
            chapters.listView.setVisibility(View.INVISIBLE);
            progressBar = (ProgressBar) chapters.findViewById(R.id.h0_progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
    	// The first load fetches 15 items and each load-more fetches 10.
    	int pageSize = loadMore ? 10 : 15;

        // Stays 0 on a first load, or when no chapter has been loaded yet.
        long lastTime = 0;
        
        if (loadMore) {
            if (chapters.chapterData != null) {
                List<ChapterItem> chapterList = chapters.chapterData.getChapters();
                if (chapterList != null && chapterList.size() > 0) {
                    ChapterItem lastItem = chapterList.get(chapterList.size() - 1);
                    lastTime = lastItem.getChapter().getTime();
                }
            }
        }
        
        if (chapters.chapterData == null) {
        	chapters.chapterData = new ChapterGroup();
        }
        
        chapters.chapterData.loadChapters(chapters, lastTime, pageSize, !loadMore);
        
        // ChaptersScrollListener cleared hasMore before starting this task; setting it here from
        // the result allows the next batch.
        chapters.hasMore = chapters.chapterData.isLoadMore();
        
        return chapters.chapterData.getResult();           
    }

    @Override
    protected final void onPostExecute(Object o) {
        TaskResult r = (TaskResult) o;
        chapters.handleResult(r, null);
        
        if (loadMore) {
            chapters.adapter.setContent(chapters.chapterData, chapters.chapterId);
            chapters.adapter.refresh();
            loading = false;
        } else {
            // progressBar is assigned in onPreExecute only for a first load, which is also the
            // only path that reaches this line.
            progressBar.setVisibility(View.GONE);
            
            // Load a nice fade in animation
            Animation aniFadeIn = AnimationUtils.loadAnimation(chapters, R.anim.fade_in_fast);
            
            aniFadeIn.setAnimationListener(new LoadAnimationListener(this));
            
            chapters.listView.setVisibility(View.VISIBLE);
            chapters.listView.startAnimation(aniFadeIn);
        }
    }
}
