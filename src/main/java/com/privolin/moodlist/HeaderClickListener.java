/*
 * Handles a tap on the header picture by calling onSelectionCleared on the adapter's
 * SelectionObserver; when none is set, the tap is only logged.
 */
package com.privolin.moodlist;

import android.util.Log;
import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
    
    final MoodListAdapter adapter;
    
    HeaderClickListener(MoodListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(View view) {
        
        Log.d("MoodListAdapter", "Header clicked");
        if (adapter.clickListener != null) {
            adapter.clickListener.onSelectionCleared();
        }
    }
}
