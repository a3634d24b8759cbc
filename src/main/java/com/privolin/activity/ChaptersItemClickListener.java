/*
 * Turns a tap on the chapters list into a selection toggle at the tapped index, followed by
 * onExit(false). Taps that arrive while the activity is finishing change nothing.
 */
package com.privolin.activity;

import android.view.View;
import android.widget.AdapterView;

final class ChaptersItemClickListener implements AdapterView.OnItemClickListener
{
	final CHChapters chapters;

	ChaptersItemClickListener(CHChapters activity)
	{
		chapters = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
	{
		if (!chapters.isFinishing())
		{
			// Ignored while finishing. The tapped entry is toggled before leaving.
			chapters.adapter.toggleSelection(index);
			chapters.onExit(false);
		}
	}
}
