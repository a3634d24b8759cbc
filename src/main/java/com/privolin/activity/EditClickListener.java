/*
 * Routes clicks from the edit screen's buttons and tabs. Each tab shares its case with a preview
 * or banner view, so both open the same action. The photo, chapter and pattern actions hide the
 * keyboard first; save starts a background task and cancel asks for confirmation.
 */
package com.privolin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.DisplayUtils;

/**
 * EditClickListener is the click listener for tabs and buttons inside the Edit activity
 */
final class EditClickListener implements View.OnClickListener {
	
	final CHEdit edit;
	
	EditClickListener(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
    public final void onClick(View v) {
        // Clicks that arrive while the activity is finishing are dropped, so no task, picker or
        // activity is started from a closing screen.
        if (edit.isFinishing()) {
            return;
        }
        
        switch (v.getId()) {
	        case R.id.b0_okbtn: { // Save chapter
	        	// With an empty text field nothing is saved and the click has no effect.
	        	if (edit.editField.getText().length() != 0) {
	        		new SaveMoodTask(edit).executeParallel();
	        	}
	            
	            break;
	        }
	
	        case R.id.b0_cancelbtn: {
	        	edit.confirmExit();
	            break;
	        }
        
	        case R.id.b0_tab_photo:
	        case R.id.b0_preview_photo: {
	        	DisplayUtils.hideKeyboard(edit);
	        	// The EditCallback wraps this listener, so a picked image reaches edit.imageSource
	        	// through its edit field.
	        	edit.imageUploader.showImageOptions(new ImageItem(3), new EditCallback(this), false);
	            break;
	        }
	        case R.id.b0_tab_chapter:
	        case R.id.b0_chapter_banner: {
	        	DisplayUtils.hideKeyboard(edit);
	        	
	            Intent intent = new Intent(edit, CHChapters.class);
	            Bundle indexBundle = new Bundle();
	            // The chapters screen receives the current chapter id under the "cid" key.
	            indexBundle.putLong("cid", edit.chapterId); // CID
	            intent.putExtras(indexBundle);

	            edit.startActivityTracked(intent, 81,
	                                            R.anim.slide_in_right, R.anim.fade_out_scale_out);
	            break;
	        }
	        case R.id.b0_tab_pattern:
	        case R.id.b0_preview_pattern: {
	        	DisplayUtils.hideKeyboard(edit);
	        	CHEdit.togglePatternPopup(edit);
	            break;
	        }
        }
    }
}
