package com.privolin.view.flip;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the back page over the whole view and the front page (the cover) on top, hinged on its
 * left edge. start() turns the cover over towards the viewer in DURATION ms, uncovering the back
 * page; the host is told once when the turn is over. Bitmaps are set on the UI thread and drawn
 * on the GL thread, so the shared state is guarded by this object.
 */
public final class FlipRenderer implements GLSurfaceView.Renderer {

    private static final long DURATION = 800;

    private final FlipViewHost host;

    private Bitmap frontBitmap, backBitmap;
    private boolean frontDirty, backDirty;

    /**
     * Texture 0 holds the front page and texture 1 the back page.
     */
    private final int[] textures = new int[2];
    private final boolean[] loaded = new boolean[2];
    /**
     * The part of each power-of-two texture that its bitmap fills: s and t of page 0, then page 1.
     */
    private final float[] texScale = new float[4];

    private boolean forward = true;
    private boolean animating;
    /**
     * 0 before the turn, 1 once it is over.
     */
    private float progress;
    private long startTime;

    private float aspect = 1f;
    private final FloatBuffer vertices = floatBuffer(12);
    private final FloatBuffer texCoords = floatBuffer(8);

    FlipRenderer(FlipViewHost host) {
        this.host = host;
    }

    final synchronized void setFrontBitmap(Bitmap bitmap) {
        frontBitmap = bitmap;
        frontDirty = true;
    }

    final synchronized Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    final synchronized void setBackBitmap(Bitmap bitmap) {
        backBitmap = bitmap;
        backDirty = true;
    }

    final synchronized Bitmap getBackBitmap() {
        return backBitmap;
    }

    /**
     * The cover lies flat over the back page; start() turns it away.
     */
    final synchronized void flipNext() {
        forward = true;
        animating = false;
        progress = 0f;
    }

    /**
     * The cover is turned away; start() brings it back over the back page.
     */
    final synchronized void flipPrevious() {
        forward = false;
        animating = false;
        progress = 0f;
    }

    final void start() {
        synchronized (this) {
            startTime = SystemClock.uptimeMillis();
            progress = 0f;
            animating = true;
        }
        host.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // GLUtils uploads premultiplied alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glGenTextures(2, textures, 0);
        synchronized (this) {
            // A new context has none of the old textures, so both pages are uploaded again.
            frontDirty = true;
            backDirty = true;
        }
    }

    /**
     * A flat page spans x from -aspect to aspect and y from -1 to 1 at distance d, which fills the
     * view. d is large enough that a page turned towards the viewer stays beyond the near plane.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        aspect = (height == 0) ? 1f : (float) width / height;
        float d = 2f * aspect + 2f;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-aspect / d, aspect / d, -1f / d, 1f / d, 1f, d + 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -d);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        float angle;
        boolean ended = false;
        synchronized (this) {
            if (frontDirty) {
                upload(gl, 0, frontBitmap);
                frontDirty = false;
            }
            if (backDirty) {
                upload(gl, 1, backBitmap);
                backDirty = false;
            }
            if (animating) {
                progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
                if (progress >= 1f) {
                    animating = false;
                    ended = true;
                }
            }
            float eased = progress * progress * (3f - 2f * progress);
            angle = 180f * (forward ? eased : 1f - eased);
        }

        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glColor4f(1f, 1f, 1f, 1f);
        drawPage(gl, 1, -aspect, 2f * aspect);
        // Past 90 degrees the cover shows its blank back edge-on, so it is no longer drawn.
        if (angle < 90f) {
            gl.glPushMatrix();
            gl.glTranslatef(-aspect, 0f, 0f);
            gl.glRotatef(-angle, 0f, 1f, 0f);
            float shade = (float) Math.cos(Math.toRadians(angle));
            gl.glColor4f(shade, shade, shade, 1f);
            drawPage(gl, 0, 0f, 2f * aspect);
            gl.glPopMatrix();
        }

        if (ended) {
            host.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            host.flipEnded();
        }
    }

    /**
     * GLES 1.x wants power-of-two sizes, so the bitmap fills the top-left part of a larger
     * texture. A missing or recycled bitmap leaves the page undrawn.
     */
    private void upload(GL10 gl, int page, Bitmap bitmap) {
        loaded[page] = bitmap != null && !bitmap.isRecycled();
        if (!loaded[page]) return;
        int width = powerOfTwo(bitmap.getWidth());
        int height = powerOfTwo(bitmap.getHeight());
        int format = GLUtils.getInternalFormat(bitmap);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[page]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLUtils.getType(bitmap), null);
        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        texScale[2 * page] = (float) bitmap.getWidth() / width;
        texScale[2 * page + 1] = (float) bitmap.getHeight() / height;
    }

    /**
     * Draws the page's texture on a quad from x = left to left + width, y -1 to 1. The bitmap's
     * top row is texture row 0, so y = 1 takes t = 0.
     */
    private void drawPage(GL10 gl, int page, float left, float width) {
        if (!loaded[page]) return;
        float s = texScale[2 * page];
        float t = texScale[2 * page + 1];
        vertices.put(new float[] { left, -1f, 0f, left + width, -1f, 0f, left, 1f, 0f, left + width, 1f, 0f });
        vertices.position(0);
        texCoords.put(new float[] { 0f, t, s, t, 0f, 0f, s, 0f });
        texCoords.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[page]);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int powerOfTwo(int size) {
        int result = 1;
        while (result < size) {
            result <<= 1;
        }
        return result;
    }

    private static FloatBuffer floatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
