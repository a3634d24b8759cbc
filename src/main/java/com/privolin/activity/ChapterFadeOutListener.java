package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Once a deleted chapter's row has faded out, rebinds the list through DeleteRemoveRunnable.
 */
final class ChapterFadeOutListener implements Animation.AnimationListener {

	final ChapterSaveTask owner;
	private final View view;

	ChapterFadeOutListener(ChapterSaveTask owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.post(new DeleteRemoveRunnable(this, view));
	}
}
