/*
 * Runs on the list view's thread and paints a loaded avatar into each visible row that registered
 * for it. Rows are found in pendingImageViews under the image's key, and that set is emptied
 * afterwards.
 */
package com.privolin.moodlist;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;

import java.util.Iterator;

final class AvatarImageUpdater implements Runnable {
    
    final AvatarImageListener parentListener;
    
    private final ImageItem image;
    
    AvatarImageUpdater(AvatarImageListener parentListener, ImageItem image) {
        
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
            // The range start is treated as a list position; subtracting the first visible
            // position gives a child index, and rows scrolled off screen give null and are
            // skipped.
            View view = this.parentListener.owner.listView.getChildAt(range.getStart() - 
                    this.parentListener.owner.listView.getFirstVisiblePosition());
            
            // Header rows carry a ViewHolder and footers an Integer tag, so this test keeps only
            // data rows.
            if (view != null && view.getTag() != null && view.getTag() instanceof ChapterViewHolder) {
                
                ChapterViewHolder viewHolder = (ChapterViewHolder)view.getTag();
                AnimationHelper.fadeInBackground(viewHolder.cover,
                        new BitmapDrawable(
                                this.parentListener.owner.context.getResources(), image.getBitmap()));
            }
        }
        
        // Clearing means later loads of the same key repaint only rows registered after this.
        this.parentListener.owner.pendingImageViews.get(key).clear();
    }
}
