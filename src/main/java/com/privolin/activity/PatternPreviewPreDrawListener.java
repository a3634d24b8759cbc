package com.privolin.activity;

import android.util.Log;
import android.view.ViewTreeObserver;

import com.privolin.core.StickerResources;

/**
 * PatternPreviewPreDrawListener waits for the pattern preview's dimensions to settle before loading the pattern preview
 */
final class PatternPreviewPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	private int lastHeight;
	private int retryCount;
	
	final CHEdit edit;
	
	PatternPreviewPreDrawListener(final CHEdit edit) {
		this.edit = edit;
		this.lastHeight = -1;
		this.retryCount = 0;
	}
	
	@Override
	public final boolean onPreDraw() {
		Log.v("CHEdit", "mPatternPreviewBg onPreDraw(" + retryCount + ") h=" + edit.previewPatternBg.getHeight());
    	
    	if (lastHeight == -1) {
    		// Initial draw - record first initial height and skip this frame
    		Log.v("CHEdit", "Initial draw - skipped");
    		
    		lastHeight = edit.previewPatternBg.getHeight();
    		return false;
    	} else {
    		if (edit.previewPatternBg.getHeight() != lastHeight && !edit.detectingResize) {
    			Log.v("CHEdit", "Dimension change detected");
    			
    			edit.previewPatternBg.getViewTreeObserver().removeOnPreDrawListener(this);
    		} else {
    			if (retryCount > edit.maxRetries) {
    				// Give it a timeout, then stop
    				Log.v("CHEdit", "timeout");
    				
    				edit.previewPatternBg.getViewTreeObserver().removeOnPreDrawListener(this);
    			} else {
    				// Keep checking on following preDraw()
    				Log.v("CHEdit", "No dimension change detected or yet to finalize");
    				
    				retryCount++;
    				return true;
    			}
    		}
    		
            CHEdit.applyPattern(edit, StickerResources.patternIds[edit.patternIndex]);
    	}
    	
		return true;
	}
}
