/*
 * Scrolls the moment screen's scroll view to the bottom, then gives focus to the input field.
 */
package com.privolin.activity;

import android.view.View;

final class MomentScrollRunnable implements Runnable {

	final CHMoment moment;
	
	MomentScrollRunnable(CHMoment moment) {
		this.moment = moment;
	}
	
	public final void run() {
		moment.scrollView.fullScroll(View.FOCUS_DOWN);
		moment.inputField.requestFocus();
	}
}
