/*
 * Gets the result of the cover picker opened after a chapter was entered in the create dialog. It
 * then starts a ChapterSaveTask for that chapter, passing the chosen image, or null if the
 * selection was cancelled.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class ChapterCoverCallback implements ImageUploadCallback {
  
  final ChapterListCallback parent;
  private final Chapter chapter;
  
  ChapterCoverCallback(ChapterListCallback parent, Chapter chapter) {
    super();
    this.parent = parent;
    this.chapter = chapter;
  }
  
  /**
   * Upload results are not used. The save starts from onImageUpdated or onImageSelectionCancelled
   * instead.
   */
  @Override
  public final void onImageUploaded(TaskResult result, ImageItem image) {
  }
  
  @Override
  public final void onImageUpdated(ImageItem image) {
    // save chapter
    new ChapterSaveTask(parent.parent.home, 0, chapter, image)
        .executeParallel();
  }
  
  @Override
  public final void onImageSelectionCancelled() {
    // save chapter without a cover image
    new ChapterSaveTask(parent.parent.home, 0, chapter, null)
        .executeParallel();
  }
}
