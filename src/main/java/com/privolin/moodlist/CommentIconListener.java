package com.privolin.moodlist;

import com.privolin.core.ImageItem;
import com.privolin.helper.ImageLoadListener;

/**
 * Callback used by moodlist adapter to apply pending image views for listed mood
 * assets.
 * 
 */
final class CommentIconListener implements ImageLoadListener {
  final LazyImageCallback parent;
  CommentIconListener(LazyImageCallback caller) {
    parent = caller;
  }
  /**
   * A null bitmap applies nothing and leaves the pending views in place. Views are touched only on
   * the UI thread, through post().
   */
  @Override public final void onImageLoaded(ImageItem image) {
    if (image.getBitmap() != null) {
      parent.adapter.listView.post(new ApplyImageRunnable(this, image));
    }
  }
}
