/*
 * Starts a 700 ms transition on the held TransitionDrawable when run, used for view backgrounds.
 */
package com.privolin.helper;

import android.graphics.drawable.TransitionDrawable;

final class DrawableFadeRunnable implements Runnable {
	private final TransitionDrawable drawable;

	DrawableFadeRunnable(TransitionDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		drawable.startTransition(700);
	}

}
