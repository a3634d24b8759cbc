/*
 * Shows the picked photo as a preview in CHSignup. Cancellation and upload results are ignored,
 * because the upload is started by SignupTask.
 */
package com.privolin.activity;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class SignupPhotoListener implements ImageUploadCallback {
	final SignupClickListener parent;
	
	SignupPhotoListener(SignupClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onImageSelectionCancelled() { }

	@Override
	public final void onImageUpdated(ImageItem image) {
		this.parent.signup.showPhotoPreview(image);
	}
	
	@Override
	public final void onImageUploaded(TaskResult result, ImageItem image) { }
}
