package com.privolin.moodlist;

import android.view.View;

import com.privolin.core.Chapter;

/**
 * Forwards the chapter bound in getView on a long press.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    
    ItemLongClickListener(ChapterListAdapter owner2, Chapter chapter2) {
        this.adapter = owner2;
        this.chapter = chapter2;
    }
    
    final ChapterListAdapter adapter;
    
    private final Chapter chapter;

    @Override
    public final boolean onLongClick(View v) {
        this.adapter.listener.onItemLongClick(this.chapter);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
