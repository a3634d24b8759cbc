/*
 * Cross-fades a bitmap into a view's image or background. When nothing is shown yet, the bitmap is
 * set directly. Otherwise the old and new drawables are wrapped in a cross-fading
 * TransitionDrawable, which is installed on the view. A runnable is then posted to start the fade
 * once the view's message queue reaches it.
 */
package com.privolin.helper;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public final class AnimationHelper {
	
	/**
	 * When the view has no image yet, the bitmap is set as its image without any fade; otherwise
	 * the current image cross-fades into the new one.
	 */
	public static void fadeInImage(ImageView imageView, BitmapDrawable bitmapDrawable) {
		if (null == imageView) {
			Log.d("AnimationHelper", "view is null");
			return;
		}
		if (null == imageView.getDrawable()) {
			imageView.setImageDrawable(bitmapDrawable);
		} else {
			final TransitionDrawable td = crossFade(imageView.getDrawable(), bitmapDrawable);
			imageView.setImageDrawable(td);
			// Posting defers startTransition until after the drawable is installed, so the 700 ms
			// fade starts from the old image.
			imageView.post(new ImageFadeRunnable(td));
		}
	}
	
	public static void fadeInBackground(View view, BitmapDrawable bitmapDrawable) {
		if (null == view) {
			Log.d("AnimationHelper", "view is null");
			return;
		}
		if (null == view.getBackground()) {
			view.setBackgroundDrawable(bitmapDrawable);
		} else {
			final TransitionDrawable td = crossFade(view.getBackground(), bitmapDrawable);
			view.setBackgroundDrawable(td);
			view.post(new DrawableFadeRunnable(td));
		}
	}
	
	/**
	 * Layer 0 is the current drawable and layer 1 the new one. Enabling cross-fade makes layer 0
	 * fade out while layer 1 fades in, instead of staying drawn beneath it.
	 */
	private static TransitionDrawable crossFade(Drawable fromDrawable, Drawable toDrawable) {
		final Drawable[] arrayDrawable = new Drawable[2];
        arrayDrawable[0] = fromDrawable;
        arrayDrawable[1] = toDrawable;
        final TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
        transitionDrawable.setCrossFadeEnabled(true);
        return transitionDrawable;
	}
}
