/*
 * Saves the edited nickname of the profile page. onPreExecute shows a non-cancelable progress
 * dialog and doInBackground sends the update. onPostExecute closes the dialog and then either
 * finishes the page with the new name or opens showSaveChangesDialog.
 */
package com.privolin.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class SaveProfileTask
  extends ParallelTask
{
  private ProgressDialog progressDialog;
  final CHSettingsProfile activity;
  
  SaveProfileTask(CHSettingsProfile activity)
  {
    this.activity = activity;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    CHAppContext app = (CHAppContext)activity.getApplicationContext();
    User user = new User();
    // With userId 0 no update is sent. The returned User carries TaskResult(4) for handleResult to
    // judge.
    if (app.userId == 0L)
    {
      user.setResult(new TaskResult(4));
      return user;
    }
    user.setUserId(app.userId);
    // Only the id and the new nickname are set on this fresh User before updateUserInfo.
    user.setNickname(activity.nameField.getText().toString());
    user.updateUserInfo(activity);
    return user;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    User user = (User)result;
    try
    {
      if ((progressDialog != null) && (progressDialog.isShowing())) {
        progressDialog.dismiss();
      }
    }
    catch (Exception e)
    {
      // the dialog's window may already be gone
    }
    // On success the new nickname is put in the intent as "name" and returned with RESULT_OK
    // before finishing.
    if (activity.handleResult(user.getResult(), null))
    {
      activity.helper.showToastFromResource(R.string.settings_msg_success);
      activity.getIntent().putExtra("name", user.getNickname());
      activity.setResult(Activity.RESULT_OK, activity.getIntent());
      activity.finish();
    }
    else if (!activity.isFinishing())
    {
      CHSettingsProfile.showSaveChangesDialog(activity);
    }
  }
  
  @Override
  protected final void onPreExecute()
  {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getResources().getString(R.string.common_progressdialog_msg_save));
    progressDialog.setCancelable(false);
    // Skipped when the activity is finishing. onPostExecute checks isShowing, so a dialog that was
    // never shown is left alone.
    if (!activity.isFinishing()) {
      progressDialog.show();
    }
  }
}
