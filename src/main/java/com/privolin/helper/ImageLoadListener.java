package com.privolin.helper;

import com.privolin.core.ImageItem;

/**
 * The interface of a listener to an asynchronous image loader.
 * An implementor will be notified when loading is completed.
 */
public interface ImageLoadListener {

    /**
     * The method called when an asynchronous image load call has completed.
     * @param image the loaded image.
     */
    public void onImageLoaded(ImageItem image);
    
}
