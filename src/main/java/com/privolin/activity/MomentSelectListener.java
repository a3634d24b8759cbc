/*
 * On a long press, opens the comment menu only when the comment's owner equals the signed-in user
 * id; other comments are ignored.
 */
package com.privolin.activity;

import com.privolin.core.Comment;
import com.privolin.view.CommentLongPressListener;

final class MomentSelectListener implements CommentLongPressListener
{
	final CHMoment moment;

	MomentSelectListener(CHMoment activity)
	{
		moment = activity;
	}

	@Override
	public void onCommentLongPress(Comment cmt)
	{
		if (cmt.getOwner() == moment.getSignedInUserId())
			CHMoment.showCommentMenu(moment, cmt);
	}
}
