/*
 * Closes the edit activity once the user confirms exiting. It finishes plainly when opened from
 * another app, and otherwise with the slide-out transition.
 */
package com.privolin.activity;

import com.privolin.R;
import com.privolin.helper.DialogConfirmCallback;

/**
 * EditFinishCallback exits the activity upon confirmation
 */
final class EditFinishCallback implements DialogConfirmCallback {
	final CHEdit edit;
	
	EditFinishCallback(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
	public final void onConfirmed() {
		if (edit.fromExternalIntent) {
			edit.finish();
		} else {
			edit.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
		}
	}
}
