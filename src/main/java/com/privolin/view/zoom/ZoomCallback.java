package com.privolin.view.zoom;

/**
 * Gestures on an ImageZoomView that its screen acts on: ZoomTouchListener calls onZoomIn on a
 * long press and onZoomClosed on a tap. Drags and pinches only pan and zoom the view, so no
 * gesture calls onZoomOut.
 */
public interface ZoomCallback {

    void onZoomIn();

    void onZoomOut();

    void onZoomClosed();
}
