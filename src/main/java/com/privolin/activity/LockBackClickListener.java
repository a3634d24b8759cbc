/*
 * Closes the lock screen with RESULT_CANCELED when its back button is clicked. Clicks on other
 * views, and any click while the screen is finishing, are ignored.
 */
package com.privolin.activity;

import android.app.Activity;
import android.view.View;

import com.privolin.R;

final class LockBackClickListener implements View.OnClickListener {

	final CHLock lock;
	
	LockBackClickListener(CHLock lock) {
		this.lock = lock;
	}
	
	@Override
	public final void onClick(View v) {
		if (!lock.isFinishing()) {
			switch (v.getId()) {
			case R.id.j0_backbtn:
				lock.setResult(Activity.RESULT_CANCELED);
				lock.finish();
				break;
			}
		}
	}
}
