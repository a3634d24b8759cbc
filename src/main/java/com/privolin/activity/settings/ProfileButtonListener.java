/*
 * Handles the profile page's back button through saveOrExit and the icon tap. The tap opens image
 * options for a new ImageItem(1), and IconUploadCallback receives the upload.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;

final class ProfileButtonListener implements View.OnClickListener {
	final CHSettingsProfile profileActivity;

	ProfileButtonListener(CHSettingsProfile ctx) {
		profileActivity = ctx;
	}

	@Override
	public final void onClick(View view) {
		// Clicks are ignored while the page is finishing.
		if(!profileActivity.isFinishing()){
			switch (view.getId()) {
			case R.id.d1_backbtn:
				profileActivity.saveOrExit();
				break;
			case R.id.d1_usericon:
				profileActivity.imageUploader.showImageOptions(new ImageItem(1),
						new IconUploadCallback(this), true);
				break;
			}
		}

	}
}
