/*
 * Handles OK and Cancel in the rename dialog. OK with an empty field shows a toast from a string
 * resource and leaves the dialog open. Otherwise the dialog closes, and only when a callback
 * exists is the new name written onto the chapter before it is passed on. Cancel only closes the
 * dialog.
 */
package com.privolin.core;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.view.ViewDialog;

final class RenameDialogListener implements View.OnClickListener {

	private final EditText input;

	private final Context context;

	private final ViewDialog dialog;

	private final ChapterCallback listener;

	private final Chapter chapter;

	RenameDialogListener(EditText input, Context context, ViewDialog dialog, ChapterCallback listener, Chapter chapter) {
		super();
		this.input = input;
		this.context = context;
		this.dialog = dialog;
		this.listener = listener;
		this.chapter = chapter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.z1_okbtn) {
			if (input.getText().toString().length() == 0) {
				((CHBaseActivity) context).getToaster().showToastFromResource(R.string.chapter_msg_empty_name);
			} else {
				dialog.dismiss();
				// Without a callback, the chapter keeps its old name.
				if (listener != null) {
					chapter.setName(input.getText().toString());
					listener.onChapterSelected(chapter);
				}
			}
		} else if (v.getId() == R.id.z1_cancelbtn) {
			dialog.dismiss();
		}
	}

}
