/*
 * Tests the app's push handling: registering a push id with the server after sign-up, skipping
 * registration when the push framework package is absent, and what each pushed message does to
 * notifications, badges, the comment banner and the home list. A pushed message is built as an
 * intent with string extras and handed straight to GCMIntentService, the same service a device
 * delivery reaches. Tests that need registration install the framework package first. The user
 * field is set by openHome or a sign-up before postMood reads it, so that order is required.
 * Notifications are read through Robolectric's notification manager shadow; in every test here the
 * notification id checked equals the pushed "id" extra.
 */
package com.privolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.privolin.activity.CHHome;
import com.privolin.activity.CHSettings;
import com.privolin.core.Mood;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

public class PushJobTest extends AppTestBase {

	/**
	 * Without this package the app reports gcmSupported as false and starts no registration
	 * service, as withoutThePushFrameworkRegistrationIsSkipped checks.
	 */
	private static void installPushFramework() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		gsf.applicationInfo = new ApplicationInfo();
		gsf.applicationInfo.packageName = gsf.packageName;
		shadowOf(app().getPackageManager()).installPackage(gsf);
	}

	/** Hands an intent the push framework sent to the app's push service, as the device would. */
	private static void deliver(Intent intent) {
		// create() has to run before startCommand, as on a device; flags 0 and start id 1 are the
		// values of a first start.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/** A pushed message: its data come as string extras. */
	private static void push(String... keyValues) {
		// Every value is a string, even numeric ones, so callers pass numbers as text, e.g. "" +
		// mid.
		Intent intent = new Intent(GCMRegistrar.ACTION_MESSAGE);
		// Arguments are read in key/value pairs: push("id", "2", "mid", "5") gives extras id="2"
		// and mid="5". An odd count throws ArrayIndexOutOfBoundsException at the last key.
		for (int k = 0; k < keyValues.length; k += 2) {
			intent.putExtra(keyValues[k], keyValues[k + 1]);
		}
		deliver(intent);
	}

	private static ShadowNotificationManager notifications() {
		// The cast is needed because getSystemService returns Object.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Null until openHome or a test assigns a signed-up user; postMood reads its id.
	 */
	private User user;

	private Mood postMood(String text) {
		// The fourth argument is the chapter id, as in ChapterJobTest, so 0 posts the mood in no
		// chapter.
		Mood mood = new Mood(user.getUserId(), 3, text, 0, null);
		mood.submit(app());
		// submit runs the request before returning, so the result code can be checked at once; 1
		// is the success code throughout these tests.
		assertEquals(1, mood.getResult().getCode());
		return mood;
	}

	/** Opens home on a new user's moods and waits for the first load. */
	private CHHome openHome(int moods) {
		user = signUp("Ann", newEmail(), "secret1");
		for (int i = 0; i < moods; i++) {
			postMood("mood " + i);
		}
		CHHome home = start(CHHome.class);
		ListView list = home.findViewById(R.id.a0_list);
		// The list always shows one row more than the moods and never fewer than two, so the
		// expected count is max(moods, 1) + 1: one mood gives 2 rows, and zero moods also gives 2.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == Math.max(moods, 1) + 1, 5000));
		// Advances the main looper's clock by two seconds so that work posted with a delay runs
		// before the test delivers its pushes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return home;
	}

	@Test
	public void signingInRegistersThePushIdWithTheServer() {
		installPushFramework();
		// a sign-up signs the new user in
		signUp("Ann", newEmail(), "secret1");
		// The sign-up leaves the app's registration request as the next started service.
		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals(GCMRegistrar.ACTION_REGISTRATION, registration.getAction());
		// Handing the request to the app's service is what lets GCMRegistrar hold an id for the
		// app in this setup.
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(app());
		// pushConfigured stays null until the app starts configuring the id, so the null check
		// keeps the poll from throwing while it waits.
		assertTrue(idleUntil(() -> app().pushConfigured != null && app().pushConfigured.get(), 5000));
		// After configuring, the app has written a non-zero "nid" into its general preferences.
		assertNotEquals(0, app().getSharedPreferences("com.privolin.general", 0).getLong("nid", 0));

		// the server holds the id: registering it again answers L0
		User again = new User();
		// A bare User that carries only the id is enough to call configureRegId.
		again.setUserId(app().userId);
		again.configureRegId(regId, 1, app());
		// The message is compared, not the code, because the code alone does not separate this
		// answer from a fresh registration, which other tests see as code 1.
		assertEquals("L0", again.getResult().getMessage());
	}

	@Test
	public void withoutThePushFrameworkRegistrationIsSkipped() {
		String email = newEmail();
		signUp("Ann", email, "secret1");
		// Signing in after signing up shows that neither path starts a registration.
		signIn(email, "secret1");
		assertFalse(app().gcmSupported.get());
		assertNull(shadowOf(app()).getNextStartedService());
		// GCMRegistrar returns an empty string when the app holds no id.
		assertEquals("", GCMRegistrar.getRegistrationId(app()));
	}

	@Test
	public void aCommentPushShowsNotificationTwoAndTheBannerOnHome() {
		CHHome home = openHome(1);
		// openHome(1) posted exactly one mood, so the first row returned is that mood.
		long mid = new DbManager(app()).getMoods(0, 0, 1).get(0).getId();
		push("id", "2", "mid", "" + mid);
		View banner = home.findViewById(R.id.a0_bottom_notification_banner);
		assertTrue(idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
		// The banner shows the comment count before the text: one push gives "1 " followed by the
		// string.
		assertEquals("1 " + home.getString(R.string.notification_new_comment), ((TextView) banner).getText().toString());
		assertEquals("1 " + home.getString(R.string.notification_new_comment),
				shadowOf(notifications().getNotification(2)).getContentText().toString());
		// The pushed mood id is queued for the comment, so the first queue entry equals mid.
		assertEquals(mid, new AppNotifier(app()).getCommentQueue()[0]);
	}

	@Test
	public void entryAndChapterPushesShowTheirBadges() {
		CHHome home = openHome(0);
		View refreshBadge = home.findViewById(R.id.a0_refreshbtn_badge);
		View chapterBadge = home.findViewById(R.id.a0_chapterbtn_badge);
		// A push with id 1 lights the refresh badge and raises its push count to 1; id 3 below
		// lights the chapter badge.
		push("id", "1");
		assertTrue(idleUntil(() -> refreshBadge.getVisibility() == View.VISIBLE, 5000));
		assertNotNull(notifications().getNotification(1));
		assertEquals(1, new AppNotifier(app()).getPushCount(1));
		push("id", "3");
		assertTrue(idleUntil(() -> chapterBadge.getVisibility() == View.VISIBLE, 5000));
		assertNotNull(notifications().getNotification(3));
	}

	@Test
	public void aPairPushReloadsHome() {
		CHHome home = openHome(1);
		postMood("after pairing");
		// With the local mood table emptied, the list can only reach 3 rows (2 moods plus the
		// extra row) by reloading from the server, which proves the pair push triggered a reload.
		new DbManager(app()).clearTable("mood");
		push("id", "0", "ptype", "1", "pmail", "bob@example.com");
		ListView list = home.findViewById(R.id.a0_list);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
		assertNotNull(notifications().getNotification(0));
	}

	@Test
	public void aPairPushWhileHomeIsCoveredReloadsItOnReturn() {
		user = signUp("Ann", newEmail(), "secret1");
		postMood("before");
		// The controller is built here rather than through start() so the test can pause and
		// resume it itself; it is not added to the base class's list and is destroyed in the
		// finally block.
		ActivityController<CHHome> screen = Robolectric.buildActivity(CHHome.class).setup();
		CHHome home = screen.get();
		ListView list = home.findViewById(R.id.a0_list);
		try {
			assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The menu button opens settings for a result; home stays created underneath, as it
			// would on a device.
			home.findViewById(R.id.a0_menubtn).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
			// Pausing stands for home being covered by settings while the push arrives.
			screen.pause();
			postMood("after pairing");
			new DbManager(app()).clearTable("mood");
			push("id", "0", "ptype", "1", "pmail", "");
			assertTrue(idleUntil(() -> notifications().getNotification(0) != null, 5000));
			idle();
			// While paused, home keeps its old 2 rows even though the notification has been shown.
			assertEquals(2, list.getAdapter().getCount());

			screen.resume();
			// Resuming and handing back a cancelled settings result is what makes home load the 3
			// rows.
			shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
			assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
		} finally {
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void signOutUnregistersThePushIdAndCancelsTheNotifications() {
		installPushFramework();
		signUp("Ann", newEmail(), "secret1");
		// Completes the registration the sign-up started, as in
		// signingInRegistersThePushIdWithTheServer.
		deliver(shadowOf(app()).getNextStartedService());
		assertTrue(idleUntil(() -> app().pushConfigured != null && app().pushConfigured.get(), 5000));
		String regId = GCMRegistrar.getRegistrationId(app());
		// Raises a notification so the sign-out has something to cancel.
		push("id", "1");
		assertTrue(idleUntil(() -> notifications().getNotification(1) != null, 5000));

		CHSettings settings = start(CHSettings.class);
		settings.findViewById(R.id.d0_signout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(() -> settings.isFinishing(), 5000));
		// Sign-out cancels every notification the app showed, not only the one for id 1.
		assertEquals(0, notifications().size());

		// the server forgot the id: another user may register it
		shadowOf(app().getPackageManager()).removePackage("com.google.android.gsf");
		// With the framework package removed, Bob's sign-up starts no registration of its own, so
		// the old id is the only one he sends.
		User other = signUp("Bob", newEmail(), "secret1");
		other.configureRegId(regId, 1, app());
		assertEquals(1, other.getResult().getCode());
	}
}
