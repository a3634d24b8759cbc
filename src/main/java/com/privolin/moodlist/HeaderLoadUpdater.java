/*
 * Runs on the list view's thread after a header load, hiding the header's progress bar and fading
 * in the bitmap when one arrived.
 */
package com.privolin.moodlist;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;

final class HeaderLoadUpdater implements Runnable {

    final HeaderLoadListener parent;
    
    private final ImageItem image;
    
    HeaderLoadUpdater(HeaderLoadListener parent, ImageItem image) {
        
        this.parent = parent;
        this.image = image;
    }

    @Override
    public final void run() {
        
        // The header is list position 0, so its child index is minus the first visible position;
        // once the list scrolls past it the index is negative, getChildAt returns null and nothing
        // changes.
        View view = this.parent.adapter.listView.getChildAt(
                0 - this.parent.adapter.listView.getFirstVisiblePosition());
        
        if (view != null) {
            
            View progressBar = view.findViewById(R.id.a2_progressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (this.image.getBitmap() != null) {
                AnimationHelper.fadeInBackground(view.findViewById(R.id.a2_photo), 
                        new BitmapDrawable(this.parent.adapter.context.getResources(), this.image.getBitmap()));
            }
        }
    }
}
