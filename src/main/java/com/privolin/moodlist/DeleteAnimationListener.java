package com.privolin.moodlist;

import android.view.View;
import android.view.animation.Animation;

/**
 * Waits for the fade-out of a deleted row, then has ItemRemovalTask remove the entry.
 */
final class DeleteAnimationListener implements Animation.AnimationListener {

    DeleteAnimationListener(DeleteMoodTask owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    final DeleteMoodTask owner;

    private final View view;

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * The removal is posted so it runs after the animation pass has finished with the row.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.post(new ItemRemovalTask(this));
    }
}
