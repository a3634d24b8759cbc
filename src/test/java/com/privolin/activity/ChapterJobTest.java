/*
 * Tests chapters from two screens: the chapter list inside home (create with a cover, rename,
 * change the cover, delete) and CHChapters (create, pick one for a new mood, move a mood). Each
 * test signs up with storage mounted, builds chapters and moods through the app's own requests,
 * drives the screen, and compares what it shows with DbManager and with the server read back
 * through ChapterGroup. The tests read several of the activities' fields directly (homeState,
 * loadTask.loading, the adapters) to tell when loads and animations have ended. await moves the
 * main looper's clock in 100 ms steps, for up to 8 seconds of real time, so that delayed work
 * runs. Covers are JPEGs written to the path the app names in EXTRA_OUTPUT.
 */
package com.privolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.AppTestBase;
import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.ChapterGroup;
import com.privolin.core.ChapterItem;
import com.privolin.core.MoodItem;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.helper.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Chapters: create, rename, change cover, delete (home chapter list), pick and assign (CHChapters). */
public class ChapterJobTest extends AppTestBase {

	/**
	 * Set before each test; postMood reads its user id.
	 */
	private User user;

	@Before
	public void signedUp() {
		// The cover picker writes its file to storage, which must be mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user = signUp("Ann", newEmail(), "secret1");
	}

	// ---- home chapter list (create, rename, cover, delete) ----

	@Test
	public void createFromHomeChapterListWithCover() throws Exception {
		CHHome home = openChapterList(start(CHHome.class));
		home.findViewById(R.id.a0_chapterlist_bottom_banner).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		nameDialog.findViewById(R.id.z1_okbtn).performClick();
		// An empty name is refused with a toast and the dialog stays open.
		assertEquals(home.getString(R.string.chapter_msg_empty_name), ShadowToast.getTextOfLatestToast());
		assertTrue(nameDialog.isShowing());
		((EditText) nameDialog.findViewById(R.id.z1_edit)).setText("Trip");
		nameDialog.findViewById(R.id.z1_okbtn).performClick();

		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("Trip", ((TextView) picker.findViewById(R.id.z2_titletext)).getText().toString());
		// When a chapter is created the picker shows a skip button, so choosing a cover is
		// optional.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.z2_skipbtn_wrapper).getVisibility());
		pickFromGallery(home, picker);

		// homeState 1 is the value openChapterList waits for after pressing the chapter button;
		// the new chapter must also have finished loading.
		assertTrue(await(() -> home.homeState == 1 && !home.loadTask.loading && home.chapterAdapter.getCount() == 1));
		Chapter shown = ((ChapterItem) home.chapterAdapter.getItem(0)).getChapter();
		assertEquals("Trip", name(home.chapterList.getChildAt(0)));
		assertShowsCover(home, home.chapterList.getChildAt(0), shown.getCover());
		// The account has just this one chapter, so index 0 on the server is the chapter the row
		// shows.
		Chapter onServer = serverChapters().get(0).getChapter();
		assertEquals(onServer.getId(), shown.getId());
		assertNotEquals(0, onServer.getCover());
		assertEquals(onServer.getCover(), shown.getCover());
	}

