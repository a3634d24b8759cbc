/*
 * Refreshes the relative time labels of moods and their comments about once a minute, in a loop
 * that runs until the task is cancelled. Each pass sleeps, then checks every recent mood and every
 * recent comment. A recomputed label that changed leads to one refresh of MoodListAdapter for that
 * pass. When no item is recent any more, the task pauses itself and only resumeUpdates restarts
 * the checks. The thread keeps waking each minute while paused.
 */
package com.privolin.moodlist;

import android.util.Log;

import com.privolin.core.MoodItem;
import com.privolin.core.CommentItem;
import com.privolin.helper.ParallelTask;

import java.util.List;

/**
 * 实时更新时间流内时间显示的程序。
 * 
 */
final class TimeUpdateTask extends ParallelTask {

    TimeUpdateTask(MoodListAdapter owner) {
        super();
        this.owner = owner;
        // 60000 ms is one minute between passes.
        this.intervalMillis = 60000; // update every minute
    }
    
    final MoodListAdapter owner;
    
    private final int intervalMillis;
    
    private boolean paused;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return this.updateLoop();
    }

    @Override
    protected final void onProgressUpdate(Object[] nothing) {
        Log.d("MoodListAdapter", "updating time display");
        // Redraws the list so the changed labels show up.
        this.owner.refresh();
    }
    
    public final void pauseUpdates() {
        Log.d("MoodListAdapter", "paused time update task");
        this.paused = true;
    }
    
    public final void resumeUpdates() {
        Log.d("MoodListAdapter", "resumed time update task");
        this.paused = false;
    }

    /**
     * Returns null only after cancellation.
     */
    private Void updateLoop() {
        while (!this.isCancelled()) {
            try {
                // An interrupt only shortens the wait; the pass then runs as usual.
                Thread.sleep(this.intervalMillis);
            } catch (InterruptedException interX) {
            }
            // Paused or with no list, the pass does nothing and the loop sleeps again.
            if (this.paused || this.owner.items == null) continue;
            // Iterates under the list's lock, so code that locks the same list cannot interleave
            // with a pass.
            synchronized (this.owner.items) {
                boolean updatable = false;
                boolean updated = false;
                // updatable records that at least one recent item was checked; updated records
                // that at least one label changed.
                for (MoodItem item : (List<MoodItem>) this.owner.items) {
                    if (item.isRecent()) {
                        String pastText = item.getTimeText();
                        item.updateTimeText();
                        if (!item.getTimeText().equals(pastText)) updated = true;
                        updatable = true;
                    }
                    if (item.getComments() != null) {
                        for (CommentItem comment : (List<CommentItem>) item.getComments().getItems()) {
                            if (!comment.isRecent()) continue;
                            String pastText = comment.getTimeText();
                            comment.updateTimeText();
                            if (!comment.getTimeText().equals(pastText)) updated = true;
                            updatable = true;
                        }
                    }
                }
                // One publish per pass, however many labels changed.
                if (updated) this.publishProgress();
                if (!updatable) {
                    // With no recent mood or comment left, later passes skip the work until
                    // resumeUpdates is called.
                    this.paused = true;
                    Log.d("MoodListAdapter", "none updatable, paused time update task.");
                }
            }
        }
        return null;
    }
}
