package com.privolin.activity;

import com.privolin.core.UserInfoCallback;

/**
 * Captures a server message during sync. LoadContentTask shows it as a draft in onPostExecute.
 */
final class SyncErrorCallback implements UserInfoCallback {
  
  final LoadContentTask task;
  
  SyncErrorCallback(LoadContentTask task) {
    super();
    this.task = task;
  }
  
  @Override
  public final void onUserInfo(int kind, String kindLabel, String status, long code) {
    task.needRefresh = true;
    task.error = new MoodDraft(task.home, kind, kindLabel, status, code);
  }
}