	@Test
	public void renameFromTheChapterMenu() {
		Chapter chapter = createChapter("Old");
		// A mood in the chapter shows that the chapter name stored with a mood follows the rename.
		Mood mood = postMood("in old", chapter.getId());
		CHHome home = openChapterList(start(CHHome.class));
		// Item 0 of the chapter's menu is rename.
		chapterMenu(home, 0, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText field = rename.findViewById(R.id.z1_edit);
		// The rename dialog opens holding the current name.
		assertEquals("Old", field.getText().toString());
		field.setText("");
		rename.findViewById(R.id.z1_okbtn).performClick();
		assertEquals(home.getString(R.string.chapter_msg_empty_name), ShadowToast.getTextOfLatestToast());
		assertTrue(rename.isShowing());
		field.setText("New");
		rename.findViewById(R.id.z1_okbtn).performClick();

		assertTrue(await(() -> "New".equals(name(home.chapterList.getChildAt(0)))));
		// The local copy of the mood carries the chapter's name, which the rename updates.
		assertEquals("New", new DbManager(app()).getMood(mood.getId()).getChapterName());
		assertEquals("New", serverChapters().get(0).getChapter().getName());
	}

	@Test
	public void changeCoverFromTheChapterMenu() throws Exception {
		Chapter chapter = createChapter("Trip");
		CHHome home = openChapterList(start(CHHome.class));
		chapterMenu(home, 0, 1);
		pickFromGallery(home, ShadowDialog.getLatestDialog());

		// The cover id is set before the row is redrawn, so the test first waits for a non-zero
		// id.
		assertTrue(await(() -> ((ChapterItem) home.chapterAdapter.getItem(0)).getChapter().getCover() != 0));
		long cover = ((ChapterItem) home.chapterAdapter.getItem(0)).getChapter().getCover();
		// the index is set in the background; the row is rebound once the task is back
		Bitmap none = SessionHelper.getStore(home).getDefault(7);
		assertTrue(await(() -> ((BitmapDrawable) home.chapterList.getChildAt(0).findViewById(R.id.a6_cover).getBackground()).getBitmap() != none));
		assertShowsCover(home, home.chapterList.getChildAt(0), cover);
		Chapter stored = new DbManager(app()).getChapters(0, 0).get(0);
		assertEquals(chapter.getId(), stored.getId());
		// The local database and the server must hold the same cover id as the adapter.
		assertEquals(cover, stored.getCover());
		assertEquals(cover, serverChapters().get(0).getChapter().getCover());
	}

	@Test
	public void deletingTheShownChapterKeepsItsMoodsAndFallsBackToAllMoods() {
		Chapter chapter = createChapter("Gone");
		Mood mood = postMood("kept", chapter.getId());
		CHHome home = openChapterList(start(CHHome.class));
		// open the chapter, then come back to the list from inside it
		home.chapterList.getChildAt(0).performClick();
		assertTrue(await(() -> home.homeState == 0 && !home.loadTask.loading));
		assertEquals(chapter.getId(), home.currentChapter.getId());
		openChapterList(home);

		View row = home.chapterList.getChildAt(0);
		chapterMenu(home, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.z3_okbtn).performClick();
		// Both the adapter and the list's child views must be empty, so the redraw has also
		// happened.
		assertTrue(await(() -> home.chapterAdapter.getCount() == 0 && home.chapterList.getChildCount() == 0));
		assertTrue(serverChapters().isEmpty());
		// Deleting the shown chapter resets the current chapter to id 0.
		assertEquals(0, home.currentChapter.getId());
		Mood kept = new DbManager(app()).getMood(mood.getId());
		// The mood survives with no chapter: its chapter id is 0 and its name null.
		assertEquals(0, kept.getChapterId());
		assertNull(kept.getChapterName());

		home.findViewById(R.id.a0_chapterlist_back_btn).performClick();
		assertTrue(await(() -> home.homeState == 0 && !home.loadTask.loading));
		// Back on all moods, the one kept mood is the only item.
		assertEquals(1, home.dataStore.getItems().size());
		// The title text is not shown when all moods are listed.
		assertFalse(home.titleText.getVisibility() == View.VISIBLE);
		Mood onServer = new Mood(mood.getId());
		// Loads the mood from the server to show the chapter was also removed from it there.
		onServer.load(app());
		assertEquals(1, onServer.getResult().getCode());
		assertEquals(0, onServer.getChapterId());
	}

	// ---- CHChapters (create, pick, assign) ----

	@Test
	public void createInChaptersWithoutCoverReturnsTheNewChapter() {
		// No mood and no chapter: startChapters puts cid 0 and no mid extra.
		CHChapters chapters = startChapters(0, 0);
		chapters.findViewById(R.id.h0_chapterlist_bottom_banner).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.z1_edit)).setText("Home");
		nameDialog.findViewById(R.id.z1_okbtn).performClick();
		// Skip creates the chapter without a cover, and the screen finishes at once with its id
		// and name.
		ShadowDialog.getLatestDialog().findViewById(R.id.z2_skipbtn).performClick();

