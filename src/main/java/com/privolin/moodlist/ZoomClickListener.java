/*
 * Opens the zoom screen for one item, passing its id as "iid" with fast fade animations.
 */
package com.privolin.moodlist;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.activity.CHZoom;

final class ZoomClickListener implements View.OnClickListener {
  private final long itemId;
  final MoodListAdapter adapter;
  
  ZoomClickListener(MoodListAdapter adapter, long mid) { 
    this.adapter = adapter;
    itemId = mid;
  }
  
  @Override public final void onClick(View v) {
    // Start the zoom screen
    Intent intent = new Intent(adapter.context, CHZoom.class);
    // Request code 92 lies outside 100 to 107, so CHBaseActivity keeps no pending entry for it;
    // adapter.context must be a CHBaseActivity for the cast.
    intent.putExtra("iid", itemId);
    ((CHBaseActivity) adapter.context).startActivityTracked(intent, 92, R.anim.fade_in_fast,
        R.anim.fade_out_fast);
  }
}
