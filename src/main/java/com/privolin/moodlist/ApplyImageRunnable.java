package com.privolin.moodlist;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;

import java.util.Set;

final class ApplyImageRunnable implements Runnable {
  final CommentIconListener parent;
  private final ImageItem imageData;
  
  ApplyImageRunnable(CommentIconListener parent, ImageItem imageData ) {
    this.parent = parent;
    this.imageData = imageData;
  }
  
  /**
   * Applies a loaded bitmap to every comment icon waiting on it. Each Range holds the list
   * position as start and the comment row index as end.
   */
  @Override public final void run() {
    String name = MoodListAdapter.imageKey(imageData);
    Set<Range> views = parent.parent.adapter.pendingImageViews.get(name);
    
    for (Range view : views) {
      // Child index is list position minus first visible position: position 12 with row 10 at the
      // top gives child 2.
      View item = parent.parent.adapter.listView.getChildAt(view.getStart() - parent.parent.adapter.listView.getFirstVisiblePosition());
      // If the view is null, then it should be because we are off screen, so
      // the image doesnt need to be set anyway
      if (item != null && item.getTag() != null && item.getTag() instanceof ChapterViewHolder) {
        ChapterViewHolder holder = (ChapterViewHolder) item.getTag();
        if (holder.comments != null) {
          View layout = holder.comments.getChildAt(view.getEnd());
          if (layout != null) {
            AnimationHelper.fadeInBackground(layout.findViewById(R.id.icon), new BitmapDrawable(parent.parent.adapter.context.getResources(), imageData.getBitmap()));    
          }
        }
      }
    }
    
    // Remove all pending views for this image since they've been applied
    parent.parent.adapter.pendingImageViews.get(name).clear();
  }}
