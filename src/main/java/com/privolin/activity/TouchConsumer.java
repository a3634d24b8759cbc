/*
 * Returns true for every touch, so the view it is set on takes all touch events and does nothing
 * with them.
 */
package com.privolin.activity;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumer implements View.OnTouchListener {

	final ContentAnimationListener owner;
	
	TouchConsumer(ContentAnimationListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
