/*
 * Routes each click on the settings screen by view id. Back finishes the screen, refresh reruns
 * LoadProfileTask, and sign-out opens its confirmation dialog. The cover row starts an image pick
 * and upload. The other rows open sub-screens through startActivityTracked, each with its own
 * request code and a slide-in transition.
 */
package com.privolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privolin.R;
import com.privolin.activity.settings.CHSettingsPartner;
import com.privolin.activity.settings.CHSettingsPassword;
import com.privolin.activity.settings.CHSettingsProfile;
import com.privolin.core.ImageItem;

final class SettingsClickListener implements View.OnClickListener
{
	final CHSettings settings;

	SettingsClickListener(CHSettings activity)
	{
		settings = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// cancel any clicks when it's finishing
		if (!settings.isFinishing())
		{
			Intent i;
			switch (v.getId())
			{
				case R.id.d0_backbtn:
				{
					settings.finish();
					break;
				}
				case R.id.d0_refresh_btn:
				{
					// try to reload data
					new LoadProfileTask(settings).executeParallel();
					break;
				}
				case R.id.d0_section_userprofile:
				{
					i = new Intent(settings, CHSettingsProfile.class);
					settings.startActivityTracked(i, 89, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					break;
				}
				case R.id.d0_setcover:
				{
					// A new ImageItem with id 0 is the target; CoverPickCallback returns the
					// uploaded image id as the result.
					settings.imageUploader.showImageOptions(new ImageItem(0L), new CoverPickCallback(this), true);
					break;
				}
				case R.id.d0_partnerprofile:
				{
					i = new Intent(settings, CHSettingsPartner.class);
					// The partner screen is opened with displayMode 0.
					i.putExtra("displayMode", 0);
					settings.startActivityTracked(i, 90, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					break;
				}
				case R.id.d0_changepassword:
				{
					i = new Intent(settings, CHSettingsPassword.class);
					settings.startActivityTracked(i, 91, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					break;
				}
				case R.id.d0_passcode_row:
				{
					i = new Intent(settings, CHLock.class);
					Bundle b = new Bundle();
					// The lock screen gets the same number as its request extra and request code:
					// 86 when a passcode is enabled, 85 when not.
					if (settings.passcodeEnabled)
					{
						b.putInt("request", 86);
						i.putExtras(b);
						settings.startActivityTracked(i, 86, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					}
					else
					{
						b.putInt("request", 85);
						i.putExtras(b);
						settings.startActivityTracked(i, 85, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					}
					break;
				}
				case R.id.d0_change_passcode:
				{
					i = new Intent(settings, CHLock.class);
					Bundle b = new Bundle();
					// Changing the passcode uses 88 for both the extra and the request code.
					b.putInt("request", 88);
					i.putExtras(b);
					settings.startActivityTracked(i, 88, R.anim.slide_in_right, R.anim.fade_out_scale_out);
					break;
				}
				case R.id.d0_signout:
				{
					CHSettings.showSignOutDialog(settings);
					break;
				}
			}
		}
	}
}
