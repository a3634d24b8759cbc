/*
 * Reacts to the chapter list. A click makes the chapter current and reloads the home content for
 * it. A long click opens its menu. Neither does anything while the activity is finishing.
 */
package com.privolin.activity;

import android.util.Log;

import com.privolin.core.Chapter;
import com.privolin.moodlist.ChapterActionListener;

final class ChapterSelectCallback implements ChapterActionListener {
  
  final CHHome home;
  
  ChapterSelectCallback(CHHome home) {
    super();
    this.home = home;
  }
  
  @Override
  public final void onItemClick(Chapter chapter) {
    if (!home.isFinishing()) {
      // repopulate home screen
      home.currentChapter = chapter;
      Log.d("CHHome", "selected chapter => [cid=" + home.currentChapter.getId()
          + ", name=" + home.currentChapter.getName() + ", cover="
          + home.currentChapter.getCover() + "]");
      // Any running load is cancelled before it is replaced. The new task loads moods (mode 0) as
      // a full reload (loadType 0) with server sync.
      if (home.loadTask != null) {
        home.loadTask.cancel(true);
      }
      home.loadTask = new LoadContentTask(home,
          0, 0, true);
      home.loadTask.executeParallel();
    }
  }
  
  @Override
  public final void onItemLongClick(Chapter chapter) {
    if (!home.isFinishing()) {
      home.showChapterMenu(chapter);
    }
  }
}
