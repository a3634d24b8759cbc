package com.privolin.core;

import android.graphics.Bitmap;

import com.privolin.helper.ImageProcessor;

/**
 * maxSizeB is a byte budget, matching the byte size each entry reports below.
 */
final class BitmapLruCache extends android.support.v4.c.c {
    final BitmapPool pool;
    
	BitmapLruCache(BitmapPool pool, int maxSizeB) {
		super(maxSizeB);
		this.pool = pool;
	}

    // entries are sized by their bitmap's byte count
    @Override
    protected final int c(Object value) {
        return ImageProcessor.getBitmapByteSize( (Bitmap) value );
    }
    
}
