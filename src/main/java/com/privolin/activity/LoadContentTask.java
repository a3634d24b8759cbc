/*
 * Loads the home list content on a worker thread, then updates the views. mode chooses what is
 * loaded: 0 loads moods and a cover through home.dataStore, 1 loads chapters through
 * home.chapterCache. loadType chooses the screen's reaction: 0 is a full reload with a spinner and
 * fade, 1 animates the refresh button, 2 rebinds quietly, and 3 appends a page behind a progress
 * footer. onPreExecute prepares the views, doInBackground fills the shared stores and
 * home.hasMore, and onPostExecute passes the result through home.handleResult before binding. The
 * loading flag stays true until the content is bound, which never happens for a cancelled task.
 */
package com.privolin.activity;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.privolin.R;
import com.privolin.core.ChapterItem;
import com.privolin.core.MoodItem;
import com.privolin.core.ImageItem;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.SessionHelper;

import java.util.List;

final class LoadContentTask extends ParallelTask {
  /**
   * True selects dataStore.loadRemote or chapterCache.loadChapters, whose results replace the task
   * result. False selects their local variants. With loadType 1, true also clears the session
   * store once the result is handled.
   */
  private boolean syncUp;
  /**
   * The oscillation started on the refresh button for loadType 1, but only when moods are showing.
   */
  private Animation animation;
  /**
   * Assigned only in onPreExecute for loadType 0. Only that load type hides it later, so for other
   * types it stays null.
   */
  ProgressBar progressBar;
  /**
   * The header image for mode 0, filled in doInBackground. It stays null when no sync ran and the
   * chapter's cover id is 0, when the task was cancelled before loading, or in chapter mode.
   */
  ImageItem cover;
  boolean hasPairNotice;
  /**
   * PairNoticeCallback sets this during doInBackground and onPostExecute reads it. hasPairNotice
   * tells whether it is set.
   */
  PairNotice pairNotice;
  /**
   * True from construction until onPostExecute, ContentAnimationListener or DeleteConfirmCallback
   * clears it after binding or failure.
   */
  boolean loading;
  /**
   * Only fadeInFirstItem sets this. ContentAnimationListener reads it.
   */
  boolean firstItemFadeIn;
  /**
   * 10 entries for a next-page load (loadType 3) and 15 otherwise. Set once in the constructor.
   */
  private int pageSize;
  int mode, loadType;
  
  /**
   * doInBackground writes home.hasMore and the current chapter's cover on the worker thread. The
   * other methods change the activity's views on the UI thread.
   */
  final CHHome home;
  
