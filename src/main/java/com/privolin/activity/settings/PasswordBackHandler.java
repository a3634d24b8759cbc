/*
 * Treats a right swipe on the password page as going back: it finishes the page with the keyboard
 * hidden and reports the swipe as consumed.
 */
package com.privolin.activity.settings;

import com.privolin.view.SwipeListener;

final class PasswordBackHandler implements SwipeListener {
	final CHSettingsPassword passwordActivity;

	PasswordBackHandler(CHSettingsPassword ctx) {
		passwordActivity = ctx;
	}

	@Override
	public final boolean onSwipeRight() {
		CHSettingsPassword.finishAndHideKeyboard(passwordActivity);
		return true;
	}
}
