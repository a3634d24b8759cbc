package com.privolin.view.zoom;

/**
 * Changes a ZoomState by gestures in view pixels. Zoom stays between MIN_ZOOM and MAX_ZOOM, and
 * pan keeps the image covering the view where it is larger than the view (centred where not).
 */
public final class ZoomControl {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final ZoomState state = new ZoomState();
    private ImageZoomView view;

    public ZoomControl() {
    }

    public final ZoomState getZoomState() {
        return state;
    }

    public final void setView(ImageZoomView view) {
        this.view = view;
    }

    /**
     * Moves the image by (dx, dy) view pixels against the finger: positive values show more of the
     * right and lower part.
     */
    final void pan(float dx, float dy) {
        float scale = currentScale();
        if (scale == 0f) return;
        state.setPanX(state.getPanX() + dx / (scale * view.bitmap.getWidth()));
        state.setPanY(state.getPanY() + dy / (scale * view.bitmap.getHeight()));
        limitPan();
        state.notifyObservers();
    }

    /**
     * Multiplies the zoom by factor, keeping the image point under (focusX, focusY) in place.
     */
    final void zoom(float factor, float focusX, float focusY) {
        float scale = currentScale();
        if (scale == 0f) return;
        float offsetX = focusX - view.getWidth() / 2f;
        float offsetY = focusY - view.getHeight() / 2f;
        // The image point under the focus, in pixels of the bitmap.
        float pointX = state.getPanX() * view.bitmap.getWidth() + offsetX / scale;
        float pointY = state.getPanY() * view.bitmap.getHeight() + offsetY / scale;
        state.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, state.getZoom() * factor)));
        scale = currentScale();
        state.setPanX((pointX - offsetX / scale) / view.bitmap.getWidth());
        state.setPanY((pointY - offsetY / scale) / view.bitmap.getHeight());
        limitPan();
        state.notifyObservers();
    }

    private float currentScale() {
        return (view == null) ? 0f : view.getFitScale() * state.getZoom();
    }

    private void limitPan() {
        float scale = currentScale();
        state.setPanX(limit(state.getPanX(), view.getWidth() / (2f * scale * view.bitmap.getWidth())));
        state.setPanY(limit(state.getPanY(), view.getHeight() / (2f * scale * view.bitmap.getHeight())));
    }

    /**
     * half is half the visible part as a fraction of the image: the pan stays within [half,
     * 1 - half], or at 0.5 when the whole image is visible.
     */
    private static float limit(float pan, float half) {
        if (half >= 0.5f) return 0.5f;
        return Math.max(half, Math.min(1f - half, pan));
    }
}
