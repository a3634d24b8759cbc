/*
 * An OpenGL page-turn view: callers give front and back bitmaps and a direction to a FlipRenderer,
 * then call start to run the turn. Most public methods just forward to that renderer.
 */
package com.privolin.view.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 基于OpenGL的翻页视图<br>
 */

public class FlipView extends GLSurfaceView implements View.OnTouchListener {

    private FlipRenderer renderer;

    /**
     * Null until setListener is called; package-visible rather than private.
     */
    FlipCallback listener = null;

    public FlipView(Context context) {
        super(context);
        initView();
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // A translucent surface lets the real cover show through until the first frame is drawn.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Puts the GL surface above the window so its translucent pixels blend over the views
        // below.
        setZOrderOnTop(true);
        renderer = new FlipRenderer(new FlipViewHost(this));
        setRenderer(renderer);
        // Frames are drawn only after requestRender, so nothing animates until a frame is asked
        // for.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);
    }

    public final synchronized void setFrontBitmap(Bitmap bitmap) {
        renderer.setFrontBitmap(bitmap);
    }

    public final Bitmap getFrontBitmap() {
        return renderer.getFrontBitmap();
    }

    public final synchronized void setBackBitmap(Bitmap bitmap) {
        renderer.setBackBitmap(bitmap);
    }

    public final Bitmap getBackBitmap() {
        return renderer.getBackBitmap();
    }

    public final void flipNext() {
        renderer.flipNext();
    }

    public final void flipPrevious() {
        renderer.flipPrevious();
    }

    /**
     * Starts turning the page; the listener hears once when the turn is over.
     */
    public final void start() {
        renderer.start();
        // Needed because of the when-dirty render mode; without it the renderer's new state would
        // not reach the screen.
        requestRender();
    }

    public final void setListener(FlipCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it passes on to other handlers.
        return false;
    }

}
