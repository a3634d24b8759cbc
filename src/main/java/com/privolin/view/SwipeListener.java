/*
 * Receives right swipes detected over a CHRelativeLayout; its return value becomes the fling
 * result.
 */
package com.privolin.view;

public interface SwipeListener {
	boolean onSwipeRight();
}
