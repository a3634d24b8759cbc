/*
 * Backs a dialog on the profile page: the OK button finishes the activity, and every click, OK or
 * not, dismisses the dialog.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class ProfileOkListener implements View.OnClickListener {
	final CHSettingsProfile profileActivity;
	private final ViewDialog dialog;

	ProfileOkListener(CHSettingsProfile ctx, ViewDialog dialog) {
		profileActivity = ctx;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.z3_okbtn) {
			profileActivity.finish();
		}
		
		dialog.dismiss();
	}

}
