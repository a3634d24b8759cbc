/*
 * Applies a new home cover after its upload succeeds. The current chapter's cover id is updated,
 * and the uploaded bitmap is framed with two drawables by ImageProcessor and shown as the list
 * header. Other result codes, image updates and cancellations change nothing.
 */
package com.privolin.activity;

import android.graphics.Bitmap;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageProcessor;
import com.privolin.helper.ImageUploadCallback;

final class HomeCoverUploadCallback implements ImageUploadCallback {

  final HomeListCallback parent;
  
  HomeCoverUploadCallback(HomeListCallback parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onImageUpdated(ImageItem image) {
  }
  
  @Override
  public final void onImageUploaded(TaskResult result, ImageItem image) {
    // Only code 1 changes anything. Any other code leaves the old cover id and header in place.
    if (result.getCode() == 1) {
      // update cover id
      parent.home.currentChapter.setCover(image.getId());
      
      Bitmap scaledCover = image.getBitmap();
      Bitmap composedCover = new ImageProcessor(parent.home)
          .composeOnBackground(scaledCover,
              R.drawable.home_header_coverframe,
              R.drawable.home_header_coverframe_inside);
      // The framed bitmap replaces the original on the same ImageItem before that item is handed
      // to the adapter.
      image.setBitmap(composedCover);
      // update the cover adapter
      parent.home.listAdapter.setHeaderImage(image);
      parent.home.listAdapter.refresh();
    }
  }
  
  @Override
  public final void onImageSelectionCancelled() {
  }
}
