/*
 * Fills the comment list when the fade started by LoadCommentsTask's initial load begins. When the
 * fade ends, and only if the task asked to scroll, it checks the moment's shared dataLoaded flag.
 * If the photo already finished loading, it scrolls now and, when the screen was opened from the
 * editor, focuses the input and shows the keyboard. Otherwise it only sets the flag, so the later
 * photo load can do the scroll.
 */
package com.privolin.activity;

import android.view.animation.Animation;

import com.privolin.R;
import com.privolin.helper.DisplayUtils;

final class CommentAnimationListener implements Animation.AnimationListener
{
	final LoadCommentsTask owner;
	private final String text;

	CommentAnimationListener(LoadCommentsTask holder, String str)
	{
		owner = holder;
		text = str;
	}

	@Override
	public final void onAnimationStart(Animation anim)
	{
		owner.moment.commentListView.setComments(R.layout.i1_moment_comment_entry, 1,
						owner.moment.commentStore, owner.moment.hasMoreComments, text, true);
	}

	@Override
	public final void onAnimationRepeat(Animation anim)
	{
	}

	@Override
	public final void onAnimationEnd(Animation anim)
	{
		if (owner.scroll)
		{
			if (owner.moment.dataLoaded)
			{
				CHMoment.postScrollTask(owner.moment);
				if (owner.moment.fromEditor)
				{
					owner.moment.inputField.requestFocus();
					DisplayUtils.showKeyboard(owner.moment, owner.moment.inputField);
				}
			}
			else
			{
				CHMoment.markDataLoaded(owner.moment);
			}
		}
	}
}
