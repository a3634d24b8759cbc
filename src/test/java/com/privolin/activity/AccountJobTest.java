/*
 * Drives the account screens (start, sign-up, sign-in, forgot password, an expired session and
 * sign-out) through their views, then checks the app's fields, the local database and the test
 * server's records. Each test signs up through AppTestBase or starts a screen, clicks widgets, and
 * waits with idleUntil for a toast, a dialog or the screen to finish. A screen the app starts for
 * a result is read through ShadowActivity and its result passed back with receiveResult, because
 * Robolectric never launches the next activity by itself. The private helpers fill fields, read
 * the latest dialog's message, press the lock's number pad through reflection, build the stored
 * passcode form, and write a JPEG to the path the app asks for.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.activity.settings.CHSettingsPartner;
import com.privolin.core.User;
import com.privolin.helper.DbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;

/** The account jobs of issue 5, run from their screens against the stand-in server. */
public class AccountJobTest extends AppTestBase {

	// ---- 1. start ----

	@Test
	public void withAStoredUserTheStartOpensHome() {
		signUp("Ann", newEmail(), "secret1");
		CHStart start = start(CHStart.class);
		// The start screen opens its next screen only after a delay; moving the main looper's
		// clock by 3100 ms runs that delayed step.
		runFor(3100);
		assertEquals(CHHome.class.getName(), nextScreen(start).getComponent().getClassName());
	}

