/*
 * EditText that applies the shared application typeface in every constructor and, for plain
 * text-password inputs, sets password masking afterwards.
 */
package com.privolin.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.privolin.CHAppContext;

public class CHEditText extends EditText {

	public CHEditText(Context context) {
		super(context);
		applyFont();
	}

	public CHEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public CHEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	private void applyFont() {
		CHAppContext app = (CHAppContext) getContext().getApplicationContext();
		setTypeface(app.typeface);
		// Only the exact input type text|textPassword matches; variants such as numberPassword or
		// textVisiblePassword are left as they are.
		if(getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
			setTransformationMethod(new PasswordTransformationMethod());
		}
	}
}
