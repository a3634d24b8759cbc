package com.privolin;

import android.app.Application;
import android.graphics.Typeface;

import com.privolin.core.BitmapPool;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The application: holds the signed-in user's id, session and icon, and the state shared by all
 * screens.
 */
public class CHAppContext extends Application {

	/** Server id of the signed-in user, 0 when nobody is signed in. */
	public volatile long userId;

	/** Session token of the signed-in user. */
	public volatile String sessionId;

	/** Image id of the signed-in user's icon. */
	public volatile long profileImageId;

	/** Number of started activities; the lock screen shows when it drops to 0 and rises again. */
	public final AtomicInteger startedActivities = new AtomicInteger();

	/** Server clock minus local clock, in ms. */
	public final AtomicLong timeOffset = new AtomicLong();

	public volatile BitmapPool bitmapPool;

	/** False once the device turned out to lack push; null while unknown. */
	public volatile AtomicBoolean gcmSupported;

	/** True once this device's push id is registered with the server; null while unknown. */
	public volatile AtomicBoolean pushConfigured;

	public volatile Typeface typeface = Typeface.DEFAULT;

	/** Forgets the signed-in user. */
	public void reset() {
		userId = 0;
		sessionId = null;
		profileImageId = 0;
		pushConfigured = null;
		if (bitmapPool != null) {
			bitmapPool.clear();
		}
	}
}
