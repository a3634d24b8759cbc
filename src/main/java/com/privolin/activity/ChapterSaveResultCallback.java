/*
 * Handles error codes and load starts reported while CHChapters.handleResult processes the result
 * of a ChapterAssignTask.
 */
package com.privolin.activity;

import com.privolin.R;

final class ChapterSaveResultCallback implements LoadCallback {
	final ChapterAssignTask task;
	
	ChapterSaveResultCallback(ChapterAssignTask task) {
		this.task = task;
	}
	
	@Override
	public final boolean onErrorCode(String errorCode) {
    	boolean isError = false;
		// On D0 the result is marked not ready, a dialog is shown, any running load is cancelled
		// and a fresh LoadChaptersTask is started to resync the list. Returning true tells the
		// caller that an error was handled.
		if(errorCode.equals("D0")) { // chapter does not exist, resync needed
    		isError = true;
    		task.resultReady = false;
    		task.chapters.getToaster().showDialogFromResources(R.string.common_dialog_title_chapter_not_exist, R.string.common_dialog_msg_chapter_not_exist, true, true, null);
    		if(task.chapters.loadTask != null) { // force sync
   	  			task.chapters.loadTask.cancel(true);
   		  	}
    		task.chapters.loadTask = new LoadChaptersTask(task.chapters, false);
    		task.chapters.loadTask.executeParallel();
    	}
    	else if(task.resultReady) {
			// Once the result is ready, the chapter at chapterId is selected again in the adapter.
			task.chapters.adapter.selectById(task.chapters.chapterId);
		}
		return isError;
	}
	
	@Override
	public final void onLoadStart() {
		if(task.resultReady) {
			task.chapters.adapter.selectById(task.chapters.chapterId);
		}
	}
}
