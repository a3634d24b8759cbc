/*
 * Handles taps on the comment list: a comment tap replaces any running load with a load-more task,
 * and a placeholder tap focuses the input and opens the keyboard.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.helper.DisplayUtils;
import com.privolin.view.CommentActionListener;

final class CommentInputCallback implements CommentActionListener
{
	final CHMoment moment;

	CommentInputCallback(CHMoment activity)
	{
		moment = activity;
	}

	@Override
	public void onCommentClick(View v)
	{
		// LoadCommentsTask in mode 2 finds its progress bar and text inside rootLayout, so this
		// must be set before the task runs.
		moment.rootLayout = v;
		if (moment.commentLoadTask != null)
			moment.commentLoadTask.cancel(true);
		moment.commentLoadTask = new LoadCommentsTask(moment, 2, true, false);
		moment.commentLoadTask.executeParallel();
	}

	@Override
	public void onPlaceholderClick()
	{
		moment.inputField.requestFocus();
		DisplayUtils.showKeyboard(moment, moment.inputField);
	}

}
