/*
 * Forwards a tap on a chapter row to the adapter's listener, with the chapter bound when the row
 * was last drawn.
 */
package com.privolin.moodlist;

import android.view.View;

import com.privolin.core.Chapter;

final class ItemClickListener implements View.OnClickListener {
    
    ItemClickListener(ChapterListAdapter adapter, Chapter chapter) {
        this.adapter = adapter;
        this.chapter = chapter;
    }
    
    final ChapterListAdapter adapter;
    
    private final Chapter chapter;

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onItemClick(this.chapter);
    }
}
