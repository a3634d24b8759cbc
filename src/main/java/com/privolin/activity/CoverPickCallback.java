/*
 * Upload callback used when a new cover is picked in settings. After an upload it puts the new
 * image id into the settings intent as the newCover extra and sets that intent as an OK result.
 * Update and cancel events do nothing.
 */
package com.privolin.activity;

import android.app.Activity;
import android.content.Intent;

import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ImageUploadCallback;

final class CoverPickCallback implements ImageUploadCallback
{
	final SettingsClickListener owner;

	CoverPickCallback(SettingsClickListener holder)
	{
		owner = holder;
	}

	@Override
	public final void onImageUpdated(ImageItem target)
	{
	}

	@Override
	public final void onImageSelectionCancelled()
	{
	}

	@Override
	public final void onImageUploaded(TaskResult result, ImageItem image)
	{
		Intent data = owner.settings.getIntent();
		data.putExtra("newCover", image.getId());
		// notify parent page of data change
		owner.settings.setResult(Activity.RESULT_OK, data);
	}
}
