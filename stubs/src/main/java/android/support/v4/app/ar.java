// Stand-in for the support library's TaskStackBuilder under its shrunk name android.support.v4.app.ar; hands the work on to android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

public class ar {

	private final TaskStackBuilder builder;

	private ar(Context context) {
		builder = TaskStackBuilder.create(context);
	}

	/** create */
	public static ar a(Context context) {
		return new ar(context);
	}

	/** addParentStack */
	public ar a(Class<?> activity) {
		builder.addParentStack(activity);
		return this;
	}

	/** addNextIntent */
	public ar a(Intent intent) {
		builder.addNextIntent(intent);
		return this;
	}

	/** getPendingIntent (the shrunk call lost its arguments) */
	public PendingIntent a() {
		return builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
