/*
 * Opens CHStart's next screen when run, with no check on whether the activity is finishing.
 */
package com.privolin.activity;

final class StartRunnable implements Runnable {
	final CHStart start;
	
	StartRunnable(CHStart start) {
		this.start = start;
	}
	
	@Override
	public final void run() {
		start.launchNextScreen();
	}
}
