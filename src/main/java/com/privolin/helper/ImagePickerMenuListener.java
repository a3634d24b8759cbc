package com.privolin.helper;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.core.ImageItem;
import com.privolin.view.ViewDialog;

import java.io.File;
import java.util.Calendar;

/**
 * Handles the image source menu: position 0 launches the camera, 1 the gallery. The request code
 * chosen here tells onActivityResult how to continue.
 */
final class ImagePickerMenuListener implements AdapterView.OnItemClickListener {
    final ImageUploader owner;
    private final ViewDialog dialog;
    private final ImageItem image;

    ImagePickerMenuListener(ImageUploader imageUploader, ViewDialog dialog, ImageItem image) {
        this.owner = imageUploader;
        this.dialog = dialog;
        this.image = image;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        dialog.dismiss();
        // no image source option selected
        Intent intent = null;
        // Stays 0 when nothing should launch, such as no storage or an unknown position, and the
        // final check then skips the launch.
        int requestCode = 0;

        switch (pos) {
        case 0: // take a photo
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File file = FileHelper.createImageFile(FileHelper.getChapterDir());
            // Breaks instead of returning; the code stays 0, so the camera intent is never
            // started.
            if (file == null) {
                this.owner.dialogHelper.showToastFromResource(R.string.common_msg_no_external_storage);
                break;
            }
            Uri imageUri = Uri.fromFile(file);
            Log.d("ImageUploader", "using Uri: " + imageUri.toString());
            // The uploader's current image was set to this image by the dialog, so its Uri names
            // the capture file for the result handlers.
            this.owner.currentImage.setUri(imageUri.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The launch time bounds the MediaStore lookup for the 106 result.
            this.owner.cameraCaptureTime = Calendar.getInstance().getTimeInMillis();

            if (image.getType() == 1) { // icon
                requestCode = 100;
            } else if (image.getType() == 2) { // cover
                requestCode = 103;
            } else if (image.getType() == 3) { // photo
                requestCode = 106;
            }
            break;

        case 1: // from gallery
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            switch (image.getType()) {
            case 1:
            case 2:
                // Icons and covers are cropped by the gallery into a file created here; photos
                // return their own Uri under 107.
                file = FileHelper.createImageFile(FileHelper.getChapterDir());
                if (file == null) {
                    this.owner.dialogHelper.showToastFromResource(R.string.common_msg_no_external_storage);
                    return;
                }
                imageUri = Uri.fromFile(file);
                this.owner.currentImage.setUri(imageUri.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                
                if (image.getType() == 2) {
                    requestCode = 105;
                    ImageUploader.applyCropExtras(intent);
                    // set crop aspect ratio to 725:456 for cover
                    intent.putExtra("aspectX", 725);
                    intent.putExtra("aspectY", 456);
                } else {
                    requestCode = 102;
                    ImageUploader.applyCropExtras(intent);
                    // set crop aspect ratio to be 1:1 for icon
                    intent.putExtra("aspectX", 160);
                    intent.putExtra("aspectY", 160);
                }
                break;

            case 3:
                requestCode = 107;
                break;
            default:
                break;
            }
            break;
        }

        if (intent != null && requestCode != 0) {
            ((CHBaseActivity) this.owner.context).startActivityForResult(intent, requestCode);
        }
    }

}
