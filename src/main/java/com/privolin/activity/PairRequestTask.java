/*
 * If the request has no user id, the id is taken from the application context. Then pairAccount is
 * called with the mode, and the TaskResult goes to home.handleResult. A dialog opened in
 * onPreExecute is closed when the result arrives.
 */
package com.privolin.activity;

import android.app.ProgressDialog;
import android.util.Log;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

/**
 * Sends a pair request for the given mode in the background, then shows the outcome and clears
 * the pair notifications.
 */
final class PairRequestTask extends ParallelTask {

	final CHHome home;
	
	private int mode;

	private User request;

	private ProgressDialog progressDialog;

	public PairRequestTask(CHHome home, int mode, User request) {
		super();
	
		this.home = home;
		this.mode = mode;
		this.request = request;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Id 0 means unset. If the app's userId is also 0, the request gets TaskResult code 4 and
		// pairAccount is not called.
		if (request.getUserId() == 0) {
			CHAppContext app = (CHAppContext)home.getApplicationContext();
			request.setUserId(app.userId);
		}

		if (request.getUserId() == 0) {
			Log.e("CHHome", "user id is 0");
			request.setResult(new TaskResult(4));
		} else {
			request.pairAccount(mode, home);
		}
		return request.getResult();
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult taskResult = (TaskResult)result;
		
		// Errors from dismissing are swallowed so the result is still handled.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		
		// Only a result accepted by handleResult closes the invite popup and resets the push count
		// and notification 0.
		if (home.handleResult(taskResult, null)) {
			if (home.invitePopup != null && home.invitePopup.isShowing()) {
				home.invitePopup.dismiss();
			}
			// Pair status 1 shows the accept dialog. The partner name comes before the email,
			// which is put in parentheses, when the name is set; otherwise only the email is
			// shown.
			if (request.getPairStatus() == 1) {// accept and verified new user pair request
				String title = home.getResources().getString(R.string.home_dialog_title_pair_accept);
				String message = request.getPartnerName() != null ? 
						home.getResources().getString(R.string.home_dialog_msg_pair_accept1) + request.getPartnerName() + " (" + request.getPartnerEmail() + ")\n\n" + home.getResources().getString(R.string.home_dialog_msg_pair_accept2) 
						: home.getResources().getString(R.string.home_dialog_msg_pair_accept1) + request.getPartnerEmail() + "\n\n" + home.getResources().getString(R.string.home_dialog_msg_pair_accept2);

				home.dialogManager.showDialog(title, message, true, true, null);
			}
			home.dialogManager.resetPushCount(0);
			home.dialogManager.cancelNotification(0);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		// Because it is not cancelable, back cannot close the dialog during the request. It is not
		// shown while the activity is finishing.
		progressDialog = new ProgressDialog(home);
		progressDialog.setMessage(home.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		if (!home.isFinishing()) {
			progressDialog.show();
		}
	}
}
