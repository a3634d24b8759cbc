package com.privolin.moodlist;

import android.util.Log;

/**
 * Runs when the removal animation ends and removes the item at the owner's index.
 */
final class ItemRemovalTask implements Runnable {
    
    ItemRemovalTask(DeleteAnimationListener holder2) {
        this.holder = holder2;
    }
    
    final DeleteAnimationListener holder;

    @Override
    public final void run() {
        Log.v("MoodListAdapter", "animation ends - delete from list");
        // Skips everything when the index is already past the end, so a late run removes nothing
        // and sends no callbacks.
        if (this.holder.owner.adapter.items.size() > this.holder.owner.moodIndex) {
            this.holder.owner.adapter.onItemRemoved(this.holder.owner.moodIndex);
            this.holder.owner.adapter.callback.onSelectionChanged(this.holder.owner.moodIndex);
            if (this.holder.owner.adapter.items.size() == 0) {
                this.holder.owner.adapter.callback.onSelectionCleared();
            }
            Log.v("MoodListAdapter", "refreshing");
            this.holder.owner.adapter.refresh();
        }
    }
}
