/*
 * Launch screen that picks the next screen by whether the database holds a first user. Without
 * one, StartRunnable runs after 1s and the app goes on to CHSignin. With one, it goes on to
 * CHHome; initStartup runs at once, or after a successful lock result. It loads the cover and
 * schedules FlipStartRunnable at 1s and DelayedStartRunnable at 3s. On the first focused window,
 * the cover and background views are drawn into bitmaps and handed to the FlipView for a page
 * flip; a failure to allocate them, or running out of memory, calls launchNextScreen at once.
 */
package com.privolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.helper.ImageProcessor;
import com.privolin.view.flip.FlipView;

/**
 * 若该用户的DB第一个有数据，那么进入CHHome页面，否则进入CHSignin页面
 */
public class CHStart extends CHBaseActivity {

    /**
     * Runs the delayed start steps on the main thread.
     */
    Handler handler;
    /**
     * Holds only the latest 1s step, so the back key can cancel it. The 3s DelayedStartRunnable is
     * not stored here.
     */
    Runnable delayedStart;
    User storedUser;
    LinearLayout coverView;
    ImageView heartView;
    private ImageView backgroundView;
    FlipView flipView;
    Bitmap coverBitmap;
    private Bitmap backgroundBitmap;
    Canvas canvas;
    private boolean hasUser;
    /**
     * Makes sure the bitmap snapshot and flip setup happen on the first window focus only.
     */
    private boolean layoutDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g0_start);

        handler = new Handler();

        heartView = (ImageView) findViewById(R.id.g0_heart);
        backgroundView = (ImageView) findViewById(R.id.g0_background);
        coverView = (LinearLayout) findViewById(R.id.g0_cover);
        flipView = (FlipView) findViewById(R.id.g0_page);

        // look up the stored user
        DbManager helper = new DbManager(this);
        storedUser = helper.getFirstUser();
        if (storedUser != null) {
            hasUser = true;
            // When showLockIfEnabled returns true, startup waits for onActivityResult to call
            // initStartup.
            if (!showLockIfEnabled()) {
                initStartup();
            }
        } else {
            hasUser = false;

            delayedStart = new StartRunnable(CHStart.this);
            handler.postDelayed(delayedStart, 1000);
        }
    }

    final void launchNextScreen() {
        // hasUser, fixed in onCreate, chooses between the home and sign-in screens.
        Intent intent = hasUser ? new Intent(this, CHHome.class) : new Intent(this, CHSignin.class);
        startActivity(intent);
        finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_LOCK continues startup. Any other result, including a
        // cancelled lock, closes the app.
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOCK) {
            initStartup();
        } else {
            finish();
        }
    }

    private void initStartup() {
        Log.d("CHStart", "init");

        // load the cover image
        if (storedUser.getCover() != 0L) {
            ImageItem imageItem = new ImageItem(storedUser.getCover(), 9);
            imageItem.loadBitmap(this, false);
            Bitmap bitmap = imageItem.getBitmap();
            // A bitmap that is already available is shown now; otherwise it is fetched on a
            // separate thread by CoverDownloadRunnable.
            if (bitmap != null) {
                heartView.setImageBitmap(bitmap);
            } else {
                // fetch the image in the background
                new Thread(new CoverDownloadRunnable(this)).start();
            }
        }

        delayedStart = new FlipStartRunnable(this);
        handler.postDelayed(delayedStart, 1000);

        // Not stored in delayedStart, so onBackKey does not remove it.
        handler.postDelayed(new DelayedStartRunnable(this), 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the snapshot bitmaps this activity still owns; each is null if it was recycled
        // earlier.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (flipView != null) {
            flipView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flipView != null) {
            flipView.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("CHStart", "onWindowFocusChanged");

        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !layoutDone) {
            layoutDone = true;
            coverBitmap = ImageProcessor.createMutableBitmap(this, coverView.getWidth(), coverView
                    .getHeight());
            backgroundBitmap = ImageProcessor.createMutableBitmap(this, backgroundView.getWidth(),
                    backgroundView.getHeight());
            // If either snapshot bitmap could not be made, the flip animation is skipped and the
            // next screen opens right away.
            if (coverBitmap == null || backgroundBitmap == null || coverBitmap.isRecycled()
                    || backgroundBitmap.isRecycled()) {
                launchNextScreen();
            } else {
                canvas = new Canvas(coverBitmap);
                // The views' current contents are drawn into the bitmaps that become the flip's
                // front and back pages.
                coverView.draw(canvas);
                canvas = new Canvas(backgroundBitmap);
                backgroundView.draw(canvas);

                try {
                    flipView.setFrontBitmap(coverBitmap);
                    // If the flip view holds a bitmap other than the one passed in, the original
                    // is not needed and is recycled right away.
                    if (coverBitmap != flipView.getFrontBitmap()) {
                        coverBitmap.recycle();
                        coverBitmap = null;
                    }
                    flipView.setBackBitmap(backgroundBitmap);
                    if (backgroundBitmap != flipView.getBackBitmap()) {
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            backgroundBitmap.recycle();
                        }
                        backgroundBitmap = null;
                    }
                    // flipNext starts the flip, and requestRender asks the view to draw it.
                    flipView.flipNext();
                    flipView.requestRender();
                } catch (OutOfMemoryError e) {
                    Log.e("CHStart", "can't start flipping animation", e);
                    launchNextScreen();
                }
            }
        }
    }

    @Override
    public final boolean onBackKey() {
        // Removes the pending 1s step so it cannot start anything after the activity has finished.
        if (delayedStart != null) {
            handler.removeCallbacks(delayedStart);
        }
        finish();
        return true;
    }

}
