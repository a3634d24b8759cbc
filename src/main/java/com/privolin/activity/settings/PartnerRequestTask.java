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
	final CHSettingsPartner partner;
	private User account;
	private int requestType = 0;
	private ProgressDialog progressDialog;

	public PartnerRequestTask(CHSettingsPartner ctx, int type, User user) {
		partner = ctx;
		requestType = type;
		account = user;
	}

	@Override
	protected final void onPreExecute() {

		progressDialog = new ProgressDialog(partner);
		progressDialog.setMessage(partner.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		// Showing a dialog on a finishing activity can throw, so it stays hidden then.
		if (!partner.isFinishing())
			progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// get user id from application if not set
		if (account.getUserId() == 0) {
			CHAppContext acxt = (CHAppContext) partner.getApplicationContext();
			account.setUserId(acxt.userId);
		}

		// A zero id even after the application fallback means no signed-in user. Code 4 is
		// reported without calling pairAccount.
		if (account.getUserId() == 0) {
			Log.e("CHSettingsPartner", "user id is 0");
			account.setResult(new TaskResult(4));
		} else
			account.pairAccount(requestType, partner);

		return account.getResult();
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult task = (TaskResult) result;

		// Dismiss errors are swallowed because the activity may already be gone when the task
		// ends.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {

		}

		// Nothing below runs unless handleResult accepts the task result.
		if (partner.handleResult(task, null)) {
			// Every success path returns the new status to the caller through this intent.
			partner.getIntent().putExtra("pstatus", account.getGender());
			if (requestType == 1) {// send pair request

				if (account.getGender() == 1) {// invitation accepted					
					String dtitle = partner.getResources().getString(R.string.home_dialog_title_pair_accept);
					String dmsg = null;
					if (account.getPushEmail() != null) 
						dmsg = partner.getResources().getString(R.string.home_dialog_msg_pair_accept1) + account.getPushEmail()
								+ " (" + account.getPushName() + ")\n\n"
								+ partner.getResources().getString(R.string.home_dialog_msg_pair_accept2);
					else
						dmsg = partner.getResources().getString(R.string.home_dialog_msg_pair_accept1) + account.getPushName() + "\n\n"
								+ partner.getResources().getString(R.string.home_dialog_msg_pair_accept2);
					
					partner.helper.showDialog(dtitle, dmsg, false, false,
							new PairAcceptCallback(this));

				} else if (account.getGender() == 2) {// waiting for acceptance
					partner.helper.showToastFromResource(R.string.settings_password_toast_msg_invite_sent);
					partner.setResult(Activity.RESULT_OK, partner.getIntent());
					partner.exitPage();
				} else
					partner.helper.showToastFromResource(R.string.common_msg_error);
			} else if (requestType == 2) {// cancel request

				if (account.getGender() == 0) {
					partner.setResult(Activity.RESULT_OK, partner.getIntent());
					partner.exitPage();
				} else {
					partner.helper.showToastFromResource(R.string.common_msg_error);
					Log.e("CHSettingsPartner", "User intended to cancel request but returned pstatus " + account.getGender());
				}

			} else if (requestType == 0) {// unpair

				if (account.getGender() == 0) {
					
					DbManager db = new DbManager(partner);

					User user = db.getFirstUser();
					user.setUid(0);
					user.setGender(0);
					user.setPushName(null);
					user.setPushEmail(null);

					// The unpaired user is read before the database is dropped and recreated. Only
					// that user is saved back, so all other stored data is cleared.
					DbManager.deleteDatabase();
					db = new DbManager(partner);

					db.insertUser(user);
					FileHelper.clearCache(partner);

					partner.setResult(Activity.RESULT_OK, partner.getIntent());

					partner.exitPage();

				} else {
					partner.helper.showToastFromResource(R.string.common_msg_error);
					Log.e("CHSettingsPartner", "User intended to unpair but returned pstatus " + account.getGender());
				}
			}
		}
	}
}
