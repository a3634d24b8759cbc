/*
 * Runs when the chapter-deleted dialog is acknowledged. It clears the current chapter info, hides
 * the spinner if the failed load was a full load, marks that task as no longer loading, and starts
 * a synced mood load in its place.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.helper.DialogOkCallback;

final class DeleteConfirmCallback implements DialogOkCallback {
  
  final LoadResultCallback parent;
  
  DeleteConfirmCallback(LoadResultCallback parent) {
    super();
    this.parent = parent;
  }
  

  @Override
  public final void onOkClicked() {
    parent.task.home.resetChapterInfo();
    if (parent.task.loadType == 0) {
      parent.task.progressBar.setVisibility(View.GONE);
    }
    parent.task.loading = false;
    // switch to the default chapter screen
    parent.task.home.loadTask = new LoadContentTask(
        parent.task.home, 0, 0, true);
    parent.task.home.loadTask.executeParallel();
  }
}
