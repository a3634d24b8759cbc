package com.privolin.activity;

import com.privolin.view.SwipeListener;

/**
 * EditDoneListener asks the user to confirm exiting the edit activity
 */
final class EditDoneListener implements SwipeListener
{
	final CHEdit edit;
	
	EditDoneListener(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
	public final boolean onSwipeRight() {
		// Always returns true.
		edit.confirmExit();
		return true;
	}
}
