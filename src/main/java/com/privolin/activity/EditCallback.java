/*
 * Receives image-picker results for the edit screen. Only an updated image has an effect: it is
 * stored on the edit activity and the preview is rendered again. Cancelled selections and upload
 * results are ignored.
 */
package com.privolin.activity;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

/**
 * EditCallback is the delegating helper for handling image upload selection inside Edit activity
 */
final class EditCallback implements ImageUploadCallback {
	
	final EditClickListener clickListener;
	
	EditCallback(final EditClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public final void onImageSelectionCancelled() {
		
	}
	
	@Override
	public final void onImageUploaded(TaskResult taskResult, ImageItem item) {
		
	}

	@Override
	public final void onImageUpdated(ImageItem item) {
		// Set before renderPreview runs, so the preview is drawn from this item.
		clickListener.edit.imageSource = item; 
		CHEdit.renderPreview(clickListener.edit);
	}
}
