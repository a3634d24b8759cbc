/*
 * Hides the soft keyboard and logs when the comment input field loses focus; gaining focus does
 * nothing here.
 */
package com.privolin.activity;

import android.util.Log;
import android.view.View;

import com.privolin.helper.DisplayUtils;

final class InputFocusListener implements View.OnFocusChangeListener
{
	final CHMoment moment;

	InputFocusListener(CHMoment activity)
	{
		moment = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			Log.d("CHMoment", "input field lost focus");
			DisplayUtils.hideKeyboard(moment);
		}
	}
}
