/*
 * Drives the mood editor, CHEdit, under Robolectric and checks what happens to text, pictures and
 * shares the user puts in. Some of it is saved, some is handed back to home, and some is refused.
 * Most tests sign up a fresh user, start the editor, act on its views and then idle the main
 * looper until the asynchronous save ends. Two tests start the editor from a home screen that
 * tracked the launch under request code 80. A save is checked three ways: through the "mid" extra
 * of the result Intent read back with DbManager, through the test server's mood count, and through
 * the home list once home receives the editor's result. The private helpers at the end read dialog
 * text, fake a swipe and write JPEG files for picker replies.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.Mood;
import com.privolin.core.StickerResources;
import com.privolin.helper.DbManager;
import com.privolin.moodlist.MoodListAdapter;
import com.privolin.core.MoodItem;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Native graphics give the decoded and previewed bitmaps real pixel data, which the centre-pixel
 * check in the photo test depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobTest extends AppTestBase {

	/**
	 * Follows one mood with a pattern and a chapter from the editor, through the server, and back
	 * into the home list.
	 */
	@Test
	public void writeWithPatternAndChapterSavesTheMoodAndHomeShowsItFirst() throws Exception {
		signUp("Ann", newEmail(), "secret1");
		Chapter trip = new Chapter();
		trip.setName("Trip");
		// The chapter exists before home starts, so its id is real when the chapter picker's reply
		// names it below.
		trip.create(app());
		CHHome home = start(CHHome.class);

		// A cid of 0 starts the editor outside any chapter.
		Intent write = new Intent(home, CHEdit.class).putExtra("cid", 0L);
		// Registering the launch as a tracked start under request 80 lets home's receiveResult
		// below match this same write Intent. Robolectric needs that pending request to deliver a
		// result.
		home.startActivityTracked(write, 80, R.anim.slide_in_right, R.anim.fade_out_scale_out);
		CHEdit edit = start(CHEdit.class, write);
		// Counted before saving, so the final comparison proves exactly one mood reached the
		// server.
		int moods = server.countMoods();
		edit.editField.setText("Sunny day");

		edit.findViewById(R.id.b0_tab_pattern).performClick();
		assertTrue(edit.patternPopup.isShowing());
		GridView grid = (GridView) edit.patternPopup.findViewById(R.id.b2_patterns);
		// Picking grid position 3 both sets the pattern and closes the popup, which the next
		// assertion checks.
		grid.performItemClick(null, 3, 3);
		assertFalse(edit.patternPopup.isShowing());

		edit.findViewById(R.id.b0_tab_chapter).performClick();
		// The chapter tab opens CHChapters for result under request 81. The reply's cid and cname
		// extras act as the user's choice, and the banner must then show that name.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CHChapters.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(81, pick.requestCode);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("cid", trip.getId()).putExtra("cname", "Trip"));
		assertEquals("Trip", edit.chapterBanner.getText().toString());

		edit.findViewById(R.id.b0_okbtn).performClick();
		// Saving runs asynchronously, so the looper is polled for up to 5000 ms until the editor
		// finishes itself.
		assertTrue(idleUntil(edit::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		long mid = shadowOf(edit).getResultIntent().getLongExtra("mid", 0);
		Mood saved = new DbManager(app()).getMood(mid);
		assertEquals("Sunny day", saved.getText());
		// The stored pattern is the key whose value in patternToIndex is grid position 3:
		// indexOfValue(3) finds that entry, and keyAt returns its key.
		assertEquals(StickerResources.patternToIndex.keyAt(StickerResources.patternToIndex.indexOfValue(3)), saved.getPattern());
		assertEquals(trip.getId(), saved.getChapterId());
		assertEquals(moods + 1, server.countMoods());

		// Row 0 of the home list is its header, so once home takes the editor's result the new
		// mood must sit at position 1.
		shadowOf(home).receiveResult(write, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertTrue(idleUntil(() -> home.listAdapter.getItem(1) != null, 5000));
		assertEquals(mid, ((MoodItem) home.listAdapter.getItem(1)).getMood().getId());

		// the next mood starts with the pattern of the latest one
		assertEquals(3, start(CHEdit.class).patternIndex);
	}

	/**
	 * Follows a gallery photo from the pick, through the preview, to its upload with the mood.
	 */
	@Test
	public void aPhotoFromTheGalleryShowsMaskedAndGoesUpWithTheMood() throws Exception {
		signUp("Ben", newEmail(), "secret1");
		CHHome home = start(CHHome.class);
		Intent write = new Intent(home, CHEdit.class).putExtra("cid", 0L);
		home.startActivityTracked(write, 80, R.anim.slide_in_right, R.anim.fade_out_scale_out);
		CHEdit edit = start(CHEdit.class, write);

		edit.findViewById(R.id.b0_tab_photo).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView menu = (ListView) chooser.findViewById(R.id.z2_menulist);
		// Item 1 of the photo chooser's menu starts an ACTION_PICK under request 107, which the
		// reply below answers with a 400 by 300 JPEG.
		menu.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(107, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(jpeg(400, 300)));
		idle();
		// Once a photo is loaded, the camera placeholder is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.b0_preview_photo_camera).getVisibility());
		// The centre pixel of the preview background must still carry the picked fill colour (high
		// blue, low red), so the picture itself is drawn there.
		Bitmap shown = ((BitmapDrawable) edit.previewPhotoBg.getBackground()).getBitmap();
		int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.blue(centre) > 150 && Color.red(centre) < 100);

		edit.editField.setText("Look");
		edit.findViewById(R.id.b0_okbtn).performClick();
		assertTrue(idleUntil(edit::isFinishing, 5000));
		long mid = shadowOf(edit).getResultIntent().getLongExtra("mid", 0);
		Mood saved = new DbManager(app()).getMood(mid);
		// A non-zero image id shows the photo went up with the mood, and the stored size matches
		// the 400 by 300 source.
		assertTrue(saved.getImageId() != 0);
		assertEquals(400, saved.getWidth());
		assertEquals(300, saved.getHeight());

		shadowOf(home).receiveResult(write, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertTrue(idleUntil(() -> home.listAdapter.getItem(1) != null, 5000));
		// The home row for this mood uses the adapter's view type for a mood with an image and no
		// comments.
		assertEquals(MoodListAdapter.VIEW_TYPE_CHAPTER_NO_COMMENT_WITH_IMAGE, home.listAdapter.getItemViewType(1));
	}

	/**
	 * A chapter id the server does not know, 999, is taken at start with its name shown, and is
	 * rejected only once a save is tried.
	 */
	@Test
	public void emptyTextSavesNothingAndAVanishedChapterIsReset() {
		signUp("Cy", newEmail(), "secret1");
		CHEdit edit = start(CHEdit.class, new Intent(app(), CHEdit.class).putExtra("cid", 999L).putExtra("cname", "Gone"));
		assertEquals("Gone", edit.chapterBanner.getText().toString());
		int moods = server.countMoods();

		// With empty text, OK neither finishes the editor nor sends anything.
		edit.findViewById(R.id.b0_okbtn).performClick();
		idle();
		assertFalse(edit.isFinishing());
		assertEquals(moods, server.countMoods());

		edit.editField.setText("Hello");
		edit.findViewById(R.id.b0_okbtn).performClick();
		// The failed save resets chapterId to 0, which the test uses as its signal that the round
		// trip is over. The dialog, the banner prompt and the unchanged count come from the same
		// failure.
		assertTrue(idleUntil(() -> edit.chapterId == 0L, 5000));
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.common_dialog_msg_chapter_not_exist), dialogText(R.id.z3_msg));
		assertEquals(edit.getString(R.string.chapter_bottom_banner_choose), edit.chapterBanner.getText().toString());
		assertEquals(moods, server.countMoods());
	}

	/**
	 * Cancel and a right swipe close an empty editor at once, while written text makes back and
	 * cancel ask first.
	 */
	@Test
	public void leavingAsksOnlyWhenSomethingWasWritten() {
		signUp("Di", newEmail(), "secret1");
		CHEdit blank = start(CHEdit.class);
		blank.findViewById(R.id.b0_cancelbtn).performClick();
		assertTrue(blank.isFinishing());

		CHEdit swiped = start(CHEdit.class);
		swipeRight(swiped.rootLayout);
		assertTrue(swiped.isFinishing());

		CHEdit written = start(CHEdit.class);
		written.editField.setText("draft");
		// The back key goes straight through onKeyDown. With text present, it opens the exit
		// dialog instead of finishing.
		written.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(written.isFinishing());
		assertEquals(written.getString(R.string.edit_dialog_msg_exit), dialogText(R.id.z3_msg));
		// Cancelling the dialog keeps the draft open. The cancel button then raises the dialog
		// again, and its OK closes the editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_cancelbtn).performClick();
		assertFalse(written.isFinishing());
		written.findViewById(R.id.b0_cancelbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		assertTrue(written.isFinishing());
	}

	/**
	 * A text share starts the editor with no caller waiting for a result, so saving goes on to the
	 * home screen.
	 */
	@Test
	public void sharedTextIsWrittenAndSavingOpensHome() {
		signUp("Eve", newEmail(), "secret1");
		Intent send = new Intent(Intent.ACTION_SEND).setClass(app(), CHEdit.class).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "from the web");
		CHEdit edit = start(CHEdit.class, send);
		// A second of looper time passes before the field is read, so delayed start-up work has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("from the web", edit.editField.getText().toString());
		int moods = server.countMoods();

		edit.findViewById(R.id.b0_okbtn).performClick();
		assertTrue(idleUntil(edit::isFinishing, 5000));
		// nextScreen gives the activity the editor started after saving, which must be home.
		assertEquals(CHHome.class.getName(), nextScreen(edit).getComponent().getClassName());
		assertEquals(moods + 1, server.countMoods());
	}

	/**
	 * A shared image stream fills the photo preview just as a picked one does.
	 */
	@Test
	public void aSharedImageFillsThePhoto() throws Exception {
		signUp("Fay", newEmail(), "secret1");
		Intent send = new Intent(Intent.ACTION_SEND).setClass(app(), CHEdit.class).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, jpeg(200, 100));
		CHEdit edit = start(CHEdit.class, send);
		// frames: the preview waits some passes for the window to settle
		for (int i = 0; i < 12; i++) {
			// Each pass forces a new layout and advances the clock 20 ms, twelve rounds or about
			// 240 ms in all.
			edit.rootLayout.requestLayout();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertNotNull(edit.imageSource);
		assertEquals(View.GONE, edit.findViewById(R.id.b0_preview_photo_camera).getVisibility());

		// a photo alone is enough for the exit dialog
		edit.findViewById(R.id.b0_cancelbtn).performClick();
		// With no text written, the loaded photo alone makes cancel ask before leaving.
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.edit_dialog_msg_exit), dialogText(R.id.z3_msg));
	}

	/**
	 * With nobody signed in, a share is refused with a toast and the editor finishes during start.
	 */
	@Test
	public void aShareWithNobodySignedInIsTurnedAway() {
		Intent send = new Intent(Intent.ACTION_SEND).setClass(app(), CHEdit.class).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "hi");
		CHEdit edit = start(CHEdit.class, send);
		assertTrue(edit.isFinishing());
		assertEquals(edit.getString(R.string.edit_external_send_intent_not_logged_in), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInstructionShowsOnTheFirstVisitOnly() {
		signUp("Gus", newEmail(), "secret1");
		CHEdit first = start(CHEdit.class);
		View tip = first.findViewById(R.id.b0_instruction);
		// The tip appears after a delay, so the test waits up to 3000 ms for it.
		assertTrue(idleUntil(() -> tip.getVisibility() == View.VISIBLE, 3000));
		tip.performClick();
		// A second of looper time lets the hide run to its end before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, tip.getVisibility());

		// A later editor for the same user must keep the tip hidden, so the first tap's effect
		// outlives that activity.
		CHEdit second = start(CHEdit.class);
		idle();
		assertEquals(View.GONE, second.findViewById(R.id.b0_instruction).getVisibility());
	}

	/**
	 * Reads a TextView of the dialog last shown. The caller must have opened one, since
	 * getLatestDialog returns null when none was shown.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/**
	 * The touch runs from x 50 to x 400 over 40 ms while y drifts only 10 pixels, so the gesture
	 * is a rightward horizontal one. All three events share the down time t.
	 */
	private static void swipeRight(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 305, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 310, 0));
	}

	/** A JPEG file in the app's cache dir, as a file:// Uri. */
	private static Uri jpeg(int w, int h) throws Exception {
		// The nanoTime suffix keeps each call's file distinct in the shared cache dir.
		File f = new File(app().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// One flat colour makes any pixel of the decoded picture usable for colour checks.
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// try-with-resources closes the stream, so the file is complete before its Uri is
			// handed out.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}
}
