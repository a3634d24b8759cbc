/*
 * Treats a right swipe on the profile page like the back button by calling saveOrExit, and reports
 * the swipe as consumed.
 */
package com.privolin.activity.settings;

import com.privolin.view.SwipeListener;

final class ProfileBackHandler implements SwipeListener {
	final CHSettingsProfile profileActivity;

	ProfileBackHandler(CHSettingsProfile ctx) {
		profileActivity = ctx;
	}

	@Override
	public final boolean onSwipeRight() {
		profileActivity.saveOrExit();
		return true;
	}
}
