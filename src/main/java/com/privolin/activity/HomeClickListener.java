/*
 * Handles taps on the home screen's buttons and banners by view id, and ignores them once the
 * activity is finishing. Depending on the view, it opens the newest pending notification, animates
 * the top buttons, opens the chapter create dialog, or restarts the content load. Before it
 * assigns a new task to home.loadTask, it cancels the running one, so only one load runs at a
 * time.
 */
package com.privolin.activity;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.core.Chapter;

import java.io.Serializable;

final class HomeClickListener implements View.OnClickListener {
  
  final CHHome home;
  
  HomeClickListener(CHHome home) {
    super();
    this.home = home;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public final void onClick(View v) {
    if (!home.isFinishing()) {
      Intent nextPage;
      switch (v.getId()) {
        case R.id.a0_bottom_notification_banner:
          // The last entry of pendingNotifications is sent as the mid extra. When the list is null
          // or empty, the banner is hidden and its animation cleared instead.
          if (home.pendingNotifications != null
              && home.pendingNotifications.size() > 0) {
            nextPage = new Intent(home, CHMoment.class);
            nextPage.putExtra("mid",
                (Serializable) home.pendingNotifications.get(home.pendingNotifications.size()-1));
            nextPage.putExtra("scroll", true);
            nextPage.putExtra("update", true);
            home.startActivityTracked(nextPage,
                83, R.anim.slide_in_right, R.anim.fade_out_scale_out);
          } else {
            home.bottomNotificationBanner.setVisibility(View.GONE);
            home.bottomNotificationBanner.clearAnimation();
          }
          
          break;
        
        case R.id.a0_refreshbtn:
        case R.id.a0_chapterbtn:
        case R.id.a0_addbtn:
        case R.id.a0_menubtn:
          home.animateTopButtons(v);
          break;
        
        case R.id.a0_chapterlist_bottom_banner:
          Chapter.showCreateDialog(home, new ChapterListCallback(this));
          
          break;
        
        // Going back from the chapter list reloads moods with syncUp false, so LoadContentTask
        // reads them through dataStore.loadLocal instead of syncing.
        case R.id.a0_chapterlist_back_btn:
          if (home.loadTask != null) {
            home.loadTask.cancel(true);
          }
          home.loadTask = new LoadContentTask(home,
              0, 0, false);
          home.loadTask.executeParallel();
          break;
        
        case R.id.a0_banner:
          // A reload happens only when a chapter other than id 0 is selected or the list is not in
          // mood state. Tapping the banner on the default mood screen does nothing.
          if (home.currentChapter.getId() != 0 || home.homeState != 0) {
            // reset chapter prefs and reload
            home.currentChapter.setId(0);
            // If the sync fails, LoadContentTask loads the cached cover from this id.
            home.currentChapter.setCover(home.getCurrentCover());
            if (home.loadTask != null) {
              home.loadTask.cancel(true);
            }
            home.loadTask = new LoadContentTask(home,
                0, 0, true);
            home.loadTask.executeParallel();
          }
          break;
      }
    }
  }
}
