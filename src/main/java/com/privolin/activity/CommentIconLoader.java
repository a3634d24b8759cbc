/*
 * Records which list row waits for an image id, then asks the activity's image loader to fetch
 * that id, with CommentImageCallback handling the result.
 */
package com.privolin.activity;

import com.privolin.view.ImageLoadListener;

final class CommentIconLoader implements ImageLoadListener
{
	final CHMoment moment;

	CommentIconLoader(CHMoment activity)
	{
		moment = activity;
	}

	@Override
	public void loadImage(long targetIid, int position)
	{
		CHMoment.addPosition(moment, targetIid, position);
		moment.getImageLoader().loadImage(targetIid, 3, new CommentImageCallback(this));
	}
}
