package com.privolin.activity;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

/**
 * KeyboardLayoutListener listens to Keyboard change and adjust layout accordingly
 */
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final CHEdit edit;
	
	KeyboardLayoutListener(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
	public final void onGlobalLayout() {
		Rect r = new Rect();
        //r will be populated with the coordinates of the view area that is still visible.
        edit.rootLayout.getWindowVisibleDisplayFrame(r);

        // Computed before r.top is reset, so the reset only affects r.height() in the log and in
        // KeyboardShowAnimListener.
        int heightDiff = edit.rootLayout.getRootView().getHeight() - r.height();
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
        	r.top = 0;
        }
        
        Log.d("CHEdit", "visibleH=" + r.height() + " heightDiff=" + heightDiff);
		
		if (heightDiff > 100 && !edit.keyboardShown) {
			Log.d("CHEdit", "keyboard detected");
			
			edit.keyboardShown = true;
			
			// Check if the adjustment is not applied yet and the visible area is too small
			if (edit.upperHalfHeight > r.height() && !edit.layoutShrunk) {
				Log.d("CHEdit", "adjustment needed");
				
				edit.layoutShrunk = true;

				// Done in 2 steps: 1) fade the tabs with an animation and 2) in the end of the
				// animation, modify the layout
				AlphaAnimation shrinkAnim = new AlphaAnimation(1.0f, 0.5f);
				shrinkAnim.setDuration(100);
				shrinkAnim.setFillAfter(true); // Needed to keep the result of the animation		

				AlphaAnimation restoreAnim = new AlphaAnimation(0.5f, 1.0f);
				restoreAnim.setDuration(300);
				restoreAnim.setFillAfter(true); // Needed to keep the result of the animation

                // Animation of photo preview
                AlphaAnimation aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
                aniFadeIn.setDuration(500);
                aniFadeIn.setFillAfter(true);
				
				// The layout change waits for the tab fade to end. r is captured as it is now.
				shrinkAnim.setAnimationListener(new KeyboardShowAnimListener(this, r, restoreAnim, aniFadeIn));
	        	
	        	// Animate and the apply the change in the end
				edit.tabs.startAnimation(shrinkAnim);
			} else if (edit.imageSource != null)
			{
		        AlphaAnimation aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
		        aniFadeIn.setDuration(500);
		        aniFadeIn.setFillAfter(true);
				
				edit.subPhotoPreview.setVisibility(View.VISIBLE);
				edit.subPhotoPreview.startAnimation(aniFadeIn);
			}
		} else if (heightDiff < 100 && edit.keyboardShown) {
			Log.d("CHEdit", "keyboard dismissed");
			// Keyboard is hidden
			edit.keyboardShown = false;
			
			if (edit.imageSource != null)
			{
				AlphaAnimation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
		        aniFadeOut.setDuration(500);
		        aniFadeOut.setFillAfter(true);
		        aniFadeOut.setAnimationListener(new PhotoPreviewFadeOutListener(this));
				edit.subPhotoPreview.startAnimation(aniFadeOut);
			}
			
			// Only an applied adjustment is undone. The upper half is restored when the fade-in
			// starts.
			if (edit.layoutShrunk) {
	        	// Time to undo
				edit.layoutShrunk = false;
				
				Log.d("CHEdit", "reverting adjustment");

				AlphaAnimation aniFadeIn = new AlphaAnimation(0.0f, 1.0f);
	        	aniFadeIn.setDuration(500);
	        	aniFadeIn.setFillAfter(true);
	        	
	        	// Fade in the lower half
	        	aniFadeIn.setAnimationListener(new KeyboardHideAnimListener(this));
	        		        	
	        	edit.lowerHalf.startAnimation(aniFadeIn);	
			}
		}
	}
}
