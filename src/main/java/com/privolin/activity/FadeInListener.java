/*
 * When the fade-in ends, cancels CHHome's running load task, if any, and starts a new
 * LoadContentTask with the arguments 0, 1 and true.
 */
package com.privolin.activity;

import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {

    final CHHome home;

    FadeInListener(CHHome home) {
        this.home = home;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Replacing home.loadTask keeps at most one load task running.
        if (home.loadTask != null) {
            home.loadTask.cancel(true);
        }
        home.loadTask = new LoadContentTask(home, 0, 1, true);
        home.loadTask.executeParallel();
    }

}
