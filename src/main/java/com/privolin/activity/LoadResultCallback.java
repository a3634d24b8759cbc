/*
 * Gives home.handleResult hooks into a LoadContentTask. onLoadStart reloads the home screen and
 * restores badges on a first start or when the intent asks for a refresh. onErrorCode cancels
 * home.loadTask for codes 30 and 0, which may be this task or a newer one, and for 30 it shows the
 * chapter-deleted dialog.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.R;
import com.privolin.helper.DialogOkCallback;

final class LoadResultCallback implements LoadCallback {
  
  final LoadContentTask task;
  
  LoadResultCallback(LoadContentTask task) {
    super();
    this.task = task;
  }
  
  @Override
  public final void onLoadStart() {
    // Reloads when homeState is -1 and the user did not come back from a chapter, or whenever the
    // intent carries refresh set to true.
    if ((!task.home.returnedFromChapter && task.home.homeState == -1)
        || task.home.getIntent().getBooleanExtra("refresh", false)) {
      CHHome.reloadHome(task.home);       
      // restore notifications
      if (task.home.dialogManager.getPushCount(1) > 0) {
        task.home.refreshButtonBadge.setVisibility(View.VISIBLE);
      }
      if (task.home.dialogManager.getPushCount(3) > 0) {
        task.home.chapterButtonBadge.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @Override
  public final boolean onErrorCode(String code) {
    boolean handled = false;
    // Only code 30 returns true. Code 0 cancels the load but still reports false, and any other
    // code is left to the caller.
    if (code.equals("30")) {
      if (task.home.loadTask != null) {
        task.home.loadTask.cancel(true);
      }
      // DeleteConfirmCallback resets the chapter and starts a new mood load once the dialog is
      // acknowledged.
      DialogOkCallback cb = new DeleteConfirmCallback(this);
      task.home.dialogManager.showDialogFromResources(R.string.home_dialog_title_chapter_deleted,
          R.string.home_dialog_msg_chapter_deleted, false, false, cb);
      handled = true;
    } else if (code.equals("0")) {
      if (task.home.loadTask != null) {
        task.home.loadTask.cancel(true);
      }
    }
    return handled;
  }
}
