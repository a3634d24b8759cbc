/*
 * Runs when a chapter comes back from the create dialog. It opens the image options dialog titled
 * with the chapter's name, so a cover can be picked before ChapterCoverCallback saves the chapter.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ChapterCallback;
import com.privolin.core.ImageItem;

final class ChapterListCallback implements ChapterCallback {
  
  final HomeClickListener parent;
  
  ChapterListCallback(HomeClickListener parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onChapterSelected(final Chapter chapter) {
    parent.home.imageUploader.showImageOptionsDialog(
        new ImageItem(2),
        new ChapterCoverCallback(this, chapter), false, false,
        true, chapter.getName());
  }
}
