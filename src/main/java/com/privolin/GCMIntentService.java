/*
 * Handles push events for the signed-in user. Registration changes are reported to the server
 * through a temporary User. Each message is counted through AppNotifier, turned into a
 * notification whose text depends on its type and count, and then sent as a local broadcast with
 * the type, count, message id and, when present, the pairing extras.
 */
package com.privolin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;

/**
 * Receives push registrations and messages. A message carries its type as "id" (0 pair, 1 new
 * entry, 2 comment, 3 chapter) and the extras home reads ("mid", "ptype", "pmail"); it is counted,
 * shown as notification "id" and broadcast to a running home screen.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The temporary User carries only the signed-in user id. Flag 1 here and 0 in
		// onUnregistered tell registration and unregistration apart.
		signedInUser(context).configureRegId(registrationId, 1, context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		signedInUser(context).configureRegId(registrationId, 0, context);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		int type = Integer.parseInt(intent.getStringExtra("id"));
		// A missing "mid" becomes 0, and that 0 is also what the broadcast carries.
		long mid = intent.hasExtra("mid") ? Long.parseLong(intent.getStringExtra("mid")) : 0L;
		AppNotifier notifier = new AppNotifier(context);
		// Comments are queued by message id and other types are counted by type. In both cases the
		// returned count drives the text and the broadcast.
		int count = type == 2 ? notifier.enqueueComment(mid) : notifier.incrementPushCount(type);

		String message;
		if (type == 2) {
			// For example, count 3 gives "3 " plus the comment string plus "s", while count 1 gets
			// no "s".
			message = count + " " + context.getString(R.string.notification_new_comment) + (count > 1 ? "s" : "");
		} else {
			message = context.getString(type == 1 ? R.string.notification_new_entry
					: type == 3 ? R.string.notification_chapters : R.string.home_dialog_title_pair_notification);
		}
		notifier.showNotification(type, notifier.buildNotification(message, count, false));

		Intent broadcast = new Intent("_notification_broadcast");
		broadcast.putExtra("id", type);
		broadcast.putExtra("count", count);
		broadcast.putExtra("mid", mid);
		// The pairing email is forwarded only together with ptype.
		if (intent.hasExtra("ptype")) {
			broadcast.putExtra("ptype", Integer.parseInt(intent.getStringExtra("ptype")));
			broadcast.putExtra("pmail", intent.getStringExtra("pmail"));
		}
		// LocalBroadcastManager delivers only to receivers registered in this app's process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCMIntentService", "push registration failed: " + errorId);
	}

	private static User signedInUser(Context context) {
		User user = new User();
		user.setUserId(((CHAppContext) context.getApplicationContext()).userId);
		return user;
	}
}
