/*
 * Saves or deletes one comment in the background behind a progress dialog that cannot be
 * cancelled, then reloads the comment list. A handled result marks the moment updated, sets the
 * update extra and clears the input after a save. It then cancels any running comment load and
 * starts a new one.
 */
package com.privolin.activity;

import android.app.ProgressDialog;

import com.privolin.R;
import com.privolin.core.Comment;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;

final class SaveTask extends ParallelTask
{
	// views
	final CHMoment moment;
	private ProgressDialog progressDialog;

	// variables
	private Comment item;
	private int mode;	// 0 - save, 1 - delete

	public SaveTask(CHMoment activity, int saveMode)
	{
		super();

		moment = activity;
		mode = saveMode;
	}

	@Override
	public final void onPreExecute()
	{
		progressDialog = new ProgressDialog(moment);
		progressDialog.setMessage(moment.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		if (!moment.isFinishing()) progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... args)
	{
		// The arguments are cast to Comment[], so the caller must pass Comment values, with the
		// target comment first.
		item = ((Comment[])args)[0];

		switch (mode)
		{
			case 0:
				item.submit(moment);
				break;
			case 1:
				item.delete(moment);
				break;
		}

		return item.getResult();
	}

	@Override
	public final void onPostExecute(Object result)
	{
		TaskResult taskResult = (TaskResult)result;

		try
		{
			// Any exception from dismiss is swallowed so result handling still runs.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
		catch (Exception e)
		{
		}

		// prepare result callback
		LoadCallback callback = new SaveResultListener(this);

		// handle result
		if (moment.handleResult(taskResult, callback))
		{
			CHMoment.markUpdated(moment);

			// update flag
			moment.getIntent().putExtra("update", true);

			// clear the input field after saving
			if (mode == 0)
				moment.inputField.setText("");

			// unset previous comment adapter if exist
			if (moment.commentLoadTask != null)
				moment.commentLoadTask.cancel(true);

			// decide scrolling flag
			boolean needScroll = true;
			if (mode == 1) needScroll = false;

			// initialize or reload comment list
			if (mode == 1)
			{
				// calculate page size
				int requestSize = moment.commentStore.getItems().size() > 15 ? moment.commentStore.getItems().size() : 10;
				moment.commentLoadTask = new LoadCommentsTask(moment, requestSize, needScroll);
			}
			else
			{
				// After a save, a mode 1 reload with page size 15 that reads locally if synced and
				// scrolls afterwards.
				moment.commentLoadTask = new LoadCommentsTask(moment, 1, false, needScroll);
			}
			moment.commentLoadTask.executeParallel();
		}
	}
}
