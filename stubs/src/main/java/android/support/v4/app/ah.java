// Stand-in for the support library's NotificationCompat.Builder under its shrunk name android.support.v4.app.ah; hands the work on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class ah {

	private final Notification.Builder builder;

	public ah(Context context) {
		builder = new Notification.Builder(context);
	}

	/** setContentTitle */
	public ah a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** setContentText */
	public ah b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** setSmallIcon (the shrunk call lost its argument) */
	public ah a() {
		builder.setSmallIcon(android.R.drawable.stat_notify_chat);
		return this;
	}

	/** setNumber */
	public ah a(int number) {
		builder.setNumber(number);
		return this;
	}

	/** setContentIntent */
	public ah a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** setAutoCancel(true) */
	public ah b() {
		builder.setAutoCancel(true);
		return this;
	}

	/** setDefaults(DEFAULT_ALL) */
	public ah c() {
		builder.setDefaults(Notification.DEFAULT_ALL);
		return this;
	}

	/** setTicker */
	public ah c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** build */
	public Notification d() {
		return builder.build();
	}
}
