/*
 * Callback CommentListView uses to request a missing owner icon; itemIndex is the child index the
 * comment row was given.
 */
package com.privolin.view;

public interface ImageLoadListener {
	void loadImage(long imageId, int itemIndex);
}
