/*
 * Routes clicks in CHChapters: the bottom banner opens the create-chapter dialog and the back
 * button exits. Clicks are ignored once the activity is finishing.
 */
package com.privolin.activity;

import android.view.View;

import com.privolin.R;
import com.privolin.core.Chapter;

final class ChaptersClickListener implements View.OnClickListener {
	final CHChapters chapters;
	
	ChaptersClickListener(CHChapters chapters) {
		this.chapters = chapters;
	}
	
	@Override
	public final void onClick(View v) {
		if(!this.chapters.isFinishing()) {
            switch(v.getId()) {
            case R.id.h0_chapterlist_bottom_banner:
                // The ChapterPickListener chain ends with a ChapterAssignTask that saves the new
                // chapter.
                Chapter.showCreateDialog(this.chapters, new ChapterPickListener(this));
                break;
            case R.id.h0_backbtn:
            	chapters.onExit(true);
            	break;
            }
		}
	}
}
