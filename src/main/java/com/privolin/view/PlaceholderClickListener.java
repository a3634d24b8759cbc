/*
 * Click handler for the whole empty-comments placeholder row, forwarding to the list's action
 * listener.
 */
package com.privolin.view;

import android.view.View;

final class PlaceholderClickListener implements View.OnClickListener {
	final CommentListView owner;

	PlaceholderClickListener(CommentListView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.actionListener.onPlaceholderClick();
	}
}
