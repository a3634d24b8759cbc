/*
 * Fades a fetched thumbnail into the ImageView given at construction, building the drawable with
 * the moment's resources; nothing changes when the bitmap is null.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class ThumbnailCallback implements ImageLoadListener
{
	final CHMoment moment;
	private final ImageView thumbnail;

	ThumbnailCallback(CHMoment activity, ImageView icon)
	{
		moment = activity;
		thumbnail = icon;
	}

	@Override
	public final void onImageLoaded(ImageItem item)
	{
		if (item.getBitmap() != null)
			AnimationHelper.fadeInBackground(thumbnail, new BitmapDrawable(moment.getResources(), item.getBitmap()));
	}
}
