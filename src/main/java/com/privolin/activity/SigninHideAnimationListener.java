/*
 * Runs after the fade-out that SigninLayoutListener starts when the keyboard appears. It fixes
 * upperHalf to the visible frame's height, hides the sign-up button, then fades the root view back
 * in.
 */
package com.privolin.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

final class SigninHideAnimationListener implements Animation.AnimationListener {
	final SigninLayoutListener parent;
	private final Rect rect;
	private final AlphaAnimation animation;
	
	SigninHideAnimationListener(SigninLayoutListener parent, Rect rect, AlphaAnimation animation) {
		this.parent = parent;
		this.rect = rect;
		this.animation = animation;
	}
	
	@Override public final void onAnimationStart(Animation animation) { }
	
	@Override public final void onAnimationRepeat(Animation animation) { }
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// rect is the visible frame measured in onGlobalLayout, so the upper half is limited to
		// the space the keyboard leaves; for example, a 400 px high frame gives a 400 px upper
		// half.
		parent.signin.upperHalf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, rect.height()));
		parent.signin.signupButton.setVisibility(View.GONE);
		
		// The layout changes happen while the view is faded out, so the resize is not visible.
		parent.signin.rootView.startAnimation(this.animation);
	}
}
