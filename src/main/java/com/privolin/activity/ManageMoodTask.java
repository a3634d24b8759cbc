/*
 * Loads one mood from the local database by id, wraps it in a new MoodItem with its comments, and
 * puts it into home.dataStore. In mode 0 the item is put at the front of a new list; in mode 1 it
 * replaces the item with the same id in place. onPostExecute applies the data to the list adapter,
 * hides the first row and scrolls to the top. In mode 0 it then posts ScrollDownRunnable after 800
 * ms to fade that row in.
 */
package com.privolin.activity;

import android.util.Log;

import com.privolin.core.MoodItem;
import com.privolin.core.Comment;
import com.privolin.core.CommentItem;
import com.privolin.core.ItemList;
import com.privolin.core.Mood;
import com.privolin.helper.DbManager;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.TimeHelper;

import java.util.ArrayList;
import java.util.List;

final class ManageMoodTask extends ParallelTask {

	final CHHome home;
	
	private int mode = 1;

	ManageMoodTask(CHHome home) {
		super();

		this.home = home;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		long mid = ((Long[])params)[0];
		
		Mood mood = new DbManager(home).getMood(mid);
		if (mood != null) {
			MoodItem view = new MoodItem(home, mood);
			if (mode == 0) {
				List<MoodItem> views = home.dataStore.getItems();
				List<MoodItem> newViews = null;

				// The new list has room for the old items plus the new one, and never fewer than
				// 35 slots.
				if (views != null && views.size() >= 35) {
					newViews = new ArrayList<MoodItem>(views.size() + 1);
				} else {
					newViews = new ArrayList<MoodItem>(35);
				}
				
				attachEntries(view);
				view.bind(0);
				newViews.add(view);
				newViews.addAll(views);
				home.dataStore.setItems(newViews);
				
				return true;
			} else if (mode == 1) {
				List<MoodItem> views = home.dataStore.getItems();
				if (views == null) {
					return false;
				}
				
				for (int i = 0; i < views.size(); i++) {
					if (views.get(i).getMood().getId() == mood.getId()) {
						long epochdate;
						// bind gets the time of the item before it, or 0 at index 0. With items at
						// times 500 and 300, the item at index 1 is bound with 500.
						if (i == 0) {
							epochdate = 0;
						} else {
							epochdate = views.get(i - 1).getMood().getTime();
						}
						attachEntries(view);
						view.bind(epochdate);
						views.set(i, view);

						return true;
					}
				}
			}
		}

		// Reached when the mood is missing, when the list is null, or when no item has a matching
		// id.
		Log.e("CHHome", "ManageMoodAsyncTask - mood cannot be retrieved   mid=" + mid);
		
		return false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean success = (Boolean)result;

		if (success) {
			// update ui
			if (home.dataStore.getItems().size() > 0) {
				home.listAdapter.setFooterIndex(null);
			}
			home.listAdapter.setData(home.dataStore, home.currentChapter);
			home.listAdapter.setFirstItemHidden(true);
			home.listAdapter.refresh();
			home.chapterList.setSelection(0);
			
			if (mode == 0) {
				home.parentView.postDelayed(new ScrollDownRunnable(this), 800);
			} else {
				home.listAdapter.setData(home.dataStore, home.currentChapter);
				home.listAdapter.refresh();
			}
		}
	}
	
	private void attachEntries(MoodItem view) {
		DbManager dbManager = new DbManager(home);
		long moodid = view.getMood().getId();
		int totalEntry = dbManager.countComments(moodid);

		// Fewer than 15 comments: the local count is set on the mood. Otherwise the mood is loaded
		// through load(home), and a result code other than 1 leaves the item without comments.
		if (totalEntry > 0) {
			if (totalEntry < 15) {
				view.getMood().setCommentCount(totalEntry);
			} else {
				view.getMood().load(home);
				if (view.getMood().getResult().getCode() != 1) {
					return;
				}
			}
			
			// Each comment from getComments is wrapped in a CommentItem with the value 2. The list
			// is attached only if it is not empty.
			List<Comment> entries = new DbManager(home).getComments(moodid, 0, new TimeHelper(home).currentTimeMillis(), 2);
			if (entries.size() > 0) {
				List entryItems = new ArrayList(entries.size());
				CommentItem entryItem = null;
				for (Comment entry : entries) {
					entryItem = new CommentItem(home, entry, 2);
					entryItems.add(entryItem);
				}
				view.setComments(new ItemList(entryItems));
			}
		}
	}
}
