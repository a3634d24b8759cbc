/*
 * Observes the mood list. A selection that matches the entry footer's layout id wiggles the add
 * button once, guarded by home.animating. A cleared selection opens the image options for the
 * current chapter so its cover can be replaced.
 */
package com.privolin.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.moodlist.SelectionObserver;

final class HomeListCallback implements SelectionObserver {
  
  final CHHome home;
  
  HomeListCallback(CHHome home) {
    super();
    this.home = home;
  }
  
  @Override
  public final void onSelectionChanged(int position) {
    // The position is compared with the same layout id that setFooterIndex receives. The animating
    // check stops a second wiggle while one is still running.
    if (!home.isFinishing()
        && position == R.layout.a3_home_entry_footer
        && !home.animating) {
      Animation entryAnim = AnimationUtils.loadAnimation(home,
          R.anim.oscillate_finite);
      entryAnim.setAnimationListener(new EntryAnimationListener(this));
      // The top buttons are invalidated before the animation starts, so their container redraws.
      home.topButtons.invalidate();
      home.addButton.startAnimation(entryAnim);
    }
  }
  
  @Override
  public final void onSelectionCleared() {
    // HomeCoverUploadCallback applies the result once the upload finishes.
    if (!home.isFinishing()) {
      long chapterId = home.currentChapter.getId();
      home.imageUploader.showImageOptions(
          new ImageItem(chapterId),
          new HomeCoverUploadCallback(this), true);
    }
  }
}
