/*
 * Receives the chapter from the create dialog opened by ChaptersClickListener and offers image
 * options for it, passing a ChapterSaveCallback that later saves the chapter.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ChapterCallback;
import com.privolin.core.ImageItem;

final class ChapterPickListener implements ChapterCallback {
	final ChaptersClickListener parent;
	
	ChapterPickListener(ChaptersClickListener parent) {
		this.parent = parent;
	}
	
	@Override
    public final void onChapterSelected(final Chapter chapter) {
		this.parent.chapters.imageUploader.showImageOptionsDialog(new ImageItem(chapter.getId()), new ChapterSaveCallback(this, chapter), false, false, true, chapter.getName());
    }
}
