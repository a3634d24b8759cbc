/*
 * Receives a finished cover download for ChapterListAdapter and fades it into every visible row
 * that waits for that image id. A recorded position becomes a child index by subtracting the first
 * visible position: row 12 with row 10 at the top is child 2. Rows scrolled off screen give no
 * child and are skipped. The id's entry is removed afterwards, so a later bind of a missing cover
 * records the row again.
 */
package com.privolin.moodlist;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

import java.util.Set;

final class ImageLoadedCallback implements ImageLoadListener {

    ImageLoadedCallback(ChapterListAdapter owner) {
        this.adapter = owner;
    }
    
    final ChapterListAdapter adapter;
    
    @SuppressWarnings("unchecked")
    @Override
    public final void onImageLoaded(final ImageItem item) {
        // A null bitmap returns early and leaves the recorded positions in place.
        if (item.getBitmap() == null) return;
        Set posSet = (Set) this.adapter.positionsById.get(item.getId());
        if (posSet != null) {
            for (int pos : (Set<Integer>) posSet) {
                Log.d("ChapterListAdapter", "setting drawable iid=" + item.getId() + " pos=" + pos);
                View view = this.adapter.listView.getChildAt(pos - this.adapter.listView.getFirstVisiblePosition());
                // The tag check limits the fade to rows that ChapterListAdapter built.
                if (view != null && view.getTag() != null && view.getTag() instanceof ChapterEntryHolder) {
                    AnimationHelper.fadeInBackground(((ChapterEntryHolder) view.getTag()).cover,
                            new BitmapDrawable(this.adapter.context.getResources(), item.getBitmap()));
                }
            }
            this.adapter.positionsById.remove(item.getId());
        }
    }
}
