/*
 * TextView that applies the application-wide typeface from CHAppContext in every constructor, so
 * inflated and code-created labels share one font.
 */
package com.privolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privolin.CHAppContext;

public class CHTextView extends TextView {

	public CHTextView(Context context) {
		super(context);
		applyFont();
	}

	public CHTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CHTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	private void applyFont() {
		CHAppContext app = (CHAppContext) getContext().getApplicationContext();
		setTypeface(app.typeface);
	}
}
