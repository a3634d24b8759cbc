/*
 * Runs on the handler after CoverDownloadRunnable has a cover bitmap. It shows the bitmap in
 * heartView, renders coverView into the reusable coverBitmap and hands that to flipView as its
 * front side.
 */
package com.privolin.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.privolin.helper.ImageProcessor;

final class CoverDisplayRunnable implements Runnable {
	final CoverDownloadRunnable parent;
	private final Bitmap bitmap;
	
	CoverDisplayRunnable(CoverDownloadRunnable parent, Bitmap bitmap) {
		this.parent = parent;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void run() {
		// Skipped entirely if the activity is finishing or heartView is not shown.
		if(!parent.start.isFinishing() && parent.start.heartView.isShown()) {
	    	Log.d("CHStart", "displaying cover...");
	    	// coverBitmap is created at coverView's size only when it is missing or recycled; if
	    	// creation fails, nothing is drawn.
	    	if(parent.start.coverBitmap == null || parent.start.coverBitmap.isRecycled()) {
	    		parent.start.coverBitmap = ImageProcessor.createMutableBitmap(parent.start, parent.start.coverView.getWidth(), parent.start.coverView.getHeight());
	        	if(parent.start.coverBitmap == null) {
        			return; // bitmap could not be created
        		}
	    	}
	       
	    	parent.start.heartView.setImageBitmap(bitmap);
	    	// A new Canvas over coverBitmap is made on each run, and coverView draws itself into
	    	// it.
	    	parent.start.canvas = new Canvas(parent.start.coverBitmap);
	        parent.start.coverView.draw(parent.start.canvas);
	    	// Errors from setFrontBitmap are printed and ignored, so this step does not throw.
	    	try {
	    		parent.start.flipView.setFrontBitmap(parent.start.coverBitmap);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
