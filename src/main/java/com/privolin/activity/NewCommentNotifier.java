/*
 * Runs on the home screen through the task of the owning content animation listener, and takes its
 * ids from dialogManager.getCommentQueue.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.privolin.R;

/**
 * Shows a banner with the count of new comments. It does nothing when getCommentQueue returns
 * null or an empty array.
 */
final class NewCommentNotifier implements Runnable {

	final ContentAnimationListener owner;
	
	NewCommentNotifier(ContentAnimationListener owner) {
		this.owner = owner;
	}
	
	public final void run() {
		long[] newComments = owner.task.home.dialogManager.getCommentQueue();
		if (newComments != null && newComments.length > 0) {
			// The ids are queued in pendingNotifications and the text is set only while the banner
			// is empty. A banner that already has text keeps it, and the new ids are not queued,
			// but it is still shown and faded in.
			if (owner.task.home.bottomNotificationBanner.getText().length() == 0) {
				for (long mid : newComments) {
					owner.task.home.pendingNotifications.add(mid);
				}

				// With one id the text is "1 " plus the string; with 3 ids it is "3 " plus the
				// string, followed by "s".
				String count = newComments.length + " " + owner.task.home.getString(R.string.notification_new_comment);
				if (newComments.length > 1) {
					count += "s";
				}

				owner.task.home.bottomNotificationBanner.setText(count);
			}
			owner.task.home.bottomNotificationBanner.setVisibility(View.VISIBLE);
			owner.task.home.bottomNotificationBanner.startAnimation(AnimationUtils.loadAnimation(owner.task.home, R.anim.fade_in_fast));
		}
	}
}
