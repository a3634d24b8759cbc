/*
 * Handles the buttons of the delete-confirmation dialog for one mood entry. OK closes the
 * adapter's popup, shows the entry's progress view in place of its icon and starts DeleteMoodTask.
 * Any button closes the dialog.
 */
package com.privolin.moodlist;

import android.util.Log;
import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class DeleteConfirmListener implements View.OnClickListener {
  private final ChapterViewHolder holder;
  private final int index;
  private final int listPosition;
  private final ViewDialog dialog;
  final MoodListAdapter adapter;
  
  DeleteConfirmListener(MoodListAdapter adapter, ChapterViewHolder holder, int index, int listPosition, ViewDialog dialog) {
    this.adapter = adapter;
    this.holder = holder;
    this.index = index;
    this.listPosition = listPosition;
    this.dialog = dialog;
  }
  
  @Override public final void onClick(View v) {
    if (v.getId() == R.id.z3_okbtn) {
      adapter.popupWindow.dismiss();
      
      holder.icon.setVisibility(View.GONE);
      holder.progress.setVisibility(View.VISIBLE);
      
      // The flag for this index blocks a second delete while one runs; DeleteMoodTask clears it
      // when it finishes.
      if (adapter.collectingFlags[index]) {
        Log.w("MoodListAdapter", "previous network operation in progress");
      } else {
        adapter.collectingFlags[index] = true;
        new DeleteMoodTask(adapter, listPosition, index, holder).executeParallel();
        Log.v("MoodListAdapter", "user confirmed to delete");
      }
    } 
    dialog.dismiss();
  }
}
