/*
 * Sign-up screen that collects a name, email, password and an optional photo. The back button, OK
 * button, photo and photo message all share one SignupClickListener that is given this activity.
 * showPhotoPreview receives a picked image and, for type 1, shows a framed preview of the
 * uploader's image URI. Back returns to CHSignin.
 */
package com.privolin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.ImageProcessor;

/**
 * 注册页面
 */
public class CHSignup extends CHImageActivity {

    ImageProcessor imageHelper;
    EditText nameField;
    EditText emailField;
    EditText passField;
    /**
     * Updated on each type 1 preview, even when building the preview then fails.
     */
    Uri photoUri;
    ImageView photoView;
    AppNotifier toaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.f0_signup);

        toaster = getToaster();
        imageHelper = new ImageProcessor(this);

        nameField = (EditText) findViewById(R.id.f0_name);
        emailField = (EditText) findViewById(R.id.f0_email);
        passField = (EditText) findViewById(R.id.f0_pass);
        photoView = (ImageView) findViewById(R.id.f0_photo);

        // A single listener instance serves all four clickable views.
        SignupClickListener clickListener = new SignupClickListener(this);
        findViewById(R.id.f0_backbtn).setOnClickListener(clickListener);
        findViewById(R.id.f0_okbtn).setOnClickListener(clickListener);
        findViewById(R.id.f0_photo).setOnClickListener(clickListener);
        findViewById(R.id.f0_photo_msg).setOnClickListener(clickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any pending toast when the screen leaves the foreground.
        toaster.cancelToast();
    }

    /**
     * Only type 1 updates the preview; any other type leaves the photo as it was.
     */
    void showPhotoPreview(ImageItem image) {
        if (image.getType() == 1) {
            photoUri = getImageUploader().getImageUri();
            // The decode target is the photo view's current size, so the view must already be laid
            // out for getWidth and getHeight to be non-zero.
            Bitmap bitmap = imageHelper.decodeSampledUri(photoUri, photoView.getWidth(),
                    photoView.getHeight(), false);
            Bitmap framed = imageHelper.composeOnBackground(bitmap, R.drawable.signup_photo_bg,
                    R.drawable.signup_photo_inside);
            // A null or recycled framed bitmap shows a failure toast, and the old preview stays in
            // place.
            if (framed != null && !framed.isRecycled()) {
                photoView.setImageBitmap(framed);
            } else {
                toaster.showToast(getResources().getString(R.string.signup_msg_imagepreviewfail));
            }
        }
    }

    @Override
    public final boolean onBackKey() {
        // Starts CHSignin instead of only finishing, then closes with a fast fade in and out.
        startActivity(new Intent(this, CHSignin.class));
        finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        return true;
    }

}
