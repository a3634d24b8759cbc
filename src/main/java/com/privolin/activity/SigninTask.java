/*
 * Signs in or requests a password reset in the background for CHSignin, chosen by type: 0 calls
 * loginAsync and 1 calls retrievePass on the User passed in. The User's TaskResult goes to
 * handleResult. On success, login clears any pending mail and opens CHHome, while retrieval shows
 * a success dialog. A progress dialog that cannot be cancelled stays up for the whole run.
 */
package com.privolin.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class SigninTask extends ParallelTask {
	final CHSignin signin;
	private int type; // 0=login, 1=retrievePass
	private ProgressDialog progressDialog;
	
	public SigninTask(CHSignin signin, int type) {
		this.signin = signin;
		this.type = type;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		// The caller must pass a User array with at least one element; only the first element is
		// used.
		User user = ((User[]) args)[0];
		switch (this.type) {
		case 0:
			user.loginAsync(signin);
			break;
		case 1:
			user.retrievePass(signin);
			break;
		}
		// Any other type skips both calls and returns the User's current result.
		return user.getResult();
	}
	
	@Override
	protected final void onPostExecute(Object arg0) {
		TaskResult result = (TaskResult) arg0;
			
		if(this.signin.handleResult(result, null)) {
			switch (this.type) {
			case 0:
				if(this.signin.hasPendingMail) {
					this.signin.clearPendingMail();
				}
					Intent intent = new Intent(signin, CHHome.class);
					signin.startActivity(intent);
					signin.finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
				break;
			case 1:
                signin.toaster.showDialogFromResources(R.string.signin_dialog_title_retrieve_pass, R.string.signin_dialog_msg_retrieve_pass_success, true, true, null);
				break;
			}
		}
		
		// The dialog is dismissed after the result is handled; exceptions from dismissing are
		// caught and ignored.
		try {
			if(this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		}
		catch(Exception e) { }
	}
	
	@Override
	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.signin);
		if(this.type == 1) {
			this.progressDialog.setMessage(this.signin.getResources().getString(R.string.common_progressdialog_msg_read));
		}
		else {
			this.progressDialog.setMessage(this.signin.getResources().getString(R.string.signin_progressdialog_msg));
		}
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}
}
