/*
 * View whose background is a cover picture, falling back to a frame drawable, and whose height
 * follows that picture's proportions at the full offered width. The overridden
 * setBackgroundDrawable keeps the placeholder field pointing at the drawable used for measuring,
 * so covers set through setCoverBitmap and backgrounds set by other code, including layered
 * cross-fades, both drive the height.
 */
package com.privolin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privolin.R;

public class StickerListImageView extends View {
	/**
	 * Drawable whose intrinsic size sets the measured height; kept in step with the background by
	 * setBackgroundDrawable.
	 */
	private Drawable placeholder;
	
	public StickerListImageView(Context context) {
		super(context);
		loadPlaceholder();
	}
	
	public StickerListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPlaceholder();
	}
	
	public StickerListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPlaceholder();
	}
	
	private void loadPlaceholder() {
		placeholder = getContext().getResources().getDrawable(R.drawable.home_header_coverframe);
		setBackgroundDrawable(placeholder);
	}
	
	public final void setCoverBitmap(Bitmap cover) {
		// Null or recycled bitmaps fall back to the frame, so a recycled bitmap is never drawn.
		if((cover == null) || cover.isRecycled()) {
			loadPlaceholder();
		}
		else {
			placeholder = new BitmapDrawable(getContext().getResources(), cover);
			setBackgroundDrawable(placeholder);
		}
	}
	
	/**
	 * The height follows the drawable shown last; a cross-fade counts as the drawable it fades to.
	 */
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		// The last layer is the top of the stack, so its size is the one used.
		placeholder = (background instanceof LayerDrawable) ? ((LayerDrawable) background).getDrawable(((LayerDrawable) background).getNumberOfLayers() - 1) : background;
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height;
		// Zero intrinsic width falls back to a square; e.g. a 200x100 drawable at 600 px wide
		// gives 600*100/200 = 300 px.
		if(placeholder.getIntrinsicWidth() == 0) {
			height = width;
		}
		else {
			height = width * placeholder.getIntrinsicHeight() / placeholder.getIntrinsicWidth();
		}
		setMeasuredDimension(width, height);
	}
}
