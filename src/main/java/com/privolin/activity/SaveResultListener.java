/*
 * Error hook for SaveTask's result. Code N0 shows a toast, removes the moment from the comment
 * queue, sets synced, marks it updated, finishes the activity and returns true. Other codes return
 * false. onLoadStart logs and finishes the activity.
 */
package com.privolin.activity;

import android.util.Log;

import com.privolin.R;

final class SaveResultListener implements LoadCallback
{
	final SaveTask task;

	SaveResultListener(SaveTask holder)
	{
		task = holder;
	}

	@Override
	public final boolean onErrorCode(String code)
	{
		boolean result = true;
		if (code.equals("N0"))
		{
			task.moment.getToaster().showToastFromResource(R.string.moment_toast_sticker_not_exist);
			task.moment.getToaster().removeFromCommentQueue(task.moment.momentId);
			task.moment.getIntent().putExtra("synced", true);
			CHMoment.markUpdated(task.moment);
			task.moment.finish();
		}
		else
		{
			result = false;
		}
		return result;
	}

	@Override
	public final void onLoadStart()
	{
		Log.e("CHMoment", "unable to load mood info - connect failed");
		task.moment.finish();
	}
}
