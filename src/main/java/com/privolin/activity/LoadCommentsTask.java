/*
 * Background task that fills the moment's shared CommentGroup and redraws the comment list in one
 * of three modes. doInBackground picks an offset and a direction, then loads either locally or
 * from the server, and records hasMoreComments. onPostExecute handles the result, then fades the
 * list in or refreshes it directly, and uses the scroll and dataLoaded flags to decide on
 * scrolling.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.privolin.R;
import com.privolin.core.CommentGroup;
import com.privolin.core.CommentItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;

import java.util.List;

final class LoadCommentsTask extends ParallelTask
{
	// views
	final CHMoment moment;
	private ProgressBar progressBar;

	// variables
	private int loadMode;	// 0 - initial load, 1 - reload, 2 - load more
	boolean scroll;
	private boolean skipSync;
	private int pageSize;

	/**
	 * Reload with an explicit page size; skipSync is false, so a moment already marked synced
	 * reads from local storage.
	 */
	public LoadCommentsTask(CHMoment activity, int requestSize, boolean scroll)
	{
		super();

		moment = activity;
		loadMode = 1;
		this.scroll = scroll;
		skipSync = false;
		pageSize = requestSize;
	}

	/**
	 * forcePull true makes the load go to the server even when the moment is marked synced.
	 */
	public LoadCommentsTask(CHMoment activity, int mode, boolean forcePull, boolean scroll)
	{
		super();

		moment = activity;
		loadMode = mode;
		this.scroll = scroll;
		skipSync = forcePull;

		// decide load size
		if (mode == 2)
			pageSize = 10;
		else
			pageSize = 15;
	}

	@Override
	public final void onPreExecute()
	{
		// Only modes 0 and 2 show a progress bar; in mode 1 progressBar stays null.
		if (loadMode == 0)
		{
			moment.commentListView.clearAnimation();
			moment.commentListView.setVisibility(View.INVISIBLE);
			progressBar = (ProgressBar)moment.findViewById(R.id.i0_comment_progressBar);
			progressBar.setVisibility(View.VISIBLE);
		}
		else if (loadMode == 2)
		{
			progressBar = (ProgressBar)moment.rootLayout.findViewById(R.id.a8_progress);
			moment.rootLayout.findViewById(R.id.a8_holdertext).setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final Object doInBackground(Object... args)
	{
		// initialize comment list
		if (moment.commentStore == null)
			moment.commentStore = new CommentGroup();

		// determine time parameter
		long offset = 0;
		// For load more the offset is the time of the last loaded item; with an empty list it
		// stays 0.
		if (loadMode == 2 && moment.commentStore != null)
		{
			List<CommentItem> items = moment.commentStore.getItems();
			if (items != null && items.size() > 0)
				offset = items.get(items.size() - 1).getComment().getTime();
		}

		// calculate directional flag
		boolean earlier = true;
		if (loadMode == 2)
			earlier = false;

		// load comments
		if (moment.getIntent().getBooleanExtra("synced", false) && !skipSync)
		{
			// The synced extra is set after a handled load, so later loads read locally unless
			// skipSync is set.
			moment.commentStore.loadCommentsLocal(moment, offset, pageSize, moment.moment.getId(), earlier);
		}
		else
		{
			moment.commentStore.loadComments(moment, offset, pageSize, moment.moment.getId(), earlier);
		}
		// hasMoreComments decides the load-more notice and row in onPostExecute.
		moment.hasMoreComments = moment.commentStore.isLoadMore();

		return moment.commentStore.getResult();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		TaskResult taskResult = (TaskResult)result;

		// mark comments as synced
		if (moment.handleResult(taskResult, null))
		{
			CHMoment.markUpdated(moment);
			moment.getIntent().putExtra("synced", true);
		}

		// decide load more notification
		String notice = "";
		// The notice stays empty when there are no more comments.
		if (moment.hasMoreComments)
			notice = moment.getResources().getString(R.string.moment_commentlist_loadmore_text_earlier);

		// refresh comment list
		switch (loadMode)
		{
			// initial load
			case 0:
			{
				// The list itself is filled by CommentAnimationListener when the fade starts, not
				// here.
				progressBar.setVisibility(View.GONE);

				Animation fade = AnimationUtils.loadAnimation(moment, R.anim.fade_in_fast);
				fade.setAnimationListener(new CommentAnimationListener(this, notice));
				moment.commentListView.setVisibility(View.VISIBLE);
				moment.commentListView.startAnimation(fade);
				break;
			}
			case 1:
			case 2:
			{
				moment.commentListView.setComments(R.layout.i1_moment_comment_entry, 1, moment.commentStore, moment.hasMoreComments, notice, true);
				// Same check as after the fade: scroll if the photo already loaded, otherwise only
				// set the flag.
				if (scroll)
				{
					if (moment.dataLoaded)
						CHMoment.postScrollTask(moment);
					else
						CHMoment.markDataLoaded(moment);
				}
				break;
			}
		}
	}
}
