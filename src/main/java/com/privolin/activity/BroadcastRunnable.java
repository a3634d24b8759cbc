/*
 * Handles one local broadcast on the UI thread by switching on the intent's "id" extra and
 * updating CHHome's state or views to match. LocalBroadcastReceiver posts it to the home parent
 * view, so each change here runs on the main thread. The receiver's home field is the only state
 * it touches.
 */
package com.privolin.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class BroadcastRunnable implements Runnable {

    final LocalBroadcastReceiver receiver;
    private final Intent intent;

    BroadcastRunnable(LocalBroadcastReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // A missing "id" becomes -1, which matches no case, so the broadcast is ignored.
        final int notificationId = intent.getIntExtra("id", -1);
        switch (notificationId) {
        case 0: {
            final int pairType = intent.getIntExtra("ptype", -1);
            final String pmail = intent.getStringExtra("pmail");
            // Chapter info is reset when ptype is 1, or when ptype is 0 and pmail is null or
            // empty. For example, ptype 0 with a non-empty pmail keeps it, and a missing ptype
            // (-1) never resets it.
            if (pairType == 1
                    || (pairType == 0 && (pmail == null || pmail
                            .equals("")))) {
                receiver.home.resetChapterInfo();
            }
            // Chapters are reloaded at once only while the activity is resumed; otherwise the
            // reload is deferred through scheduleReload.
            if (receiver.home.isActivityResumed()) {
                receiver.home.reloadChapters();
            } else {
                receiver.home.scheduleReload();
            }
        }
            break;
        case 1:
            // mark notification badge
            receiver.home.refreshButtonBadge.setVisibility(View.VISIBLE);
            // The container is invalidated so the newly visible badge gets drawn.
            receiver.home.topButtons.invalidate();
            break;
        case 2: {
            final int notificationCount = intent.getIntExtra("count", 0);
            final long momentId = intent.getLongExtra("mid", 0L);
            // The moment id is queued even when "mid" is missing, in which case it is 0.
            receiver.home.pendingNotifications.add(momentId);
            String currentText = notificationCount + " "
                    + receiver.home.getString(R.string.notification_new_comment);
            // The plural suffix is added only above 1: a count of 1 gives "1 <text>" and 3 gives
            // "3 <text>s". A missing count (0) also takes the singular form.
            if (notificationCount > 1) {
                currentText = currentText + "s";
            }
            receiver.home.bottomNotificationBanner.setText(currentText);
            // The banner fades in only when it is not already shown, so repeated broadcasts change
            // the text without restarting the animation.
            if (!receiver.home.bottomNotificationBanner.isShown()) {
                receiver.home.bottomNotificationBanner.setVisibility(View.VISIBLE);
                receiver.home.bottomNotificationBanner
                        .startAnimation(AnimationUtils.loadAnimation(receiver.home,
                                R.anim.fade_in_fast));
            }
        }
            break;
        case 3:
            // This case marks the chapter badge, the same way case 1 marks the refresh badge.
            receiver.home.chapterButtonBadge.setVisibility(View.VISIBLE);
            receiver.home.topButtons.invalidate();
            break;
        }
    }

}
