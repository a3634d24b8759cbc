/*
 * Saves CHEdit's mood post in the background. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground builds a Mood from the user id, pattern, text, chapter and optional
 * image, submits it and returns its TaskResult; with no user id it returns code 4 without
 * submitting. onPostExecute dismisses the dialog and passes the result to editor.handleResult with
 * a ChapterErrorHandler; when that returns true, the editor sets RESULT_OK and closes.
 */
package com.privolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.Mood;
import com.privolin.core.StickerResources;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;

final class SaveMoodTask extends ParallelTask {

    final CHEdit editor;
    private ProgressDialog progressDialog;

    SaveMoodTask(CHEdit activity) {
        editor = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        CHAppContext ctx = (CHAppContext) editor.getApplicationContext();
        // A user id of 0 returns result code 4 without building or submitting a mood.
        if (ctx.userId == 0L) {
            return new TaskResult(4);
        } else {
            // Turns the editor's pattern index into a key. indexOfValue gives the position of that
            // value, or -1 if it is absent. A position of -1 or 0 becomes 0; any other position is
            // replaced by the key stored there. For example, if position 2 holds the value, the
            // key at position 2 is used.
            int idx = StickerResources.patternToIndex.indexOfValue(editor.patternIndex);
            if (idx <= 0) {
                idx = 0;
            } else {
                idx = StickerResources.patternToIndex.keyAt(idx);
            }
            Mood mood = new Mood(ctx.userId, idx, editor.editField.getText().toString(),
                    editor.chapterId, editor.chapterName);
            if (editor.imageSource != null) {
                mood.setImage(editor.imageSource);
            }
            mood.submit(editor);

            // On code 1, the new mood id is stored as "mid" in the editor's intent, which becomes
            // the result data below.
            if (mood.getResult().getCode() == 1) {
                editor.getIntent().putExtra("mid", mood.getId());
            }

            return mood.getResult();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        TaskResult taskResult = (TaskResult) result;
        // Dismissing is wrapped in a try block because it can throw once the dialog's window is
        // gone; the error is ignored.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // failed to dismiss
        }

        if (editor.handleResult(taskResult, new ChapterErrorHandler(this))) {
            editor.setResult(Activity.RESULT_OK, editor.getIntent());
            // When the editor was opened from an external intent, CHHome is started before
            // closing, because no earlier screen is known here.
            if (editor.fromExternalIntent) {
                Intent intent = new Intent(editor, CHHome.class);
                editor.startActivity(intent);
                editor.finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            } else {
                editor.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        progressDialog = new ProgressDialog(editor);
        progressDialog.setMessage(editor.getResources().getString(
                R.string.common_progressdialog_msg_save));
        progressDialog.setCancelable(false);
        // The dialog is shown only if the editor is not finishing.
        if (!editor.isFinishing()) {
            progressDialog.show();
        }
    }

}
