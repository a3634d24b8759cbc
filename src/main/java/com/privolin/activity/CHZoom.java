/*
 * Full-screen zoomable viewer for the image whose id arrives as "iid"; a missing or zero id closes
 * the screen at once. One ZoomControl's zoom state is shared with the ImageZoomView, and the image
 * loader passes the loaded image to ZoomImageListener together with the touch listener. onDestroy
 * evicts the image from the session store and recycles its bitmap. finish switches back to
 * portrait before fading out.
 */
package com.privolin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.SessionHelper;
import com.privolin.view.zoom.ImageZoomView;
import com.privolin.view.zoom.ZoomControl;
import com.privolin.view.zoom.ZoomTouchListener;

/**
 * 缩放图片页面
 */
public class CHZoom extends CHImageActivity {

    ImageZoomView zoomView;
    /**
     * Read only in onDestroy here, and stays null until it is assigned outside these methods.
     */
    ImageItem image;
    ZoomControl zoomControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long imageId = intent.getLongExtra("iid", 0L);
        // Returns before the layout is set, so no views exist on this path.
        if (imageId == 0L) {
            Log.e("CHZoom", "image id is 0");
            finish();
            return;
        }

        setContentView(R.layout.k0_zoom);

        zoomView = (ImageZoomView) findViewById(R.id.k0_zoom);

        zoomControl = new ZoomControl();
        // The view observes the control's zoom state, so changes made through the control show up
        // in the view.
        zoomView.setZoomState(zoomControl.getZoomState());
        ZoomTouchListener touchListener = new ZoomTouchListener(this, zoomControl);

        getImageLoader().loadImage(imageId, 11, new ZoomImageListener(this, touchListener));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent intent = getIntent();
        // The same "iid" check as onCreate, so a screen that closed early skips this cleanup.
        if (intent.getLongExtra("iid", 0L) != 0L && image != null) {
            SessionHelper.getStore(this).evict(image);
            // The reference is cleared only when the image had a bitmap to recycle.
            if (image.getBitmap() != null) {
                image.getBitmap().recycle();
                image.setBitmap(null);
                image = null;
            }
        }
    }

    void resetZoom() {
        // A pan of 0.5 on both axes centres the image, and zoom 1.0 resets the scale.
        // notifyObservers then tells the observing view to redraw.
        zoomControl.getZoomState().setPanX(0.5F);
        zoomControl.getZoomState().setPanY(0.5F);
        zoomControl.getZoomState().setZoom(1.0F);
        zoomControl.getZoomState().notifyObservers();
    }

    void confirmCopyToGallery(ImageItem item) {
        // The callback keeps the item, so the confirmed copy acts on that image.
        getToaster().showConfirmDialog(R.string.zoom_dialog_title_copy_to_gallery,
                R.string.zoom_dialog_msg_copy_to_gallery, true, new CopyToGalleryCallback(this, item));
    }

    @Override
    public void finish() {
        // In portrait the screen fades out at once.
        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            finishWithTransition(0, R.anim.fade_out_fast);
            break;
        default:
            // In any other orientation, portrait is requested first and ZoomFadeRunnable is posted
            // 200ms later to finish after the rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            zoomView.postDelayed(new ZoomFadeRunnable(this), 200);
            break;
        }
    }

    @Override
    public final boolean onBackKey() {
        finish();
        return true;
    }

}
