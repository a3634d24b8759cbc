package com.privolin.helper;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;

/**
 * Interface to handle callback from ImageUploader after an attempt is made to upload an image to server.
 * Implement and pass its object as a parameter into showImageOptions to use this.
 */
public interface ImageUploadCallback {
    /**
     * This callback method will be called after an attempt to upload image is made to the server.
     * @param result The resulting info on the attempt. The result status code will be 1 if success.
     */
    public void onImageUploaded(TaskResult result, ImageItem image);
    /**
     * This callback method will be called when a newly captured or picked image is ready.
     */
    public void onImageUpdated(ImageItem newImage);

    /**
     * This callback method will be called if the user canceled image selection.
     */
    public void onImageSelectionCancelled();
}
