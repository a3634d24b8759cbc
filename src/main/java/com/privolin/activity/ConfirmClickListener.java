/*
 * Click handler for the sign-out confirmation dialog: only the button with id z3_okbtn starts
 * SignOutTask, and the dialog is dismissed whichever button was pressed.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class ConfirmClickListener implements View.OnClickListener
{
	// views
	final CHSettings settings;
	private final ViewDialog dialog;

	ConfirmClickListener(CHSettings activity, ViewDialog dialog)
	{
		settings = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// respond to button click
		if (v.getId() == R.id.z3_okbtn)
			new SignOutTask(settings).executeParallel();

		// dismiss dialog after any click
		dialog.dismiss();
	}
}
