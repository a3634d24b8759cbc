/*
 * Callback for a long press on a comment row in CommentListView, receiving the Comment behind that
 * row.
 */
package com.privolin.view;

import com.privolin.core.Comment;

public interface CommentLongPressListener {
	void onCommentLongPress(Comment comment);
}
