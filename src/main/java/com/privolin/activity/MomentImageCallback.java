/*
 * Shows the loaded moment photo, makes it open the zoom view on tap, and takes part in the
 * dataLoaded check with the comment load.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.ImageLoadListener;
import com.privolin.view.FillWidthRatioView;

final class MomentImageCallback implements ImageLoadListener
{
	final CHMoment moment;
	private final FillWidthRatioView view;

	MomentImageCallback(CHMoment activity, FillWidthRatioView imageView)
	{
		moment = activity;
		view = imageView;
	}

	@Override
	public final void onImageLoaded(ImageItem target)
	{
		if (target.getBitmap() != null)
		{
			view.setOnClickListener(new ImageClickListener(this, target));
			AnimationHelper.fadeInBackground(view, new BitmapDrawable(moment.getResources(), target.getBitmap()));
			// If comments already finished, scroll now and, when opened from the editor, show the
			// keyboard; otherwise only set the flag so the later comment load can scroll. A null
			// bitmap leaves the flag unset.
			if (moment.dataLoaded)
			{
				CHMoment.postScrollTask(moment);
				if (moment.fromEditor)
					DisplayUtils.showKeyboard(moment, moment.inputField);
			}
			else
			{
				CHMoment.markDataLoaded(moment);
			}
		}
	}
}
