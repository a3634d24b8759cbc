package com.privolin.helper;

import android.util.Log;

import com.privolin.core.ImageItem;

// asynchronous task that loads an image and caches the result
final class ImageLoadTask extends ParallelTask {

    final ImageDownloader owner;
    private long imageId = 0L;
    private final int imageType;
    
    private ImageLoadListener listener;

    public ImageLoadTask(ImageDownloader imageDownloader, int imageType, ImageLoadListener listener) {
        this.owner = imageDownloader;
        this.imageType = imageType;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Long[] arr = (Long[]) params;
        Log.d("ImageDownloader", "start loading image id=" + arr[0]);
        this.imageId = arr[0].longValue();
        ImageItem image = new ImageItem(this.imageId, this.imageType);
        image.loadBitmap(this.owner.context, true);

        // cache the retrieved bitmap or attempted result
        if (image.getBitmap() != null) {
            this.owner.cache.putImage(image);
        } else if (image.getResult().getCode() != 0) {
            this.owner.cache.putImage(image.getFallback(this.owner.context));
        }
        // Reached on every path, whether or not anything was cached.
        this.owner.cache.markNotLoaded(this.imageId);
        
        return image;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ImageItem image = (ImageItem) obj;
        if (listener != null) {
            listener.onImageLoaded(image);
        }
    }
}
