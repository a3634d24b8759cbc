/*
 * Handles OK and Cancel in the create-chapter dialog. OK with an empty field shows a toast and
 * leaves the dialog open. Otherwise the dialog closes, and a new Chapter whose only set field is
 * its name goes to the callback, if there is one. Cancel only closes the dialog.
 */
package com.privolin.core;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.view.ViewDialog;

final class CreateDialogListener implements View.OnClickListener {

	private final EditText input;

	private final Context context;

	private final ViewDialog dialog;

	private final ChapterCallback listener;

	CreateDialogListener(EditText input, Context context, ViewDialog dialog, ChapterCallback listener) {
		super();
		this.input = input;
		this.context = context;
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.z1_okbtn) {
			// Only zero length is rejected here, so a name made only of spaces passes.
			if (input.getText().toString().length() == 0) {
				((CHBaseActivity) context).getToaster().showToast(
						context.getResources().getString(R.string.chapter_msg_empty_name));
			} else {
				dialog.dismiss();
				final Chapter ch = new Chapter();
				ch.setName(input.getText().toString());
				if (listener != null) listener.onChapterSelected(ch);
			}
		} else if (v.getId() == R.id.z1_cancelbtn) {
			dialog.dismiss();
		}
	}

}
