/*
 * When the flip animation ends, posts a FlipPostRunnable on CHStart's handler to open the next
 * screen.
 */
package com.privolin.activity;

import com.privolin.view.flip.FlipCallback;

final class FlipEndListener implements FlipCallback {
	final FlipStartRunnable parent;
	
	FlipEndListener(FlipStartRunnable parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onFlipEnd() {
		parent.start.handler.post(new FlipPostRunnable(this));
	}
}
