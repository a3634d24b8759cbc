/*
 * Builds a full-screen instruction overlay from the root layout's current size. The instruction
 * drawable is scaled to the root width, and a nine-patch filler covers the height above it. Both
 * are painted into one bitmap, which becomes the overlay background, and tapping the overlay fades
 * it out through InstructionClickListener.
 */
package com.privolin.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privolin.R;
import com.privolin.helper.ImageProcessor;

/**
 * InstructionRunnable shows the instruction image on top of the Edit activity
 */
final class InstructionRunnable implements Runnable
{
	final CHEdit edit;
	
	InstructionRunnable(final CHEdit edit) {
		this.edit = edit;
	}
	
	@Override
    public final void run() {
        ImageView instruction = (ImageView) edit.findViewById(R.id.b0_instruction);
        
        int iRootWidth = edit.rootLayout.getWidth();
        int iRootHeight = edit.rootLayout.getHeight();

        Bitmap bitmap = edit.bitmapHelper.decodeSampledResource(R.drawable.instruction_edit, null, true);
        if (bitmap != null && !bitmap.isRecycled()) {
        	// Keeps the drawable's aspect ratio at the root width; for example, a 400x200 bitmap
        	// on a 1080-wide root becomes 1080x540.
        	int iNewImageHeight = (iRootWidth * bitmap.getHeight()) / bitmap.getWidth();
        	Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, iRootWidth, iNewImageHeight, true);		
        	// createScaledBitmap may return the same instance, so the source is recycled only when
        	// a separate copy was made.
        	if (bitmap != scaledBitmap) { // and if they are different then recycle it
        		if (!bitmap.isRecycled()) {
        			bitmap.recycle();
        		}
        		bitmap = scaledBitmap;
        	} else {
        		bitmap = scaledBitmap;
        	}
        	
        	// The filler takes the remaining height so that filler plus image fill the root
        	// exactly; a 1920-high root and a 540-high image leave 1380.
        	Bitmap ninePatchBmp = ImageProcessor.createNinePatchBitmap(edit, iRootWidth, iRootHeight - bitmap.getHeight());
        	if (ninePatchBmp != null && !ninePatchBmp.isRecycled()) {
	        	// Paint it
	    		Bitmap canvasBitmap = ImageProcessor.createMutableBitmap(edit, iRootWidth, iRootHeight);
	    		if (canvasBitmap != null && !bitmap.isRecycled()) {
	    			Canvas canvas = new Canvas(canvasBitmap);
	    			
	    			canvas.drawBitmap(ninePatchBmp, 0, 0, null);
	    			// Drawing the image at the filler's height pins it to the bottom edge.
	    			canvas.drawBitmap(bitmap, 0, ninePatchBmp.getHeight(), null);
	    			
	    			// Recycle after paint
	    			if (!bitmap.isRecycled()) {
	    				bitmap.recycle();
	    			}
	    			
	    			if (!ninePatchBmp.isRecycled()) {
	    				ninePatchBmp.recycle();
	    			}
	    			
					BitmapDrawable bitmapDrawable = new BitmapDrawable(edit.getResources(), canvasBitmap);
	    	    	instruction.setBackgroundDrawable(bitmapDrawable);
	    	    	
	    	    	instruction.setOnClickListener(new InstructionClickListener(this, instruction));
	    	    	
	    	        Animation fadeInAni = AnimationUtils.loadAnimation(edit, R.anim.fade_in_fast);
	    	        instruction.startAnimation(fadeInAni);
	    	        instruction.setVisibility(View.VISIBLE);
	    		}
        	}
        }
    }
}
