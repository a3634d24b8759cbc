/*
 * Handles a tap in a chapter's option dialog. The dialog is closed first, then the row position
 * chooses rename, cover change or delete. Each choice hands its outcome to a callback that keeps
 * this listener so it can reach the home activity.
 */
package com.privolin.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privolin.core.Chapter;
import com.privolin.core.ImageItem;
import com.privolin.view.ViewDialog;

final class ChapterItemClickListener implements AdapterView.OnItemClickListener {
  
  private final ViewDialog dialog;
  private final Chapter chapter;
  
  final CHHome home;
  
  ChapterItemClickListener(CHHome home, ViewDialog dialog,
      Chapter chapter) {
    super();
    this.home = home;
    this.dialog = dialog;
    this.chapter = chapter;
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    dialog.dismiss();
    // Any position other than 0, 1 or 2 only dismisses the dialog.
    switch (position) {
      case 0:
        Chapter.showRenameDialog(home, chapter,
            new ChapterOptionCallback(this));
        break;
      
      case 1:
        home.imageUploader.showImageOptions(
            new ImageItem(chapter.getId()),
            new ChapterCoverUploadCallback(this), true);
        
        break;
      
      case 2:
        Chapter.showDeleteDialog(home, chapter,
            new ChapterDeleteCallback(this));
    }
  }
}
