package com.privolin.view.zoom;

import java.util.Observable;

/**
 * Pan and zoom of an ImageZoomView. Pan is the image point at the view centre, as a fraction of
 * the image size (0.5 = centred); zoom 1 fits the whole image into the view. Each setter marks
 * the state changed, and notifyObservers then redraws the views that observe it.
 */
public final class ZoomState extends Observable {

    private float panX = 0.5f;
    private float panY = 0.5f;
    private float zoom = 1f;

    public final float getPanX() {
        return panX;
    }

    public final void setPanX(float panX) {
        if (this.panX != panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public final float getPanY() {
        return panY;
    }

    public final void setPanY(float panY) {
        if (this.panY != panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public final float getZoom() {
        return zoom;
    }

    public final void setZoom(float zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }
}
