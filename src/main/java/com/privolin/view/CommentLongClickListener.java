/*
 * Long-click handler bound to one comment row; it hands that comment to the list's long-press
 * listener and returns true so the long click counts as consumed.
 */
package com.privolin.view;

import android.view.View;

import com.privolin.core.Comment;

final class CommentLongClickListener implements View.OnLongClickListener {
	private final Comment comment;
	final CommentListView owner;
	
	CommentLongClickListener(CommentListView view, Comment listenedComment) {
		owner = view;
		comment = listenedComment;
	}

	@Override
	public final boolean onLongClick(View v) {
		owner.longClickListener.onCommentLongPress(comment);
		return true;
	}
}
