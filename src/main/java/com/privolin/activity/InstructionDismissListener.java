package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.privolin.R;

/**
 * On a tap, fades the instruction overlay out; the InstructionHideListener attached to the
 * fade-out receives the overlay view.
 */
final class InstructionDismissListener implements View.OnClickListener {

    private final ImageView view;
    final InstructionBackgroundLoader loader;

    InstructionDismissListener(InstructionBackgroundLoader instructionBackgroundLoader,
            ImageView view) {
        loader = instructionBackgroundLoader;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The loader's home activity is the context used to load the animation.
        Animation fadeOut = AnimationUtils.loadAnimation(loader.home, R.anim.fade_out_fast);
        fadeOut.setAnimationListener(new InstructionHideListener(view));
        view.startAnimation(fadeOut);
    }

}
