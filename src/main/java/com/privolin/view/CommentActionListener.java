/*
 * Callbacks from CommentListView: onCommentClick receives the tapped show-more row,
 * onPlaceholderClick fires for the empty-comments placeholder.
 */
package com.privolin.view;

import android.view.View;

public interface CommentActionListener {
    void onCommentClick(View commentView);
    void onPlaceholderClick();
}
