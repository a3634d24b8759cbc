/*
 * Fades the profile icon fetched by LoadProfileTask into the settings screen's userIcon view; a
 * null bitmap leaves the view as it was.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class ProfileImageCallback implements ImageLoadListener
{
	final LoadProfileTask task;

	ProfileImageCallback(LoadProfileTask holder)
	{
		task = holder;
	}

	@Override
	public final void onImageLoaded(ImageItem image)
	{
		if (image.getBitmap() != null)
		{
			AnimationHelper.fadeInBackground(task.settings.userIcon, new BitmapDrawable(task.settings.getResources(), image.getBitmap()));
		}
	}
}
