/*
 * A right swipe finishes the moment screen and reports the gesture as consumed.
 */
package com.privolin.activity;

import com.privolin.view.SwipeListener;

final class MomentBackListener implements SwipeListener {

	final CHMoment moment;
	
	MomentBackListener(CHMoment moment) {
		this.moment = moment;
	}
	
	@Override
	public final boolean onSwipeRight() {
		moment.finish();
		return true;
	}
}
