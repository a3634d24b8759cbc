/*
 * Confirms sign-out from a dialog. On OK it hides the keyboard, clears the local user table, opens
 * the sign-in screen and finishes the password page with result code 50 and a fast fade. Any click
 * dismisses the dialog.
 */
package com.privolin.activity.settings;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.activity.CHSignin;
import com.privolin.helper.DbManager;
import com.privolin.helper.DisplayUtils;
import com.privolin.view.ViewDialog;

final class SignOutListener implements View.OnClickListener {
	final CHSettingsPassword passwordActivity;
	private final ViewDialog dialog;

	SignOutListener(CHSettingsPassword ctx, ViewDialog dialog) {
		passwordActivity = ctx;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.z3_okbtn) {
			DisplayUtils.hideKeyboard(passwordActivity);
			new DbManager(passwordActivity).clearTable("user");
			
			passwordActivity.startActivity(new Intent(passwordActivity, CHSignin.class));
			// The result is set before finishing so that code 50 reaches the caller.
			passwordActivity.setResult(50);
			passwordActivity.finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
		}
		
		dialog.dismiss();
	}
}
