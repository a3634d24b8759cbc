/*
 * Holds the views of one chapter row, so a recycled row can be filled again without new lookups.
 * ChapterListAdapter.getView creates it and stores it as the row's tag. ImageLoadedCallback later
 * reads the cover from that tag.
 */
package com.privolin.moodlist;

import android.widget.ImageView;
import android.widget.TextView;

final class ChapterEntryHolder {
    
    ChapterEntryHolder(ChapterListAdapter owner) {
        super();
        this.owner = owner;
    }

    final ChapterListAdapter owner;
    
    public ImageView checkbox;
    
    public ImageView cover;
    
    public TextView name;
    
    public TextView startTime;
    
    public TextView startTimeSuffix;
    
    public TextView volume;

}
