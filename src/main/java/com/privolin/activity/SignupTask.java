/*
 * Validates the signup form and registers the user in the background, then opens the partner
 * settings screen on success. doInBackground either sets errorMessage and returns null, or
 * registers a new User. If registration returns code 1 and a photo was picked, it also starts the
 * photo upload. onPostExecute shows errorMessage as a toast when it is set, otherwise it passes
 * the User's result to handleResult.
 */
package com.privolin.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.privolin.R;
import com.privolin.activity.settings.CHSettingsPartner;
import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class SignupTask extends ParallelTask {
	final CHSignup signup;
	/**
	 * Set only on a validation failure; onPostExecute checks it first because user is null in that
	 * case.
	 */
	private String errorMessage;
	private ProgressDialog progressDialog;
	
	SignupTask(CHSignup signup) {
		this.signup = signup;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		User user = null;
		// The checks run in order and stop at the first failure: empty name, empty email, empty
		// password, bad email format, then a password under 6 characters. For example, valid
		// fields with a 5-character password get tip5.
		if(signup.nameField.getText().length() == 0) {
			errorMessage = this.signup.getResources().getString(R.string.signup_msg_tip1a);
		}
		else if(signup.emailField.getText().length() == 0) {
			errorMessage = this.signup.getResources().getString(R.string.signup_msg_tip1b);
		}
		else if(signup.passField.getText().length() == 0) {
			errorMessage = this.signup.getResources().getString(R.string.signup_msg_tip1c);
		}
		else if(!signup.emailField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {
            errorMessage = this.signup.getResources().getString(R.string.signup_msg_tip3);
        }
		else if(signup.passField.getText().length() < 6) {
			errorMessage = this.signup.getResources().getString(R.string.signup_msg_tip5);
		}
		else {
			user = new User(signup.nameField.getText().toString(), signup.emailField.getText().toString(), signup.passField.getText().toString());
			user.registerAsync(signup);
			if(user.getResult().getCode() == 1) {
				// The photo is uploaded only after registration succeeds.
				if(this.signup.photoUri != null) {
					ImageItem newImage = new ImageItem(this.signup.photoUri.toString());
					newImage.resetType();
					this.signup.getImageUploader().startUpload(newImage);
				}
			}
		}
		return user;
	}
	
	@Override
	protected final void onPostExecute(Object arg0) {
		User user = (User) arg0;
		if(this.errorMessage != null) {
			signup.toaster.showToast(this.errorMessage);
		}
		else {
			TaskResult result = user.getResult();
			if(signup.handleResult(result, null)) {
				Intent intent = new Intent(signup, CHSettingsPartner.class);
	            intent.putExtra("displayMode", 1);
				signup.startActivity(intent);
		        signup.finishWithTransition(R.anim.slide_in_right, R.anim.fade_out_scale_out);
			}
		}
		try {
			if(this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		}
		catch(Exception e) { }
	}
	
	@Override
	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.signup);
		this.progressDialog.setMessage(this.signup.getResources().getString(R.string.signup_progressdialog_msg));
		this.progressDialog.setCancelable(false);
		// The dialog is shown only while CHSignup is not finishing; onPostExecute checks isShowing
		// before dismissing.
		if(!this.signup.isFinishing()) {
			this.progressDialog.show();
		}
	}
}
