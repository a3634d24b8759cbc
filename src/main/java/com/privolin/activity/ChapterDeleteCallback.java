/*
 * Called with the chapter that the delete dialog confirmed. It starts a ChapterSaveTask for that
 * chapter with the argument 2.
 */
package com.privolin.activity;

import com.privolin.core.Chapter;
import com.privolin.core.ChapterCallback;

final class ChapterDeleteCallback implements ChapterCallback {
  final ChapterItemClickListener parent;
  
  ChapterDeleteCallback(ChapterItemClickListener parent) {
    super();
    this.parent = parent;
  }
  
  @Override
  public final void onChapterSelected(Chapter chapter) {
    new ChapterSaveTask(parent.home, 2, chapter)
        .executeParallel();
  }
}
