/*
 * Receives the loaded image for CHZoom. On result code 0 or 1 with a bitmap, it installs the image
 * in the zoom view, resets the zoom and attaches the touch listener with a ZoomStateListener
 * callback.
 */
package com.privolin.activity;

import android.util.Log;

import com.privolin.core.ImageItem;
import com.privolin.helper.ImageLoadListener;
import com.privolin.view.zoom.ZoomTouchListener;

final class ZoomImageListener implements ImageLoadListener {
	final CHZoom zoom;
	private final ZoomTouchListener touchListener;
	
	ZoomImageListener(CHZoom zoom, ZoomTouchListener zoomListener) {
		this.zoom = zoom;
		this.touchListener = zoomListener;
	}
	
	@Override
	public final void onImageLoaded(final ImageItem image) {
      	Log.d("CHZoom","setting image");
        // Any other result code leaves the screen unchanged; a code of 0 or 1 with no bitmap
        // finishes the activity.
        if (image.getResult().getCode() == 0
                || image.getResult().getCode() == 1) {
        	if(image.getBitmap() == null) {
        		zoom.finish();
        		return;
        	}
        	zoom.image = image;
            zoom.zoomControl.setView(zoom.zoomView.getView());
            zoom.zoomView.setBitmap(image.getBitmap());
            zoom.resetZoom();
            zoom.zoomView.setOnTouchListener(this.touchListener);
            
            touchListener.setCallback(new ZoomStateListener(this, image));
        }
	}
}
