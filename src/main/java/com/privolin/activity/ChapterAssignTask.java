/*
 * Links the mood being edited in CHChapters to a chapter, either the one selected in the adapter
 * or a new chapter that is created first, then closes the screen with the result. onPreExecute
 * shows a save dialog that cannot be cancelled. doInBackground creates the given chapter, starts
 * its image upload and assigns the chapter to the mood. onPostExecute dismisses the dialog and
 * passes the TaskResult to CHChapters.handleResult. When moodId is 0 no assignment call is made,
 * and the chosen chapter's id and name go back to the caller as the extras cid and cname.
 */
package com.privolin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.privolin.R;
import com.privolin.core.Chapter;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.TaskResult;
import com.privolin.helper.ParallelTask;

final class ChapterAssignTask extends ParallelTask {
	final CHChapters chapters;
	/**
	 * True only for the three-argument constructor; it decides whether doInBackground creates a
	 * chapter before assigning it.
	 */
	private boolean hasChapter;
	private Chapter chapter;
	private ImageItem image;
	/**
	 * Set in onPostExecute before handleResult runs; ChapterSaveResultCallback reads it to
	 * reselect the chapter and clears it on error code D0.
	 */
	boolean resultReady;
	private ProgressDialog progressDialog;
	
	public ChapterAssignTask(CHChapters chapters) {
		this.chapters = chapters;
		this.hasChapter = false;
	}

	// The given chapter is created before it is assigned
	public ChapterAssignTask(CHChapters chapters, Chapter chapter, ImageItem image) {
		this.chapters = chapters;
		this.hasChapter = true;
		this.chapter = chapter;
		this.image = image;
		// A null chapter is rejected because doInBackground calls create on it whenever hasChapter
		// is true.
		if(chapter == null)
			throw new IllegalArgumentException("input chapter cannot be null.");
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		Mood mood = new Mood();
		mood.setId(chapters.moodId);
		// The chapter id is 0 when nothing is chosen.
		if(chapters.adapter.getSelectedChapter() == null) {
			mood.setChapterId(0);
		}
		else {
			mood.setChapterId(chapters.adapter.getSelectedChapter().getId());
			mood.setChapterName(chapters.adapter.getSelectedChapter().getName());
		}
		// A created chapter overrides the selection: its id and name replace those set above. Any
		// result code other than 1 from create is returned at once, which skips both the upload
		// and the assignment.
		if(this.hasChapter) {
        	this.chapter.create(chapters);
        	if(chapter.getResult().getCode() != 1) {
        		return chapter.getResult();
        	}
        	mood.setChapterId(chapter.getId());
        	mood.setChapterName(chapter.getName());
        	// The image gets the new chapter's id before upload, so an image is only uploaded
        	// after create has succeeded.
        	if(this.image != null) {
        		this.image.setChapterId(chapter.getId());
        		chapters.imageUploader.startUpload(this.image);
        	}
		}
        
        TaskResult result;
        // moodId 0 means there is no stored mood to update, so the task only reports a chapter
        // back. With no selection, a placeholder Chapter with id 0 is used so that onPostExecute
        // still has a chapter to read.
        if(chapters.moodId == 0) {
        	if(hasChapter) {
            	result = chapter.getResult();
        	}
        	else {
        		chapter = chapters.adapter.getSelectedChapter();
        		if(chapter == null) {
                    chapter = new Chapter();
                    chapter.setId(0);
        		}
        		result = new TaskResult(1);
        	}
        }
        else {
        	Log.d("CHChapters", "Assigning chapter="+mood.getChapterId()+" to mood="+mood.getId());
        	mood.assignChapter(chapters);
        	result = mood.getResult();
        }		
        
        return result;
	}
	
	@Override
	protected final void onPostExecute(Object arg0) {
		TaskResult result = (TaskResult) arg0;
		try {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) { }
		this.resultReady = true;
		// The screen finishes only when handleResult returns true; otherwise the callback deals
		// with error codes and the activity stays open.
		if(chapters.handleResult(result, new ChapterSaveResultCallback(this))) {
			if(chapters.moodId == 0) {
				Bundle passedExtras = new Bundle();
				// For example, a selected chapter with id 5 gives the extra cid=5; with no
				// selection cid is 0.
				passedExtras.putLong("cid", chapter.getId());
	            passedExtras.putString("cname", chapter.getName());
	            chapters.getIntent().putExtras(passedExtras);
	            chapters.setResult(Activity.RESULT_OK, chapters.getIntent());
			}
			else {
				chapters.getIntent().putExtra("mid", chapters.moodId);
	            chapters.setResult(Activity.RESULT_OK, chapters.getIntent());
			}
			chapters.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
		}
     }
	
	@Override
	public final void onPreExecute() {
		this.progressDialog = new ProgressDialog(chapters);
		this.progressDialog.setMessage(this.chapters.getResources().getString(R.string.common_progressdialog_msg_save));
		this.progressDialog.setCancelable(false);
		// The dialog is shown only while CHChapters is not finishing; onPostExecute checks
		// isShowing before dismissing, so a dialog that was never shown is skipped.
		if(!this.chapters.isFinishing()) {
			this.progressDialog.show();
		}
     }
}
