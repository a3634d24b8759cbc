/*
 * Receives finished avatar loads and, when a bitmap arrived, posts an AvatarImageUpdater to the
 * list view so visible rows are repainted on the UI thread.
 */
package com.privolin.moodlist;

import com.privolin.core.ImageItem;
import com.privolin.helper.ImageLoadListener;

final class AvatarImageListener implements ImageLoadListener {

    final MoodListAdapter owner;
    
    AvatarImageListener(MoodListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageLoaded(ImageItem image) {
        if (image.getBitmap() != null) {
            this.owner.listView.post(new AvatarImageUpdater(this, image));
        }
    }
}
