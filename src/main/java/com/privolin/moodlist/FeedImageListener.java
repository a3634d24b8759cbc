/*
 * Receives finished feed photo loads and, when a bitmap arrived, posts a FeedImageUpdater to the
 * list view so visible rows are repainted on the UI thread.
 */
package com.privolin.moodlist;

import com.privolin.core.ImageItem;
import com.privolin.helper.ImageLoadListener;

final class FeedImageListener implements ImageLoadListener {
    
    final MoodListAdapter owner;
    
    FeedImageListener(MoodListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageLoaded(ImageItem image) {
        
        if (image.getBitmap() != null) {
            this.owner.listView.post(new FeedImageUpdater(this, image));
        }
    }
}
