package com.privolin.activity;

import com.privolin.core.UserInfoCallback;

/**
 * Captures a pairing notice during sync. LoadContentTask shows it in onPostExecute.
 */
final class PairNoticeCallback implements UserInfoCallback {
  
  final LoadContentTask task;
  
  PairNoticeCallback(LoadContentTask task) {
    super();
    this.task = task;
  }
  
  @Override
  public final void onUserInfo(int type, String email, String name, long icon) {
    task.hasPairNotice = true;
    task.pairNotice = new PairNotice(task.home, type, email, name, icon);
  }
}
