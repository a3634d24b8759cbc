/*
 * Saves the chosen chapter once the image step ends, whether the user picked an image or
 * cancelled, by starting a ChapterAssignTask on CHChapters.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class ChapterSaveCallback implements ImageUploadCallback {
	final ChapterPickListener parent;
	private final Chapter chapter;
	
	ChapterSaveCallback(ChapterPickListener parent, Chapter chapter) {
		this.parent = parent;
		this.chapter = chapter;
	}
	
	@Override
	public final void onImageSelectionCancelled() {
		// Cancelling still saves the chapter, just without an image; a null image makes the task
		// skip the upload step.
		new ChapterAssignTask(this.parent.parent.chapters, chapter, null).executeParallel();
	}
	
	@Override
	public final void onImageUploaded(TaskResult result, ImageItem image) { }
	
	@Override
	public final void onImageUpdated(ImageItem image) {
	    new ChapterAssignTask(this.parent.parent.chapters, chapter, image).executeParallel();
	}
}
