/*
 * When the fade-out ends, cancels CHHome's running load task and starts a LoadContentTask with the
 * arguments 1, 0 and true. The done flag lets this happen once per listener.
 */
package com.privolin.activity;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {

    final CHHome home;
    private boolean done;

    FadeOutListener(CHHome home) {
        this.home = home;
        done = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Any later end callback does nothing, so a single fade-out starts only one load.
        if (done) {
            // run only once
            return;
        } else {
            done = true;
        }
        if (home.loadTask != null) {
            home.loadTask.cancel(true);
        }
        home.loadTask = new LoadContentTask(home, 1, 0, true);
        home.loadTask.executeParallel();
    }

}
