/*
 * Receives a fetched comment icon and fades it into the icon view of every list row that
 * CommentIconLoader registered for that image id.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class CommentImageCallback implements ImageLoadListener
{
	final CommentIconLoader parent;

	CommentImageCallback(CommentIconLoader holder)
	{
		parent = holder;
	}

	@Override
	public void onImageLoaded(ImageItem image)
	{
		if (image.getBitmap() != null)
		{
			for (int position : parent.moment.positionSets.get(image.getId()))
			{
				View cell = parent.moment.commentListView.getChildAt(position);
				View holder = cell.findViewById(R.id.icon);
				AnimationHelper.fadeInBackground(holder, new BitmapDrawable(parent.moment.getResources(), image.getBitmap()));
			}
			// Clearing the set after drawing means a later load of the same id only touches rows
			// registered again; with a null bitmap nothing is drawn and the positions stay queued.
			parent.moment.positionSets.get(image.getId()).clear();
		}
	}
}
