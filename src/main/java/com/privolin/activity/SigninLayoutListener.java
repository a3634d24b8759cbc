package com.privolin.activity;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

/**
 * Watches layout changes of the sign-in root view to tell when the soft keyboard opens or closes.
 * Each change fades the form out and back in around the resize.
 */
final class SigninLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CHSignin signin;
	
	SigninLayoutListener(CHSignin signin) {
		this.signin = signin;
	}
	
	@Override
	public final void onGlobalLayout() {
		Log.d("CHSignin", "onGlobalLayout");
		Rect r = new Rect();
		signin.rootView.getWindowVisibleDisplayFrame(r);
		// Root view height minus the visible frame height. A difference above 100 pixels is taken
		// to mean the keyboard is up.
		int heightDiff = signin.rootView.getRootView().getHeight() - r.height();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			r.top = 0;
		Log.d("CHSignin", "visibleH="+r.height()+" heightDiff="+heightDiff);
		// soft keyboard shown: shrink the upper half if it no longer fits
		if (heightDiff > 100 && !signin.layoutShrunk) {
			// Shrinks only when the measured upper half is taller than the visible frame.
			// layoutShrunk marks the shrunk state so each transition runs once.
			if (signin.upperHalfHeight > r.height()) {
				signin.layoutShrunk = true;
				
				AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
				fadeOut.setDuration(50);
				fadeOut.setFillAfter(true);
				
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(100);
				fadeIn.setFillAfter(true);
				// When the fade-out ends, its listener resizes the upper half and then starts the
				// fade-in.
				fadeOut.setAnimationListener(new SigninHideAnimationListener(this, r, fadeIn));
				
				signin.rootView.startAnimation(fadeOut);
			}
		// soft keyboard hidden: restore the layout
		} else if (heightDiff < 100 && signin.layoutShrunk) {
			signin.layoutShrunk = false;
			
			AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(50);
			fadeOut.setFillAfter(true);
			
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(100);
			fadeIn.setFillAfter(true);
			fadeIn.setAnimationListener(new SigninShowAnimationListener(this));
			// The fade-in starts only after the fade-out has ended, and it carries its own
			// listener.
			fadeOut.setAnimationListener(new SigninHideEndListener(this, fadeIn));
			
			signin.rootView.startAnimation(fadeOut);
		}
	}
}
