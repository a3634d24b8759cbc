/*
 * Registers a FlipEndListener on CHStart's flipView before starting the flip, so that the end of
 * the flip is observed.
 */
package com.privolin.activity;

final class FlipStartRunnable implements Runnable {
	final CHStart start;
	
	FlipStartRunnable(CHStart start) {
		this.start = start;
	}
	
	@Override
	public final void run() {
		start.flipView.setListener(new FlipEndListener(this));
	    start.flipView.start();
	}
}
