/*
 * Opens CHStart's next screen when posted, unless the activity is already finishing.
 */
package com.privolin.activity;

final class DelayedStartRunnable implements Runnable {
	final CHStart start;
	
	DelayedStartRunnable(CHStart start) {
		this.start = start;
	}
	
	@Override
	public final void run() {
 		if(!start.isFinishing()) {
 			start.launchNextScreen();
 		}
	}
}
