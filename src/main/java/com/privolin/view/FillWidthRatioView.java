/*
 * View that takes the width offered to it and derives its height from a ratio: an explicit one
 * from setAspectRatio, otherwise the background drawable's intrinsic proportions, otherwise the
 * height offered by the parent. Setting a background drawable clears the explicit ratio.
 */
package com.privolin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class FillWidthRatioView extends View {
	private Integer contentHeight;
	private Integer contentWidth;
	public FillWidthRatioView(Context context) {
		super(context);
	}
	
	public FillWidthRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FillWidthRatioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void storeRatio(Integer w, Integer h) {
		contentWidth = w;
		contentHeight = h;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		final int width = MeasureSpec.getSize(widthSpec);
		Drawable bg = getBackground();
		// Example: ratio 4:3 at a width of 400 px gives 3*400/4 = 300 px; integer division
		// truncates.
		final int height = ((contentWidth != null) && (contentHeight != null) && (contentWidth != 0)) ? (contentHeight * width / contentWidth) : ((bg != null) ? (bg.getIntrinsicHeight() * width / bg.getIntrinsicWidth()) : MeasureSpec.getSize(heightSpec));
		setMeasuredDimension(width, height);
	}
	
    @Override
	public void setBackgroundDrawable(Drawable d) {
    	super.setBackgroundDrawable(d);
    	storeRatio(null, null);
    }

	public final void setAspectRatio(int x, int y) {
		// Shows a translucent tint; the ratio is stored after the colour so it survives even if
		// that change passes through setBackgroundDrawable, which clears it.
		super.setBackgroundColor(0x55d6ade9);
		storeRatio(x, y);
	}
}
