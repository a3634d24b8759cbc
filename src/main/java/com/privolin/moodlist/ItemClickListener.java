package com.privolin.moodlist;

import android.view.View;

import com.privolin.core.Chapter;

/**
 * Forwards the chapter bound in getView. The adapter's listener is read at click time.
 */
final class ItemClickListener implements View.OnClickListener {
    
    ItemClickListener(ChapterListAdapter owner2, Chapter chapter2) {
        this.adapter = owner2;
        this.chapter = chapter2;
    }
    
    final ChapterListAdapter adapter;
    
    private final Chapter chapter;

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onItemClick(this.chapter);
    }
}
