package com.privolin.moodlist;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one ChapterListAdapter row, stored as the cell tag and found again through it.
 */
final class ChapterEntryHolder {
    
    private ChapterEntryHolder(ChapterListAdapter uila) {
        super();
        this.owner = uila;
    }

    /**
     * The byte parameter only exposes the private constructor.
     */
    ChapterEntryHolder(ChapterListAdapter uila, byte unused) {
        this(uila);
    }

    final ChapterListAdapter owner;
    
    public ImageView checkbox;
    
    public ImageView cover;
    
    public TextView name;
    
    public TextView startTime;
    
    public TextView startTimeSuffix;
    
    public TextView volume;

}
