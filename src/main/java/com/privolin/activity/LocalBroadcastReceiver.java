/*
 * Receives CHHome's local broadcasts and posts each intent, wrapped in a BroadcastRunnable, to the
 * home parent view. This makes the handling run later on the UI thread instead of inside
 * onReceive.
 */
package com.privolin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class LocalBroadcastReceiver extends BroadcastReceiver {

    final CHHome home;

    LocalBroadcastReceiver(CHHome home) {
        this.home = home;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("CHHome", "local broadcast received");
        home.parentView.post(new BroadcastRunnable(this, intent));
    }

}
