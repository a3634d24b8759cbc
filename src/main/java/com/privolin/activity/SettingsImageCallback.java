/*
 * Fades a fetched image into the settings userIcon view when it has a bitmap, the same as
 * ProfileImageCallback but holding the activity directly.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class SettingsImageCallback implements ImageLoadListener
{
	final CHSettings settings;

	SettingsImageCallback(CHSettings activity)
	{
		settings = activity;
	}

	@Override
	public final void onImageLoaded(ImageItem image)
	{
		if (image.getBitmap() != null)
		{
			AnimationHelper.fadeInBackground(settings.userIcon, new BitmapDrawable(settings.getResources(), image.getBitmap()));
		}
	}
}
