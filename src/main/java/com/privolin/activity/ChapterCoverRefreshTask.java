package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ChapterItem;
import com.privolin.core.ImageItem;
import com.privolin.helper.DbManager;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.SessionHelper;

/**
 * Reloads an image's bitmap in the background, caches it, and writes the image id into its
 * chapter's cover.
 */
final class ChapterCoverRefreshTask extends ParallelTask {

	final CHHome home;
	
	ChapterCoverRefreshTask(CHHome home) {
		super();

		this.home = home;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		ImageItem image = ((ImageItem[])params)[0];
		// The old bitmap is recycled and the reference dropped before reloading in display mode 7.
		if (image.getBitmap() != null) {
			image.getBitmap().recycle();
			image.setBitmap(null);
		}
		image.setDisplayMode(7);
		image.loadBitmap(home, false);
		SessionHelper.getStore(home).putImage(image);
		
		// With iid 0 no chapter changes. Otherwise the first cached chapter with that id gets the
		// image id as its cover and is saved to the database.
		if (image.getChapterId() != 0) {
			for (ChapterItem item : home.chapterCache.getChapters()) {
				Chapter chapter = item.getChapter();
				if (chapter.getId() == image.getChapterId()) {
					chapter.setCover(image.getId());
					DbManager dbManager = new DbManager(home);
					dbManager.updateChapter(chapter);
					break;
				}
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		home.chapterAdapter.setChapters(home.chapterCache);
		home.chapterAdapter.refresh();
	}
}
