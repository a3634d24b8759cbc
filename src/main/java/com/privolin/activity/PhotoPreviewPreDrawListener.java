package com.privolin.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.privolin.core.ImageItem;

/**
 * PhotoPreviewPreDrawListener listens to detect initial dimensions of photo preview coming from external app
 */
final class PhotoPreviewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final CHEdit edit;
	private int lastHeight;
	private int retryCount;
	
	PhotoPreviewPreDrawListener(final CHEdit edit) {
		this.edit = edit;
		this.lastHeight = -1;
		this.retryCount = 0;
	}
	
	@Override
	public final boolean onPreDraw() {
		Log.v("CHEdit", "mPhotoPreviewBg onPreDraw(" + retryCount + ") h=" + edit.previewPhotoBg.getHeight());
    	
    	if (lastHeight == -1) {
    		// Initial draw - record first initial height and skip this frame
    		Log.v("CHEdit", "Initial draw - skipped");
    		
    		lastHeight = edit.previewPhotoBg.getHeight();
    		return false;
    	} else {
    		// Changes are ignored while detectingResize is true, i.e. while EditRootPreDrawListener is
    		// still detecting.
    		if (edit.previewPhotoBg.getHeight() != lastHeight && !edit.detectingResize) {
    			Log.v("CHEdit", "Dimension change detected");
    			
    			edit.previewPhotoBg.getViewTreeObserver().removeOnPreDrawListener(this);
    		} else {
    			if (retryCount > edit.maxRetries) {
    				// Give it a timeout, then stop
    				Log.v("CHEdit", "timeout");

    				edit.previewPhotoBg.getViewTreeObserver().removeOnPreDrawListener(this);
    			} else {
    				// Keep checking on following preDraw()
    				Log.v("CHEdit", "No dimension change detected or yet to finalize");
    				
    				retryCount++;
    				return true;
    			}
    		}
    		
    		if (edit.fromExternalIntent) {
	            // Get the intent that started this activity
	            Intent intent = edit.getIntent();
	            String type = intent.getType();

	            if (type.startsWith("image/")) {
	                Uri photoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	                if (photoUri != null) {

	                	edit.imageSource = new ImageItem(3);
	                	edit.imageSource.setUri(photoUri.toString());
	                	edit.imageSource.readOrientationFromMediaStore(edit);
	                    
	                    CHEdit.renderPreview(edit);
	                }
	            }
	        }
    	}
    	
		return true;
	}
}
