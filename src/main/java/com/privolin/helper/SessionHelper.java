/*
 * Gives shared access to the app's single BitmapPool, and shows the session-expired dialog whose
 * OK button leads to sign-in.
 */
package com.privolin.helper;

import android.content.Context;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.BitmapPool;

public final class SessionHelper {

	/**
	 * The application context must be a CHAppContext. The pool is created once and reused;
	 * synchronization stops concurrent callers from creating two.
	 */
	public static synchronized BitmapPool getStore(Context context) {
		final CHAppContext appContext = (CHAppContext) context.getApplicationContext();
        if (null == appContext.bitmapPool) {
        	appContext.bitmapPool = new BitmapPool(appContext);
        }
        return appContext.bitmapPool;
	}

	public static void showSessionExpired(Context context) {
		AppNotifier notifier = new AppNotifier(context);
		DialogOkCallback callback = new SignInRedirect(context);
		notifier.showDialogFromResources(R.string.common_dialog_title_sessionexpired, R.string.common_dialog_msg_sessionexpired, false, false, callback);
	}
}
