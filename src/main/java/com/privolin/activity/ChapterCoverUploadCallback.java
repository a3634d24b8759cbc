/*
 * Handles the cover picker opened from a chapter's item menu. When an image upload finishes, it
 * starts a ChapterCoverRefreshTask with that image. Image updates and cancellations do nothing.
 */
package com.privolin.activity;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class ChapterCoverUploadCallback implements ImageUploadCallback {
  final ChapterItemClickListener parent;
  
  ChapterCoverUploadCallback(ChapterItemClickListener parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onImageUpdated(ImageItem image) {
  }
  
  @Override
  public final void onImageUploaded(TaskResult result, ImageItem image) {
    // The TaskResult is not read, so the refresh starts for every upload callback.
    new ChapterCoverRefreshTask(parent.home).executeParallel(new ImageItem[]{image});
  }
  
  @Override
  public final void onImageSelectionCancelled() {
  }
}
