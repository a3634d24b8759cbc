/*
 * Builds and shows CHHome's instruction overlay. The main instruction image is scaled to the
 * parent view's width, a nine-patch fill covers the height left below it, and both are drawn into
 * one parent-sized bitmap used as the overlay background. Any null or recycled bitmap along the
 * way returns without showing the overlay. Tapping the overlay fades it out through
 * InstructionDismissListener.
 */
package com.privolin.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privolin.R;
import com.privolin.helper.ImageProcessor;

final class InstructionBackgroundLoader implements Runnable {

    final CHHome home;

    InstructionBackgroundLoader(CHHome home) {
        this.home = home;
    }

    @Override
    public final void run() {
        ImageView view = (ImageView) home.findViewById(R.id.a0_instruction);
        // The parent view's size is read here, so this must run after layout.
        int parentWidth = home.parentView.getWidth();
        int parentHeight = home.parentView.getHeight();

        ImageProcessor imageHelper = new ImageProcessor(home);
        // get the original image to be used
        Bitmap mainPart = imageHelper.decodeSampledResource(R.drawable.instruction_main,
                null, true);
        if (mainPart == null || mainPart.isRecycled()) {
            return;
        }
        // The height keeps the aspect ratio: a 480x320 image on a 720px-wide parent gives
        // 720*320/480 = 480. Multiplying before dividing keeps the integer result exact.
        Bitmap scaledPart = Bitmap.createScaledBitmap(mainPart, parentWidth, (parentWidth
                * mainPart.getHeight())
                / mainPart.getWidth(), true);
        // recycle the original once a scaled copy was made
        if (scaledPart != mainPart && !mainPart.isRecycled()) {
            mainPart.recycle();
        }
        mainPart = scaledPart;
        if (mainPart == null || mainPart.isRecycled()) {
            return;
        }

        // The fill takes the remaining height; for example, 1280 - 480 = 800px.
        Bitmap infoPart = ImageProcessor.createNinePatchBitmap(home, parentWidth, parentHeight
                - mainPart.getHeight());
        if (infoPart == null || infoPart.isRecycled()) {
            return;
        }
        Bitmap background = ImageProcessor.createMutableBitmap(home, parentWidth, parentHeight);
        if (background != null && !background.isRecycled()) {
            Canvas canvas = new Canvas(background);
            canvas.drawBitmap(mainPart, 0, 0, null);
            canvas.drawBitmap(infoPart, 0, mainPart.getHeight(), null);
            // recycle unnecessary bitmaps
            if (!mainPart.isRecycled()) {
                mainPart.recycle();
            }
            if (!infoPart.isRecycled()) {
                infoPart.recycle();
            }
        } else {
            return;
        }

        view.setBackgroundDrawable(new BitmapDrawable(home.getResources(), background));

        view.setOnClickListener(new InstructionDismissListener(this, view));

        // fade in with animation
        view.startAnimation(AnimationUtils.loadAnimation(home, R.anim.fade_in_fast));
        view.setVisibility(View.VISIBLE);
    }

}
