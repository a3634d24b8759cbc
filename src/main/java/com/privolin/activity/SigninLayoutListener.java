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
		if (Build.VERSION.SDK_INT < 9)
			r.top = 0;
		Log.d("CHSignin", "visibleH="+r.height()+" heightDiff="+heightDiff);
		// soft keyboard shown: shrink the upper half if it no longer fits
		if (heightDiff > 100 && !signin.autoSignin) {
			// Shrinks only when the measured upper half is taller than the visible frame.
			// autoSignin marks the shrunk state so each transition runs once.
			if (signin.layoutAdjusted > r.height()) {
				signin.autoSignin = true;
				
				AlphaAnimation anim1 = new AlphaAnimation(1f, 0f);
				anim1.setDuration(50);
				anim1.setFillAfter(true);
				
				AlphaAnimation anim2 = new AlphaAnimation(0f, 1f);
				anim2.setDuration(100);
				anim2.setFillAfter(true);
				// When the fade-out ends, its listener resizes the upper half and then starts the
				// fade-in.
				anim1.setAnimationListener(new SigninHideAnimationListener(this, r, anim2));
				
				signin.rootView.startAnimation(anim1);
			}
		// soft keyboard hidden: restore the layout
		} else if (heightDiff < 100 && signin.autoSignin) {
			signin.autoSignin = false;
			
			AlphaAnimation anim1 = new AlphaAnimation(1f, 0f);
			anim1.setDuration(50);
			anim1.setFillAfter(true);
			
			AlphaAnimation anim2 = new AlphaAnimation(0f, 1f);
			anim2.setDuration(100);
			anim2.setFillAfter(true);
			anim2.setAnimationListener(new SigninShowAnimationListener(this));
			// The fade-in starts only after the fade-out has ended, and it carries its own
			// listener.
			anim1.setAnimationListener(new SigninHideEndListener(this, anim2));
			
			signin.rootView.startAnimation(anim1);
		}
	}
}
