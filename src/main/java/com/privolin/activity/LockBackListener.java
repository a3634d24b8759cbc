/*
 * A right swipe cancels and closes the lock screen. When the screen was opened with REQUEST_LOCK,
 * the swipe is left unhandled and false is returned.
 */
package com.privolin.activity;

import android.app.Activity;

import com.privolin.view.SwipeListener;

final class LockBackListener implements SwipeListener {

	final CHLock lock;
	
	LockBackListener(CHLock lock) {
		this.lock = lock;
	}
	
	public final boolean onSwipeRight() {
		// back
		if (lock.requestCode != CHBaseActivity.REQUEST_LOCK) {
			lock.setResult(Activity.RESULT_CANCELED);
			lock.finish();
			return true;
		}
		return false;
	}
}
