/*
 * Forwards a long press on a chapter row to the adapter's listener with the chapter bound to that
 * row.
 */
package com.privolin.moodlist;

import android.view.View;

import com.privolin.core.Chapter;

final class ItemLongClickListener implements View.OnLongClickListener {
    
    ItemLongClickListener(ChapterListAdapter adapter, Chapter chapter) {
        this.adapter = adapter;
        this.chapter = chapter;
    }
    
    final ChapterListAdapter adapter;
    
    private final Chapter chapter;

    @Override
    public final boolean onLongClick(View v) {
        this.adapter.listener.onItemLongClick(this.chapter);
        // Returning true marks the long press as handled.
        return true;
    }
}
