/*
 * Opens the tapped moment photo in CHZoom, passing its image id as iid with request code 92 and
 * fast fade transitions.
 */
package com.privolin.activity;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;

final class ImageClickListener implements View.OnClickListener
{
	final MomentImageCallback owner;
	private final ImageItem photo;

	ImageClickListener(MomentImageCallback holder, ImageItem image)
	{
		owner = holder;
		photo = image;
	}

	@Override
	public final void onClick(View view)
	{
		// Taps while the activity is finishing are ignored, so no new screen starts during
		// shutdown.
		if (!owner.moment.isFinishing())
		{
			Intent zoomIntent = new Intent(owner.moment, CHZoom.class);
			zoomIntent.putExtra("iid", photo.getId());
			owner.moment.startActivityTracked(zoomIntent, 92, R.anim.fade_in_fast, R.anim.fade_out_fast);
		}
	}
}
