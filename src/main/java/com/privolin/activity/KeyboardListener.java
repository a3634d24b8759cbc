/*
 * On each layout pass, measures how much of the root view is hidden and, when it looks like the
 * keyboard is open, asks the moment to scroll.
 */
package com.privolin.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final CHMoment moment;
	private final View view;

	KeyboardListener(CHMoment activity, View rootView)
	{
		moment = activity;
		view = rootView;
	}

	@Override
	public final void onGlobalLayout()
	{
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		int screenHeight = view.getRootView().getHeight();

		// Hidden height is the root height minus the visible frame, e.g. 1920 - 1100 = 820, which
		// is above 100 and counts as open.
		int keypadHeight = screenHeight - r.height();

		if (keypadHeight > 100)
		{
			// keyboard is opened
			CHMoment.postScrollTask(moment);
		}
	}
}
