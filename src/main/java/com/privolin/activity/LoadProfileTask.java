/*
 * Loads the signed-in user's profile for the settings screen and fills it in. The refresh button
 * is hidden while loading and shown again when the result is not handled. On success the name and
 * partner row are set, the icon is fetched when the user has one, and the scroll view slides in.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.ParallelTask;

final class LoadProfileTask extends ParallelTask
{
	// views
	final CHSettings settings;
	private ProgressBar progressBar;

	LoadProfileTask(CHSettings activity)
	{
		super();

		settings = activity;
	}

	@Override
	protected final void onPreExecute()
	{
		settings.refreshButton.setVisibility(View.GONE);
		progressBar = (ProgressBar)settings.findViewById(R.id.d0_progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final Object doInBackground(Object... args)
	{
		// load user data
		User user = new User();
		CHAppContext myApp = (CHAppContext)settings.getApplicationContext();
		// A userId of 0 skips the query and returns the user with TaskResult(4), which goes
		// through the same handleResult path.
		if (myApp.userId == 0)
		{
			user.setResult(new TaskResult(4));
		}
		else
		{
			user.setUserId(myApp.userId);
			user.queryUserInfo(settings);
		}

		return user;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		User user = (User)obj;
		// The progress bar is hidden for both outcomes before the result is checked.
		progressBar.setVisibility(View.GONE);

		if (settings.handleResult(user.getResult(), null))
		{
			// set name
			settings.usernameView.setText(user.getNickname());

			// set partner settings row
			CHSettings.applyPartnerStatus(settings, user.getPairStatus());

			// load default icon
			if (user.getIcon() != 0) settings.getImageLoader().loadImage(user.getIcon(), 4, new ProfileImageCallback(this));

			// show scroll view
			ScrollView scrollView = (ScrollView)settings.findViewById(R.id.d0_scrollview);
			// The profile content stays hidden until the data has been applied, then appears with
			// an upward fade.
			scrollView.setVisibility(View.VISIBLE);
			scrollView.startAnimation(AnimationUtils.loadAnimation(settings, R.anim.flow_up_fade_in));
		}
		else
		{
			settings.refreshButton.setVisibility(View.VISIBLE);
		}
	}
}
