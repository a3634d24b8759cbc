/*
 * A right swipe on the settings screen finishes it and returns true.
 */
package com.privolin.activity;

import com.privolin.view.SwipeListener;

final class SettingsBackListener implements SwipeListener
{
	final CHSettings settings;

	SettingsBackListener(CHSettings activity)
	{
		settings = activity;
	}

	@Override
	public final boolean onSwipeRight()
	{
		settings.finish();
		return true;
	}
}
