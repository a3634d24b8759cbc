/*
 * Dialog OK handler that opens the sign-in screen, prefilled with the first stored user's email,
 * then closes the current activity with a fade.
 */
package com.privolin.helper;

import android.content.Context;
import android.content.Intent;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.activity.CHSignin;
import com.privolin.core.User;

final class SignInRedirect implements DialogOkCallback {
	private final Context context;
	
	SignInRedirect(Context context) {
		this.context = context;
	}
	
	@Override public final void onOkClicked() {
		final Intent intent = new Intent(context, CHSignin.class);
		final DbManager dbManager = new DbManager(context);
		final User user = dbManager.getFirstUser();
		// With no stored user nothing happens. The context must be a CHBaseActivity, or the casts
		// below throw ClassCastException.
		if (null != user) {
			intent.putExtra("mail", user.getEmail());
			((CHBaseActivity)context).startActivity(intent);
			((CHBaseActivity)context).setResult(50);
			((CHBaseActivity)context).finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out);
		}
	}
}
