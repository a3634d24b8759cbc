/*
 * Background loop that wakes once a minute, recomputes the time text of each recent comment in
 * CommentListView's list and publishes the indexes whose text changed; onProgressUpdate then
 * writes the new text into the matching row's time view. The loop pauses itself when no comment is
 * recent, and the list view pauses and resumes it around rebuilds, so paused is volatile as it is
 * written from both threads.
 */
package com.privolin.view;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.core.CommentItem;
import com.privolin.helper.ParallelTask;

final class TimeUpdateTask extends ParallelTask<Void, Integer, Void> {
	private final int intervalMillis;
	private volatile boolean paused;
	final CommentListView owner;

	@Override
	public final void onProgressUpdate(Integer... items) {
		Log.d("CommentListView", "updating time display for commant: " + ((CommentItem) owner.comments.get(items[0])).getComment().getText());
		// Converts the list index to the row's child index, skipping the show-more row and
		// dividers.
		View commentView = owner.getChildAt(owner.getChildIndexForComment(items[0]));
		if(commentView != null) {
			TextView timeText = (TextView) commentView.findViewById(R.id.time);
			if(timeText != null) {
				timeText.setText(((CommentItem) owner.comments.get(items[0])).getTimeText());
			}
			else {
				Log.d("CommentListView", "time update FAILED - child view doesn't contain R.id.time");
			}
		}
	}

	@Override
	public final Void doInBackground(Void... params) {
		return runUpdateLoop();
	}

	public final void pause() {
		Log.d("CommentListView", "paused time update task");
		paused = true;
	}

	public final void resume() {
		Log.d("CommentListView", "resumed time update task");
		paused = false;
	}

	private Void runUpdateLoop() {
		while(!isCancelled()) {
			try {
				// Sleeps before the first check, so the first refresh comes one interval after
				// start; an interrupt just ends the sleep early and the loop re-checks
				// cancellation.
				Thread.sleep(intervalMillis);
			}
			catch(InterruptedException interruptedEx) {

			}

			// While paused the thread keeps sleeping and polling each interval rather than
			// exiting.
			if(!paused && owner.comments != null) {
				boolean stopTimeUpdate = true;
				// Holds the list's monitor for the whole scan.
				synchronized(owner.comments) {
					for(int i = 0; i < owner.comments.size(); ++i) {
						CommentItem item = (CommentItem) owner.comments.get(i);
						if(item.isRecent()) {
							String oldTimeText = item.getTimeText();
							item.updateTimeText();
							// Only a changed text is published, so unchanged rows cost nothing on
							// the UI thread.
							if(!item.getTimeText().equals(oldTimeText)) {
								publishProgress(i);
							}
							stopTimeUpdate = false;
						}
					}
					// When no comment is recent any more the task pauses itself; a later
					// setComments call resumes it.
					if(stopTimeUpdate) {
						paused = true;
						Log.d("CommentListView", "none updatable, paused time update task.");
					}
				}
			}
		}
		return null;
	}

	TimeUpdateTask(CommentListView commentList) {
		super();
		owner = commentList;
		// One minute between checks.
		intervalMillis = 60000;
	}
}
