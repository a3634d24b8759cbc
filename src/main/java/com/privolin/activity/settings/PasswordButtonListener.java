/*
 * Handles the password page's OK and back buttons. OK checks the three fields in order and starts
 * PasswordChangeTask only when every check passes.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.helper.DisplayUtils;

final class PasswordButtonListener implements View.OnClickListener {
	final CHSettingsPassword passwordActivity;

	PasswordButtonListener(CHSettingsPassword ctx) {
		passwordActivity = ctx;
	}

	@Override
	public final void onClick(View view) {
		if(!passwordActivity.isFinishing()){
			switch (view.getId()) {
			case R.id.d2_okbtn:
				// Only the first failing check shows a toast. The checks are: an empty field, a
				// new password under 6 characters, a confirmation that differs, and an old
				// password equal to the new one. For example, a 5-character new password with a
				// matching confirmation stops at the length check.
				if (passwordActivity.oldPassword.getText().length() == 0 || passwordActivity.newPassword.getText().length() == 0
						|| passwordActivity.confirmPassword.getText().length() == 0)
					passwordActivity.helper.showToastFromResource(R.string.settings_password_error_msg_missing_items);
				else if (passwordActivity.newPassword.getText().length() < 6)
					passwordActivity.helper.showToastFromResource(R.string.settings_password_error_msg_too_short);
				else if (!passwordActivity.newPassword.getText().toString()
						.equals(passwordActivity.confirmPassword.getText().toString()))
					passwordActivity.helper.showToastFromResource(R.string.settings_password_error_msg_mismatch);
				else if (passwordActivity.oldPassword.getText().toString()
						.equals(passwordActivity.newPassword.getText().toString())) {
					passwordActivity.helper.showToastFromResource(R.string.settings_password_error_msg_samepass);

				} else {
					// The keyboard is hidden before the task puts up its progress dialog.
					DisplayUtils.hideKeyboard(passwordActivity);
					new PasswordChangeTask(passwordActivity).executeParallel();
				}
				break;
			case R.id.d2_backbtn:
				CHSettingsPassword.finishAndHideKeyboard(passwordActivity);
				break;
			}
		}

	}
}
