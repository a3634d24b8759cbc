package com.privolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privolin.core.User;
import com.privolin.helper.AppDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Runs the app in Robolectric against the stand-in server, started once in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ApiServer server;
	private static final AtomicLong MAIL_SEQ = new AtomicLong();
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = ApiServer.start();
		}
	}

	@Before
	public void freshDatabase() {
		// Each Robolectric sandbox has its own copy of this class and so its own server; the
		// setting is the JVM's, so it points at this sandbox's server before every test.
		System.setProperty("privolin.server.url", server.getUrl());
		// The helper keeps one database for the process; each test has a new application.
		AppDatabaseHelper.reset();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
	}

	protected static CHAppContext app() {
		return (CHAppContext) RuntimeEnvironment.getApplication();
	}

	protected static String newEmail() {
		return "user" + System.nanoTime() + "_" + MAIL_SEQ.incrementAndGet() + "@example.com";
	}

	/** Signs a new user up through the app's own request, which stores the user as the app's. */
	protected static User signUp(String name, String email, String password) {
		User user = new User(name, email, password);
		user.registerAsync(app());
		assertEquals(1, user.getResult().getCode());
		return user;
	}

	/** Signs a user in through the app's own request. */
	protected static User signIn(String email, String password) {
		User user = new User(email, password);
		user.loginAsync(app());
		assertEquals(1, user.getResult().getCode());
		return user;
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	/** Lets background tasks finish and runs what they posted to the main thread. */
	protected static void idle() {
		idleUntil(() -> false, 1000);
	}

	/** Runs the main thread's work until the condition holds, for at most the given time. */
	protected static boolean idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The screen the activity asked to open last. */
	protected static Intent nextScreen(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
