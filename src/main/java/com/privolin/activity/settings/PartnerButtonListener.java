/*
 * Routes clicks on the partner screen: resend starts a type 1 PartnerRequestTask for the
 * activity's user, while change and cancel open confirmation dialogs on CHSettingsPartner.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;

final class PartnerButtonListener implements View.OnClickListener {
	PartnerButtonListener(CHSettingsPartner ctx) {
		activity = ctx;
	}

	final CHSettingsPartner activity;

	@Override
	public final void onClick(View view) {
		// Clicks that arrive while the page is finishing are ignored.
		if(!activity.isFinishing()){
			switch (view.getId()) {
			case R.id.d5_resendbtn:
				new PartnerRequestTask(activity, 1, activity.user).executeParallel();
				break;

			case R.id.d5_changebtn:
				CHSettingsPartner.showChangePartnerDialog(activity);
				break;

			case R.id.d5_cancelbtn:
				CHSettingsPartner.showCancelRequestDialog(activity);
				break;
			}
		}
	}


}
