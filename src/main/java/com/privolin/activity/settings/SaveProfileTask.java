package com.privolin.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

/**
 * Sends the edited nickname in the background while a non-cancelable progress dialog is shown.
 */
final class SaveProfileTask
  extends ParallelTask
{
  private ProgressDialog progressDialog;
  final CHSettingsProfile activity;
  
  SaveProfileTask(CHSettingsProfile paramCHSettingsProfile)
  {
    activity = paramCHSettingsProfile;
  }
  
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    CHAppContext localCHAppContext = (CHAppContext)activity.getApplicationContext();
    User localUser = new User();
    // With userId 0 no update is sent. The returned user carries only TaskResult(4) for
    // handleResult.
    if (localCHAppContext.userId == 0L)
    {
      localUser.setResult(new TaskResult(4));
      return localUser;
    }
    localUser.setUserId(localCHAppContext.userId);
    localUser.setNickname(activity.nameField.getText().toString());
    localUser.updateUserInfo(activity);
    return localUser;
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    User localUser = (User)paramObject;
    try
    {
      if ((progressDialog != null) && (progressDialog.isShowing())) {
        progressDialog.dismiss();
      }
    }
    catch (Exception localException)
    {
      // the dialog's window may already be gone
    }
    // On success the new nickname is put in the intent as "name" and returned with RESULT_OK
    // before finishing.
    if (activity.handleResult(localUser.getResult(), null))
    {
      activity.helper.showToastFromResource(R.string.settings_msg_success);
      activity.getIntent().putExtra("name", localUser.getNickname());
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
    if (!activity.isFinishing()) {
      progressDialog.show();
    }
  }
}
