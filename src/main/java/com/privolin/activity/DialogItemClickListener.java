/*
 * Handles a tap in the options dialog for one comment, holding the comment the dialog was opened
 * for.
 */
package com.privolin.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privolin.core.Comment;
import com.privolin.view.ViewDialog;

final class DialogItemClickListener implements AdapterView.OnItemClickListener
{
	// views
	final CHMoment moment;
	private final ViewDialog dialog;

	// variables
	private final Comment item;

	DialogItemClickListener(CHMoment activity, ViewDialog dialog, Comment cmt)
	{
		super();

		moment = activity;
		this.dialog = dialog;
		item = cmt;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int itemPos, long itemId)
	{
		dialog.dismiss();
		// Only position 0 has an action, opening the delete confirmation for the stored comment;
		// any other position just leaves the dialog closed, since it is dismissed first.
		switch (itemPos)
		{
			case 0:
			{
				CHMoment.showDeleteDialog(moment, item);
				break;
			}
		}
	}
}
