/*
 * Passes each touch event to a scale detector and a gesture detector, then turns their callbacks
 * into ZoomControl pan and zoom calls or ZoomCallback notifications.
 */
package com.privolin.view.zoom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch handling of an ImageZoomView: a drag pans, a pinch zooms about the fingers, a tap calls
 * onZoomClosed and a long press onZoomIn on the callback.
 */
public final class ZoomTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    private final ZoomControl control;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ZoomCallback callback;

    public ZoomTouchListener(Context context, ZoomControl control) {
        this.control = control;
        this.gestureDetector = new GestureDetector(context, this);
        this.scaleDetector = new ScaleGestureDetector(context, this);
    }

    public final void setCallback(ZoomCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both detectors get every event. Returning true keeps the rest of the gesture coming to
        // this listener.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the previous point minus the current one, so dragging left gives a positive
        // value and shows more of the right side.
        control.pan(distanceX, distanceY);
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        if (callback != null) {
            callback.onZoomClosed();
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (callback != null) {
            callback.onZoomIn();
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so ZoomControl multiplies the zoom
        // by it. Two steps of 1.1 take zoom 1 to 1.21.
        control.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets onScale keep firing for this pinch.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
    }
}
