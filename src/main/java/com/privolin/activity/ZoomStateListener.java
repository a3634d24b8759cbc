package com.privolin.activity;

import com.privolin.core.ImageItem;
import com.privolin.view.zoom.ZoomCallback;

/**
 * Zooming in or out reloads the same image through CHZoom.reloadImage. Closing the zoom finishes
 * the activity.
 */
final class ZoomStateListener implements ZoomCallback {
	final ZoomImageListener parent;
	private final ImageItem chapter;
	
	ZoomStateListener(ZoomImageListener parent, ImageItem chapter) {
		this.parent = parent;
		this.chapter = chapter;
	}
	
	@Override
	public final void onZoomIn() {
		CHZoom.reloadImage(parent.zoom, chapter);
	}

	@Override
	public final void onZoomClosed() {
    	this.parent.zoom.finish();
	}

	@Override
	public final void onZoomOut() {
		CHZoom.reloadImage(this.parent.zoom, this.chapter);
	}
}
