/*
 * Signs the current user out behind a progress dialog that cannot be cancelled. When the result is
 * handled, it sets result code 50, starts CHSignin and finishes with a fade. mode is 0 here, so
 * doInBackground passes the device's GCM registration id to configureRegId with 0 and then logs
 * out locally.
 */
package com.privolin.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class SignOutTask extends ParallelTask
{
	// views
	final CHSettings settings;
	private ProgressDialog progressDialog;

	// variables
	private int mode = 0;	// 0 - delete registration ID and sign out

	public SignOutTask(CHSettings activity)
	{
		super();

		settings = activity;
	}

	@Override
	public final void onPreExecute()
	{
		progressDialog = new ProgressDialog(settings);
		progressDialog.setMessage(settings.getResources().getString(R.string.menu_progressdialog_msg));
		progressDialog.setCancelable(false);
		if (!settings.isFinishing()) progressDialog.show();
	}

	/**
	 * Deletes registration ID and sign out current user
	 */
	@Override
	protected final Object doInBackground(Object... args)
	{
		TaskResult result = new TaskResult(0);

		// get application context and current user
		CHAppContext app = (CHAppContext)settings.getApplicationContext();
		User current = new User();
		current.setUserId(app.userId);

		switch (mode)
		{
			case 0:
			{
				// clear up previous gcm registration id
				current.configureRegId(com.google.android.gcm.GCMRegistrar.getRegistrationId(settings), 0, settings);
				result = current.getResult();
				// A result code of 3 from configureRegId is returned as is and the local logout is
				// skipped; any other code logs out and replaces the result with TaskResult(1).
				if (result.getCode() == 3)
					break;
				else
					User.logout(settings);
				result = new TaskResult(1);
				break;
			}
			case 1:
			{
				current.requestLogout(settings);
				result = current.getResult();
				break;
			}
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		TaskResult result = (TaskResult)obj;

		// dismiss progress dialog
		try
		{
			// Exceptions from dismiss are ignored so the result is still handled.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
		catch (Exception e)
		{
		}

		// handle saving result
		if (settings.handleResult(result, null))
		{
			// navigate to sign in page
			settings.setResult(50);
			Intent intent = new Intent(settings, CHSignin.class);
			settings.startActivity(intent);
			// The settings screen finishes after starting sign-in, so its caller receives result
			// 50.
			settings.finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
		}
	}
}
