package com.privolin.activity.settings;

import android.app.Activity;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class IconUploadCallback implements ImageUploadCallback {
	final ProfileButtonListener buttonListener;

	IconUploadCallback(ProfileButtonListener listener) {
		buttonListener = listener;
	}

	/**
	 * Cancel and update events need no action here. Only a finished upload changes the result.
	 */
	@Override
	public final void onImageSelectionCancelled() {
	}

	@Override
	public final void onImageUpdated(ImageItem item) {
	}

	@Override
	public final void onImageUploaded(TaskResult result, ImageItem item) {
		// return the icon object to caller
		if (result.getCode() == 1) {
			// Only code 1 counts as success. The image id goes into the result intent, then
			// ProfileIconSaveTask runs on the same item.
			buttonListener.profileActivity.getIntent().putExtra("icon", item.getId());
			buttonListener.profileActivity.setResult(Activity.RESULT_OK, buttonListener.profileActivity.getIntent());
			new ProfileIconSaveTask(buttonListener.profileActivity).executeParallel(new ImageItem[] { item });
		}
	}
}
