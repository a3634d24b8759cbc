/*
 * Confirms a chapter deletion. OK passes the chapter to the callback if one is set, and every
 * click closes the dialog.
 */
package com.privolin.core;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class DeleteDialogListener implements View.OnClickListener {

	private final ChapterCallback listener;

	private final Chapter chapter;

	private final ViewDialog dialog;

	DeleteDialogListener(ChapterCallback listener, Chapter chapter, ViewDialog dialog) {
		super();
		this.listener = listener;
		this.chapter = chapter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.z3_okbtn && listener != null) listener.onChapterSelected(chapter);
		dialog.dismiss();
	}

}
