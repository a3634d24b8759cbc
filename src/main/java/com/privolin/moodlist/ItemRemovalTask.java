/*
 * Removes a mood from the list once its delete animation has ended, then tells the selection
 * callback and redraws.
 */
package com.privolin.moodlist;

import android.util.Log;

final class ItemRemovalTask implements Runnable {
    
    ItemRemovalTask(DeleteAnimationListener listener) {
        this.listener = listener;
    }
    
    final DeleteAnimationListener listener;

    @Override
    public final void run() {
        Log.v("MoodListAdapter", "animation ends - delete from list");
        // The index is checked against the current size, so an index left stale by an earlier
        // removal is ignored.
        if (this.listener.owner.adapter.items.size() > this.listener.owner.moodIndex) {
            this.listener.owner.adapter.onItemRemoved(this.listener.owner.moodIndex);
            this.listener.owner.adapter.callback.onSelectionChanged(this.listener.owner.moodIndex);
            if (this.listener.owner.adapter.items.size() == 0) {
                // A list emptied by this removal also clears the selection.
                this.listener.owner.adapter.callback.onSelectionCleared();
            }
            Log.v("MoodListAdapter", "refreshing");
            this.listener.owner.adapter.refresh();
        }
    }
}
