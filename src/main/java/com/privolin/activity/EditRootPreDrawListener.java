package com.privolin.activity;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * EditRootPreDrawListener detects a delayed dimension change of the root layout when an external app enters the
 * edit activity, then sizes the upper and lower halves accordingly.
 */
final class EditRootPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	private int rootHeight;
	private int retryCount;
	
	final CHEdit edit;
	
	EditRootPreDrawListener(final CHEdit edit) {
		this.edit = edit;
        this.rootHeight = -1;
        this.retryCount = 0;
	}
	
	@Override
    public final boolean onPreDraw() {
    	Log.v("CHEdit", "mRoot onPreDraw(" + retryCount + ") h=" + edit.rootLayout.getHeight());
    	boolean postDelayCheck = false;
    	
    	if (edit.fromExternalIntent) {
    		Log.v("CHEdit", "Entering from external app - detecting potential delayed dimension change");
    		edit.detectingResize = true;
    		  		
    		// Later passes only compare against the first recorded height. A change of 1–199 px
    		// counts as the delayed change. Example: recorded 1920, now 1845, difference 75 ends
    		// detection. A difference of 200 or more keeps retrying.
    		if (rootHeight != -1) {
        		// Subsequent checks only compare against the first recorded height; a difference
        		// below 200px counts as a delayed dimension change.
        		if (edit.rootLayout.getHeight() != rootHeight 
        		&& Math.abs(rootHeight - edit.rootLayout.getHeight()) < 200) {
        			Log.v("CHEdit", "delayed dimension change detected");
        			edit.detectingResize = false;
            		edit.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
            	} else {
            		if (retryCount > edit.maxRetries) {
            			// Give it a timeout, then stop
            			Log.v("CHEdit", "timeout - stop detection");
            			edit.detectingResize = false;
            			edit.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
            		} else {
            			// Keep checking on following preDraw()
            			Log.v("CHEdit", "No delayed dimension change detected");
            			retryCount++;
            			// Returns before the layout sizing below, so retry passes leave the halves
            			// untouched.
            			return true;
            		}
            	}
        	} else {
        		Log.v("CHEdit", "Initial draw - first record of root height");
        		rootHeight = edit.rootLayout.getHeight();
        		DisplayMetrics displayMetrics = edit.getResources().getDisplayMetrics();
        		Log.d("DeviceHelper", "heightPx=" + displayMetrics.heightPixels);
          		int screenHeight = displayMetrics.heightPixels;
        		
        		// At full screen height the listener stays attached to watch for the delayed
        		// change. Otherwise it is removed at once.
        		if (rootHeight == screenHeight) {
        			// We got initial draw done
        			postDelayCheck = true;
        		} else {
        			Log.v("CHEdit", "root height != screen height - external app not in full-screen mode");
        			edit.detectingResize = false;
            		edit.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        			
        			postDelayCheck = true;
        		}
        	}
    	} else {
    		Log.v("CHEdit", "Entering from internal - no need to detect delayed dimension change");
    		
    		edit.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
    		postDelayCheck = true;
    	}
    	
    	// Calculate measurements
		edit.rootHeight = edit.rootLayout.getHeight();
		// Upper half gets 55% of the root height, lower half the rest. Example: 1000 gives 550 and
		// 450. KeyboardLayoutListener and KeyboardHideAnimListener reuse upperHalfHeight.
		edit.upperHalfHeight = (int) (0.55f * edit.rootHeight);

		edit.upperHalf.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, edit.upperHalfHeight));
		edit.lowerHalf.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, edit.rootHeight - edit.upperHalfHeight));

		// True only on the first pass, so postDelayCheck and showLockIfEnabled run once.
		if (postDelayCheck) {
			CHEdit.showFirstEntryTip(edit);
		}
			
		if (edit.fromExternalIntent) {
            // Get the intent that started this activity
            Intent intent = edit.getIntent();
            String type = intent.getType();

            // Only an exact "text/plain" type is read. A missing EXTRA_TEXT leaves the field
            // unchanged.
            if ("text/plain".equals(type)) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                
                if (text != null) {
                    edit.editField.setText(text);
                }
            }
            
            if (postDelayCheck) {
            	edit.showLockIfEnabled();
            }
        }
        
        return true;
    }	
}
