/*
 * Robolectric tests that drive the settings screens through the app's own views. Each test signs
 * an account up, starts activities, clicks or taps them, advances the paused main looper, and then
 * checks three things: the screens, the server's records and the first user in the local database.
 * Launches are followed by hand: click or settingsFromMenu catches the startActivityForResult
 * intent and its request code, open starts the target with that intent, and receiveResult carries
 * the answer back to the caller. signedUp must run first in a test, because it sets the email that
 * later checks read.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.activity.settings.CHSettingsPassword;
import com.privolin.activity.settings.CHSettingsProfile;
import com.privolin.core.ImageItem;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.moodlist.MoodListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

public class SettingsJobTest extends AppTestBase {

	/**
	 * Address of the account under test. Only signedUp sets it, and the server, database and
	 * sign-in checks read it afterwards.
	 */
	private String email;

	/**
	 * Each call replaces email, so a test that creates two accounts keeps only the last address.
	 * For that reason the first test signs Bob up directly and Ann last. The password is always
	 * secret1, which the password test types as the correct old password.
	 */
	private User signedUp(String name) {
		email = newEmail();
		return signUp(name, email, "secret1");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return app().getString(id);
	}

	/**
	 * Runs the main-looper tasks that fall due within the next ms of Robolectric's fake clock,
	 * including delayed posts such as animation steps; no real time passes.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Clicks a view and returns the screen it asked for with startActivityForResult. */
	private static ShadowActivity.IntentForResult click(Activity a, int id) {
		// The 100 ms idle lets work posted by the click start its activity before the shadow is
		// read. getNextStartedActivityForResult removes and returns the newest launch, or null
		// when there is none, so each launch can be read only once.
		a.findViewById(id).performClick();
		idleFor(100);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult started) {
		// Checking the target class first makes a wrong launch fail here rather than as an odd
		// state later. The same intent is then started, so its extras reach the new screen.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return start(type, started.intent);
	}

	/** Picks "from gallery" in the app's chooser; the gallery crops a real JPEG into the file the app named. */
	private static void pickFromGallery(Activity a) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chooser is the latest dialog; item position 1, with id 1, stands for its gallery
		// row.
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.z2_menulist);
		menu.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The app names the crop's destination in EXTRA_OUTPUT. Using getPath assumes a file Uri,
		// so the JPEG lands exactly where the app will look for it.
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 200 by 200 bitmap filled with one opaque colour, compressed to JPEG at quality 90,
		// gives a real decodable image without any asset file. The try block closes the stream
		// before the result is delivered.
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff336699);
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		// No data intent comes back, so the app has to read the picture from the file it named.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
	}

	/** Taps the keys of the lock's own number pad. */
	private static void enterCode(CHLock lock, int... digits) {
		KeyboardView pad = lock.findViewById(R.id.j0_numpad);
		// Each digit is matched against codes[0] of every key, so the pad's codes must be the
		// digit values themselves: key 5 has code 5, not the character code 53. A digit with no
		// matching key is skipped silently.
		for (int d : digits) {
			for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
				if (key.codes[0] == d) {
					long t = SystemClock.uptimeMillis();
					// Touches land at the key's centre, so a key at x 0 with width 120 is hit at x
					// 60. The up event follows the down 10 ms later, which makes a plain tap.
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					pad.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
		// A single 300 ms idle after the whole code lets the lock check it and update its message
		// or result.
		idleFor(300);
	}

	/** Home's menu button: the top buttons drop, then Home opens Settings for request 84. */
	private static ShadowActivity.IntentForResult settingsFromMenu(CHHome home) {
		idleFor(3000); // the first load and the top buttons' entry animation
		home.findViewById(R.id.a0_menubtn).performClick();
		// The second 3000 ms covers the buttons dropping before Home starts Settings. 84 is the
		// request Home is expected to use, and the tests later answer that same request through
		// receiveResult.
		idleFor(3000);
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(84, next.requestCode);
		return next;
	}

	private static ImageItem headerImage(CHHome home) {
		try {
			// headerImage is a private field of MoodListAdapter, read by reflection from the
			// adapter Home holds. A missing field becomes an AssertionError, so the test fails
			// instead of having to declare checked exceptions.
			Field f = MoodListAdapter.class.getDeclaredField("headerImage");
			f.setAccessible(true);
			return (ImageItem) f.get(home.listAdapter);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs with the server out of reach. */
	private static <T> T offline(Supplier<T> action) {
		// Port 1 on the loopback address refuses connections, so requests made while the action
		// runs fail. Only code that reads the property during the action sees this URL. Work that
		// runs after the finally block uses the restored URL, which is how the first test's
		// refresh click reaches the server. The property must already be set, because setProperty
		// refuses a null value.
		String url = System.getProperty("privolin.server.url");
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			return action.get();
		} finally {
			System.setProperty("privolin.server.url", url);
		}
	}

	private static boolean lockOn() {
		// Mode 0 is MODE_PRIVATE. An absent key reads as false, so a fresh account counts as
		// unlocked.
		return app().getSharedPreferences("com.privolin.general", 0).getBoolean("lock", false);
	}

	@Test
	public void settingsOpenFromHomeMenuWithTheProfileFromTheServer() {
		String bob = newEmail();
		signUp("Bob", bob, "secret1");
		signedUp("Ann");
		// Ann gets an icon on the server, so her fetched profile has an avatar to fade in.
		ImageItem icon = new ImageItem(1);
		icon.setBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		icon.upload(app());
		// Pairing goes both ways. Ann names Bob with pairAccount(1); then Bob, signed in, names
		// Ann the same way. After that, the stored pair status checked at the end is expected to
		// be 1.
		User invite = new User(app().userId);
		invite.setPartnerEmail(bob);
		invite.pairAccount(1, app());
		signIn(bob, "secret1");
		User accept = new User(app().userId);
		accept.setPartnerEmail(email);
		accept.pairAccount(1, app());
		signIn(email, "secret1"); // stores no name nor partner state: only cmd 9 brings them

		CHHome home = start(CHHome.class);
		ShadowActivity.IntentForResult started = settingsFromMenu(home);
		// Settings is created while the server is out of reach, so its first profile load fails.
		// The refresh button shows, the scroll view stays hidden and the name is empty.
		CHSettings settings = offline(() -> open(CHSettings.class, started));
		assertEquals(View.VISIBLE, settings.refreshButton.getVisibility());
		assertNotEquals(View.VISIBLE, settings.findViewById(R.id.d0_scrollview).getVisibility());
		assertEquals("", text(settings, R.id.d0_username));

		// The click runs after offline has restored the URL, so this load reaches the server. The
		// icon turning into a TransitionDrawable, within 5000 ms, marks the load as done.
		settings.refreshButton.performClick();
		idleUntil(() -> settings.userIcon.getBackground() instanceof TransitionDrawable, 5000);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.d0_scrollview).getVisibility());
		assertEquals("Ann", text(settings, R.id.d0_username));
		assertEquals(email, text(settings, R.id.d0_useremail));
		assertEquals(string(R.string.settings_item_partnerprofile), text(settings, R.id.d0_partnerprofile));
		assertTrue(settings.userIcon.getBackground() instanceof TransitionDrawable);
		// The fetched name and pair status are also written to the local database and are read
		// back from its first user.
		User stored = new DbManager(app()).getFirstUser();
		assertEquals("Ann", stored.getNickname());
		assertEquals(1, stored.getPairStatus());
	}

	@Test
	public void renameIsSavedOnLeavingAndShowsInSettings() {
		signedUp("Ann");
		CHSettings settings = start(CHSettings.class);
		ShadowActivity.IntentForResult started = click(settings, R.id.d0_section_userprofile);
		// 89 is the profile screen's request. The same intent is passed to receiveResult below, so
		// Settings can match the answer to it.
		assertEquals(89, started.requestCode);
		CHSettingsProfile profile = open(CHSettingsProfile.class, started);
		((EditText) profile.findViewById(R.id.d1_username)).setText("Anna");
		profile.findViewById(R.id.d1_backbtn).performClick();
		// By the time the screen finishes, the new name is expected on the server, in the database
		// and in a RESULT_OK answer.
		idleUntil(profile::isFinishing, 5000);
		assertEquals("Anna", server.findUser(email).get("name"));
		assertEquals("Anna", new DbManager(app()).getFirstUser().getNickname());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		// Robolectric does not deliver a finished screen's result by itself, so the test hands its
		// code and intent to Settings, which then shows the new name.
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
		assertEquals("Anna", text(settings, R.id.d0_username));
	}

	@Test
	public void emptyNameIsRefusedAndAFailedSaveAsksToQuitOrStay() {
		signedUp("Ann");
		CHSettingsProfile profile = start(CHSettingsProfile.class);
		EditText name = profile.findViewById(R.id.d1_username);
		name.setText("");
		profile.findViewById(R.id.d1_backbtn).performClick();
		assertEquals(string(R.string.signup_msg_tip1a), ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		name.setText("Anna");
		// Two rounds run with the server unreachable. The first presses cancel and the screen
		// stays; the second presses OK and the screen quits. The final checks then still find Ann,
		// so nothing was saved.
		for (int button : new int[] {R.id.z3_cancelbtn, R.id.z3_okbtn}) {
			android.app.Dialog dialog = offline(() -> {
				// Leaving and waiting both happen inside offline, so the save attempt fails. The
				// dialog is taken once it has its message view.
				back(profile);
				idleUntil(() -> ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.z3_msg) != null, 5000);
				return ShadowDialog.getLatestDialog();
			});
			assertEquals(string(R.string.settings_msg_reject_savechanges), ((TextView) dialog.findViewById(R.id.z3_msg)).getText().toString());
			assertFalse(profile.isFinishing());
			dialog.findViewById(button).performClick(); // "back" stays, "quit" leaves unsaved
			// Clearing the recorded dialog makes the next round wait for a new dialog instead of
			// finding this one.
			ShadowDialog.reset();
		}
		assertTrue(profile.isFinishing());
		assertEquals("Ann", server.findUser(email).get("name"));
		assertEquals("Ann", new DbManager(app()).getFirstUser().getNickname());
	}

	@Test
	public void newAvatarIsUploadedAndShowsInProfileAndSettings() throws Exception {
		signedUp("Ann");
		CHSettings settings = start(CHSettings.class);
		ShadowActivity.IntentForResult started = click(settings, R.id.d0_section_userprofile);
		CHSettingsProfile profile = open(CHSettingsProfile.class, started);
		profile.findViewById(R.id.d1_usericon).performClick();
		pickFromGallery(profile);
		// The fade-in on the profile screen marks the finished upload. After it, the server's icon
		// id must be non-zero and must match the local user and the result's icon extra.
		idleUntil(() -> profile.findViewById(R.id.d1_usericon).getBackground() instanceof TransitionDrawable, 5000);
		long iid = ((Number) server.findUser(email).get("icon")).longValue();
		assertNotEquals(0, iid);
		assertEquals(iid, new DbManager(app()).getFirstUser().getIcon());
		Intent result = shadowOf(profile).getResultIntent();
		assertEquals(iid, result.getLongExtra("icon", 0));
		// Settings gets the icon id through the same result intent and is expected to fade its own
		// icon in.
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, result);
		idleUntil(() -> settings.userIcon.getBackground() instanceof TransitionDrawable, 5000);
		assertTrue(settings.userIcon.getBackground() instanceof TransitionDrawable);
	}

	@Test
	public void homeCoverSetFromSettingsShowsOnHome() throws Exception {
		signedUp("Ann");
		CHHome home = start(CHHome.class);
		// Settings is reached through Home's menu, so the cover's result goes back to the Home
		// that asked for request 84.
		ShadowActivity.IntentForResult started = settingsFromMenu(home);
		CHSettings settings = open(CHSettings.class, started);
		settings.findViewById(R.id.d0_setcover).performClick();
		pickFromGallery(settings);
		// The server's cover moving off 0 marks the upload. The extra idle runs what is still
		// queued, such as storing the id locally and setting the result.
		idleUntil(() -> ((Number) server.findUser(email).get("cover")).longValue() != 0, 5000);
		idle();
		long cover = ((Number) server.findUser(email).get("cover")).longValue();
		assertNotEquals(0, cover);
		assertEquals(cover, new DbManager(app()).getFirstUser().getCover());
		Intent result = shadowOf(settings).getResultIntent();
		assertEquals(cover, result.getLongExtra("newCover", 0));
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
		// header is taken right after the result is delivered and checked later. So Home must swap
		// in the new cover item at once and fill its bitmap afterwards; the wait polls the adapter
		// until the bitmap arrives.
		ImageItem header = headerImage(home);
		idleUntil(() -> headerImage(home).getBitmap() != null, 5000);
		assertEquals(cover, header.getId());
		// The first row of the chapter list shows the same cover. Its photo fades in, and layer 1
		// of the TransitionDrawable, the picture it fades to, holds the header's bitmap.
		View sticker = home.chapterList.getChildAt(0).findViewById(R.id.a2_photo);
		TransitionDrawable fadeIn = (TransitionDrawable) sticker.getBackground();
		assertEquals(header.getBitmap(), ((BitmapDrawable) fadeIn.getDrawable(1)).getBitmap());
	}

	@Test
	public void passwordChecksRefuseBadInputAndAChangeNeedsANewSignIn() {
		signedUp("Ann");
		CHSettings settings = start(CHSettings.class);
		ShadowActivity.IntentForResult started = click(settings, R.id.d0_changepassword);
		// 91 is the password screen's request. Its result code 50, checked below, makes Settings
		// finish too.
		assertEquals(91, started.requestCode);
		CHSettingsPassword screen = open(CHSettingsPassword.class, started);
		// Each row holds the old, new and confirm passwords and the expected toast. The rows cover
		// an empty field, a five-letter new password, two different new ones, the old one again
		// and a wrong old one.
		String[][] cases = {
				{"", "newpass1", "newpass1", string(R.string.settings_password_error_msg_missing_items)},
				{"secret1", "short", "short", string(R.string.settings_password_error_msg_too_short)},
				{"secret1", "newpass1", "newpass2", string(R.string.settings_password_error_msg_mismatch)},
				{"secret1", "secret1", "secret1", string(R.string.settings_password_error_msg_samepass)},
				{"wrongold", "newpass1", "newpass1", string(R.string.settings_password_error_msg_wrongpass)}};
		for (String[] c : cases) {
			((EditText) screen.findViewById(R.id.d2_oldpass)).setText(c[0]);
			((EditText) screen.findViewById(R.id.d2_newpass)).setText(c[1]);
			((EditText) screen.findViewById(R.id.d2_newpass_confirm)).setText(c[2]);
			screen.findViewById(R.id.d2_okbtn).performClick();
			// The wait compares against the expected text, so neighbouring rows must keep distinct
			// messages; two equal ones in a row would pass on the stale toast.
			idleUntil(() -> c[3].equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused rows may change the server's password.
		assertTrue(server.checkPassword(email, "secret1"));

		((EditText) screen.findViewById(R.id.d2_oldpass)).setText("secret1");
		// Only the old password changes here. New and confirm still hold newpass1 from the last
		// row, so this attempt is valid.
		screen.findViewById(R.id.d2_okbtn).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.z3_title) != null, 5000);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.settings_password_dialog_title_success), ((TextView) dialog.findViewById(R.id.z3_title)).getText().toString());
		assertTrue(server.checkPassword(email, "newpass1"));
		// Confirming the success dialog ends the screen with result 50 and opens sign-in. The
		// local user is removed, so the new password has to be entered again.
		dialog.findViewById(R.id.z3_okbtn).performClick();
		assertEquals(50, shadowOf(screen).getResultCode());
		assertEquals(CHSignin.class.getName(), nextScreen(screen).getComponent().getClassName());
		assertEquals(null, new DbManager(app()).getFirstUser());
		// Settings answers a 50 from the password screen by finishing with 50 itself, which passes
		// it on to whatever opened Settings.
		shadowOf(settings).receiveResult(started.intent, 50, null);
		assertTrue(settings.isFinishing());
		assertEquals(50, shadowOf(settings).getResultCode());
		signIn(email, "newpass1");
	}

	@Test
	public void passcodeTurnsOnChangesAndTurnsOffFromSettings() {
		signedUp("Ann");
		CHSettings settings = start(CHSettings.class);
		assertEquals(string(R.string.settings_item_passcode_status_off), text(settings, R.id.d0_passcode_status));
		ShadowActivity.IntentForResult started = click(settings, R.id.d0_passcode_row);
		// 85 turns the passcode on, and the code has to be typed twice.
		assertEquals(85, started.requestCode);
		CHLock lock = open(CHLock.class, started);
		enterCode(lock, 1, 2, 3, 4);
		assertEquals(string(R.string.lock_msg_again), text(lock, R.id.j0_msg));
		enterCode(lock, 1, 2, 3, 5);
		// After a mismatch the lock stays off and entry starts over, so the next two entries of
		// 1234 succeed.
		assertEquals(string(R.string.lock_msg_not_match), text(lock, R.id.j0_msg));
		assertFalse(lockOn());
		enterCode(lock, 1, 2, 3, 4);
		enterCode(lock, 1, 2, 3, 4);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertTrue(lockOn());
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(string(R.string.settings_item_passcode_status_on), text(settings, R.id.d0_passcode_status));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.d0_change_passcode).getVisibility());

		// Once the passcode is on, the change row appears. Request 88 asks for the current code
		// first: 9999 is refused, 1234 moves the title to the enable step, and 5678 twice sets the
		// new code.
		started = click(settings, R.id.d0_change_passcode);
		assertEquals(88, started.requestCode);
		lock = open(CHLock.class, started);
		enterCode(lock, 9, 9, 9, 9);
		assertEquals(string(R.string.lock_msg_invalid), text(lock, R.id.j0_msg));
		enterCode(lock, 1, 2, 3, 4);
		assertEquals(string(R.string.lock_title_enable), text(lock, R.id.j0_title));
		enterCode(lock, 5, 6, 7, 8);
		enterCode(lock, 5, 6, 7, 8);
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		started = click(settings, R.id.d0_passcode_row);
		// With the lock on, the same row starts request 86, which turns it off. The replaced code
		// 1234 is now refused, and only 5678 clears the preference.
		assertEquals(86, started.requestCode);
		lock = open(CHLock.class, started);
		enterCode(lock, 1, 2, 3, 4);
		assertEquals(string(R.string.lock_msg_invalid), text(lock, R.id.j0_msg));
		assertTrue(lockOn());
		enterCode(lock, 5, 6, 7, 8);
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		assertFalse(lockOn());
		shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(string(R.string.settings_item_passcode_status_off), text(settings, R.id.d0_passcode_status));
	}

	private static <T extends Activity> ActivityController<T> run(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible. The controller is
		// returned so the test can pause, stop, restart and destroy it in the order it needs. The
		// 100 ms idle runs work posted at startup.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		idleFor(100);
		return c;
	}

	private static Intent lockFor(int request) {
		// The request extra selects the lock's job, using the numbers Settings uses as request
		// codes: 85 sets a code and 87 asks for it.
		return new Intent(app(), CHLock.class).putExtra("request", request);
	}

	private static void back(Activity a) {
		// Only the key-down is sent, straight to onKeyDown; no key-up follows, and the window's
		// key dispatch is bypassed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void withTheLockOnComingBackAndStartingAskForThePasscode() {
		signedUp("Ann");
		// no code stored yet: nothing is accepted
		ActivityController<CHLock> none = run(CHLock.class, lockFor(87));
		enterCode(none.get(), 1, 2, 3, 4);
		// With no code stored, the unlock screen accepts nothing, so its result stays
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none.get()).getResultCode());
		// Each lock is taken through pause, stop and destroy before the next screen starts.
		none.pause().stop().destroy();
		ActivityController<CHLock> set = run(CHLock.class, lockFor(85));
		enterCode(set.get(), 1, 2, 3, 4);
		enterCode(set.get(), 1, 2, 3, 4);
		set.pause().stop().destroy();
		assertTrue(lockOn());

		ActivityController<CHSettings> settings = run(CHSettings.class, new Intent(app(), CHSettings.class));
		ActivityController<CHSettingsPassword> inner = run(CHSettingsPassword.class, new Intent(app(), CHSettingsPassword.class));
		// This follows the order of moving between two screens of the app: the password screen
		// pauses, Settings restarts and resumes, and only then does the password screen stop.
		// Coming back this way must not ask for the code.
		settings.pause().stop();
		inner.pause(); // back from another screen of the app: no lock
		settings.restart().resume();
		inner.stop().destroy();
		assertEquals(null, shadowOf(settings.get()).getNextStartedActivityForResult());
		settings.pause().stop(); // the app goes to the background
		settings.restart().resume();
		// Returning after a stop, with no other screen of the app in between, asks for the
		// passcode with request 87.
		ShadowActivity.IntentForResult next = shadowOf(settings.get()).getNextStartedActivityForResult();
		assertEquals(87, next.requestCode);
		ActivityController<CHLock> unlock = run(CHLock.class, next.intent);
		// The unlock screen hides its back button. A wrong code keeps it open, and the right one
		// finishes it with RESULT_OK.
		assertNotEquals(View.VISIBLE, unlock.get().findViewById(R.id.j0_backbtn).getVisibility());
		enterCode(unlock.get(), 9, 9, 9, 9);
		assertEquals(string(R.string.lock_msg_invalid), text(unlock.get(), R.id.j0_msg));
		assertFalse(unlock.get().isFinishing());
		enterCode(unlock.get(), 1, 2, 3, 4);
		assertEquals(Activity.RESULT_OK, shadowOf(unlock.get()).getResultCode());
		assertTrue(unlock.get().isFinishing());
		unlock.pause().stop().destroy();
		settings.pause().stop().destroy();

		// A cold start with the lock on also asks for the code first. Pressing back there answers
		// 50, and the start screen finishes on that answer.
		ActivityController<CHStart> start = run(CHStart.class, new Intent(app(), CHStart.class));
		next = shadowOf(start.get()).getNextStartedActivityForResult();
		assertEquals(87, next.requestCode);
		ActivityController<CHLock> atStart = run(CHLock.class, next.intent);
		back(atStart.get());
		assertEquals(50, shadowOf(atStart.get()).getResultCode());
		shadowOf(start.get()).receiveResult(next.intent, 50, null);
		assertTrue(start.get().isFinishing());
		atStart.pause().stop().destroy();
		start.pause().stop().destroy();
	}
}
