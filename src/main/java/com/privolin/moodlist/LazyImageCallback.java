/*
 * Records which comment icon, by list position and resource index, waits for an image, then
 * requests it unless loading is paused; CommentIconListener later applies the bitmap to the
 * recorded views.
 */
package com.privolin.moodlist;

import android.util.Log;

import com.privolin.core.ImageItem;
import com.privolin.view.ImageLoadListener;

/**
 * Callback used to lazily load an icon of the comment list in the mood list.
 *
 */
final class LazyImageCallback implements ImageLoadListener {
  private final int position;
  final MoodListAdapter adapter;
  
  LazyImageCallback(MoodListAdapter adapter, int position){
    this.adapter = adapter;
    this.position = position;
  }
  
  @Override public final void loadImage (long imageId, int resourceIndex) {
    final Range range = new Range(adapter, position, resourceIndex);
    // Registered before any request, so the view stays queued even while loading is paused.
    adapter.addPendingImageView(new ImageItem(imageId, 2), range);    
    Log.d("MoodListAdapter", "loading image for comment list, mLazyLoad=" + adapter.loadingPaused);
    if (!adapter.loadingPaused) {
      adapter.imageLoader.loadImage(imageId, 2,
          new CommentIconListener(this));
    }
  }
}