		assertTrue(await(chapters::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(chapters).getResultCode());
		Intent result = shadowOf(chapters).getResultIntent();
		Chapter onServer = serverChapters().get(0).getChapter();
		assertEquals(onServer.getId(), result.getLongExtra("cid", 0));
		assertEquals("Home", result.getStringExtra("cname"));
		// A cover id of 0 means none was set.
		assertEquals(0, onServer.getCover());
	}

	@Test
	public void createInChaptersWithCoverForAMoodAssignsIt() throws Exception {
		Chapter a = createChapter("A");
		Mood mood = postMood("moving", a.getId());
		// Passing the mood id asks CHChapters to move that mood into whichever chapter it returns.
		CHChapters chapters = startChapters(mood.getId(), a.getId());
		chapters.findViewById(R.id.h0_chapterlist_bottom_banner).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.z1_edit)).setText("New");
		nameDialog.findViewById(R.id.z1_okbtn).performClick();
		pickFromGallery(chapters, ShadowDialog.getLatestDialog());

		assertTrue(await(chapters::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(chapters).getResultCode());
		// The result names the moved mood under "mid".
		assertEquals(mood.getId(), shadowOf(chapters).getResultIntent().getLongExtra("mid", 0));
		Chapter created = serverChapters().get(0).getChapter();
		assertEquals("New", created.getName());
		assertNotEquals(0, created.getCover());
		Mood local = new DbManager(app()).getMood(mood.getId());
		// The local mood moves to the new chapter and takes its name.
		assertEquals(created.getId(), local.getChapterId());
		assertEquals("New", local.getChapterName());
		Mood onServer = new Mood(mood.getId());
		onServer.load(app());
		assertEquals(created.getId(), onServer.getChapterId());
	}

	@Test
	public void pickAChapterForANewMoodAndTapItAgainToClearIt() {
		createChapter("A");
		Chapter b = createChapter("B");
		// cid is put as a long (0L) so that a getLongExtra read finds it.
		CHEdit edit = start(CHEdit.class, new Intent(app(), CHEdit.class).putExtra("cid", 0L));

		CHChapters chapters = openChaptersFrom(edit);
		tapChapter(chapters, "B");
		assertTrue(await(chapters::isFinishing));
		returnTo(edit, chapters);
		// The chapter returned by CHChapters becomes the edit screen's chapter and its banner
		// text.
		assertEquals(b.getId(), edit.chapterId);
		assertEquals("B", edit.chapterBanner.getText().toString());

		// B is ticked now; tapping it again unticks it: no chapter
		chapters = openChaptersFrom(edit);
		// CHChapters opens with the edit screen's current chapter ticked.
		assertEquals(b.getId(), chapters.adapter.getSelectedChapter().getId());
		tapChapter(chapters, "B");
		assertTrue(await(chapters::isFinishing));
		returnTo(edit, chapters);
		assertEquals(0, edit.chapterId);
		// With no chapter the banner falls back to its choose text.
		assertEquals(edit.getString(R.string.chapter_bottom_banner_choose), edit.chapterBanner.getText().toString());
	}

	@Test
	public void moveAMoodToAnotherChapterFromItsPopup() {
		Chapter a = createChapter("A");
		Chapter b = createChapter("B");
		Mood mood = postMood("moving", a.getId());
		CHHome home = start(CHHome.class);
		// More than one child means the mood row at position 1 exists; subtracting the first
		// visible position turns that adapter position into a child index.
		assertTrue(await(() -> !home.loadTask.loading && home.chapterList.getChildCount() > 1));
		home.chapterList.getChildAt(1 - home.chapterList.getFirstVisiblePosition())
				.findViewById(R.id.a1_collectbtn).performClick();
		// The mood row's collect button opens a popup whose chapter button starts CHChapters.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.a5_chapterbtn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// Home uses the same request code 81 as the edit screen.
		assertEquals(81, asked.requestCode);
		CHChapters chapters = awaitList(start(CHChapters.class, asked.intent));
		assertEquals(a.getId(), chapters.adapter.getSelectedChapter().getId());
		tapChapter(chapters, "B");

		assertTrue(await(chapters::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(chapters).getResultCode());
		// Hands CHChapters' result back to home, as the framework would on return.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(chapters).getResultIntent());
		// Home updates the mood row in place, so the adapter's item 1 gets the new chapter id and
		// name.
		assertTrue(await(() -> ((MoodItem) home.listAdapter.getItem(1)).getMood().getChapterId() == b.getId()));
		assertEquals("B", ((MoodItem) home.listAdapter.getItem(1)).getMood().getChapterName());
		assertEquals("B", new DbManager(app()).getMood(mood.getId()).getChapterName());
		Mood onServer = new Mood(mood.getId());
		onServer.load(app());
		assertEquals(b.getId(), onServer.getChapterId());
	}

	@Test
	public void aFailedMoveKeepsTheMoodInItsChapter() {
		Chapter a = createChapter("A");
		Chapter b = createChapter("B");
		Mood mood = postMood("moving", a.getId());
		CHChapters chapters = startChapters(mood.getId(), a.getId());

		// no connection: a toast, and the old chapter is ticked again
		System.setProperty("privolin.server.url", "http://127.0.0.1:1/api.php");
		try {
			tapChapter(chapters, "B");
			// After the failure CHChapters ticks chapter A again.
			assertTrue(await(() -> chapters.adapter.getSelectedChapter().getId() == a.getId()));
		} finally {
			System.setProperty("privolin.server.url", server.getUrl());
		}
		assertEquals(chapters.getString(R.string.common_msg_connectfail), ShadowToast.getTextOfLatestToast());
		// A failed move leaves the screen open.
		assertFalse(chapters.isFinishing());

		// the partner deleted B meanwhile (D0): its dialog, and the list is loaded again
		Chapter partnersCopy = new Chapter();
		// A Chapter with only its id is enough to delete it on the server, as the partner would.
		partnersCopy.setId(b.getId());
		partnersCopy.delete(app());
		tapChapter(chapters, "B");
		// Tapping a chapter the server no longer has reloads the list, which now holds A alone.
		assertTrue(await(() -> chapters.adapter.getCount() == 1 && !chapters.loadTask.loading));
		assertFalse(chapters.isFinishing());
		assertEquals(app().getString(R.string.common_dialog_title_chapter_not_exist),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.z3_title)).getText().toString());
		assertEquals(a.getId(), chapters.adapter.getSelectedChapter().getId());
		// The mood keeps chapter A locally as well.
		assertEquals(a.getId(), new DbManager(app()).getMood(mood.getId()).getChapterId());
	}

	// ---- helpers ----

	private Mood postMood(String text, long cid) {
		// The fourth argument places the mood in chapter cid at posting time.
		Mood mood = new Mood(user.getUserId(), 3, text, cid, null);
		mood.submit(app());
		assertEquals(1, mood.getResult().getCode());
		return mood;
	}

	private static Chapter createChapter(String name) {
		Chapter chapter = new Chapter();
		chapter.setName(name);
		// create sends the request before returning and, on success, gives the chapter its server
		// id.
		chapter.create(app());
		assertEquals(1, chapter.getResult().getCode());
		return chapter;
	}

	/** The chapters on the server, newest first, through the app's own cmd F. */
	private static List<ChapterItem> serverChapters() {
		ChapterGroup group = new ChapterGroup();
		// The result code must be 1 before getChapters is read.
		group.loadChapters(app(), 0, 15, true);
		assertEquals(1, group.getResult().getCode());
		return group.getChapters();
	}

	/** Runs the main thread with the clock moving on, so that animations end, until done holds. */
	private static boolean await(BooleanSupplier done) {
		// Each poll first moves the clock 100 ms so animations can end; idleUntil then runs the
		// looper and sleeps 20 ms between polls.
		return idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		}, 8000);
	}

	private static CHHome openChapterList(CHHome home) {
		// Home must not be loading or animating, or the chapter button's click would arrive
		// mid-change.
		assertTrue(await(() -> !home.loadTask.loading && !home.animating));
		home.findViewById(R.id.a0_chapterbtn).performClick();
		assertTrue(await(() -> home.homeState == 1 && !home.loadTask.loading));
		return home;
	}

	/** Long-presses the chapter row and picks the menu item (0 rename, 1 cover, 2 delete). */
	private static void chapterMenu(CHHome home, int row, int item) {
		// performLongClick returns true only when the row handled it, so a false result means no
		// menu opened.
		assertTrue(home.chapterList.getChildAt(row - home.chapterList.getFirstVisiblePosition()).performLongClick());
		// The long press opens the menu dialog read here.
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.z2_menulist);
		shadowOf(menu).performItemClick(item);
	}

	private static void assertShowsCover(CHHome home, View row, long imageId) {
		// The store is asked with the same second argument, 7, as the placeholder in
		// changeCoverFromTheChapterMenu.
		Bitmap cover = SessionHelper.getStore(home).getImage(new ImageItem(imageId, 7));
		assertNotNull(cover);
		// assertSame requires the row to show the very bitmap the store holds for that id.
		assertSame(cover, ((BitmapDrawable) row.findViewById(R.id.a6_cover).getBackground()).getBitmap());
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.a6_name)).getText().toString();
	}

	/** Picks "from gallery" in the app's chooser; the gallery crops a real JPEG into the file the app named. */
	private static void pickFromGallery(Activity activity, Dialog picker) throws Exception {
		// Position 1 of the chooser starts a picker for a result; the test answers as the gallery
		// would.
		shadowOf((ListView) picker.findViewById(R.id.z2_menulist)).performItemClick(1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Cover pickers use request code 105, while the sign-up photo uses 102.
		assertEquals(105, pick.requestCode);
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// A 725 by 456 image gives the app a real JPEG to load as the cover.
			Bitmap.createBitmap(725, 456, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result intent is empty, so the app has to read the cover from the file.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
	}

	private CHChapters startChapters(long mid, long cid) {
		Intent intent = new Intent(app(), CHChapters.class).putExtra("cid", cid);
		// mid is left out entirely for 0, so CHChapters sees no mood to move.
		if (mid != 0) {
			intent.putExtra("mid", mid);
		}
		return awaitList(start(CHChapters.class, intent));
	}

	private static CHChapters awaitList(CHChapters chapters) {
		// loadTask stays null until the screen starts its first load, so null counts as not done
		// yet.
		assertTrue(await(() -> chapters.loadTask != null && !chapters.loadTask.loading));
		return chapters;
	}

	private CHChapters openChaptersFrom(CHEdit edit) {
		edit.findViewById(R.id.b0_chapter_banner).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(81, asked.requestCode);
		// CHChapters is started with the exact intent the edit screen asked for.
		return awaitList(start(CHChapters.class, asked.intent));
	}

	private static void returnTo(CHEdit edit, CHChapters chapters) {
		// The chapters screen's own intent is the one edit asked with, which lets receiveResult
		// match it to request 81.
		shadowOf(edit).receiveResult(chapters.getIntent(), shadowOf(chapters).getResultCode(),
				shadowOf(chapters).getResultIntent());
	}

	private static void tapChapter(CHChapters chapters, String name) {
		// Searches the adapter by name, so the order chapters come back in does not matter.
		for (int i = 0; i < chapters.adapter.getCount(); i++) {
			if (name.equals(((ChapterItem) chapters.adapter.getItem(i)).getChapter().getName())) {
				// The adapter position is mapped to a child index by subtracting the first visible
				// position; the id passed is the position.
				chapters.listView.performItemClick(chapters.listView.getChildAt(i - chapters.listView.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		// A missing name fails the test at once rather than after a timed-out wait.
		throw new AssertionError("no chapter " + name);
	}
}
