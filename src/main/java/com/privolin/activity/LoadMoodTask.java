/*
 * Loads the mood shown by CHMoment, first from the local database and otherwise from the server,
 * then builds the screen and starts the first comment load. Views and listeners are set up only
 * after the result is handled. positionSets is created before comments load, since the comment
 * icon callbacks read it.
 */
package com.privolin.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.privolin.R;
import com.privolin.core.Mood;
import com.privolin.core.TaskResult;
import com.privolin.helper.DbManager;
import com.privolin.helper.ParallelTask;

import java.util.HashMap;
import java.util.Set;

final class LoadMoodTask extends ParallelTask
{
	// views
	final CHMoment moment;
	private ProgressBar progressBar;

	LoadMoodTask(CHMoment activity)
	{
		super();

		moment = activity;
	}

	@Override
	protected final void onPreExecute()
	{
		// display status
		progressBar = (ProgressBar)moment.findViewById(R.id.i0_progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final Object doInBackground(Object... args)
	{
		DbManager db = new DbManager(moment);
		moment.moment = db.getMood(moment.momentId);

		TaskResult result;
		// A local hit yields TaskResult(1) directly; only a miss creates a Mood and queries the
		// server, whose result is returned.
		if (moment.moment != null)
		{
			result = new TaskResult(1);
		}
		else
		{
			// load from server
			moment.moment = new Mood(moment.momentId);
			moment.moment.load(moment);
			result = moment.moment.getResult();
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		TaskResult taskResult = (TaskResult)result;

		// prepare result callback
		LoadCallback callback = new LoadMoodCallback(this);

		// handle result, loading status is displayed as default
		if (moment.handleResult(taskResult, callback))
		{
			// hide loading progressbar
			progressBar.setVisibility(View.GONE);

			// initialize list and bitmap map
			moment.positionSets = new HashMap<Long, Set<Integer>>();

			// load comments
			CHMoment.setupViews(moment);
			CHMoment.setupClickListeners(moment);
			// Mode 0 with forcePull true, so the first comment load ignores the synced extra; the
			// scroll extra decides whether to scroll once loaded.
			moment.commentLoadTask = new LoadCommentsTask(moment, 0, true, moment.getIntent().getBooleanExtra("scroll", false));
			moment.commentLoadTask.executeParallel();
		}
	}
}
