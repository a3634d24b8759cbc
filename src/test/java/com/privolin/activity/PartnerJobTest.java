/*
 * Exercises the partner pairing flows: sending an invitation, refusing bad addresses, handling an
 * invitation found after sign-up, resending, changing and cancelling one, accepting, rejecting,
 * and unpairing. Users are created or switched by dropping the local database and signing up or
 * in. Server state is read through server.findUser's pstatus, which the assertions expect to be 2
 * for an inviter, 3 for the invited, 1 once paired and 0 with nothing pending. The invite and pair
 * helpers set up state through the User domain object. The screens under test are
 * CHSettingsPartner, opened directly with a displayMode extra or through CHSettings, and CHHome's
 * invite popup and dialogs.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.activity.settings.CHSettingsPartner;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.User;
import com.privolin.helper.DbManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class PartnerJobTest extends AppTestBase {

	/**
	 * One password for every test user, so switchTo can sign any of them back in.
	 */
	private static final String PASS = "secret1";

	@Test
	public void inviteSendsTheRequestAndTheInvitedUserGetsIt() {
		// Al, created last, stays signed in and invites Bea from mode 0 of the partner page.
		String bMail = newUser("Bea"), aMail = newUser("Al");
		CHSettingsPartner page = partnerPage(0);
		type(page, R.id.d3_partner_field, bMail);
		page.findViewById(R.id.d3_invitebtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		assertEquals(text(R.string.settings_password_toast_msg_invite_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The result intent carries the new status 2 back to the caller.
		assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("pstatus", -1));
		assertEquals(2, server.findUser(aMail).get("pstatus"));
		assertEquals(3, server.findUser(bMail).get("pstatus"));
		// The local user row records the pending invitation as well.
		User stored = new DbManager(app()).getFirstUser();
		assertEquals(2, stored.getPairStatus());
		assertEquals(bMail, stored.getPartnerEmail());
	}

	@Test
	public void inviteRefusesEmptyBadOwnAndAlreadyPairedAddresses() {
		String cMail = newUser("Cy"), dMail = newUser("Di");
		// Di invites and Cy accepts, so Cy's address is already paired.
		pair(dMail, cMail);
		String aMail = newUser("Al");
		CHSettingsPartner page = partnerPage(0);
		// Each case pairs a typed address with the toast it must raise: empty, malformed, Al's
		// own, and Cy's paired one.
		String[][] cases = { { "", text(R.string.settings_partner_error_msg_no_input) },
				{ "al@example", text(R.string.signup_msg_tip3) }, { aMail, text(R.string.signup_msg_tip6) },
				{ cMail, text(R.string.settings_partner_error_msg_already_paired) } };
		for (String[] c : cases) {
			type(page, R.id.d3_partner_field, c[0]);
			page.findViewById(R.id.d3_invitebtn).performClick();
			// Waits for the expected toast and ignores a timeout, so the assertEquals below
			// reports the toast actually shown.
			idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// No case may close the page or change a status on the server.
		assertFalse(page.isFinishing());
		assertEquals(0, server.findUser(aMail).get("pstatus"));
		assertEquals(1, server.findUser(cMail).get("pstatus"));
	}

	@Test
	public void afterSignUpAPendingInvitationPopsUpAndLaterOpensHome() {
		String aMail = newUser("Al");
		String bMail = newEmail();
		// Al invites an address with no account yet, and Bea signs up with it afterward.
		invite(bMail);
		app().deleteDatabase("ch.db");
		signUp("Bea", bMail, PASS);
		CHSettingsPartner page = partnerPage(1);
		PopupWindow popup = popupOf(page);
		// The popup details read as the inviter's name, a blank line, then the email.
		assertEquals("Al\n\n" + aMail, details(popup));
		popup.getContentView().findViewById(R.id.d4_backbtn).performClick();
		assertFalse(popup.isShowing());
		// In mode 1 the back button is hidden. With the field empty, invite gives the tip7 toast,
		// and later opens home while leaving Bea's status at 3.
		assertEquals(View.GONE, page.findViewById(R.id.d3_backbtn).getVisibility());
		page.findViewById(R.id.d3_invitebtn).performClick();
		assertEquals(text(R.string.signup_msg_tip7), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.d3_laterbtn).performClick();
		assertTrue(page.isFinishing());
		assertEquals(CHHome.class.getName(), nextScreen(page).getComponent().getClassName());
		assertEquals(3, server.findUser(bMail).get("pstatus"));
	}

	@Test
	public void afterSignUpInvitingAnEarlierInviterPairsWithThatPartnersOwnDetails() {
		String yMail = newUser("Yan");
		String xMail = newEmail();
		// Yan and then Al both invite Xia's address before it has an account.
		invite(xMail);
		newUser("Al");
		invite(xMail);
		app().deleteDatabase("ch.db");
		signUp("Xia", xMail, PASS);
		CHSettingsPartner page = partnerPage(1);
		popupOf(page).getContentView().findViewById(R.id.d4_backbtn).performClick();
		// After the popup closes, inviting Yan back pairs at once: Yan's status is 1 on the
		// server.
		type(page, R.id.d3_partner_field, yMail);
		page.findViewById(R.id.d3_invitebtn).performClick();
		// the reply (cmd J) carries the status only: the newest inviter's name, got at sign-up, is not this partner's
		assertEquals(text(R.string.home_dialog_msg_pair_accept1) + yMail + "\n\n" + text(R.string.home_dialog_msg_pair_accept2),
				dialogMessage());
		assertEquals(1, server.findUser(yMail).get("pstatus"));
		User stored = new DbManager(app()).getFirstUser();
		assertEquals(yMail, stored.getPartnerEmail());
		assertNull(stored.getPartnerName());
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertEquals(CHHome.class.getName(), nextScreen(page).getComponent().getClassName());
	}

	@Test
	public void aPendingInvitationIsResentChangedAndCancelled() {
		String bMail = newUser("Bea"), cMail = newUser("Cy"), aMail = newUser("Al");
		invite(bMail);
		CHSettingsPartner page = openPartnerPage();
		assertEquals(bMail, ((TextView) page.findViewById(R.id.d5_email)).getText().toString());
		// Resend finishes the page with the invite-sent toast.
		page.findViewById(R.id.d5_resendbtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		assertEquals(text(R.string.settings_password_toast_msg_invite_sent), ShadowToast.getTextOfLatestToast());

		page = partnerPage(0);
		// Change opens an edit dialog prefilled with the current address. Al's own address is
		// refused there and the dialog stays open.
		page.findViewById(R.id.d5_changebtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.z1_edit);
		assertEquals(bMail, field.getText().toString());
		field.setText(aMail);
		dialog.findViewById(R.id.z1_okbtn).performClick();
		assertEquals(text(R.string.signup_msg_tip6), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		field.setText(cMail);
		dialog.findViewById(R.id.z1_okbtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		// Changing to Cy moves the invitation: Cy is at 3 and Bea back at 0.
		assertEquals(3, server.findUser(cMail).get("pstatus"));
		assertEquals(0, server.findUser(bMail).get("pstatus"));

		page = partnerPage(0);
		assertEquals(cMail, ((TextView) page.findViewById(R.id.d5_email)).getText().toString());
		// Cancel, once confirmed, clears both sides and returns status 0.
		page.findViewById(R.id.d5_cancelbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("pstatus", -1));
		assertEquals(0, server.findUser(aMail).get("pstatus"));
		assertEquals(0, server.findUser(cMail).get("pstatus"));
	}

	@Test
	public void theInvitedUserAcceptsFromTheHomePopupAndTheInviterIsTold() {
		String bMail = newUser("Bea"), aMail = newUser("Al");
		// Gives Al a photo for the invite popup to load.
		uploadIcon();
		invite(bMail);
		switchTo(bMail);
		CHHome home = start(CHHome.class);
		// Bea's home opens invitePopup asynchronously, so the test polls for it.
		assertTrue(idleUntil(() -> home.invitePopup != null && home.invitePopup.isShowing(), 5000));
		assertEquals("Al\n\n" + aMail, details(home.invitePopup));
		assertPhotoLoaded(home.invitePopup);
		home.invitePopup.getContentView().findViewById(R.id.d4_acceptbtn).performClick();
		assertTrue(idleUntil(() -> !home.invitePopup.isShowing(), 5000));
		// The accept dialog names the partner as name followed by the email in brackets.
		assertEquals(text(R.string.home_dialog_msg_pair_accept1) + "Al (" + aMail + ")\n\n"
				+ text(R.string.home_dialog_msg_pair_accept2), dialogMessage());
		assertEquals(1, server.findUser(aMail).get("pstatus"));
		assertEquals(1, server.findUser(bMail).get("pstatus"));
		assertEquals(aMail, new DbManager(app()).getFirstUser().getPartnerEmail());

		switchTo(aMail);
		// The inviter's next home screen reports the acceptance with Bea's name and email.
		start(CHHome.class);
		assertEquals(text(R.string.home_dialog_msg_pair_accept1) + "Bea (" + bMail + ")\n\n"
				+ text(R.string.home_dialog_msg_pair_accept2), dialogMessage());
	}

	@Test
	public void theInvitedUserRejectsInSettingsAndTheInviterIsTold() {
		String bMail = newUser("Bea"), aMail = newUser("Al");
		uploadIcon();
		invite(bMail);
		switchTo(bMail);
		CHSettingsPartner page = openPartnerPage();
		PopupWindow popup = popupOf(page);
		assertEquals("Al\n\n" + aMail, details(popup));
		assertPhotoLoaded(popup);
		// Reject closes the page with status 0 and clears both users on the server.
		popup.getContentView().findViewById(R.id.d4_rejectbtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("pstatus", -1));
		assertEquals(0, server.findUser(aMail).get("pstatus"));
		assertEquals(0, server.findUser(bMail).get("pstatus"));

		switchTo(aMail);
		start(CHHome.class);
		// The inviter learns of the rejection on the next home start.
		assertEquals("Bea (" + bMail + ") " + text(R.string.home_dialog_msg_pair_reject), dialogMessage());
	}

	@Test
	public void pairedPartnersSeeTheProfileAndEachOthersMoods() {
		String bMail = newUser("Bea"), aMail = newUser("Al");
		uploadIcon();
		// Al posts before pairing and Bea after it. The pair call leaves Bea signed in, so both
		// moods must reach her home list.
		postMood("from Al");
		pair(aMail, bMail);
		postMood("from Bea");

		CHSettingsPartner page = openPartnerPage();
		assertEquals(aMail, ((TextView) page.findViewById(R.id.d6_partner_email)).getText().toString());
		assertEquals("Al", ((TextView) page.findViewById(R.id.d6_partner_name)).getText().toString());
		ImageView icon = page.findViewById(R.id.d6_partner_icon);
		// A TransitionDrawable shows the partner's icon has loaded.
		assertTrue(idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable, 5000));

		CHHome home = start(CHHome.class);
		ListView list = home.findViewById(R.id.a0_list);
		// Three rows, position 0 plus two moods. The two texts are compared as a set because their
		// order is not asserted.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
		Set<String> texts = new HashSet<>();
		for (int i = 1; i < 3; i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.a1_text)).getText().toString());
		assertEquals(Set.of("from Al", "from Bea"), texts);
	}

	@Test
	public void unpairingEndsItForBothAndWipesTheSharedData() {
		String bMail = newUser("Bea"), aMail = newUser("Al");
		// Al is the invited user, so Al stays signed in and the mood below is Al's.
		pair(bMail, aMail);
		postMood("ours");
		start(CHHome.class);
		DbManager db = new DbManager(app());
		// Once home has started, the local database holds that one mood.
		assertEquals(1, db.getMoods(0, 0, 15).size());

		CHSettingsPartner page = openPartnerPage();
		page.findViewById(R.id.d6_unpairbtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.settings_partner_dialog_title_unpair), ((TextView) confirm.findViewById(R.id.z3_title)).getText().toString());
		// Confirming unpairs both users on the server and empties the local moods. The local user
		// stays, with status 0 and no partner email.
		confirm.findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(page::isFinishing, 5000));
		assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("pstatus", -1));
		assertEquals(0, server.findUser(aMail).get("pstatus"));
		assertEquals(0, server.findUser(bMail).get("pstatus"));
		db = new DbManager(app());
		assertEquals(0, db.getMoods(0, 0, 15).size());
		User stored = db.getFirstUser();
		assertEquals(aMail, stored.getEmail());
		assertEquals(0, stored.getPairStatus());
		assertNull(stored.getPartnerEmail());

		switchTo(bMail);
		start(CHHome.class);
		// Bea's next home shows the unpaired-by-partner dialog.
		assertEquals(text(R.string.home_dialog_msg_unpair_by_partner), dialogMessage());
	}

	// ---- helpers ----

	/**
	 * The app's logout deletes its database file at the device path, which Robolectric keeps
	 * elsewhere: dropping the file here lets the next session start on an empty database, as on a device.
	 */
	private static String newUser(String name) {
		String email = newEmail();
		app().deleteDatabase("ch.db");
		signUp(name, email, PASS);
		return email;
	}

	private static void switchTo(String email) {
		app().deleteDatabase("ch.db");
		signIn(email, PASS);
	}

	/** The signed-in user's pair request (cmd J), as the partner screens send it. */
	private static void invite(String email) {
		User me = new User();
		me.setUserId(app().userId);
		me.setPartnerEmail(email);
		me.pairAccount(1, app());
		// Fails the test unless the request reports code 1.
		assertEquals(1, me.getResult().getCode());
	}

	/** The signed-in user invites, the other accepts; the other stays signed in. */
	private static void pair(String inviter, String invited) {
		switchTo(inviter);
		invite(invited);
		switchTo(invited);
		invite(inviter);
	}

	private static void uploadIcon() {
		// Uploads a 16x16 bitmap as an ImageItem of kind 1 for the signed-in user. Fails unless
		// the result code is 1.
		ImageItem icon = new ImageItem(1);
		icon.setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		icon.upload(app());
		assertEquals(1, icon.getResult().getCode());
	}

	private static void postMood(String text) {
		// Submits a text-only mood for the signed-in user.
		Mood mood = new Mood(app().userId, 3, text, 0, null);
		mood.submit(app());
		assertEquals(1, mood.getResult().getCode());
	}

	private CHSettingsPartner partnerPage(int mode) {
		// Mode 1 is used right after a sign-up and mode 0 otherwise.
		return start(CHSettingsPartner.class, new Intent(app(), CHSettingsPartner.class).putExtra("displayMode", mode));
	}

	/** Settings refreshes the profile (cmd 9), then its partner row opens the partner page. */
	private CHSettingsPartner openPartnerPage() {
		CHSettings settings = start(CHSettings.class);
		// Waits for the settings scroll view to show before clicking the partner row. The page is
		// then started with the intent settings recorded.
		assertTrue(idleUntil(() -> settings.findViewById(R.id.d0_scrollview).getVisibility() == View.VISIBLE, 5000));
		settings.findViewById(R.id.d0_partnerprofile).performClick();
		return start(CHSettingsPartner.class, shadowOf(settings).getNextStartedActivityForResult().intent);
	}

	private static PopupWindow popupOf(CHSettingsPartner page) {
		// A one-slot array lets the polling lambda hand the popup out.
		PopupWindow[] popup = new PopupWindow[1];
		assertTrue(idleUntil(() -> {
			try {
				// Reads the page's private popup field by reflection on each poll, so renaming
				// that field breaks this helper.
				Field f = CHSettingsPartner.class.getDeclaredField("popup");
				f.setAccessible(true);
				popup[0] = (PopupWindow) f.get(page);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			return popup[0] != null && popup[0].isShowing();
		}, 5000));
		return popup[0];
	}

	private static String details(PopupWindow popup) {
		return ((TextView) popup.getContentView().findViewById(R.id.d4_details)).getText().toString();
	}

	private static void assertPhotoLoaded(PopupWindow popup) {
		ImageView photo = popup.getContentView().findViewById(R.id.d4_photo);
		// Treats a TransitionDrawable on the photo view as the sign the photo arrived.
		assertTrue(idleUntil(() -> photo.getDrawable() instanceof TransitionDrawable, 5000));
	}

	/** The message of the dialog the screen shows next. */
	private static String dialogMessage() {
		// Waits for a showing dialog that has a z3_msg view, then returns that view's text.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.z3_msg) != null, 5000));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.z3_msg)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String text(int id) {
		return app().getString(id);
	}
}
