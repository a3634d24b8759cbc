package com.privolin.moodlist;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;
import com.privolin.core.MoodItem;
import com.privolin.core.Mood;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.SessionHelper;

/**
 * Asynchronous task to delete mood.
 * 
 * 
 */
final class DeleteMoodTask extends ParallelTask {
  private ChapterViewHolder holder;
  private int listPosition;
  int moodIndex;
  final MoodListAdapter adapter;
  private final Mood mood;

  /**
   * The mood was taken from the list on the UI thread when the task was made, so list changes
   * meanwhile can't swap it. An index that was out of range gives code 2 with "N0", which
   * onPostExecute drops without a toast.
   */
  @Override protected final Object doInBackground(Object... params) {
    Log.v("MoodListAdapter", "DeleteMoodAsyncTask doInBackground");
    TaskResult result;
    if (mood != null) {
      // refresh sends the delete request (cmd 5); its result is read back here.
      mood.delete(adapter.context);
      result = mood.getResult();
    } else {
      result = new TaskResult(2, "N0"); // invalid index
    }
    return result;
  }

  /**
   * Code 1 removes the item; any other code restores the icon and reports the error.
   */
  @Override protected final void onPostExecute(Object resultObject) {
    TaskResult result = (TaskResult) resultObject;
    Log.v("MoodListAdapter", "DeleteMoodAsyncTask onPostExecute");
    // Cleared on every outcome so a later delete on this position is allowed. This comes before
    // any removal, which drops the entry's flag.
    adapter.collectingFlags[moodIndex] = false;
    if (result.getCode() == 1) {
      Log.v("MoodListAdapter", "Server acks positive, proceed to refresh UI");
      View v;
      v = adapter.listView.getChildAt(listPosition - adapter.listView
          .getFirstVisiblePosition());
      // On screen with animation support, removal is left to DeleteAnimationListener after the
      // fade. Otherwise the item is removed at once.
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && v != null) {
        Log.v("MoodListAdapter", "Sticker on screen - start animation");
        // The sticker is on screen

        // Start the fade-out animation, and take an action once done.
        Animation toMiddle = AnimationUtils.loadAnimation(adapter.context,
            R.anim.fade_out_medium);
        toMiddle.setAnimationListener(new DeleteAnimationListener(this, v));
        v.startAnimation(toMiddle);

      } else {
        Log.v("MoodListAdapter", "Sticker off screen - skip animation and remove from list");
        // The sticker is off screen
        if (adapter.items.size() > moodIndex) {
          adapter.onItemRemoved(moodIndex);
          // The callback is notified before the list is rebuilt, and onSelectionCleared fires only
          // when the last item is gone.
          adapter.callback.onSelectionChanged(moodIndex);
          if (adapter.items.size() == 0) {
            adapter.callback.onSelectionCleared();
          }
          adapter.refresh();
        }
      }
    } else {
      holder.progress.setVisibility(View.GONE);
      holder.icon.setVisibility(View.VISIBLE);
      // Error "0" means the session expired. "N0" is silent, and any other code-2 message shows
      // the generic error.
      if (result.getCode() == 2) {
        if (result.getMessage().equals("0")) {
          SessionHelper.showSessionExpired(adapter.context);
        } else if (!result.getMessage().equals("N0")) {
          // invalid index, error ignored on list
          adapter.resourceHelper
              .showToastFromResource(R.string.common_msg_error);
        }
      } else if (result.getCode() == 3) {
        adapter.resourceHelper
            .showToastFromResource(R.string.common_msg_connectfail);
      }
    }
  }

  public DeleteMoodTask(MoodListAdapter adapter, int listPosition, int moodIndex,
      ChapterViewHolder holder) {
    super();
    this.adapter = adapter;
    this.holder = holder;
    this.listPosition = listPosition;
    this.moodIndex = moodIndex;
    this.mood = moodIndex >= 0 && moodIndex < adapter.items.size()
        ? ((MoodItem) adapter.items.get(moodIndex)).getMood() : null;
  }
}
