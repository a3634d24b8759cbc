/*
 * RelativeLayout that feeds every touch event it dispatches to a GestureDetector before normal
 * dispatch, so a right swipe over the layout, including over its children, reaches a SwipeListener
 * through SwipeGestureListener.
 */
package com.privolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CHRelativeLayout extends RelativeLayout {
	/**
	 * Package-private so SwipeGestureListener can read it; while null, detected swipes are
	 * ignored.
	 */
	SwipeListener swipeListener;
	private GestureDetector gestureDetector;
	
	public CHRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(this.getContext(), new SwipeGestureListener(this));
	}
	
	public final void setSwipeListener(SwipeListener listener){
		swipeListener = listener;
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) {
	    Log.d("CHRelativeLayout", "dispatchTouchEvent");
	    // The detector's result is ignored and the event still goes through normal dispatch, so
	    // children keep receiving touches.
	    gestureDetector.onTouchEvent(event);
	    return super.dispatchTouchEvent(event) ;
	}

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
	    Log.d("CHRelativeLayout", "onTouchEvent");
	    // Consuming every event that reaches the layout itself keeps the rest of that gesture
	    // coming to it.
	    return true;
	}

	@Override 
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    Log.d("CHRelativeLayout", "onInterceptTouchEvent");
	    return super.onInterceptTouchEvent(event);
	}
}
