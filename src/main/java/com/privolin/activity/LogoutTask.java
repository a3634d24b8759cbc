/*
 * Logs the user out in the background. When a stored user and a non-empty push registration id
 * both exist, configureRegId is first called with 0 for that id. User.logout then clears the local
 * user and data.
 */
package com.privolin.activity;

import android.util.Log;

import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.helper.ParallelTask;
import com.google.android.gcm.GCMRegistrar;

final class LogoutTask extends ParallelTask {
	final CHSignin signin;
	
	LogoutTask(CHSignin signin) {
		this.signin = signin;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		DbManager dbManager = new DbManager(this.signin);
		User user = dbManager.getFirstUser();
		if(user != null) {
			String regId = GCMRegistrar.getRegistrationId(this.signin);
			if(regId != null && !regId.equals("")) {
				user.configureRegId(regId, 0, this.signin);
				if(user.getResult().getCode() == 1) {
					Log.d("CHSignin", "user successfully unregistered push");
				}
			}
		}
		Log.d("CHSignin", "clearing user and data");
		// Logout runs whether or not the push call succeeded; its result only affects the log.
		User.logout(this.signin);
		return null;
	}
}
