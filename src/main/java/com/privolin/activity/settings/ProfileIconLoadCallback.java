/*
 * Fades a loaded profile icon into the activity's icon view as its background, using the page's
 * resources for the drawable. If a load yields no bitmap, the view keeps its current background.
 */
package com.privolin.activity.settings;

import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class ProfileIconLoadCallback implements ImageLoadListener {
	final CHSettingsProfile profileActivity;

	ProfileIconLoadCallback(CHSettingsProfile ctx) {
		profileActivity = ctx;
	}

	@Override
	public final void onImageLoaded(ImageItem item) {
		if (item.getBitmap() != null)
			AnimationHelper.fadeInBackground(profileActivity.iconView, new BitmapDrawable(profileActivity.getResources(),
					item.getBitmap()));
	}
}
