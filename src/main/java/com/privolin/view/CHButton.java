/*
 * Button that applies the application-wide typeface from CHAppContext in every constructor, so
 * inflated and code-created buttons share one font.
 */
package com.privolin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.privolin.CHAppContext;

public class CHButton extends Button {

	public CHButton(Context context) {
		super(context);
		applyFont();
	}

	public CHButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CHButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	private void applyFont() {
		CHAppContext app = (CHAppContext) getContext().getApplicationContext();
		setTypeface(app.typeface);
	}
}
