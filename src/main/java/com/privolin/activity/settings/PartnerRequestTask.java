/*
 * Sends a pair, cancel or unpair request in the background and applies the outcome to the partner
 * settings page. onPreExecute creates a non-cancellable progress dialog, and doInBackground fills
 * in a missing user id and calls pairAccount. onPostExecute then dismisses the dialog, writes the
 * returned pair status into the activity's intent as "pstatus" and acts on the request type. Each
 * branch that closes the page sets RESULT_OK first, either directly or through PairAcceptCallback.
 */
package com.privolin.activity.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.helper.FileHelper;
import com.privolin.helper.ParallelTask;

/**
 * Runs account.pairAccount off the UI thread, then branches on requestType and the partner
 * status left on the account.
 */
final class PartnerRequestTask extends ParallelTask {
	final CHSettingsPartner activity;
	private User account;
	/**
	 * 1 sends an invitation, 2 cancels a pending one and 0 unpairs; any other value gets past
	 * handleResult but matches no branch.
	 */
	private int requestType = 0;
	private ProgressDialog progressDialog;

	public PartnerRequestTask(CHSettingsPartner ctx, int type, User user) {
		activity = ctx;
		requestType = type;
		account = user;
	}

	@Override
	protected final void onPreExecute() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		// The dialog is always created but shown only while the activity is live, so the null
		// check in onPostExecute is always safe to reach.
		if (!activity.isFinishing())
			progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// get user id from application if not set
		if (account.getUserId() == 0) {
			CHAppContext acxt = (CHAppContext) activity.getApplicationContext();
			account.setUserId(acxt.userId);
		}

		// A zero id even after the application fallback means no signed-in user. Code 4 is
		// reported without calling pairAccount.
		if (account.getUserId() == 0) {
			Log.e("CHSettingsPartner", "user id is 0");
			account.setResult(new TaskResult(4));
		} else
			account.pairAccount(requestType, activity);

		// The result returned is whatever the account holds after the branch above, either code 4
		// set here or the result left by pairAccount.
		return account.getResult();
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult taskResult = (TaskResult) result;

		// Any exception from dismissing is swallowed, so the result below is still handled.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {

		}

		// Nothing else happens unless handleResult accepts the result, so even "pstatus" is
		// written only on success.
		if (activity.handleResult(taskResult, null)) {
			activity.getIntent().putExtra("pstatus", account.getPairStatus());
			if (requestType == 1) {// send pair request

				if (account.getPairStatus() == 1) {// invitation accepted					
					String dtitle = activity.getResources().getString(R.string.home_dialog_title_pair_accept);
					String dmsg = null;
					// A null partner name, as PartnerInviteListener leaves it, makes the message
					// show only the email instead of the name followed by the email in brackets.
					if (account.getPartnerName() != null) 
						dmsg = activity.getResources().getString(R.string.home_dialog_msg_pair_accept1) + account.getPartnerName()
								+ " (" + account.getPartnerEmail() + ")\n\n"
								+ activity.getResources().getString(R.string.home_dialog_msg_pair_accept2);
					else
						dmsg = activity.getResources().getString(R.string.home_dialog_msg_pair_accept1) + account.getPartnerEmail() + "\n\n"
								+ activity.getResources().getString(R.string.home_dialog_msg_pair_accept2);
					
					// The page stays open until the user confirms; PairAcceptCallback then sets
					// the result and exits.
					activity.helper.showDialog(dtitle, dmsg, false, false,
							new PairAcceptCallback(this));

				} else if (account.getPairStatus() == 2) {// waiting for acceptance
					activity.helper.showToastFromResource(R.string.settings_password_toast_msg_invite_sent);
					activity.setResult(Activity.RESULT_OK, activity.getIntent());
					activity.exitPage();
				} else
					activity.helper.showToastFromResource(R.string.common_msg_error);
			} else if (requestType == 2) {// cancel request

				if (account.getPairStatus() == 0) {
					activity.setResult(Activity.RESULT_OK, activity.getIntent());
					activity.exitPage();
				} else {
					activity.helper.showToastFromResource(R.string.common_msg_error);
					Log.e("CHSettingsPartner", "User intended to cancel request but returned pstatus " + account.getPairStatus());
				}

			} else if (requestType == 0) {// unpair

				if (account.getPairStatus() == 0) {
					
					// Unpairing copies the first stored user with every partner field reset,
					// deletes the database, opens a new DbManager and inserts that user again,
					// then clears the file cache before leaving.
					DbManager db = new DbManager(activity);

					User user = db.getFirstUser();
					user.setPartnerIcon(0);
					user.setPairStatus(0);
					user.setPartnerEmail(null);
					user.setPartnerName(null);

					DbManager.deleteDatabase();
					db = new DbManager(activity);

					db.insertUser(user);
					FileHelper.clearCache(activity);

					activity.setResult(Activity.RESULT_OK, activity.getIntent());

					activity.exitPage();

				} else {
					activity.helper.showToastFromResource(R.string.common_msg_error);
					Log.e("CHSettingsPartner", "User intended to unpair but returned pstatus " + account.getPairStatus());
				}
			}
		}
	}
}
