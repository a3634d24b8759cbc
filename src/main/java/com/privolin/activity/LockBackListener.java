package com.privolin.activity;

import android.app.Activity;

import com.privolin.view.SwipeListener;

final class LockBackListener implements SwipeListener {

	final CHLock lock;
	
	LockBackListener(CHLock lock) {
		this.lock = lock;
	}
	
	/**
	 * Cancels and finishes unless requestCode is 87. With 87 the swipe is reported as not handled.
	 */
	public final boolean onSwipeRight() {
		// back
		if (lock.requestCode != 87) {
			lock.setResult(Activity.RESULT_CANCELED);
			lock.finish();
			return true;
		}
		return false;
	}
}