	@Test
	public void withTheLockOnTheStartAsksTheCodeFirst() throws Exception {
		signUp("Ann", newEmail(), "secret1");
		// commit writes synchronously, so the lock flag and code are in place before CHStart reads
		// them.
		app().getSharedPreferences("com.privolin.general", Context.MODE_PRIVATE).edit()
				.putBoolean("lock", true).putString("combination", passcodeKey(1, 2, 3, 4)).commit();
		CHStart start = start(CHStart.class);
		ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
		// The lock is started for a result with request code 87, and the same number travels in
		// its "request" extra.
		assertEquals(87, asked.requestCode);
		assertEquals(87, asked.intent.getIntExtra("request", 0));
		assertEquals(CHLock.class.getName(), nextScreen(start).getComponent().getClassName());

		// Starting the lock with the start screen's own intent lets it see that request extra.
		CHLock lock = start(CHLock.class, asked.intent);
		// The wrong code 1111 leaves the lock open and shows the invalid-code message.
		enterCode(lock, 1, 1, 1, 1);
		assertEquals(str(R.string.lock_msg_invalid), text(lock, R.id.j0_msg));
		assertFalse(lock.isFinishing());
		enterCode(lock, 1, 2, 3, 4);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		// Even after the delay nothing opens, so the start screen waits for the lock's result
		// rather than for the clock.
		runFor(3100);
		assertNull(nextScreen(start)); // nothing opens while the lock is up
		shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, null);
		runFor(3100);
		assertEquals(CHHome.class.getName(), nextScreen(start).getComponent().getClassName());
	}

	// ---- 2. sign up ----

	@Test
	public void signUpWithAPhotoStoresTheUserUploadsTheIconAndOpensPartnerSettings() throws Exception {
		// Storage has to be mounted, or the photo step would have nowhere to put its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CHSignup signup = start(CHSignup.class);
		signup.findViewById(R.id.f0_photo).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.z2_menulist)).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(signup).getNextStartedActivityForResult();
		assertEquals(102, pick.requestCode);
		// The picker is never run, so the test writes the JPEG to the path the app named itself.
		writeJpeg((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Object before = ((ImageView) signup.findViewById(R.id.f0_photo)).getDrawable();
		// The result intent is empty, so the app can only get the picture from that file.
		shadowOf(signup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		assertTrue(((ImageView) signup.findViewById(R.id.f0_photo)).getDrawable() instanceof BitmapDrawable);
		// The drawable must be a new BitmapDrawable, not the one shown before the pick.
		assertNotEquals(before, ((ImageView) signup.findViewById(R.id.f0_photo)).getDrawable());

		String email = newEmail();
		fill(signup, R.id.f0_name, "Ann", R.id.f0_email, email, R.id.f0_pass, "secret1");
		signup.findViewById(R.id.f0_okbtn).performClick();
		// Sign-up uploads the icon as well, so this wait is longer than the 5000 ms used for plain
		// requests.
		assertTrue(idleUntil(signup::isFinishing, 8000));

		Intent next = nextScreen(signup);
		assertEquals(CHSettingsPartner.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("displayMode", -1));
		// The server's record gives the uid and icon it assigned; a non-zero icon shows the upload
		// reached it.
		Map<String, Object> held = server.findUser(email);
		long uid = ((Number) held.get("uid")).longValue();
		long icon = ((Number) held.get("icon")).longValue();
		assertNotEquals(0, icon);
		assertEquals(uid, app().userId);
		assertEquals(icon, app().profileImageId);
		User stored = new DbManager(app()).getFirstUser();
		assertEquals(uid, stored.getUserId());
		assertEquals(email, stored.getEmail());
		// The stored session key must equal the one the app now uses, so a later start can reuse
		// it.
		assertEquals(app().sessionId, stored.getSessionKey());
		assertEquals(icon, stored.getIcon());
	}

	@Test
	public void signUpRefusesWhatSignupTaskChecksAndADuplicateEmail() {
		// A taken address is signed up first so that the last case reaches the server's duplicate
		// check.
		String taken = newEmail();
		signUp("Bob", taken, "secret1");
		CHSignup signup = start(CHSignup.class);
		// Cases run in order on the same screen; fill rewrites all three fields each time, so no
		// value carries over from the case before.
		expectSignupToast(signup, "", "a@b.cd", "secret1", R.string.signup_msg_tip1a);
		expectSignupToast(signup, "Ann", "", "secret1", R.string.signup_msg_tip1b);
		expectSignupToast(signup, "Ann", "a@b.cd", "", R.string.signup_msg_tip1c);
		expectSignupToast(signup, "Ann", "not-a-mail", "secret1", R.string.signup_msg_tip3);
		expectSignupToast(signup, "Ann", "a@b.cd", "short", R.string.signup_msg_tip5);
		// This refusal comes from the server, after a round trip, unlike the local checks above
		// it.
		expectSignupToast(signup, "Ann", taken, "secret1", R.string.signup_error_msg_duplicate_email);
		assertFalse(signup.isFinishing());
	}

	// ---- 3. sign in ----

	@Test
	public void signInFromTheButtonAndFromTheGoKeyOpensHome() {
		String email = newEmail();
		long uid = signUp("Ann", email, "secret1").getUserId();
		app().reset();

		CHSignin signin = start(CHSignin.class);
		fill(signin, R.id.e0_email, email, R.id.e0_pass, "secret1");
		signin.findViewById(R.id.e0_confirmbtn).performClick();
		assertTrue(idleUntil(signin::isFinishing, 5000));
		assertEquals(CHHome.class.getName(), nextScreen(signin).getComponent().getClassName());
		assertEquals(uid, app().userId);
		// Sign-in stores the user and session key locally the same way sign-up does.
		User stored = new DbManager(app()).getFirstUser();
		assertEquals(uid, stored.getUserId());
		assertEquals(app().sessionId, stored.getSessionKey());

		CHSignin again = start(CHSignin.class);
		fill(again, R.id.e0_email, email, R.id.e0_pass, "secret1");
		((EditText) again.findViewById(R.id.e0_pass)).onEditorAction(android.view.KeyEvent.KEYCODE_ENTER);
		assertTrue(idleUntil(again::isFinishing, 5000));
		assertEquals(CHHome.class.getName(), nextScreen(again).getComponent().getClassName());
	}

	@Test
	public void signInNamesEmptyFieldsABadEmailAndAWrongPassword() {
		String email = newEmail();
		signUp("Ann", email, "secret1");
		CHSignin signin = start(CHSignin.class);
		// An empty email and an empty password both give the same tip1 message.
		expectSigninToast(signin, "", "secret1", R.string.signin_msg_tip1);
		expectSigninToast(signin, email, "", R.string.signin_msg_tip1);
		expectSigninToast(signin, "not-a-mail", "secret1", R.string.signin_msg_tip2);
		// The password passes the local checks; the refusal comes from the server.
		expectSigninToast(signin, email, "wrong12", R.string.signin_msg_reject);
		assertFalse(signin.isFinishing());
	}

	// ---- 4. forgot password ----

	@Test
	public void forgotPasswordSendsTheAddressAndConfirms() {
		String email = newEmail();
		signUp("Ann", email, "secret1");
		CHSignin signin = start(CHSignin.class);
		fill(signin, R.id.e0_email, email);
		signin.findViewById(R.id.e0_forgotpassbtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's field is prefilled with the address already typed on the sign-in screen.
		assertEquals(email, ((EditText) dialog.findViewById(R.id.z1_edit)).getText().toString());
		dialog.findViewById(R.id.z1_okbtn).performClick();
		assertTrue(idleUntil(() -> str(R.string.signin_dialog_msg_retrieve_pass_success).equals(dialogMessage()), 5000));
		// The test server records every reset request, so the address must be among them.
		assertTrue(server.resetRequests().contains(email));
	}

	@Test
	public void forgotPasswordRefusesEmptyAndBadAddressesAndNamesAnUnknownOne() {
		CHSignin signin = start(CHSignin.class);
		signin.findViewById(R.id.e0_forgotpassbtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText mail = (EditText) dialog.findViewById(R.id.z1_edit);
		// Nothing was typed on the sign-in screen, so the dialog opens empty.
		assertEquals("", mail.getText().toString());
		dialog.findViewById(R.id.z1_okbtn).performClick();
		// The dialog reuses the sign-up screen's messages for an empty or malformed address.
		assertEquals(str(R.string.signup_msg_tip1b), ShadowToast.getTextOfLatestToast());
		mail.setText("not-a-mail");
		dialog.findViewById(R.id.z1_okbtn).performClick();
		assertEquals(str(R.string.signup_msg_tip3), ShadowToast.getTextOfLatestToast());
		// Locally refused addresses leave the dialog open for another try.
		assertTrue(dialog.isShowing());

		String unknown = newEmail();
		mail.setText(unknown);
		dialog.findViewById(R.id.z1_okbtn).performClick();
		// A well-formed address closes the dialog at once, before the server has answered.
		assertFalse(dialog.isShowing());
		assertTrue(idleUntil(() -> str(R.string.error_msg_user_not_registered).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The server records no reset request for an address it does not know.
		assertFalse(server.resetRequests().contains(unknown));
	}

	// ---- 5. session expired ----

	@Test
	public void anExpiredSessionLeadsToSignInAndLeavingItWipesTheLocalData() {
		String email = newEmail();
		signUp("Ann", email, "secret1");
		// A session id the server does not hold makes the settings screen's first request fail.
		app().sessionId = "expired";
		CHSettings settings = start(CHSettings.class);
		assertTrue(idleUntil(() -> str(R.string.common_dialog_msg_sessionexpired).equals(dialogMessage()), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		// The screen finishes with result code 50, the same code the sign-out test checks.
		assertEquals(50, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		Intent next = nextScreen(settings);
		assertEquals(CHSignin.class.getName(), next.getComponent().getClassName());
		// The "mail" extra carries the address so that sign-in opens prefilled.
		assertEquals(email, next.getStringExtra("mail"));

		// Built and torn down here so that leaving sign-in runs its pause, stop and destroy steps
		// inside the test.
		ActivityController<CHSignin> signin = Robolectric.buildActivity(CHSignin.class, next).setup();
		assertEquals(email, text(signin.get(), R.id.e0_email));
		signin.pause().stop().destroy();
		// The wipe runs in the background, so the test polls until both the app's user id and the
		// stored user are gone.
		assertTrue(idleUntil(() -> app().userId == 0 && new DbManager(app()).getFirstUser() == null, 5000));
	}

	// ---- 6. sign out ----

	@Test
	public void signOutUnregistersPushWipesTheDataAndClosesTheScreens() {
		String email = newEmail();
		User user = signUp("Ann", email, "secret1");
		// Registers directly with GCMRegistrar and sends the id to the server, so the sign-out has
		// a registration to remove.
		GCMRegistrar.register(app());
		String regId = GCMRegistrar.getRegistrationId(app());
		user.configureRegId(regId, 1, app());
		assertEquals(1, user.getResult().getCode());

		CHSettings settings = start(CHSettings.class);
		// Waits for settings to finish loading before the click; the result is not asserted.
		idleUntil(() -> settings.findViewById(R.id.d0_scrollview).getVisibility() == View.VISIBLE, 5000);
		settings.findViewById(R.id.d0_signout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(settings::isFinishing, 5000));
		assertEquals(50, shadowOf(settings).getResultCode());
		assertEquals(CHSignin.class.getName(), nextScreen(settings).getComponent().getClassName());
		// Sign-out clears the app's user id as well as the stored user.
		assertEquals(0, app().userId);
		assertNull(new DbManager(app()).getFirstUser());

		// the server no longer holds the registration: registering it again is new, not "L0"
		User back = signIn(email, "secret1");
		back.configureRegId(regId, 1, app());
		assertEquals(1, back.getResult().getCode());
	}

	// ---- helpers ----

	private static void runFor(int millis) {
		// Moves the main looper's clock forward, running every message that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String str(int id) {
		return app().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Arguments come in pairs, a view id as Integer and its text as String; the casts throw if a
	 * pair is out of order.
	 */
	private static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null when there is no dialog or it is closed, so a polling caller keeps waiting
		// instead of reading a closed dialog's text.
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.z3_msg);
		return msg == null ? null : msg.getText().toString();
	}

	private static void expectSignupToast(CHSignup signup, String name, String email, String pass, int message) {
		ShadowToast.reset();
		fill(signup, R.id.f0_name, name, R.id.f0_email, email, R.id.f0_pass, pass);
		signup.findViewById(R.id.f0_okbtn).performClick();
		// The expected string is the assertion message, so a failed wait names the toast that
		// never came.
		assertTrue(str(message), idleUntil(() -> str(message).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private static void expectSigninToast(CHSignin signin, String email, String pass, int message) {
		ShadowToast.reset();
		fill(signin, R.id.e0_email, email, R.id.e0_pass, pass);
		signin.findViewById(R.id.e0_confirmbtn).performClick();
		assertTrue(str(message), idleUntil(() -> str(message).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** Presses the digits on the lock's number pad and lets the check run. */
	private static void enterCode(CHLock lock, int... digits) throws Exception {
		// getOnKeyboardActionListener is protected in KeyboardView, so the listener is reached
		// through reflection.
		java.lang.reflect.Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener
				.invoke(lock.findViewById(R.id.j0_numpad));
		for (int d : digits) {
			// Each digit is sent as its own key code, both as the primary code and as the single
			// entry of the key codes array.
			keys.onKey(d, new int[] {d});
		}
		// Runs the main looper for 200 ms so that the check after the last digit completes.
		runFor(200);
	}

	/** The stored form of a passcode: Base64 of the MD5 of the four digits as big-endian ints. */
	private static String passcodeKey(int... digits) throws Exception {
		// Four ints of four bytes fill 16 bytes; passing more than four digits throws
		// BufferOverflowException.
		ByteBuffer bytes = ByteBuffer.allocate(16);
		// The int view writes big-endian by default: 1, 2, 3, 4 becomes 00 00 00 01 00 00 00 02 00
		// 00 00 03 00 00 00 04.
		bytes.asIntBuffer().put(digits);
		// Base64.DEFAULT ends the text with a line break, which trim removes.
		return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes.array()), Base64.DEFAULT).trim();
	}

	private static void writeJpeg(Uri target) throws Exception {
		File file = new File(target.getPath());
		// The parent folders may not exist yet in Robolectric's file system.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Any valid JPEG will do; the tests only check that a new bitmap is shown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
