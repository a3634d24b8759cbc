/*
 * Keeps decoded bitmaps in a byte-bounded LRU cache sized from the device's memory class, and
 * keeps per-photo counts and loaded flags in concurrent maps. Image items use the key
 * "id:displayMode", placeholders use "DEFAULT:mode", and one temporary bitmap uses "TEMP", so all
 * of them share one byte budget. Reads treat recycled bitmaps as misses. Images and placeholders
 * are stored through putByKey, which keeps any live entry already there.
 */
package com.privolin.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.privolin.helper.ImageProcessor;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BitmapPool {

    /**
     * Each pool that is constructed appends its cache size in megabytes to this static tag.
     */
    private static String tag = "BitmapPool";

    private Context c;

    /**
     * The cache also serves as the lock that makes the check-then-store steps in putByKey and
     * getDefault atomic.
     */
    private volatile LruCache<String, Bitmap> cache;

    private volatile Map<Long, Boolean> loadedFlags;

    private volatile Map<Long, Integer> counts;

    public BitmapPool(Context c) {
        this.c = c;
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        int mem = manager.getMemoryClass();
        // the cache gets a quarter of the app's memory class
        int quarter = mem / 4;
        // Example: a memory class of 64 gives quarter 16 and a cache of 16,777,216 bytes. Integer
        // division drops the remainder, so a class of 66 gives 16 as well.
        int cacheSize = 1024 * 1024 * quarter;
        tag += " [" + quarter + " MB]";
        
        Log.v(tag, "app memory class " + mem + "Mb");
        cache = new BitmapLruCache( this, cacheSize );

        loadedFlags = new ConcurrentHashMap<Long, Boolean>();
        counts = new ConcurrentHashMap<Long, Integer>();
    }

    public void evict(ImageItem item) {
        cache.remove( keyFor(item) );
    }

    public void clear() {
        cache.evictAll();
    }

    private static String keyFor(ImageItem item) {
        // A zero id or a zero display mode counts as unset, and it throws instead of producing a
        // key.
        if (item == null || item.getId() == 0 || item.getDisplayMode() == 0) {
            throw new IllegalArgumentException("either image is null, or photo id and/or display mode hasn't been set");
        }
        // Example: id 42 in display mode 3 gives the key "42:3".
        return item.getId() + ":" + item.getDisplayMode();
    }

    public Bitmap getImage(ImageItem item) {
        return getByKey(keyFor(item));
    }

    private Bitmap getByKey(final String key) {
        if ( key != null ) {
            Bitmap result = cache.get(key);
            // A recycled bitmap can't be drawn, so it is reported as a miss. The stale entry stays
            // in the cache until it is overwritten or evicted.
            if (result != null && result.isRecycled()) result = null;
            Log.v(tag, "get - key=" + key);

            return result;
        } else {
            return null;
        }
    }

    public Bitmap getDefault(int displayMode) {
        Bitmap result;
        // The lock is held across lookup, creation and store, so concurrent callers for one mode
        // create the placeholder only once. If creation returns null, nothing is cached and null
        // is returned.
        synchronized (cache) {
            result = getByKey( "DEFAULT:" + displayMode );
            if (result == null) {
                result = ImageItem.createDefaultBitmap(c, displayMode);
                if (result == null) 
                    return null;
                else putByKey( "DEFAULT:" + displayMode, result );
            }
        }
        return result;
    }

    public void putImage(ImageItem item) {
        Bitmap bitmap = item.getBitmap();
        // Items without a bitmap are ignored, and no key is computed for them.
        if (bitmap != null) {
            String key = keyFor(item);
            if ( key != null )
                putByKey(key, bitmap);
        }
    }

    private void putByKey(final String key, final Bitmap value) {
        // The check and the store happen under the same lock, so two threads putting one key
        // cannot both pass the null check. An existing entry is kept unless its bitmap was recycled.
        synchronized (cache) {
            if (getByKey(key) == null) {
                cache.put(key, value);
                Log.v(tag, "put - size=" + value.getWidth() + "x" + value.getHeight() + " key=" + key);
                Log.v(tag, "capacity: " + describeCapacity() + "%");
            }
        }
    }
    
    /**
     * Reports the cached bytes as a percentage of the cache's maxSize(), with two decimals.
     * Locale.ENGLISH keeps the decimal point a dot on every device.
     */
    private String describeCapacity() {
        int size = 0;
        // The loop sums a snapshot copy, so it doesn't iterate the live map. Example: 4 MB of
        // bitmaps in a 16 MB cache reports "25.00".
        for (Bitmap b : cache.snapshot().values())
            size += ImageProcessor.getBitmapByteSize( b );
        float ratio = (float)size / (float)cache.maxSize();
        return String.format(Locale.ENGLISH, "%.2f", ratio * 100);
    }

    public void markNotLoaded(long photoId) {
        loadedFlags.put(photoId, false);
    }

    public synchronized Boolean isLoaded(long photoId) {
        Boolean result = loadedFlags.get(photoId);
        // Photos that were never marked read as not loaded.
        return (result == null ? false : result);
    }

    public void clearCounts() {
        counts.clear();
    }

    public synchronized void incrementCount(long photoId) {
        // A missing entry counts as 0, so the first increment stores 1. The synchronized method
        // keeps the read and the write together.
        int count = ( counts.get(photoId) == null ? 0 : counts.get(photoId) );
        counts.put(photoId, ++count );
    }

    public synchronized int getCount ( long photoId ) {
        Integer i = counts.get ( photoId );
        return i == null ? 0 : i;
    }
    
    public void putTemp(Bitmap bitmap) {
    	if (bitmap != null) {
    		String key = "TEMP";
    		// Each call replaces the single TEMP slot. It does not go through putByKey, so an
    		// existing live entry is overwritten.
    		cache.put(key, bitmap);
    		Log.v(tag, "putTemp - size=" + bitmap.getWidth() + "x" + bitmap.getHeight() + " key=" + key);
    		Log.v(tag, "capacity: " + describeCapacity() + "%");
    	}
    }
    
    public Bitmap getTemp() {
    	String key = "TEMP";
		Log.v(tag, "getTemp - key=" + key);
    	return cache.get(key);
    }
    
    public void removeTemp(){
    	String key = "TEMP";
		Log.v(tag, "removeTemp - key=" + key);
		cache.remove(key);
    }

}
