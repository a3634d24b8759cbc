/*
 * Handles clicks on the moment screen, but only while it is not finishing. The back button
 * finishes the screen, the chapter banner opens CHChapters with the moment's mid and cid, and the
 * send button posts the typed text as a new comment.
 */
package com.privolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.Comment;

final class MomentClickListener implements View.OnClickListener {

	final CHMoment moment;
	
	MomentClickListener(CHMoment moment) {
		this.moment = moment;
	}
	
	@Override
	public final void onClick(View view) {
		if (!moment.isFinishing()) {
			switch (view.getId()) {
			case R.id.i0_backbtn:
				moment.finish();
				break;
			case R.id.i0_chapter_banner:
				Intent intent = new Intent(moment, CHChapters.class);
				Bundle bundle = new Bundle();
				bundle.putLong("mid", moment.moment.getId());
				bundle.putLong("cid", moment.moment.getChapterId());
				Log.d("CHMoment", "info to be passed through: mid=" + moment.moment.getId() + " cid=" + moment.moment.getChapterId());
				intent.putExtras(bundle);
				// Started with request code 81, using a slide-in animation for the new screen and
				// a fade-out-scale-out for this one.
				moment.startActivityTracked(intent, 81, R.anim.slide_in_right, R.anim.fade_out_scale_out);
				break;
			case R.id.i0_inputbar_btn_send:
				// Empty input sends nothing. Otherwise a Comment built from the app's user id,
				// momentId and the text is saved by SaveTask in mode 0.
				if (moment.inputField.getText().length() > 0) {
					CHAppContext app = (CHAppContext)moment.getApplicationContext();
					Comment comment = new Comment(app.userId, moment.momentId, moment.inputField.getText().toString());
					new SaveTask(moment, 0).executeParallel(new Comment[]{comment});
				}
				break;
			}
		}
	}
}
