/*
 * Drives the single-mood screen (CHMoment), the zoom screen (CHZoom) and the mood rows of the home
 * screen (CHHome) end to end under Robolectric, against the server object the tests inherit. Each
 * test first creates data through the domain objects, which submit themselves. It then starts a
 * screen, clicks or touches its views, and polls with idleUntil until the asynchronous work shows
 * up in the views. Screens started for result do not chain by themselves: a test reads the
 * recorded intent from the shadow, starts the next screen with it, and hands results back with
 * receiveResult. Three tests swap the server URL system property for one that fails to connect and
 * restore it in a finally block.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.core.Comment;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.view.CommentListView;
import com.privolin.view.FillWidthRatioView;
import com.privolin.view.zoom.ImageZoomView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MomentJobTest extends AppTestBase {

	/**
	 * Posts a mood with a 40x20 photo and two comments. Then checks the screen's text, time,
	 * sticker background, banner, comment order and the photo's sizing and click target.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void openingAMomentShowsTheMoodItsPhotoAndItsCommentsOldestFirst() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Sunny day", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		postComment(mood, "first");
		postComment(mood, "second");

		CHMoment moment = openMoment(mood.getId(), 83);
		assertEquals("Sunny day", text(moment, R.id.i0_text));
		assertFalse(text(moment, R.id.i0_time).isEmpty());
		assertEquals(R.drawable.sticker_bg_2, shadowOf(moment.findViewById(R.id.i0_sticker).getBackground()).getCreatedFromResId());
		assertEquals(moment.getString(R.string.chapter_bottom_banner_choose), text(moment, R.id.i0_chapter_banner));
		assertEquals(List.of("first", "second"), commentTexts(moment));
		FillWidthRatioView photo = moment.findViewById(R.id.i0_image);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// Waits up to 5 s for the photo to get a click listener, so the click below has something
		// to trigger.
		assertTrue(idleUntil(() -> photo.hasOnClickListeners(), 5000));
		// Measuring at an exact width of 400 with an unspecified height must give 200, which keeps
		// the bitmap's 2:1 ratio (40x20).
		photo.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(200, photo.getMeasuredHeight());

		// the photo opens the zoom screen with its image id
		photo.performClick();
		// The zoom screen is started for result, and the shadow records the intent instead of
		// launching it.
		Intent zoom = shadowOf(moment).getNextStartedActivityForResult().intent;
		assertEquals(CHZoom.class.getName(), zoom.getComponent().getClassName());
		assertEquals(mood.getImageId(), zoom.getLongExtra("iid", 0));
	}

	/**
	 * With the local row deleted, opening the moment must fetch the mood from the server and store
	 * it again. A mood the server lacks must instead end the screen with a toast and a result
	 * whose synced extra is true.
	 */
	@Test
	public void aMoodMissingLocallyIsFetchedAndOneTheServerLacksClosesTheScreen() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("From the server", null);
		DbManager db = new DbManager(app());
		db.deleteMood(mood.getId());

		CHMoment moment = openMoment(mood.getId(), 83);
		assertEquals("From the server", text(moment, R.id.i0_text));
		assertNotNull(db.getMood(mood.getId()));
		assertNotNull(moment.findViewById(R.id.i2_holderimg));

		// 1L << 40 serves as a mood id the server lacks, as the not-exist toast asserted below
		// expects.
		CHMoment gone = start(CHMoment.class, momentIntent(1L << 40, 83));
		assertTrue(idleUntil(gone::isFinishing, 5000));
		assertEquals(gone.getString(R.string.moment_toast_sticker_not_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(gone).getResultCode());
		assertTrue(shadowOf(gone).getResultIntent().getBooleanExtra("synced", false));
	}

	/**
	 * Seventeen comments are posted but the screen first shows 15 of them. The 17 - 15 = 2 oldest
	 * are left out, so the list runs c3 to c17.
	 */
	@Test
	public void showMoreLoadsTheOlderComments() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Chatty", null);
		for (int i = 1; i <= 17; i++) {
			postComment(mood, "c" + i);
		}
		CHMoment moment = openMoment(mood.getId(), 83);
		List<String> shown = commentTexts(moment);
		assertEquals(15, shown.size());
		assertEquals("c3", shown.get(0));
		assertEquals("c17", shown.get(14));

		CommentListView list = moment.findViewById(R.id.i0_commentlist);
		// Child 0 has no R.id.text view, so commentTexts skips it. Clicking it loads c1 and c2,
		// after which no a8_holdertext view remains in the list.
		list.getChildAt(0).performClick();
		assertTrue(idleUntil(() -> commentTexts(moment).size() == 17, 5000));
		assertEquals("c1", commentTexts(moment).get(0));
		assertNull(list.findViewById(R.id.a8_holdertext));
	}

	@Test
	public void aCommentIsSentShownAndCountedOnHomeWhileEmptyInputSendsNothing() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Talk to me", null);
		CHHome home = start(CHHome.class);
		// One mood gives two rows, so the mood sits at position 1. The mood is opened from its
		// sticker so the intent is the one home builds.
		idleUntil(() -> rowCount(home) == 2, 5000);
		rowView(home, 1).findViewById(R.id.a1_sticker).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(mood.getId(), open.getLongExtra("mid", 0));

		CHMoment moment = start(CHMoment.class, open);
		idleUntil(() -> moment.findViewById(R.id.i2_holderimg) != null, 5000);
		// With the input field empty, the send click must leave the server's comment count
		// unchanged.
		int before = server.countComments();
		moment.findViewById(R.id.i0_inputbar_btn_send).performClick();
		idle();
		assertEquals(before, server.countComments());

		EditText input = moment.findViewById(R.id.i0_inputbar_editfield);
		input.setText("Hello there");
		moment.findViewById(R.id.i0_inputbar_btn_send).performClick();
		// A real send adds one comment on the server, shows it as the only comment and clears the
		// field.
		assertTrue(idleUntil(() -> commentTexts(moment).equals(List.of("Hello there")), 5000));
		assertEquals(before + 1, server.countComments());
		assertEquals("", input.getText().toString());

		moment.findViewById(R.id.i0_backbtn).performClick();
		assertTrue(moment.isFinishing());
		// Robolectric does not deliver the moment's result to home by itself, so it is passed in
		// by hand with the intent home started.
		shadowOf(home).receiveResult(open, shadowOf(moment).getResultCode(), shadowOf(moment).getResultIntent());
		// Home then shows the new comment in that row's comment list.
		assertTrue(idleUntil(() -> rowView(home, 1).findViewById(R.id.a1_commentlist).getVisibility() == View.VISIBLE, 5000));
		assertEquals("Hello there", ((TextView) rowView(home, 1).findViewById(R.id.text)).getText().toString());
	}

	/**
	 * The comment box in the collect button's popup opens the moment. One second of looper time
	 * lets the screen move focus to the input.
	 */
	@Test
	public void thePopupCommentBoxOpensTheMomentWithTheInputFocused() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Popup", null);
		CHHome home = start(CHHome.class);
		idleUntil(() -> rowCount(home) == 2, 5000);
		rowView(home, 1).findViewById(R.id.a1_collectbtn).performClick();
		popup().findViewById(R.id.a5_commentbox).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(mood.getId(), open.getLongExtra("mid", 0));

		CHMoment moment = start(CHMoment.class, open);
		settle(1000);
		assertTrue(moment.findViewById(R.id.i0_inputbar_editfield).hasFocus());
	}

	@Test
	public void ownCommentsCanBeDeletedOthersOfferNoMenu() {
		String annMail = newEmail();
		pairWithPartner(annMail);
		Mood mood = postMood("Ours", null);
		postComment(mood, "from Bob");
		signIn(annMail, "secret1");
		Comment mine = postComment(mood, "from Ann");

		CHMoment moment = openMoment(mood.getId(), 83);
		assertEquals(List.of("from Bob", "from Ann"), commentTexts(moment));
		// The latest dialog is kept so that a long press opening no dialog leaves it the very same
		// object.
		Dialog before = ShadowDialog.getLatestDialog();
		commentRow(moment, "from Bob").performLongClick();
		assertTrue(before == ShadowDialog.getLatestDialog());

		commentRow(moment, "from Ann").performLongClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.z2_menulist);
		// Item 0 of the own comment's menu leads to a confirm dialog. Its OK removes the comment
		// from the screen, from the server and from the local database.
		shadowOf(menu).performItemClick(0);
		int count = server.countComments();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(() -> commentTexts(moment).equals(List.of("from Bob")), 5000));
		assertEquals(count - 1, server.countComments());
		assertTrue(new DbManager(app()).getComments(mood.getId(), 0, 0, 0).stream()
				.noneMatch(c -> c.getId() == mine.getId()));
	}

	@Test
	public void ownMoodsAreDeletedFromHomeAndTheRowFadesOut() {
		String annMail = newEmail();
		pairWithPartner(annMail);
		postMood("Bob's", null);
		signIn(annMail, "secret1");
		postMood("Ann's", null);
		CHHome home = start(CHHome.class);
		// Three rows: position 1 holds the later mood (Ann's) and position 2 the partner's.
		idleUntil(() -> rowCount(home) == 3, 5000);
		settle(1500);
		// rowChild reads the ListView's on-screen children, which exist only after a measure and
		// layout, so the looper is settled and the list laid out first.
		layOut(home);

		// the partner's mood offers no delete
		rowChild(home, 2).findViewById(R.id.a1_collectbtn).performClick();
		assertEquals(View.GONE, popup().findViewById(R.id.a5_deletebtn).getVisibility());
		// Closes this popup before the next row's collect button opens another.
		shadowOf(app()).getLatestPopupWindow().dismiss();

		View row = rowChild(home, 1);
		assertEquals("Ann's", ((TextView) row.findViewById(R.id.a1_text)).getText().toString());
		row.findViewById(R.id.a1_collectbtn).performClick();
		View delete = popup().findViewById(R.id.a5_deletebtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		int moods = server.countMoods();
		// OK in the confirm dialog sends the delete. The row then leaves the list and the server
		// count drops by one.
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(idleUntil(() -> rowCount(home) == 2, 5000));
		assertEquals(moods - 1, server.countMoods());
		// The partner's mood moves up to position 1.
		assertEquals("Bob's", ((TextView) rowView(home, 1).findViewById(R.id.a1_text)).getText().toString());
	}

	@Test
	public void zoomFitsTheImagePansZoomsCopiesOnLongPressAndClosesOnTap() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Look", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		CHHome home = start(CHHome.class);
		idleUntil(() -> rowCount(home) == 2, 5000);
		rowView(home, 1).findViewById(R.id.a1_image).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(mood.getImageId(), open.getLongExtra("iid", 0));
		CHZoom zoom = start(CHZoom.class, open);
		ImageZoomView view = zoom.findViewById(R.id.k0_zoom);
		// Waits until the screen has loaded the bitmap into its image field.
		assertTrue(idleUntil(() -> zoom.image != null, 5000));
		// Fitted at start: zoom 1 and pan 0.5, the centre.
		assertEquals(1f, zoom.zoomControl.getZoomState().getZoom(), 0f);
		assertEquals(0.5f, zoom.zoomControl.getZoomState().getPanX(), 0f);

		// a pinch zooms in, a drag then pans
		long t = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		touch(view, t, MotionEvent.ACTION_DOWN, cx - 100, cy);
		touch2(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cx + 100, cy);
		touch2(view, t + 50, MotionEvent.ACTION_MOVE, cx - 125, cx + 125, cy);
		touch2(view, t + 100, MotionEvent.ACTION_MOVE, cx - 150, cx + 150, cy);
		touch2(view, t + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cx + 150, cy);
		touch(view, t + 120, MotionEvent.ACTION_UP, cx - 150, cy);
		float zoomed = zoom.zoomControl.getZoomState().getZoom();
		assertTrue(zoomed > 1f);
		float panX = zoom.zoomControl.getZoomState().getPanX();
		// A new gesture a second later drags one pointer 60 px to the left, which must raise panX.
		t += 1000;
		touch(view, t, MotionEvent.ACTION_DOWN, cx, cy);
		touch(view, t + 50, MotionEvent.ACTION_MOVE, cx - 30, cy);
		touch(view, t + 100, MotionEvent.ACTION_MOVE, cx - 60, cy);
		touch(view, t + 120, MotionEvent.ACTION_UP, cx - 60, cy);
		assertTrue(zoom.zoomControl.getZoomState().getPanX() > panX);

		// a long press asks to copy the image to the gallery
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, cx, cy);
		settle(1000);
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertEquals(zoom.getString(R.string.zoom_toast_copy_to_gallery), ShadowToast.getTextOfLatestToast());
		// Exactly one file must land in the Chapter folder of external storage.
		File[] copies = new File(Environment.getExternalStorageDirectory(), "Chapter").listFiles();
		assertEquals(1, copies.length);
		// This UP ends the long press and must not close the screen the way a tap does.
		touch(view, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx, cy);
		assertFalse(zoom.isFinishing());

		// a tap closes
		t = SystemClock.uptimeMillis();
		touch(view, t, MotionEvent.ACTION_DOWN, cx, cy);
		touch(view, t + 50, MotionEvent.ACTION_UP, cx, cy);
		assertTrue(zoom.isFinishing());
	}

	/**
	 * Builds CHZoom directly under landscape qualifiers. The controller is torn down in finally so
	 * that a failing assertion still destroys it.
	 */
	@Test
	public void inLandscapeATapTurnsTheZoomBackToPortraitAndThenCloses() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Wide", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<CHZoom> c = Robolectric.buildActivity(CHZoom.class,
				new Intent(app(), CHZoom.class).putExtra("iid", mood.getImageId())).setup();
		try {
			assertTrue(idleUntil(() -> c.get().image != null, 5000));
			View view = c.get().findViewById(R.id.k0_zoom);
			long t = SystemClock.uptimeMillis();
			touch(view, t, MotionEvent.ACTION_DOWN, 50, 50);
			touch(view, t + 50, MotionEvent.ACTION_UP, 50, 50);
			// In landscape the first tap requests portrait. After the switch to portrait and the
			// configuration change, 300 ms of looper time lets the screen finish.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
			RuntimeEnvironment.setQualifiers("+port");
			c.configurationChange();
			settle(300);
			assertTrue(c.get().isFinishing());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void withoutTheServerStoredCommentsShowAndASendClosesTheScreen() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Offline", null);
		postComment(mood, "kept");
		// Saves the server URL and points it at local port 1 so requests fail to connect. The
		// finally block puts the saved value back for later tests.
		String url = System.getProperty("privolin.server.url");
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			CHMoment moment = openMoment(mood.getId(), 83);
			// The stored comment still shows, from the local database, next to the connect-fail
			// toast.
			assertEquals(List.of("kept"), commentTexts(moment));
			assertEquals(moment.getString(R.string.common_msg_connectfail), ShadowToast.getTextOfLatestToast());
			((EditText) moment.findViewById(R.id.i0_inputbar_editfield)).setText("lost");
			moment.findViewById(R.id.i0_inputbar_btn_send).performClick();
			assertTrue(idleUntil(moment::isFinishing, 5000));
			// A send that fails to connect closes the screen with synced false.
			assertFalse(shadowOf(moment).getResultIntent().getBooleanExtra("synced", false));
		} finally {
			System.setProperty("privolin.server.url", url);
		}
	}

	@Test
	public void aCommentOnAMoodDeletedMeanwhileSaysSoAndCloses() {
		signUp("Ann", newEmail(), "secret1");
		Mood mood = postMood("Soon gone", null);
		CHMoment moment = openMoment(mood.getId(), 83);
		// Deletes the mood through the domain object while the screen is open, so the next send
		// targets a mood that is gone.
		new Mood(mood.getId()).delete(app());
		((EditText) moment.findViewById(R.id.i0_inputbar_editfield)).setText("too late");
		moment.findViewById(R.id.i0_inputbar_btn_send).performClick();
		assertTrue(idleUntil(moment::isFinishing, 5000));
		assertEquals(moment.getString(R.string.moment_toast_sticker_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(moment).getResultIntent().getBooleanExtra("synced", false));
	}

	@Test
	public void aFailedMoodDeleteKeepsTheRowAndCanBeRetried() {
		signUp("Ann", newEmail(), "secret1");
		postMood("Stubborn", null);
		CHHome home = start(CHHome.class);
		idleUntil(() -> rowCount(home) == 2, 5000);
		settle(1500);
		layOut(home);
		String url = System.getProperty("privolin.server.url");
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			// With the server unreachable the delete fails. The row must then be back to normal:
			// collect state shown, progress bar hidden, two rows kept.
			confirmDelete(home);
			assertTrue(idleUntil(() -> home.getString(R.string.common_msg_connectfail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			System.setProperty("privolin.server.url", url);
		}
		View row = rowChild(home, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.a1_collect_state).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.a1_progressBar).getVisibility());
		assertEquals(2, rowCount(home));

		int moods = server.countMoods();
		// With the URL restored, the same steps succeed. The wait ends once the server holds one
		// mood fewer while the list shows two rows.
		confirmDelete(home);
		assertTrue(idleUntil(() -> rowCount(home) == 2 && server.countMoods() == moods - 1, 5000));
	}

	// ---- helpers ----

	/** Signs up Bob, who pairs with a new user Ann (password secret1) and stays signed in. */
	private static void pairWithPartner(String annMail) {
		// Ann pairs toward an email with no account yet. Bob then signs up and pairs back, and his
		// status 1 shows the pair is complete.
		String bobMail = newEmail();
		User ann = signUp("Ann", annMail, "secret1");
		ann.setPartnerEmail(bobMail);
		ann.pairAccount(1, app());
		User bob = signUp("Bob", bobMail, "secret1");
		bob.setPartnerEmail(annMail);
		bob.pairAccount(1, app());
		assertEquals(1, bob.getPairStatus());
	}

	/**
	 * Submits a mood for the signed-in user, attaching an image only when a bitmap is given. Fails
	 * the test unless the result code is 1.
	 */
	private static Mood postMood(String text, Bitmap photo) {
		Mood mood = new Mood(app().userId, 10, text, 0, null);
		if (photo != null) {
			ImageItem image = new ImageItem(3);
			image.setBitmap(photo);
			mood.setImage(image);
		}
		mood.submit(app());
		assertEquals(1, mood.getResult().getCode());
		return mood;
	}

	/**
	 * Submits a comment as the signed-in user on the given mood. Fails the test unless the result
	 * code is 1.
	 */
	private static Comment postComment(Mood mood, String text) {
		Comment comment = new Comment(app().userId, mood.getId(), text);
		comment.submit(app());
		assertEquals(1, comment.getResult().getCode());
		return comment;
	}

	private static Intent momentIntent(long mid, int requestCode) {
		// Carries the two extras the moment screen reads: mid and requestCode.
		return new Intent(app(), CHMoment.class).putExtra("mid", mid).putExtra("requestCode", requestCode);
	}

	/**
	 * Starts the screen and waits until either a comment row or the i2_holderimg view appears. The
	 * tests use that as the sign that loading finished.
	 */
	private CHMoment openMoment(long mid, int requestCode) {
		CHMoment moment = start(CHMoment.class, momentIntent(mid, requestCode));
		assertTrue(idleUntil(() -> !commentTexts(moment).isEmpty() || moment.findViewById(R.id.i2_holderimg) != null, 5000));
		return moment;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Collects comment texts top to bottom. Rows without an R.id.text view, such as the one
	 * clicked in showMoreLoadsTheOlderComments, are skipped.
	 */
	private static List<String> commentTexts(CHMoment moment) {
		List<String> texts = new ArrayList<>();
		CommentListView list = moment.findViewById(R.id.i0_commentlist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(R.id.text);
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Returns the first row whose text equals the given text, or throws an AssertionError naming
	 * it when none matches.
	 */
	private static View commentRow(CHMoment moment, String text) {
		CommentListView list = moment.findViewById(R.id.i0_commentlist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View t = row.findViewById(R.id.text);
			if (t != null && ((TextView) t).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no comment " + text);
	}

	private static int rowCount(CHHome home) {
		ListView list = home.findViewById(R.id.a0_list);
		// Gives 0 until the adapter is set, so polls can start before home has loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static View rowView(CHHome home, int position) {
		ListView list = home.findViewById(R.id.a0_list);
		// Builds a fresh, detached row from the adapter with no convert view. Tests click its
		// views to trigger what the adapter wired to them.
		return list.getAdapter().getView(position, null, list);
	}

	private static void layOut(CHHome home) {
		ListView list = home.findViewById(R.id.a0_list);
		// Measures and lays out the list at 480x1600 so it creates the child views rowChild reads.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
	}

	/** The row the list itself shows at this position. */
	private static View rowChild(CHHome home, int position) {
		ListView list = home.findViewById(R.id.a0_list);
		// Children are indexed from the first visible position, and getChildAt returns null for a
		// row that is not on screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Goes through the delete flow for row 1: collect button, the popup's delete, then OK in the
	 * confirm dialog.
	 */
	private static void confirmDelete(CHHome home) {
		rowChild(home, 1).findViewById(R.id.a1_collectbtn).performClick();
		popup().findViewById(R.id.a5_deletebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
	}

	private static View popup() {
		// Returns the content view of the most recent popup window the app showed.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	private static void settle(long millis) {
		// Advances the main looper clock by millis, running tasks that fall due, then idles for
		// anything they posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	private static void touch(View view, long time, int action, float x, float y) {
		// A single-pointer event whose down time equals its event time. It is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 on one y. Callers OR pointer index 1 into
	 * POINTER_DOWN and POINTER_UP to mark the second finger.
	 */
	private static void touch2(View view, long time, int action, float x0, float x1, float y) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x0;
		coords[0].y = y;
		coords[1].x = x1;
		coords[1].y = y;
		MotionEvent e = MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
