package com.privolin.activity;

import com.privolin.core.ImageItem;
import com.privolin.view.zoom.ZoomCallback;

/**
 * Both onZoomIn and onZoomOut offer to copy the image to the gallery through
 * CHZoom.confirmCopyToGallery. Closing the zoom finishes the activity.
 */
final class ZoomStateListener implements ZoomCallback {
	final ZoomImageListener parent;
	private final ImageItem image;
	
	ZoomStateListener(ZoomImageListener parent, ImageItem image) {
		this.parent = parent;
		this.image = image;
	}
	
	@Override
	public final void onZoomIn() {
		parent.zoom.confirmCopyToGallery(image);
	}

	@Override
	public final void onZoomClosed() {
    	this.parent.zoom.finish();
	}

	@Override
	public final void onZoomOut() {
		this.parent.zoom.confirmCopyToGallery(this.image);
	}
}
