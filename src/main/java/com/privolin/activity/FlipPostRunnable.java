package com.privolin.activity;

/**
 * Opens the next screen after the flip, with no finishing check.
 */
final class FlipPostRunnable implements Runnable {
	final FlipEndListener parent;
	
	FlipPostRunnable(FlipEndListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		parent.parent.start.launchNextScreen();
	}
}
