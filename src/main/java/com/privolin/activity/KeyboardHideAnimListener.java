package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Restores the upper half to upperHalfHeight and shows the lower half as its fade-in starts, so the
 * fade reveals the restored layout.
 */
final class KeyboardHideAnimListener implements Animation.AnimationListener {

	final KeyboardLayoutListener keyboardListener;
	
	KeyboardHideAnimListener(final KeyboardLayoutListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}
	
	@Override
	public final void onAnimationStart(Animation animation) {
    	keyboardListener.edit.upperHalf.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, keyboardListener.edit.upperHalfHeight));
    	
    	keyboardListener.edit.lowerHalf.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
}
