/*
 * Ends the keyboard fade of the editor's framed sub preview by hiding it and detaching the
 * finished animation.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the framed sub preview once it has faded out with the keyboard.
 */
final class PhotoPreviewFadeOutListener implements Animation.AnimationListener {

	final KeyboardLayoutListener keyboardListener;

	PhotoPreviewFadeOutListener(final KeyboardLayoutListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		keyboardListener.edit.subPhotoPreview.setVisibility(View.GONE);
		// Clearing the finished fade means a later setVisibility(VISIBLE) shows the preview
		// without the old animation still attached to it.
		keyboardListener.edit.subPhotoPreview.clearAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
}
