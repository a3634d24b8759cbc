/*
 * Applies the pattern tapped in the popup grid and closes the popup. The grid position indexes
 * StickerResources.patternIds, so the grid order must match that array.
 */
package com.privolin.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privolin.core.StickerResources;

/**
 * PatternItemClickListener sets the banner color for patterns
 */
final class PatternItemClickListener implements AdapterView.OnItemClickListener {
	
	final CHEdit edit;
	
	PatternItemClickListener(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("CHEdit", "selected pattern index " + position);
        
        // Stored on the activity so later code, such as PatternPreviewPreDrawListener, applies the
        // same pattern again.
        edit.patternIndex = position;
        
        CHEdit.applyPattern(edit, StickerResources.patternIds[edit.patternIndex]);
        
        CHEdit.togglePatternPopup(edit);
    }
}
