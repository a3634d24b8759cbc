/*
 * Closes the partner settings page with RESULT_OK and its current intent once the user confirms
 * the pair-accepted dialog that PartnerRequestTask shows.
 */
package com.privolin.activity.settings;

import android.app.Activity;

import com.privolin.helper.DialogOkCallback;

final class PairAcceptCallback implements DialogOkCallback {
	final PartnerRequestTask task;

	PairAcceptCallback(PartnerRequestTask partnerRequestTask) {
		task = partnerRequestTask;
	}

	@Override
	public final void onOkClicked() {
		task.activity.setResult(Activity.RESULT_OK, task.activity.getIntent());
		task.activity.exitPage();
	}
}
