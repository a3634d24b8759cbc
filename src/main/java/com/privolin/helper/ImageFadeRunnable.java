/*
 * When run, starts a 700 ms transition on the held TransitionDrawable, used for ImageView images.
 */
package com.privolin.helper;

import android.graphics.drawable.TransitionDrawable;

final class ImageFadeRunnable implements Runnable {
	private final TransitionDrawable drawable;

	ImageFadeRunnable(TransitionDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		drawable.startTransition(700);
	}

}
