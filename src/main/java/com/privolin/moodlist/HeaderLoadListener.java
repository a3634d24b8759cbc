/*
 * Accepts a finished header load only when it matches the adapter's current header by id, stores
 * its bitmap on that header, clears the loading flag and posts a HeaderLoadUpdater.
 */
package com.privolin.moodlist;

import com.privolin.core.ImageItem;
import com.privolin.helper.ImageLoadListener;

final class HeaderLoadListener implements ImageLoadListener {

    final MoodListAdapter adapter;
    
    HeaderLoadListener(MoodListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(ImageItem image) {
        
        if (image == null || adapter.headerImage == null || image.getId() != this.adapter.headerImage.getId())
            return;
        
        adapter.headerLoading = false;
        adapter.headerImage.setBitmap(image.getBitmap());
        adapter.listView.post(new HeaderLoadUpdater(this, image));
    }
}
