package com.privolin.view.flip;

/**
 * The renderer's handle on its FlipView: redraw requests, render mode, and the end of a turn,
 * which is handed to the view's listener on the UI thread.
 */
final class FlipViewHost implements Runnable {

    final FlipView view;

    FlipViewHost(FlipView view) {
        this.view = view;
    }

    final void requestRender() {
        view.requestRender();
    }

    final void setRenderMode(int renderMode) {
        view.setRenderMode(renderMode);
    }

    /**
     * Called on the GL thread; the listener runs later on the UI thread.
     */
    final void flipEnded() {
        view.post(this);
    }

    @Override
    public final void run() {
        if (view.listener != null) {
            view.listener.onFlipEnd();
        }
    }
}
