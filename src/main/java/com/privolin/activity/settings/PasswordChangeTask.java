/*
 * Changes the signed-in user's password in the background and reports the outcome on the password
 * page. A progress dialog is shown first. doInBackground then builds a new User from the
 * application's user id and the old and new password fields, and calls changePassword.
 * onPostExecute dismisses the dialog and passes the result to the activity.
 */
package com.privolin.activity.settings;

import android.app.ProgressDialog;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class PasswordChangeTask extends ParallelTask {
	final CHSettingsPassword passwordActivity;
	private ProgressDialog progressDialog;

	PasswordChangeTask(CHSettingsPassword ctx) {
		passwordActivity = ctx;
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(passwordActivity);
		progressDialog.setMessage(passwordActivity.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		if (!passwordActivity.isFinishing())
			progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// get user id from application context
		CHAppContext acxt = (CHAppContext) passwordActivity.getApplicationContext();
		User user = new User();

		// A zero application user id gives result code 4 without calling changePassword, the same
		// way PartnerRequestTask handles a missing id.
		if (acxt.userId == 0)
			user.setResult(new TaskResult(4));
		else {
			user.setUserId(acxt.userId);
			user.setPassword(passwordActivity.oldPassword.getText().toString());
			user.setNewPassword(passwordActivity.newPassword.getText().toString());

			user.changePassword(passwordActivity);
		}

		return user.getResult();
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult taskResult = (TaskResult) result;

		// Exceptions from dismissing are swallowed so the result is still handled.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {

		}

		// showSuccessDialog runs only when handleResult accepts the result.
		if (passwordActivity.handleResult(taskResult, null))
			CHSettingsPassword.showSuccessDialog(passwordActivity);
	}
}
