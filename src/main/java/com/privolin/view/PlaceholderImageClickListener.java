/*
 * Same forwarding as PlaceholderClickListener, attached to the placeholder's image button so taps
 * on the image also reach onPlaceholderClick.
 */
package com.privolin.view;

import android.view.View;

final class PlaceholderImageClickListener implements View.OnClickListener {
	final CommentListView owner;
	
	PlaceholderImageClickListener(CommentListView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.actionListener.onPlaceholderClick();
	}
}
