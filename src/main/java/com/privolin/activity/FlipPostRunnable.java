package com.privolin.activity;

/**
 * Opens the next screen after the flip, unless the 3 s fallback already did.
 */
final class FlipPostRunnable implements Runnable {
	final FlipEndListener parent;
	
	FlipPostRunnable(FlipEndListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		if(!parent.parent.start.isFinishing()) {
			parent.parent.start.launchNextScreen();
		}
	}
}
