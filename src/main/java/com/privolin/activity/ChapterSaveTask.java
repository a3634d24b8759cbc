/*
 * Runs one create, rename or delete of a chapter in the background, then updates the home screen
 * on the UI thread. The mode picks the action: 0 creates, 1 renames, 2 deletes. For modes 1 and 2,
 * doInBackground edits home.chapterCache in place when the result code is 1 and stores the
 * matching index in position, which onPostExecute later uses to find the row on screen. A progress
 * dialog opened in onPreExecute is closed when the result arrives. Mode 0 does not edit the cache;
 * it reloads the content with a new LoadContentTask.
 */
package com.privolin.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.ChapterItem;
import com.privolin.core.ImageItem;
import com.privolin.helper.ParallelTask;

import java.util.List;

final class ChapterSaveTask extends ParallelTask {

	final CHHome home;
	
	private int mode;
	
	private Chapter chapter;

	/**
	 * Index in chapterCache of the renamed or removed chapter. It stays 0 in mode 0 or when no
	 * cached chapter has the same id.
	 */
	private int position;

	/**
	 * Image to upload after a successful create; the three-argument constructor leaves it null.
	 */
	private ImageItem coverImage;

	private ProgressDialog progressDialog;

	public ChapterSaveTask(CHHome home, int mode, Chapter chapter) {
		this(home, mode, chapter, null);
	}

	public ChapterSaveTask(CHHome home, int mode, Chapter chapter, ImageItem coverImage) {
		super();

		this.home = home;
		this.mode = mode;
		this.chapter = chapter;
		this.coverImage = coverImage;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		final Chapter savedChapter;
		// With a null chapter nothing is saved, and onPostExecute only logs the error.
		if (chapter == null) {
			savedChapter = null;
		} else {
			savedChapter = chapter;
			List<ChapterItem> chapterList = home.chapterCache.getChapters();
			switch (mode) {
			case 0:
				savedChapter.create(home);
				// The cover image is uploaded only after a create with result code 1, and the
				// new chapter id is set on it first.
				if (this.coverImage != null && savedChapter.getResult().getCode() == 1) {
					this.coverImage.setChapterId(savedChapter.getId());
					home.imageUploader.startUpload(this.coverImage);
				}
				break;
			case 1:
				savedChapter.rename(home);
				if (savedChapter.getResult().getCode() == 1 && chapterList != null) {
					// The first entry with the same id is swapped for a new ChapterItem built from
					// the renamed chapter, and its cover is loaded here on the background thread.
					for (int i = 0; i < chapterList.size(); i++) {
						if (chapterList.get(i).getChapter().getId() == savedChapter.getId()) {
							ChapterItem item = new ChapterItem(home, savedChapter);
							item.loadCover();
							chapterList.set(i, item);
							position = i;
							break;
						}
					}
				}
				break;
			case 2:
				savedChapter.delete(home);
				if (savedChapter.getResult().getCode() == 1 && chapterList != null) {
					for (int i = 0; i < chapterList.size(); i++) {
						if (chapterList.get(i).getChapter().getId() == savedChapter.getId()) {
							// The entry is already gone from the cache when onPostExecute runs;
							// position keeps the index it had.
							chapterList.remove(i);
							position = i;
							break;
						}
					}
				}
				break;
			}
		}
		return savedChapter;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Chapter resultChapter = (Chapter)result;
		try {
			// Errors from dismissing are swallowed so the result is still handled.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		
		if (resultChapter == null) {
			Log.e("CHHome", "chapter is null");
		} else {
			if (home.handleResult(resultChapter.getResult(), null)) {
				switch (mode) {
				case 0:
					if (home.loadTask != null) {
						home.loadTask.cancel(true);
					}
					
					// Any running load is cancelled before a new LoadContentTask (1, 0, false)
					// replaces it, and the first item of that task fades in.
					home.loadTask = new LoadContentTask(home, 1, 0, false);
					home.loadTask.fadeInFirstItem();
					home.loadTask.executeParallel();
					break;
				case 1:
					home.chapterAdapter.setChapters(home.chapterCache);
					home.chapterAdapter.refresh();

					if (home.currentChapter.getId() == resultChapter.getId()) {
						Log.d("CHHome", "updating current chapter name");
						home.currentChapter.setName(resultChapter.getName());
					}
					break;
				case 2:
					// Turns the list index into a child index: with position 6 and first visible
					// position 4 the child is 2. A null child means the row is not on screen, so
					// the adapter is refreshed at once; otherwise the row fades out through a
					// ChapterFadeOutListener that is given this task and the row.
					View rootview = home.chapterList.getChildAt(position - home.chapterList.getFirstVisiblePosition());

					if (rootview == null) {
						home.chapterAdapter.setChapters(home.chapterCache);
						home.chapterAdapter.refresh();
					} else {
						Animation fadeout = AnimationUtils.loadAnimation(home, R.anim.fade_out_medium);
						fadeout.setAnimationListener(new ChapterFadeOutListener(this, rootview));
						rootview.startAnimation(fadeout);
					}

					// Only the chapter shown on home is reset, here and in mode 1.
					if (home.currentChapter.getId() == resultChapter.getId()) {
						Log.d("CHHome", "deselect deleted chapter");
						// Id 0 means no chapter is selected, and the cover goes back to
						// getCurrentCover.
						home.currentChapter.setId(0L);
						home.currentChapter.setCover(home.getCurrentCover());
					}
					break;
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// Because it is not cancelable, back cannot close the dialog during a save. It is not
		// shown while the activity is finishing, and then the isShowing check in onPostExecute
		// leaves it alone.
		progressDialog = new ProgressDialog(home);
		progressDialog.setMessage(home.getResources().getString(R.string.common_progressdialog_msg_save));
		progressDialog.setCancelable(false);
		if (!home.isFinishing()) {
			progressDialog.show();
		}
	}
}
