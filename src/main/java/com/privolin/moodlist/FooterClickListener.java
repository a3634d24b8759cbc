/*
 * Handles a tap on the footer row by reporting the adapter's footerIndex to its SelectionObserver
 * through onSelectionChanged; without an observer the tap is only logged.
 */
package com.privolin.moodlist;

import android.util.Log;
import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    
    final MoodListAdapter adapter;
    
    FooterClickListener(MoodListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(View view) {
        
        Log.d("MoodListAdapter", "Footer clicked");
        if (adapter.clickListener != null) {
            adapter.clickListener.onSelectionChanged(adapter.footerIndex);
        }
    }
}
