/*
 * Binds the loaded content while the home list fades in. At animation start it gives the moods or
 * the chapters to their adapter. At the end it starts follow-up effects, clears the task's loading
 * flag and stores the mode as the new homeState. Whether an adapter is refreshed or newly attached
 * depends on the previous homeState, so that state must be written only at the end.
 */
package com.privolin.activity;

import android.view.animation.Animation;

import com.privolin.R;

final class ContentAnimationListener implements Animation.AnimationListener {
  
  final LoadContentTask task;
  
  ContentAnimationListener(LoadContentTask task) {
    super();
    this.task = task;
  }
  
  @Override
  public final void onAnimationStart(Animation animation) {
    // Mode 0 binds moods and the cover header to listAdapter. Mode 1 binds chapterCache to
    // chapterAdapter.
    switch (task.mode) {
      case 0:
        task.home.listAdapter.setHeaderImage(task.cover);
        task.home.listAdapter.setData(task.home.dataStore, task.home.currentChapter);
        // The firstItemFadeIn flag turns on the item fade-in and, at the animation end, the touch block.
        task.home.listAdapter.setFirstItemHidden(task.firstItemFadeIn);
        if (task.home.dataStore.getItems() == null
            || task.home.dataStore.getItems().isEmpty()) {
          task.home.listAdapter.setFooterIndex(R.layout.a3_home_entry_footer);
        }
        // If the mood adapter is already on the list, it is only refreshed. Otherwise it is
        // attached to the list.
        if (task.home.homeState == 0) {
          task.home.listAdapter.refresh();
        } else {
          task.home.chapterList.setAdapter(task.home.listAdapter);
        }
        break;
      
      case 1:
        task.home.chapterAdapter.setChapters(task.home.chapterCache);
        task.home.chapterAdapter.setFirstItemHidden(task.firstItemFadeIn);
        if (task.home.homeState == 1) {
          task.home.chapterAdapter.refresh();
        } else {
          task.home.chapterList.setAdapter(task.home.chapterAdapter);
        }
        // The reveal runnable is posted, so it runs after the list has taken the new data.
        task.home.chapterList.post(new HomeRevealRunnable(this));
        break;
    }
    
    // In both modes the list is scrolled back to its first row.
    task.home.chapterList.setSelection(0);
  }
  
  @Override
  public final void onAnimationRepeat(Animation animation) {
  }
  
  @Override
  public final void onAnimationEnd(Animation animation) {
    if (task.mode == 0) {
      // Only the mood screen starts the entry animation and checks for new comments when the fade
      // ends.
      task.home.startEntryAnimation();
      task.home.parentView.post(new NewCommentNotifier(this));
    }
    
    if (task.firstItemFadeIn) {
      task.home.chapterList.setOnTouchListener(new TouchConsumer(this));
      // Example: the first-item fade starts 800 ms later on the mood list and 500 ms later on the
      // chapter list.
      int offset = task.mode == 0 ? 800 : 500;
      task.home.parentView.postDelayed(new ListItemFadeRunnable(this), offset);
    }
    
    task.loading = false;
    // This is written last, because onAnimationStart compared the previous state to choose between
    // refresh and setAdapter.
    task.home.homeState = task.mode;
  }
}
