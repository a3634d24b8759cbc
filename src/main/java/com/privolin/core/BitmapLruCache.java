/*
 * An LRU cache of bitmaps keyed by string. Its capacity is counted in bytes, because each entry
 * weighs as much as its bitmap's byte size.
 */
package com.privolin.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.privolin.helper.ImageProcessor;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapPool pool;
    
	BitmapLruCache(BitmapPool pool, int maxSizeB) {
		super(maxSizeB);
		this.pool = pool;
	}

    // entries are sized by their bitmap's byte count
    @Override
    protected final int sizeOf(String key, Bitmap value) {
        return ImageProcessor.getBitmapByteSize( value );
    }
    
}
