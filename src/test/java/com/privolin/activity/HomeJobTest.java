/*
 * Drives the home screen, CHHome, against the test server that AppTestBase provides. It checks the
 * timeline, paging, the offline fallback, chapter list mode, the header cover upload, the top
 * buttons and the notification banner. Most tests post moods, chapters or comments to the server,
 * then clear the matching DbManager tables so that what home shows must come back from the server.
 * Loading is asynchronous, so awaitRows waits for an adapter count and a finished loadTask. settle
 * advances the main looper clock so animations end and delayed posts run. Rows are built straight
 * from the list adapter. In the mood timeline, position 0 is the header, so moods start at 1.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.Comment;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.SessionHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class HomeJobTest extends AppTestBase {

	/**
	 * Set by signedUp. postMood reads it, so each test that posts signs up first.
	 */
	private User user;

	private void signedUp() {
		user = signUp("Ann", newEmail(), "secret1");
	}

	private Mood postMood(String text, long cid) {
		// Submits straight to the server and asserts result code 1, the success code every helper
		// here checks, so a failed post stops the test at once.
		Mood mood = new Mood(user.getUserId(), 3, text, cid, null);
		mood.submit(app());
		assertEquals(1, mood.getResult().getCode());
		return mood;
	}

	/** A JPEG of one colour in the app's cache dir, as a picked image would be. */
	private static File picture(int color) throws Exception {
		// The nanoTime suffix keeps each picture distinct. One flat colour lets a single pixel of
		// the shown bitmap prove which picture it is.
		File file = new File(app().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(725, 456, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private Chapter createChapter(String name) {
		Chapter chapter = new Chapter();
		chapter.setName(name);
		// Asserting code 1 makes a failed create stop the test before home is started.
		chapter.create(app());
		assertEquals(1, chapter.getResult().getCode());
		return chapter;
	}

	/** Runs the looper's clock on, so that animations end and delayed posts run. */
	private static void settle(long millis) {
		// idleFor moves the clock and runs posts due in that span. The idle after it runs whatever
		// those posts queued for now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	private static ListView list(CHHome home) {
		return home.findViewById(R.id.a0_list);
	}

	/** Waits until the home list shows the given number of rows (header and footer included). */
	private static void awaitRows(CHHome home, int rows) {
		// The wait also needs loadTask to be done, since the count can match while a load is still
		// running and about to change it. The assertEquals then turns a timeout into a clear
		// failure. Counts here are the header plus one row per mood, or the header plus the
		// first-entry footer when there are no moods.
		idleUntil(() -> list(home).getAdapter() != null && list(home).getAdapter().getCount() == rows && !home.loadTask.loading, 5000);
		assertEquals(rows, list(home).getAdapter().getCount());
	}

	private static View row(CHHome home, int position) {
		ListView list = list(home);
		// Each call builds a new row view with no convertView, so a row fetched earlier never
		// updates. The icon and photo waits below fetch the row again inside their conditions for
		// that reason.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Shows the timeline filled from the server alone, with icon, photo and comments, and checks
	 * that the server's data is then stored locally.
	 */
	@Test
	public void timelineShowsTheServerMoodsWithTheirComments() throws Exception {
		signedUp();
		ImageItem icon = new ImageItem(1);
		icon.setUri(Uri.fromFile(picture(Color.GREEN)).toString());
		icon.upload(app());
		assertEquals(1, icon.getResult().getCode());
		Mood first = postMood("first day", 0);
		Mood second = new Mood(user.getUserId(), 3, "second day", 0, null);
		ImageItem photo = new ImageItem(3);
		photo.setUri(Uri.fromFile(picture(Color.BLUE)).toString());
		second.setImage(photo);
		second.submit(app());
		assertNotEquals(0, second.getImageId());
		new Comment(user.getUserId(), first.getId(), "nice").submit(app());
		new Comment(user.getUserId(), first.getId(), "nicer").submit(app());
		DbManager db = new DbManager(app());
		// The local tables are cleared after posting, so everything home shows must come from the
		// server.
		db.clearTable("mood");
		db.clearTable("comment");
		db.clearTable("photo");

		CHHome home = start(CHHome.class);
		// Three rows: the header and the two moods, newest first.
		awaitRows(home, 3);
		View newest = row(home, 1);
		assertEquals("second day", text(newest, R.id.a1_text));
		assertFalse(text(newest, R.id.a1_time).isEmpty());
		assertNotNull(newest.findViewById(R.id.a1_sticker).getBackground());
		// the author's icon comes from the server too
		Bitmap noIcon = SessionHelper.getStore(home).getDefault(1);
		// The default bitmap is compared by identity, so the wait ends once the row's icon is any
		// other bitmap.
		assertTrue(idleUntil(() -> ((BitmapDrawable) row(home, 1).findViewById(R.id.a1_icon).getBackground()).getBitmap() != noIcon, 5000));
		// A mood without comments hides its comment list.
		assertEquals(View.GONE, newest.findViewById(R.id.a1_commentlist).getVisibility());
		// the photo comes from the server and shows in its row
		assertTrue(idleUntil(() -> row(home, 1).findViewById(R.id.a1_image).getBackground() instanceof BitmapDrawable, 5000));
		View older = row(home, 2);
		assertEquals("first day", text(older, R.id.a1_text));
		assertEquals(View.VISIBLE, older.findViewById(R.id.a1_commentlist).getVisibility());
		// a row lists its comments as they come, the newest first
		ViewGroup comments = older.findViewById(R.id.a1_commentlist);
		assertEquals("nicer", text(comments.getChildAt(0), R.id.text));
		assertEquals("nice", text(comments.getChildAt(2), R.id.text));
		// what the server sent is kept in the local database
		assertEquals(2, db.getMoods(0, 0, 15).size());
		// Both moods and both comments are back in the local tables after the server load.
		assertEquals(2, db.getComments(first.getId(), 0, 0, 2).size());
	}

	/**
	 * Checks that home falls back to the local database when the server cannot be reached, and
	 * tells the user so.
	 */
	@Test
	public void withoutTheServerHomeShowsTheLocalMoodsAndSaysSo() {
		signedUp();
		postMood("kept here", 0);
		// One pending new-entry push is counted before home starts, giving the badge something to
		// keep.
		new AppNotifier(app()).incrementPushCount(1);
		String url = System.getProperty("privolin.server.url");
		// Port 1 on the loopback address is expected to refuse the connection. The old URL is
		// restored in finally so later tests reach the server again.
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			CHHome home = start(CHHome.class);
			// This test clears no table, so the mood is still stored locally and home can show it
			// at row 1.
			awaitRows(home, 2);
			assertEquals("kept here", text(row(home, 1), R.id.a1_text));
			assertEquals(home.getString(R.string.common_msg_connectfail), ShadowToast.getTextOfLatestToast());
			// a new-entry push not yet loaded keeps its badge
			assertEquals(View.VISIBLE, home.refreshButtonBadge.getVisibility());
		} finally {
			System.setProperty("privolin.server.url", url);
		}
	}

	@Test
	public void anEmptyTimelineShowsTheFirstEntryFooterWhichWobblesTheAddButton() {
		signedUp();
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		// Position 1 holds no mood item; it is the first-entry footer.
		assertNull(list(home).getAdapter().getItem(1));
		row(home, 1).performClick();
		// A started animation on the add button shows the footer's tap reached it.
		assertNotNull(home.addButton.getAnimation());
	}

	@Test
	public void refreshReloadsFromTheServerAndClearsTheBadge() {
		signedUp();
		postMood("old", 0);
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		// The second mood exists only on the server, since the local table is cleared right after,
		// so only a reload can show it.
		postMood("new", 0);
		new DbManager(app()).clearTable("mood");
		// Badge and push count are set by hand so the refresh has both to clear.
		home.refreshButtonBadge.setVisibility(View.VISIBLE);
		new AppNotifier(app()).incrementPushCount(1);

		home.refreshButton.performClick();
		settle(1500);
		// Three rows: the header, "new" and "old", newest first.
		awaitRows(home, 3);
		settle(1500);
		assertEquals("new", text(row(home, 1), R.id.a1_text));
		assertEquals(View.INVISIBLE, home.refreshButtonBadge.getVisibility());
		assertEquals(0, new AppNotifier(app()).getPushCount(1));
		assertEquals(View.VISIBLE, home.addButton.getVisibility());
	}

	/** Home showing the first page (15 rows) of the given number of moods, all from the server. */
	private CHHome homeAtTheFirstPage(int moods) {
		// The local table is cleared after posting, so the first page comes from the server. The
		// 16 rows awaited are the header plus a full page.
		signedUp();
		for (int i = 1; i <= moods; i++) {
			postMood("mood " + i, 0);
		}
		new DbManager(app()).clearTable("mood");
		CHHome home = start(CHHome.class);
		awaitRows(home, 16);
		settle(1500);
		return home;
	}

	/** The user scrolls down the first page row by row. */
	private static void scrollThroughTheFirstPage(CHHome home) {
		// setSelection moves one row at a time and each step is idled, so the list's scroll
		// handling sees every position to the end of the page.
		ListView list = list(home);
		for (int p = 1; p < 16; p++) {
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * With 17 moods, the first page holds moods 17 down to 3 in rows 1 to 15. The next page adds
	 * moods 2 and 1, so the oldest lands at row 17 of 18.
	 */
	@Test
	public void scrollingNearTheEndLoadsTheNextPageOfOlderMoods() {
		CHHome home = homeAtTheFirstPage(17);
		scrollThroughTheFirstPage(home);
		awaitRows(home, 18);
		assertEquals("mood 1", text(row(home, 17), R.id.a1_text));
	}

	/**
	 * With exactly 15 moods, the first page is full and hasMore is still true. The load-more then
	 * cannot reach the server and gets fewer than a page of older moods from local storage.
	 */
	@Test
	public void aLoadMoreWithoutTheServerEndsPagingWhenTheStoredMoodsRunOut() {
		CHHome home = homeAtTheFirstPage(15);
		assertTrue(home.hasMore);
		String url = System.getProperty("privolin.server.url");
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			scrollThroughTheFirstPage(home);
			assertTrue(idleUntil(() -> home.getString(R.string.common_msg_connectfail).equals(ShadowToast.getTextOfLatestToast()), 5000));
			// The count stays at 16 because nothing older was added.
			awaitRows(home, 16);
			// the local page was short, so no further load is armed
			assertFalse(home.hasMore);
		} finally {
			System.setProperty("privolin.server.url", url);
		}
	}

	/**
	 * Checks that tapping the header photo lets the user pick a new cover, uploads it and shows it
	 * in the header.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingTheHeaderUploadsANewHomeCover() throws Exception {
		// the cover picker crops into a file on external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signedUp();
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		// The header photo opens a chooser. Its item 1 starts an activity for result whose
		// EXTRA_OUTPUT names the file to crop into.
		row(home, 0).findViewById(R.id.a2_photo).performClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.z2_menulist);
		shadowOf(menu).performItemClick(1);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Moving a red JPEG onto that path takes the cropper's place, so the empty result Intent
		// below is enough for home to read the picture.
		assertTrue(picture(Color.RED).renameTo(new File(out.getPath())));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Home uploads the file and records the new cover id on its current chapter, and the
		// server's user record must hold the same id.
		idleUntil(() -> home.currentChapter.getCover() != 0, 5000);
		long cover = ((Number) server.findUser(new DbManager(app()).getFirstUser().getEmail()).get("cover")).longValue();
		assertNotEquals(0, cover);
		assertEquals(cover, home.currentChapter.getCover());
		// the header shows the picked picture in its frame
		Bitmap shown = ((BitmapDrawable) row(home, 0).findViewById(R.id.a2_photo).getBackground()).getBitmap();
		// Strong red and little green at the centre show the picked picture is drawn in the header
		// frame.
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
	}

	/**
	 * Checks that the chapter button lists the chapters, that a chapter shows only its own moods,
	 * and that back steps out again.
	 */
	@Test
	public void chapterListModeListsChaptersAndShowsOneChaptersMoods() {
		signedUp();
		Chapter spring = createChapter("Spring");
		createChapter("Summer");
		postMood("in spring", spring.getId());
		postMood("loose", 0);
		DbManager db = new DbManager(app());
		db.clearTable("mood");
		// Both tables are cleared, so chapters and moods alike come from the server.
		db.clearTable("chapter");
		CHHome home = start(CHHome.class);
		awaitRows(home, 3);
		settle(1500);

		home.chapterButton.performClick();
		settle(2000);
		// homeState 1 is the chapter list and 0 the mood timeline, as the assertions here use
		// them.
		idleUntil(() -> home.homeState == 1, 5000);
		// The chapter list has no header row: two rows for two chapters, newest first.
		assertEquals(2, list(home).getAdapter().getCount());
		View newest = row(home, 0);
		assertEquals("Summer", text(newest, R.id.a6_name));
		View first = row(home, 1);
		assertEquals("Spring", text(first, R.id.a6_name));
		// The volume counts Spring's one mood.
		assertEquals("1", text(first, R.id.a6_volume));
		assertEquals(View.VISIBLE, first.findViewById(R.id.a6_start_time).getVisibility());
		assertEquals(View.VISIBLE, home.chapterListBackButton.getVisibility());

		first.performClick();
		// Inside Spring: the header and its single mood, with the chapter name as the title.
		awaitRows(home, 2);
		settle(1000);
		assertEquals(0, home.homeState);
		assertEquals("in spring", text(row(home, 1), R.id.a1_text));
		assertEquals("Spring", home.titleText.getText().toString());

		// back goes to the chapter list, back again to all moods
		home.onBackKey();
		// The first back returns to the chapter list, and the second to all moods with chapter id
		// 0.
		idleUntil(() -> home.homeState == 1 && !home.loadTask.loading, 5000);
		assertEquals(2, list(home).getAdapter().getCount());
		home.onBackKey();
		awaitRows(home, 3);
		settle(1000);
		assertEquals(0, home.currentChapter.getId());
		assertEquals("loose", text(row(home, 1), R.id.a1_text));
	}

	/**
	 * Checks that scrolling the chapter list loads its next page, and that tapping the banner
	 * leaves a chapter.
	 */
	@Test
	public void theBannerLeavesAChapterAndScrollingPagesTheChapterList() {
		signedUp();
		// Sixteen chapters are one more than the first page of 15, so scrolling must fetch the
		// last one.
		for (int i = 1; i <= 16; i++) {
			createChapter("chapter " + i);
		}
		new DbManager(app()).clearTable("chapter");
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		home.chapterButton.performClick();
		settle(2000);
		idleUntil(() -> home.homeState == 1 && !home.loadTask.loading, 5000);
		assertEquals(15, list(home).getAdapter().getCount());
		ListView list = list(home);
		for (int p = 1; p < 15; p++) {
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		idleUntil(() -> list.getAdapter().getCount() == 16, 5000);
		// The fetched row is the oldest chapter, "chapter 1", at position 15.
		assertEquals("chapter 1", text(row(home, 15), R.id.a6_name));

		row(home, 15).performClick();
		// The chapter has no moods, so it shows the header and the first-entry footer.
		awaitRows(home, 2);
		settle(1000);
		// Tapping the banner takes home back to the all-mood timeline and hides the title.
		home.banner.performClick();
		awaitRows(home, 2);
		settle(1000);
		assertEquals(0, home.homeState);
		assertEquals(0, home.currentChapter.getId());
		assertEquals(View.GONE, home.titleText.getVisibility());
	}

	/**
	 * Checks that the add and menu buttons start the editor and settings, and that the buttons are
	 * shown again after each load.
	 */
	@Test
	public void topButtonsOpenTheEditorAndSettingsAndComeBackAfterEachLoad() {
		signedUp();
		Chapter spring = createChapter("Spring");
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		assertEquals(View.VISIBLE, home.addButton.getVisibility());
		assertEquals(View.VISIBLE, home.menuButton.getVisibility());
		home.chapterButton.performClick();
		settle(2000);
		idleUntil(() -> home.homeState == 1 && !home.loadTask.loading, 5000);
		// Spring is the only chapter, so row 0 opens it.
		row(home, 0).performClick();
		awaitRows(home, 2);
		settle(1500);

		// Inside a chapter, the add button starts CHEdit under request 80 and passes that
		// chapter's id and name as cid and cname.
		home.addButton.performClick();
		settle(2000);
		ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CHEdit.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(80, edit.requestCode);
		assertEquals(spring.getId(), edit.intent.getLongExtra("cid", 0));
		assertEquals("Spring", edit.intent.getStringExtra("cname"));
		// a new mood brings home back to all moods, buttons dropped in again
		shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		// After the editor's result, home reloads the all-mood timeline: with no moods, that is
		// the header and the footer.
		awaitRows(home, 2);
		settle(2000);
		assertEquals(0, home.currentChapter.getId());
		assertEquals(View.VISIBLE, home.addButton.getVisibility());

		// The menu button starts CHSettings under request 84.
		home.menuButton.performClick();
		settle(2000);
		ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CHSettings.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(84, settings.requestCode);
	}

	/**
	 * Checks that a queued comment notification shows the bottom banner, opens the mood, and
	 * clears once the mood comes back.
	 */
	@Test
	public void newCommentBannerOpensTheMomentAndClearsWhenItComesBack() {
		signedUp();
		Mood mood = postMood("commented", 0);
		// One comment notification is queued before home starts, so the banner count reads "1".
		new AppNotifier(app()).enqueueComment(mood.getId());
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		assertEquals(View.VISIBLE, home.bottomNotificationBanner.getVisibility());
		assertEquals("1 " + home.getString(R.string.notification_new_comment), home.bottomNotificationBanner.getText().toString());

		// Tapping the banner opens CHMoment under request 83 for the mood's id.
		home.bottomNotificationBanner.performClick();
		ShadowActivity.IntentForResult moment = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CHMoment.class.getName(), moment.intent.getComponent().getClassName());
		assertEquals(83, moment.requestCode);
		assertEquals(mood.getId(), moment.intent.getLongExtra("mid", 0));

		// The reply marks the mood as updated and synced. Home then hides the banner and empties
		// its pending list.
		Intent back = new Intent().putExtra("mid", mood.getId()).putExtra("update", true).putExtra("synced", true);
		shadowOf(home).receiveResult(moment.intent, Activity.RESULT_OK, back);
		idle();
		assertEquals(View.GONE, home.bottomNotificationBanner.getVisibility());
		assertTrue(home.pendingNotifications.isEmpty());
	}

	/**
	 * Checks that the home instruction shows on the first entry after sign-up and that a tap hides
	 * it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFirstEntryAfterSignUpShowsTheInstructionOnceAndATapHidesIt() {
		signedUp();
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(2000);
		View instruction = home.findViewById(R.id.a0_instruction);
		assertEquals(View.VISIBLE, instruction.getVisibility());
		instruction.performClick();
		settle(1000);
		assertEquals(View.GONE, instruction.getVisibility());
		// The tap also stores homeFirstEntry as false in the general preferences.
		assertFalse(home.getSharedPreferences("com.privolin.general", 0).getBoolean("homeFirstEntry", true));
	}

	/**
	 * Checks that opening a chapter deleted on the server shows a dialog and takes home back to
	 * all moods.
	 */
	@Test
	public void aChapterDeletedOnTheServerSaysSoAndGoesBackToAllMoods() {
		signedUp();
		Chapter gone = createChapter("Gone");
		postMood("loose", 0);
		CHHome home = start(CHHome.class);
		awaitRows(home, 2);
		settle(1500);
		home.chapterButton.performClick();
		settle(2000);
		idleUntil(() -> home.homeState == 1 && !home.loadTask.loading, 5000);
		// The chapter is deleted on the server after the list has loaded, so its row is still
		// there to tap.
		gone.delete(app());
		assertEquals(1, gone.getResult().getCode());

		row(home, 0).performClick();
		// The dialog appears asynchronously, so the wait needs it both to exist and to be showing.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertEquals(home.getString(R.string.home_dialog_title_chapter_deleted),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.z3_title));
		// Confirming the dialog returns home to the all-mood timeline with the loose mood.
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		awaitRows(home, 2);
		settle(1000);
		assertEquals(0, home.homeState);
		assertEquals(0, home.currentChapter.getId());
		assertEquals("loose", text(row(home, 1), R.id.a1_text));
	}
}
