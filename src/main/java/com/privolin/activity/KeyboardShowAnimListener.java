/*
 * Completes the keyboard-shown layout after the tabs' shrink fade ends. The upper half is resized
 * to the visible frame height captured when the keyboard appeared, and the lower half is removed.
 * The tabs' restore fade and the photo preview fade-in then run together.
 */
package com.privolin.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

final class KeyboardShowAnimListener implements Animation.AnimationListener {
	private final Rect r;
	private final AlphaAnimation restoreAnim;
	private final AlphaAnimation aniFadeIn;
	
	final KeyboardLayoutListener keyboardListener;
	
	KeyboardShowAnimListener(final KeyboardLayoutListener keyboardListener, 
			final Rect r, final AlphaAnimation restoreAnim, final AlphaAnimation aniFadeIn) {
		this.keyboardListener = keyboardListener;
		this.r = r;
		this.restoreAnim = restoreAnim;
		this.aniFadeIn = aniFadeIn;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// r is the visible frame measured by KeyboardLayoutListener, so the upper half shrinks to
		// fit above the keyboard.
		keyboardListener.edit.upperHalf.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, r.height()));
		
		keyboardListener.edit.lowerHalf.setVisibility(View.GONE);
		
		// Start both animations at the same time
		long curtime = AnimationUtils.currentAnimationTimeMillis();
		restoreAnim.setStartTime(curtime);
		aniFadeIn.setStartTime(curtime);

		// setAnimation only starts the animation once the view is redrawn, so invalidate is needed
		// for the restore fade to begin at curtime.
		keyboardListener.edit.tabs.invalidate();
		keyboardListener.edit.tabs.setAnimation(restoreAnim);
		
		// Fade in photo preview
		if (keyboardListener.edit.imageSource != null)
		{
			keyboardListener.edit.subPhotoPreview.invalidate();
			// The preview becomes visible right before its fade, which starts at alpha 0, so it
			// appears only through the fade.
			keyboardListener.edit.subPhotoPreview.setVisibility(View.VISIBLE);
			keyboardListener.edit.subPhotoPreview.setAnimation(aniFadeIn);
		}
	}
}
