package com.privolin.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.privolin.R;

/**
 * LoadAnimationListener is the post processing when the fade in animation for the new chapters listview is done
 */
final class LoadAnimationListener implements Animation.AnimationListener {
	final LoadChaptersTask task;
	
	LoadAnimationListener(final LoadChaptersTask task) {
		this.task = task;
	}
	
	@Override
	public final void onAnimationStart(Animation anim) {
		task.chapters.adapter.setContent(task.chapters.chapterData, task.chapters.chapterId);
		task.chapters.listView.setAdapter(task.chapters.adapter);
		
        task.chapters.bottomBanner.setVisibility(View.VISIBLE);
        
        // Banner has a slightly different animation
        Animation aniSlideIn = AnimationUtils.loadAnimation(task.chapters, R.anim.flow_up_fade_in_fast);
        
        task.chapters.bottomBanner.startAnimation(aniSlideIn);
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		// Until this point, ChaptersScrollListener logs and ignores bottom hits.
		task.loading = false;
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {
	}
}
