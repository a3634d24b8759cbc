/*
 * Gets the chapter returned by the rename dialog and starts a ChapterSaveTask for it with the
 * argument 1.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ChapterCallback;

final class ChapterOptionCallback implements ChapterCallback {
  final ChapterItemClickListener parent;
  
  ChapterOptionCallback(ChapterItemClickListener parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onChapterSelected(Chapter chapter) {
    new ChapterSaveTask(parent.home, 1, chapter)
        .executeParallel();
  }
}
