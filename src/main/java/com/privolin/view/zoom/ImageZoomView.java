package com.privolin.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap fitted into the view, panned and zoomed as its ZoomState says, and redraws
 * whenever that state notifies.
 */
public class ImageZoomView extends View implements Observer {

    Bitmap bitmap;
    private ZoomState state;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setZoomState(ZoomState state) {
        if (this.state != null) {
            this.state.deleteObserver(this);
        }
        this.state = state;
        this.state.addObserver(this);
        invalidate();
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public final ImageZoomView getView() {
        return this;
    }

    /**
     * The scale at zoom 1, where the whole bitmap fits the view; 0 while there is no bitmap or
     * no size yet.
     */
    final float getFitScale() {
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) return 0f;
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    public final void update(Observable observable, Object data) {
        invalidate();
    }

    /**
     * The bitmap point at (panX, panY) of its size lands on the view centre, scaled by the fit
     * scale times the zoom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float scale = getFitScale();
        if (scale == 0f || state == null) return;
        scale *= state.getZoom();
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-state.getPanX() * bitmap.getWidth(), -state.getPanY() * bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        canvas.restore();
    }
}
