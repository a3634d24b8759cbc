package com.privolin.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.privolin.core.BitmapPool;
import com.privolin.core.ImageItem;

/**
 * {@link ImageDownloader} loads an {@link ImageItem} to local memory. It works together with a
 * {@link BitmapPool} to do bitmap loading. The typical usage is to call
 * {@link #loadImage(long, int, ImageLoadListener)} to initiate a loading operation, and should later get
 * notified by the listener. If the bitmap for the requested iid is already in the {@link BitmapPool},
 * {@link ImageLoadListener} is notified at once and the image will be in {@link ImageItem}'s bitmap field.
 * An image that is already being loaded, or whose attempts exceed 3, is not loaded again.
 * 
 */

public final class ImageDownloader {

	Context context;
	BitmapPool cache;

	public ImageDownloader(Context context) {
		this.context = context;
		this.cache = SessionHelper.getStore(context);
	}

	/**
	 * Load the bitmap for the given {@link ImageItem} to local memory.
	 * 
	 * @return	false if it's already being loaded or the maximum of attempts is met, true otherwise.
	 */
	public final boolean loadImage(long iid, int type, ImageLoadListener listener) {
		// true both when a cached bitmap is delivered and when a load task is started.
		boolean loading = true;

		ImageItem item = new ImageItem(iid, type);
		Bitmap bitmap = cache.getImage(item);
		// A recycled bitmap counts as a miss and falls through to the load checks.
		if (bitmap != null && !bitmap.isRecycled()) {
			item.setBitmap(bitmap);
			// On a hit the listener runs on the calling thread before loadImage returns; with no
			// listener the hit still returns true.
			if (listener != null) {
				Log.d("ImageDownloader", "Image #" + iid + " already loaded, taking from cache");
				listener.onImageLoaded(item);
			}
		} else if (!cache.isLoaded(iid) && cache.getCount(iid) <= 3) {
			Log.d("ImageDownloader", "Loading image #" + iid);

			ImageLoadTask task = new ImageLoadTask(this, type, listener);
			task.executeParallel(new Long[] { iid });
		} else {
			Log.d("ImageDownloader", "Image #" + iid + " already being loaded or reached max attempts(3)");
			loading = false;
		}
		return loading;
	}
}
