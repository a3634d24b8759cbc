/*
 * Replays the drop-from-top entry animation on CHHome's four top buttons. Each button gets its own
 * Animation built from the same resource, and all four share one start time so they drop together.
 * Only the add button's animation has a DropAnimationListener.
 */
package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;

final class DropAnimationRunner implements Runnable {

    final CHHome home;

    DropAnimationRunner(CHHome home) {
        this.home = home;
    }

    @Override
    public final void run() {
        // clear previous animations
        home.addButton.clearAnimation();
        home.chapterButton.clearAnimation();
        home.menuButton.clearAnimation();
        home.refreshButton.clearAnimation();

        Animation addAnimation = AnimationUtils.loadAnimation(home, R.anim.drop_from_top);
        Animation refreshAnimation = AnimationUtils.loadAnimation(home, R.anim.drop_from_top);
        Animation chapterAnimation = AnimationUtils.loadAnimation(home, R.anim.drop_from_top);
        Animation menuAnimation = AnimationUtils.loadAnimation(home, R.anim.drop_from_top);
        addAnimation.setAnimationListener(new DropAnimationListener(this));
        // The time is read once so all four animations start at the same moment.
        long startTime = AnimationUtils.currentAnimationTimeMillis();
        addAnimation.setStartTime(startTime);
        refreshAnimation.setStartTime(startTime);
        chapterAnimation.setStartTime(startTime);
        menuAnimation.setStartTime(startTime);

        // show the buttons to prepare for animation
        home.addButton.setVisibility(View.VISIBLE);
        home.refreshButton.setVisibility(View.VISIBLE);
        home.chapterButton.setVisibility(View.VISIBLE);
        home.menuButton.setVisibility(View.VISIBLE);
        // redraw the buttons
        home.addButton.invalidate();
        home.refreshButton.invalidate();
        home.chapterButton.invalidate();
        home.menuButton.invalidate();
        // issue animation
        home.addButton.setAnimation(addAnimation);
        home.refreshButton.setAnimation(refreshAnimation);
        home.chapterButton.setAnimation(chapterAnimation);
        home.menuButton.setAnimation(menuAnimation);
    }

}
