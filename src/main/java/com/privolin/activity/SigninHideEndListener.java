package com.privolin.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Ends the keyboard-closed fade-out. It gives the upper half back the height saved by
 * MeasureHeightRunnable, shows the sign-up button and fades the root back in.
 */
final class SigninHideEndListener implements Animation.AnimationListener {
	final SigninLayoutListener parent;
	private final AlphaAnimation animation;
	
	SigninHideEndListener(SigninLayoutListener parent, AlphaAnimation animation) {
		this.parent = parent;
		this.animation = animation;
	}
	
	@Override public final void onAnimationStart(Animation animation) { }
	
	@Override public final void onAnimationRepeat(Animation animation) { }
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		parent.signin.upperHalf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, parent.signin.upperHalfHeight));
		parent.signin.signupButton.setVisibility(View.VISIBLE);
		
		parent.signin.rootView.startAnimation(this.animation);
	}
}
