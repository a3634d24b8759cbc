package com.privolin.view.flip;

/**
 * Told on the UI thread when a page turn of FlipView has ended.
 */
public interface FlipCallback {

    void onFlipEnd();
}
