/*
 * Caches the views of one row built by MoodListAdapter: the cover, icon, title and time, the top
 * and bottom layouts, a fill-width photo, the comment list, a progress bar and a button. Rows can
 * then be refilled without looking their views up again.
 */
package com.privolin.moodlist;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolin.view.CommentListView;
import com.privolin.view.FillWidthRatioView;

final class ChapterViewHolder {

    ChapterViewHolder(MoodListAdapter owner) {
        super();
        this.owner = owner;
    }
    
    final MoodListAdapter owner;
    
    public ImageView cover;
    
    public ImageView icon;
    
    public TextView title;
    
    public TextView time;
    
    public RelativeLayout topLayout;
    
    public FillWidthRatioView photo;
    
    public RelativeLayout bottomLayout;
    
    public CommentListView comments;
    
    public ProgressBar progress;
    
    public Button button;

}
