/*
 * Loads the stored user's cover image, then posts a CoverDisplayRunnable on CHStart's handler to
 * show it.
 */
package com.privolin.activity;

import android.graphics.Bitmap;
import android.util.Log;

import com.privolin.core.ImageItem;

final class CoverDownloadRunnable implements Runnable {
	final CHStart start;
	
	CoverDownloadRunnable(CHStart start) {
		this.start = start;
	}
	
	@Override
	public final void run() {
		ImageItem coverImage = new ImageItem(this.start.storedUser.getCover(), 9);
		Log.d("CHStart", "downloading cover...");
		coverImage.loadBitmap(this.start, true);
		Bitmap result = coverImage.getBitmap();
		
		// If no bitmap was loaded, nothing is posted and delayedStart keeps its previous value.
		if(result != null) {
			this.start.delayedStart = new CoverDisplayRunnable(this, result);
			this.start.handler.post(this.start.delayedStart);
		}
	}
}