  /**
   * Runs on the UI thread before loading and hides or resets views according to loadType. loadType
   * 2 changes nothing here.
   */
  @Override
  public final void onPreExecute() {
    switch (loadType) {
      case 0:
        // reset buttons, banners etc
        home.chapterList.setVisibility(View.INVISIBLE);
        home.chapterList.clearAnimation();
        // homeState -1 is handled like 0. The four top buttons, entry views, notification banner
        // and footer are hidden and their animations cleared. State 1 only hides the chapter list
        // back button.
        switch (home.homeState) {
          case -1:
          case 0:
            home.addButton.setVisibility(View.INVISIBLE);
            home.refreshButton.setVisibility(View.INVISIBLE);
            home.chapterButton.setVisibility(View.INVISIBLE);
            home.menuButton.setVisibility(View.INVISIBLE);
            home.addButton.clearAnimation();
            home.refreshButton.clearAnimation();
            home.chapterButton.clearAnimation();
            home.menuButton.clearAnimation();
            
            CHHome.resetEntryViews(home);
            home.bottomNotificationBanner.setVisibility(View.GONE);
            home.bottomNotificationBanner.clearAnimation();
            home.listAdapter.setFooterIndex(null);
            break;
          
          case 1:
            home.chapterListBackButton.setVisibility(View.GONE);
            home.chapterListBackButton.clearAnimation();
            break;
        }
        
        // For chapters, the hat and the bottom banner become INVISIBLE and keep their layout
        // space. For moods they become GONE. The title text is always removed.
        home.titleHat.setVisibility(mode == 1 ? View.INVISIBLE : View.GONE);
        home.titleText.setVisibility(View.GONE);
        home.titleHat.clearAnimation();
        home.chapterListBottomBanner.setVisibility(mode == 1 ? View.INVISIBLE : View.GONE);
        home.chapterListBottomBanner.clearAnimation();
        
        // Kept in a field because onPostExecute and DeleteConfirmCallback hide it once the load
        // ends.
        progressBar = (ProgressBar) home.findViewById(R.id.a0_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        break;
      
      case 1:
        // animate refresh button
        switch (home.homeState) {
          // Only while moods are showing. On the chapter screen, loadType 1 starts no animation
          // before loading.
          case 0:
            animation = AnimationUtils.loadAnimation(home, R.anim.oscillate);
            home.refreshButton.startAnimation(animation);
            home.listAdapter.refresh();
        }
        break;
      
      case 3:
        // show progress footer
        if (home.homeState == 0) {
          home.listAdapter.setFooterIndex(R.layout.z0_progress_list_entry);
          home.listAdapter.refresh();
        }
        break;
    }
  }
  
  /**
   * Runs off the UI thread, fills home.dataStore or home.chapterCache, and returns the TaskResult.
   * The result starts as TaskResult(0) and is replaced only by a synced load, so local loads and
   * tasks cancelled early return that initial object.
   */
  @Override
  protected final Object doInBackground(Object... params) {
    TaskResult result = new TaskResult(0);
    // update is false only for next-page loads, and every loader receives it.
    boolean update = loadType != 3;
    
    switch (mode) {
      case 0:
        Log.d("CHHome", "content to show: stickers");
        
        long lastSid = 0;
        // The paging cursor is the time of the last loaded mood. It stays 0 when the list is
        // missing or empty, or its last entry is null.
        if (loadType == 3) {
          // fetch moods beyond this one
          List<MoodItem> moodList = home.dataStore.getItems();
          if (moodList != null && moodList.size() > 0 && moodList.get(moodList.size()-1) != null)
            lastSid = moodList.get(moodList.size()-1).getMood().getTime();
        }
        
        // Checked before the load, so a task cancelled since it started leaves the stores, the
        // cover and hasMore untouched.
        if (!isCancelled()) {
          if (syncUp) {
            Log.d("CHHome", "sync-up required");
            Log.d("CHHome", "syncing up moods with server...");
            home.dataStore.loadRemote(
                home, lastSid, pageSize,
                home.currentChapter.getId(), update, new PairNoticeCallback(this));
            
            result = home.dataStore.getResult();
            // If the task was cancelled during the remote load, it returns the store's result
            // without setting the cover or home.hasMore.
            if (isCancelled()) {
              break;
            }
            // Code 1 brings a fresh cover id, which is stored as the chapter cover. Otherwise the
            // cached cover is used.
            if (home.dataStore.getResult().getCode() == 1) {
              // successfully retrieved cover info
              Log.d("CHHome", "successful");
              // update cover id
              Log.d("CHHome", "obtained group cover: " + home.dataStore.getCoverId());
              long coverId = home.dataStore.getCoverId();
              Log.d("CHHome", "chapter id=" + home.currentChapter.getId()
                  + " cover=" + home.currentChapter.getCover());
              home.currentChapter.setCover(coverId);
              cover = new ImageItem(coverId, 8);
            } else {
              // couldn't retrieve new cover id, so just load cached cover
              Log.d("CHHome", "failed");
              Log.d("CHHome", "load cached cover image for id " + home.currentChapter.getCover());
              cover = new ImageItem(home.currentChapter.getCover(), 8);
            }
          } else {
            Log.d("CHHome", "sync-up not necessary");
            home.dataStore.loadLocal(home, lastSid, pageSize,
                home.currentChapter.getId(), update);
            // Without sync, a cover id of 0 leaves cover null.
            if (home.currentChapter.getCover() != 0) {
              Log.d("CHHome", "cover id not equal to 0 - load cached cover image");
              cover = new ImageItem(home.currentChapter.getCover(), 8);
            }
          }
          
          // Copied from the store after either loader.
          home.hasMore = home.dataStore.isHasMore();
          Log.d("CHHome", "mMore=" + home.hasMore);
        }
        
        break;
      
      case 1:
        Log.d("CHHome", "content to show: chapters");
        
        // Example with loadType 3: if the last cached chapter has time T, T is passed as the
        // cursor along with a page size of 10. Other load types pass 0.
        long lastTimestamp = 0;
        if (loadType == 3) {
          // fetch chapters beyond this one
          List<ChapterItem> chapterList = home.chapterCache.getChapters();
          if (chapterList != null && chapterList.size() > 0)
            lastTimestamp = chapterList.get(chapterList.size()-1).getChapter().getTime();
        }
        
        if (!isCancelled()) {
          if (syncUp) {
            Log.d("CHHome", "sync-up is required");
            home.chapterCache.loadChapters(
                home, lastTimestamp, pageSize, update);
            
            // Only the synced chapter load replaces the result. The local load keeps the initial
            // TaskResult.
            result = home.chapterCache.getResult();
          } else {
            Log.d("CHHome", "sync-up not necessary");
            home.chapterCache.loadChaptersLocal(
                home, lastTimestamp, pageSize, update);
          }
          
          home.hasMore = home.chapterCache.isLoadMore();
          Log.d("CHHome", "mMore=" + home.hasMore);
        }
        
        break;
    }
    
    return result;
  }
  
  /**
   * Runs on the UI thread in two independent stages. Badges and pair notices are handled only when
   * home.handleResult accepts the result. Views are bound whenever the task was not cancelled,
   * even if the result was rejected.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected final void onPostExecute(Object r) {
    // check result code
    final TaskResult result = (TaskResult) r;
    
    // Gives handleResult access to this task through onLoadStart and onErrorCode.
    final LoadCallback callback = new LoadResultCallback(this);
    
    if (home.handleResult(result, callback)) {
      // After a synced load with loadType 1 is handled, the session store is cleared.
      if (syncUp && loadType == 1) {
        SessionHelper.getStore(home).clear();
      }
      
      // A pair notice captured by PairNoticeCallback is shown. Type 2, an invitation, gets the
      // popup.
      if (hasPairNotice) {
        if (pairNotice.type == 2) {
          home.showPairInvitePopup(pairNotice);
        } else {
          home.showPairResultDialog(pairNotice);
        }
      }
      
      // hide badges if necessary
      if (mode == 0) {
        home.refreshButtonBadge.setVisibility(View.INVISIBLE);
        home.dialogManager.resetPushCount(1);
        home.dialogManager.cancelNotification(1);
        
        if (home.homeState == -1) {
          if (home.dialogManager.getPushCount(3) > 0) {
            home.chapterButtonBadge.setVisibility(View.VISIBLE);
          }
        }
      } else if (mode == 1) {
        home.chapterButtonBadge.setVisibility(View.INVISIBLE);
        home.dialogManager.resetPushCount(3);
        home.dialogManager.cancelNotification(3);
        
        if (home.homeState == -1) {
          if (home.dialogManager.getPushCount(1) > 0) {
            home.refreshButtonBadge.setVisibility(View.VISIBLE);
          }
        }
      }
    }
    
    // A cancelled task skips binding completely, so its loading flag stays true and homeState is
    // unchanged.
    if (!isCancelled()) {
      switch (loadType) {
        case 0:
          // For a full load the adapters are bound by ContentAnimationListener when the fade
          // starts, not here, and that listener also sets loading and homeState.
          progressBar.setVisibility(View.GONE);
          
          // The chapter title appears only in mood mode for a chapter id other than 0. Otherwise
          // the hat and text stay as onPreExecute left them.
          if (mode == 0 && home.currentChapter.getId() != 0) {
            // apply chapter label
            home.titleHat.setVisibility(View.VISIBLE);
            home.titleHat.clearAnimation();
            home.titleText.setText(home.currentChapter.getName());
            home.titleText.setVisibility(View.VISIBLE);
          }
          
          // load animation
          Animation slideAnim = AnimationUtils.loadAnimation(home, R.anim.fade_in_fast);
          slideAnim.setAnimationListener(new ContentAnimationListener(this));
          
          home.chapterList.setVisibility(View.VISIBLE);
          home.chapterList.startAnimation(slideAnim);
          break;
        
        case 1:
          switch (mode) {
            case 0:
              // For moods, the pull animation replaces the oscillation started in onPreExecute on
              // the same button. Its listener receives this task.
              Animation reloadAnim = AnimationUtils.loadAnimation(home, R.anim.pull_firm);
              reloadAnim.setStartOffset(0);
              reloadAnim.setAnimationListener(new MoodListAnimationListener(this));
              home.refreshButton.startAnimation(reloadAnim);
              break;
            
            case 1:
              // reset adapters
              home.chapterAdapter.setChapters(home.chapterCache);
              home.chapterAdapter.refresh();
              break;
          }
          
          // For loadTypes 1 to 3, loading and homeState are set as soon as the views are bound.
          loading = false;
          home.homeState = mode;
          break;
        
        case 2:
          switch (mode) {
            case 0:
              home.listAdapter.setHeaderImage(cover);
              home.listAdapter.setData(home.dataStore, home.currentChapter);
              // A missing or empty mood list shows the entry footer, as ContentAnimationListener
              // does for a full load.
              if (home.dataStore.getItems() == null
                  || home.dataStore.getItems().size() == 0) {
                home.listAdapter.setFooterIndex(R.layout.a3_home_entry_footer);
              } else {
                // hide footer
                home.listAdapter.setFooterIndex(null);
              }
              home.listAdapter.refresh();
              break;
            
            case 1:
              home.chapterAdapter.setChapters(home.chapterCache);
              home.chapterAdapter.refresh();
              break;
          }
          
          loading = false;
          home.homeState = mode;
          break;
        
        case 3:
          switch (mode) {
            case 0:
              // hide footer
              home.listAdapter.setFooterIndex(null);
              home.listAdapter.setData(home.dataStore, home.currentChapter);
              home.listAdapter.refresh();
              
              break;
            
            case 1:
              home.chapterAdapter.setChapters(home.chapterCache);
              home.chapterAdapter.refresh();
              break;
          }
          
          loading = false;
          home.homeState = mode;
          break;
      }
    }
  }
  
  /**
   * Stores the settings and marks the task as loading at once, so the flag is already true before
   * the task runs.
   */
  public LoadContentTask(CHHome home, int mode, int loadType, boolean syncUp) {
    super();
    this.home = home;
    this.mode = mode;
    this.loadType = loadType;
    this.syncUp = syncUp;
    if (loadType == 3) {
      pageSize = 10;
    } else {
      pageSize = 15;
    }
    loading = true;
    Log.d("CHHome", "[LoadContentAsyncTask] start loading mode: "
        + loadType + " sync: " + syncUp);
  }
  
  /**
   * Sets the flag read by ContentAnimationListener.
   */
  public final void fadeInFirstItem() {
    this.firstItemFadeIn = true;
  }
}
