/*
 * Wraps one Chapter with the Context needed to load its cover into the session image store;
 * ChapterGroup.processChapters calls loadCover on each new item.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.SessionHelper;

public final class ChapterItem {
    private Context context;
    private Chapter chapter;

    public ChapterItem(Context context, Chapter chapter) {
        this.context = context;
        this.chapter = chapter;
    }

    public final Chapter getChapter() {
        return chapter;
    }

    public final void loadCover() {
        long coverId = chapter.getCover();
        // A cover id of 0 means no cover, so nothing is loaded.
        if (coverId != 0) {
            ImageItem item = new ImageItem(coverId, 7);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
    }
}
