/*
 * Gesture callback for CHRelativeLayout that recognises a left-to-right fling and forwards it to
 * the layout's SwipeListener, returning that listener's answer.
 */
package com.privolin.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final CHRelativeLayout layout;
	
	SwipeGestureListener(CHRelativeLayout view) {
		layout = view;
	}
	
	@Override
	public final boolean onDown(MotionEvent event) {
		Log.v("CHRelativeLayout", "[GestureDetector] onDown");
		return false;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = 0, dy = 0;
		// Either event may be null, in which case both distances stay 0 and the fling is rejected.
		if((e1 != null) && (e2 != null)) {
			dx = Math.abs(e2.getX() - e1.getX());
			dy = Math.abs(e2.getY() - e1.getY());
		}
		Log.v("CHRelativeLayout", "[GestureDetector] onFling dx=" + dx + " dy=" + dy + " vx=" + velocityX);
		// Needs over 100 px horizontal travel, under 100 px vertical travel and an x velocity
		// above 100, so only rightward flings qualify; e.g. dx 150, dy 40, vx 800 fires, while a
		// leftward fling has negative vx.
		if((dx > 100) && (dy < 100) && (velocityX > 100)) {
			if(layout.swipeListener != null){
				return layout.swipeListener.onSwipeRight();
			}
			return false;
		}
		else {
			return false;
		}
	}
}
