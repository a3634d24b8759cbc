/*
 * Click handler on CommentListView's show-more row that forwards the tapped view to the list's
 * action listener.
 */
package com.privolin.view;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
	final CommentListView owner;
	
	CommentClickListener(CommentListView view) {
		owner = view;
	}
	
	@Override
	public final void onClick(View v) {
		owner.actionListener.onCommentClick(v);
	}
}
