/*
 * Click handler for a confirm dialog about one comment. The OK button starts SaveTask in mode 1
 * with that comment, and any click closes the dialog.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.R;
import com.privolin.core.Comment;
import com.privolin.view.ViewDialog;

final class MomentDeleteClickListener implements View.OnClickListener {

	final CHMoment moment;
	private final Comment comment;
	private final ViewDialog dialog;
	
	MomentDeleteClickListener(CHMoment moment, Comment comment, ViewDialog dialog) {
		this.moment = moment;
		this.comment = comment;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.z3_okbtn) {
			new SaveTask(moment, 1).executeParallel(new Comment[]{comment});
		}
		dialog.dismiss();
	}
}
