package com.privolin.activity;

import android.content.Intent;

import com.privolin.R;

final class OpenSettingsRunnable implements Runnable {

    final MenuAnimationEndListener owner;

    OpenSettingsRunnable(MenuAnimationEndListener menuAnimationEndListener) {
        owner = menuAnimationEndListener;
    }

    @Override
    public final void run() {
        Intent i = new Intent(owner.home, CHSettings.class);
        // Settings opens with request code 84. The animating flag is cleared only after the
        // launch, then the top buttons are reset for the entry animation.
        owner.home.startActivityTracked(i, 84,
                R.anim.slide_in_right, R.anim.fade_out_scale_out);
        owner.home.animating = false;
        CHHome.resetEntryViews(owner.home);
    }

}
