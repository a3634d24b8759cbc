/*
 * Runs on the list view's thread and fades a loaded feed photo into each visible row registered
 * for it in pendingImageViews under the image's key, then empties that set.
 */
package com.privolin.moodlist;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;

import java.util.Iterator;

final class FeedImageUpdater implements Runnable {

    final FeedImageListener parentListener;
    
    private final ImageItem image;

    FeedImageUpdater(FeedImageListener parentListener, ImageItem image) {
        
        this.parentListener = parentListener;
        this.image = image;
    }

    @Override
    public final void run() {
        
        Range range = null;
        String key = MoodListAdapter.imageKey(this.image);
        Iterator iterator = this.parentListener.owner.pendingImageViews.get(key).iterator();

        while (iterator.hasNext()) {
            
            range = (Range)iterator.next();
            // The range start is read as a list position; minus the first visible position it
            // becomes a child index, and off-screen rows give null.
            View view = this.parentListener.owner.listView.getChildAt(range.getStart() - 
                    this.parentListener.owner.listView.getFirstVisiblePosition());
            
            if (view != null && view.getTag() != null && view.getTag() instanceof ChapterViewHolder) {
                
                ChapterViewHolder viewHolder = (ChapterViewHolder)view.getTag();
                // Only image row types set the holder's photo field in getView, so only those rows
                // register for feed photos.
                AnimationHelper.fadeInBackground(viewHolder.photo,
                        new BitmapDrawable(
                                this.parentListener.owner.context.getResources(), image.getBitmap()));
            }
        }
        
        // Later loads of this key repaint only rows registered after this clear.
        this.parentListener.owner.pendingImageViews.get(key).clear();
    }
}
