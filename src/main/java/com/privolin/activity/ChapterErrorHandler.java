/*
 * Error callback that SaveMoodTask passes to CHEdit's result handling. The code "40" shows a
 * chapter-not-found dialog, clears the editor's chapter id and name, and resets the chapter banner
 * to its choose prompt. Returning true marks the code as handled; any other code returns false for
 * the caller to deal with.
 */
package com.privolin.activity;

import com.privolin.R;

final class ChapterErrorHandler implements LoadCallback {

    final SaveMoodTask task;

    ChapterErrorHandler(SaveMoodTask task) {
        this.task = task;
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final boolean onErrorCode(String errCode) {
        // Only the exact string "40" is handled here.
        if (errCode.equals("40")) {
            // reset the chapter and ask the user to choose one
            task.editor.dialogController.showDialogFromResources(
                    R.string.common_dialog_title_chapter_not_exist,
                    R.string.common_dialog_msg_chapter_not_exist, true, true, null);
            CHEdit.resetChapterId(task.editor);
            CHEdit.resetChapterName(task.editor);
            task.editor.chapterBanner.setBackgroundResource(R.drawable.common_bottom_banner);
            task.editor.chapterBanner.setText(task.editor.getResources().getString(
                    R.string.chapter_bottom_banner_choose));
            return true;
        }
        return false;
    }

}
