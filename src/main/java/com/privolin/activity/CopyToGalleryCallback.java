package com.privolin.activity;

import android.net.Uri;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.DialogConfirmCallback;
import com.privolin.helper.FileHelper;

/**
 * After confirmation, caches the bitmap into the chapter directory. A non-null URI afterwards
 * counts as success and is handed to the media scanner through the image uploader.
 */
final class CopyToGalleryCallback implements DialogConfirmCallback {
	final CHZoom zoom;
	private final ImageItem image;
	
	CopyToGalleryCallback(CHZoom zoom, ImageItem image) {
		this.zoom = zoom;
		this.image = image;
	}
	
	@Override
	public final void onConfirmed() {
		this.image.cacheBitmapToFile(FileHelper.getChapterDir());
		if(this.image.getUri() != null) {
			this.zoom.getImageUploader().scanMediaFile(Uri.parse(this.image.getUri()));
			this.zoom.getToaster().showToastFromResource(R.string.zoom_toast_copy_to_gallery);
		}
		else {
			this.zoom.getToaster().showToastFromResource(R.string.zoom_toast_err_copy_to_gallery_failed);
		}
	}
}
