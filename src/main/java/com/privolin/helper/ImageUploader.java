package com.privolin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.core.BitmapPool;
import com.privolin.core.ImageItem;
import com.privolin.view.ViewDialog;

import java.io.File;
import java.io.IOException;

/**
 * This helper class uploads image given a valid Uri. Assists with intents for cropping images.
 */
public final class ImageUploader {

    /**
     * Holds the decoded bitmap between decoding and upload; removeTemp is called once the upload
     * has run.
     */
    BitmapPool bitmapPool;

    AppNotifier dialogHelper;
    ImageUploadCallback callback;
    ImageItem currentImage;
    /**
     * Milliseconds at camera launch; zero means there is no capture to look up.
     */
    long cameraCaptureTime;

    Context context;
    
    // setting resource ids for image types
    public static final int[] titleResIds = {R.string.settings_item_set_profile_photo,
        R.string.settings_item_set_cover, R.string.imageuploader_upload_image};

    /**
     * Set by the options dialog and consumed once in notifyImageReady, which then uploads in the
     * background.
     */
    private boolean uploadPending;

    /**
     * Default constructor.
     * @param context The context that this helper object is invoked within. Needed for, e.g. AppNotifier
     * to set custom layouts for dialogs.
     */
    public ImageUploader(Context context) {
        this.context = context;
        this.dialogHelper = new AppNotifier(this.context);
        this.callback = null;
        this.currentImage = new ImageItem();
        bitmapPool = SessionHelper.getStore(context);
    }

    /**
     * Returns null rather than parsing when no Uri is held.
     */
    public final Uri getImageUri() {
        return (this.currentImage.getUri() == null) ? null : Uri.parse(currentImage.getUri());
    }

    public final void showImageOptions(ImageItem image, ImageUploadCallback callbackListener, boolean startUploadUponCompletion) {
        showImageOptionsDialog(image, callbackListener, startUploadUponCompletion, true, false, null);
    }

    /**
     * The context must be an Activity. Type 0 is rejected and types 1 to 3 pick the title. The
     * image and callback replace any earlier request.
     */
    public final void showImageOptionsDialog(ImageItem image, ImageUploadCallback callbackListener, boolean startUploadUponCompletion,
            boolean cancelOnTouchOutside, boolean showChapterTitle, String chapterTitle) {
        if (image.getType() == 0) {
            throw new IllegalArgumentException("image type must be set.");
        }
        this.currentImage = image;
        this.callback = callbackListener;
        this.uploadPending = startUploadUponCompletion;
        final int titleId = titleResIds[image.getType()-1]; //-1 as no type set is default (0)

        View v = LayoutInflater.from(this.context).inflate(R.layout.z2_dialog_menu, null);
        ViewDialog dialog = new ViewDialog(this.context, v);

        ((ImageView) v.findViewById(R.id.z2_titlepic)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.z2_title)).setText(titleId);
        ListView listview = (ListView) v.findViewById(R.id.z2_menulist);
        // string array for list view menu - take photo and pick from gallery
        String[] menu = this.context.getResources().getStringArray(R.array.uploadphoto_menu);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this.context, R.layout.z2_dialog_menu_entry, menu);
        listview.setAdapter(aa);
        listview.setOnItemClickListener(new ImagePickerMenuListener(this, dialog, image));

        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (showChapterTitle) {
            v.findViewById(R.id.z2_skipbtn_wrapper).setVisibility(View.VISIBLE);
            v.findViewById(R.id.z2_skipbtn).setOnClickListener(new SkipButtonListener(this, dialog));
            ((TextView) v.findViewById(R.id.z2_titletext)).setText(chapterTitle);
            v.findViewById(R.id.z2_chaptertitle).setVisibility(View.VISIBLE);
        }
        // CancelListener calls the callback without a check, so it is only registered when one is
        // set.
        if (this.callback != null) {
            dialog.setOnCancelListener(new CancelListener(this));
        }
        // Avoids showing a window for an activity that is already finishing.
        if (!((Activity) this.context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Starts the image upload process given an ImageItem. The uri must be set (non-null) and imageType as well.
     * @param image The ImageItem containing a valid Uri.
     */
    public final void startUpload(ImageItem image) {
        // Decoding and upload run on the calling thread.
        if (image == null || image.getUri() == null || image.getUri().equals("")) {
            throw new IllegalArgumentException("Uri must be set to call this method.");
        }
        
        if (image.getType() == 0) {
            throw new IllegalArgumentException("Image type must be set to call this method.");
        }

        currentImage = image;

        processAndUpload(false);
    }
    
    /**
     * The type decides the size passed to the decoder: 300 for icons, 960 for covers and photos.
     * Any other type returns without uploading.
     */
    private void processAndUpload(boolean startInAsyncTask) {
        if (this.currentImage.getUri() == null || this.currentImage.getUri().equals("")) {
            return;
        }

        int requestedSize;
        switch (this.currentImage.getType()) {
        case 1: // icon
            requestedSize = 300;
            break;
        case 2: // cover
            requestedSize = 960;
            break;
        case 3: // photo
            requestedSize = 960;
            break;
        default:
            return;
        }
        // cannot use downsized scale ratios as image is immutable
        if (currentImage.isQuarterTurnRotated()) {
            this.bitmapPool.putTemp(new ImageProcessor(this.context).decodeSampledUri(Uri.parse(this.currentImage.getUri()),
                    null, requestedSize, false));
        } else {
            this.bitmapPool.putTemp(new ImageProcessor(this.context).decodeSampledUri(Uri.parse(this.currentImage.getUri()),
                    requestedSize, null, false));
        }
        this.currentImage.setBitmap(bitmapPool.getTemp());

        // On a null bitmap the pool is cleared and the same decode is tried once more; a second
        // null ends here with no callback.
        if (this.currentImage.getBitmap() == null) {
            bitmapPool.clear();
            // cannot use downsized scale ratios as image is immutable
            if (currentImage.isQuarterTurnRotated()) {
                this.bitmapPool.putTemp(new ImageProcessor(this.context).decodeSampledUri(
                        Uri.parse(this.currentImage.getUri()), null, requestedSize, false));
            } else {
                this.bitmapPool.putTemp(new ImageProcessor(this.context).decodeSampledUri(
                        Uri.parse(this.currentImage.getUri()), requestedSize, null, false));
            }
            this.currentImage.setBitmap(bitmapPool.getTemp());
            if (this.currentImage.getBitmap() == null) {
                Log.e("ImageUploader", "uploadImage - upload failed: out of memory when loading up bitmap");
                return;
            }
        }

        if (currentImage.isRotated()) {
            currentImage.setBitmap(ImageProcessor.rotateBitmap(this.context, currentImage.getRotation(), currentImage.getBitmap()));
        }

        // delete temporary file
        if (this.currentImage.getType() == 1
                || this.currentImage.getType() == 2) {
            // For icons and covers the picker and crop steps point the Uri at a file they created,
            // so it is removed once decoded. Photo Uris can name the user's own image and are
            // kept.
            File f = new File(Uri.parse(this.currentImage.getUri()).getPath());
            f.delete();
        }
        // Clearing the Uri makes a repeated call return at the first check instead of uploading
        // twice.
        this.currentImage.setUri(null);
        
        if (startInAsyncTask) {
            new ImageSaveTask(this)
                .executeParallel(new ImageItem[] { this.currentImage });
        } else {
            this.currentImage.upload(this.context);
            bitmapPool.removeTemp(); // hint garbage collector to delete
                                                // bitmap
            if (this.currentImage.getResult().getCode() == 1) {
                if (this.callback != null) {
                    this.callback.onImageUploaded(this.currentImage.getResult(), currentImage);
                }
            }
        }
    }

    /**
     * Runs when a picked or cropped image is ready. The pending flag is cleared before processing
     * so a later result does not start a second upload.
     */
    private void notifyImageReady() {
        if (this.callback != null) {
            this.callback.onImageUpdated(this.currentImage);
        }
        if (this.uploadPending) {
            uploadPending = false;
            processAndUpload(true);
        }
    }

    /**
     * Invoke this method in your Activity's {@code onActivityResult} passing in the requesting code.
     * @param requestCode the requestCode value of the activity result received.
     * @param data the intent returned with the activity result.
     */
    public final void onActivityResult(int requestCode, Intent data) {
        // Codes pair up per type: 100 and 103 are camera shots for icon and cover, sent to crop
        // and returned as 101 and 104; 102 and 105 are gallery picks already cropped; 106 and 107
        // are photos from camera and gallery. The context must be a CHBaseActivity.
        switch (requestCode) {
        /*
         * CROP ICON FROM CAMERA
         */
        case 100:
            Log.d("ImageUploader", "onResult - icon image received from camera, proceeding to crop");
            Uri cameraUri = getImageUri();
            if (cameraUri == null) {
                Log.e("ImageUploader", "INTENT_TO_SET_ICON_FROM_CAMERA: error - cannot retrieve last updated Uri, is null");
                break;
            }
            // Asks the media scanner to index the new camera file before it is handed to crop.
            scanMediaFile(cameraUri);
            File file = FileHelper.createImageFile(FileHelper.getChapterDir());
            if (file == null) {
                dialogHelper.showToastFromResource(R.string.common_msg_no_external_storage);
                break;
            }
            // The crop reads the camera Uri but writes to a new file. The current Uri moves to
            // that file so the 101 result finds it.
            Intent cropIntent = createCropIntent(cameraUri, 160, 160);
            cameraUri = Uri.fromFile(file);
            currentImage.setUri(cameraUri.toString());
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            ((CHBaseActivity) this.context).startActivityForResult(cropIntent, 101);
            break;

        /*
         * ICON READY (CROPPED OR FROM GALLERY)
         */
        case 101:
        case 102:
            Log.d("ImageUploader", "onResult - icon image ready");
            notifyImageReady();
            break;

        case 103: // cover taken with camera, crop it
            Log.d("ImageUploader", "onResult - cover image received from camera, proceeding to crop");
            cameraUri = getImageUri();
            if (cameraUri == null) {
                Log.e("ImageUploader", "INTENT_TO_SET_COVER_FROM_CAMERA: error - cannot retrieve last updated Uri, is null");
                break;
            }
            scanMediaFile(cameraUri);
            file = FileHelper.createImageFile(FileHelper.getChapterDir());
            if (file == null) {
                dialogHelper.showToastFromResource(R.string.common_msg_no_external_storage);
                break;
            }
            // Same as the icon flow but with a 725:456 aspect, answered by request 104.
            cropIntent = createCropIntent(cameraUri, 725, 456);
            cameraUri = Uri.fromFile(file);
            currentImage.setUri(cameraUri.toString());
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            ((CHBaseActivity) this.context).startActivityForResult(cropIntent, 104);
            break;

        case 104: // cover ready (cropped or from gallery)
        case 105:
            Log.d("ImageUploader", "onResult - cover image ready");
            notifyImageReady();
            break;

        case 106: // photo taken with camera
            Log.d("ImageUploader", "onResult - sticker image received from camera");
            cameraUri = getImageUri();
            if (cameraUri == null) {
                Log.e("ImageUploader", "INTENT_TO_SET_ICON_FROM_CAMERA: error - cannot retrieve last updated Uri, is null");
                break;
            }
            // Only runs after a camera launch recorded a time. The time is reset afterwards, so a
            // later result skips this block.
            if (cameraCaptureTime != 0 && currentImage !=null && currentImage.getUri() != null) {
                String path = Uri.parse(currentImage.getUri()).getPath();
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int defaultRotation = 0;
                    int mediaStoreRotation = -1;
                    long imageFileSize = new File(path).length();
                    defaultRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // DATE_ADDED is in seconds, so the launch time is divided by 1000 and one
                    // second of slack is taken off, e.g. 12,345 ms becomes 11.
                    final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.SIZE },
                            MediaStore.Images.ImageColumns.DATE_ADDED + ">=?",
                            new String[] { String.valueOf(cameraCaptureTime / 1000 - 1) }, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");

                    if (cursor != null && cursor.getCount() > 0) {
                        // find the media store entry of the captured file by its size
                        while (cursor.moveToNext()) {
                            // Newest rows come first; the one whose size equals the file on disk
                            // is taken as this capture. If none match, mediaStoreRotation stays -1 and
                            // the EXIF tag is kept.
                            if (cursor.getLong(1) == imageFileSize) {
                                mediaStoreRotation = cursor.getInt(0);
                                break;
                            }
                        }

                        int rotation;
                        // MediaStore gives degrees; only 90, 180 and 270 map to EXIF orientation
                        // codes, anything else keeps the file's own value.
                        switch (mediaStoreRotation) {
                        case 90:
                            rotation = ExifInterface.ORIENTATION_ROTATE_90;
                            break;
                        case 180:
                            rotation = ExifInterface.ORIENTATION_ROTATE_180;
                            break;
                        case 270:
                            rotation = ExifInterface.ORIENTATION_ROTATE_270;
                            break;
                        default:
                            rotation = defaultRotation;
                            break;
                        }
                        if (rotation != defaultRotation) {
                            // force it to be the right rotation instead of the default device orientation
                            exif.setAttribute(ExifInterface.TAG_ORIENTATION, rotation + "");
                            exif.saveAttributes();
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cameraCaptureTime = 0L;
            }
            // Read after any EXIF rewrite above, so the corrected orientation is used.
            currentImage.readExifOrientation();
            scanMediaFile(cameraUri);
            notifyImageReady();
            break;

        case 107: // photo picked from gallery
            Log.d("ImageUploader", "onResult - sticker image received from gallery");
            // Gallery photos carry their Uri in the result intent; no file was created for them.
            if (data == null) {
                Log.e("ImageUploader", "returned intent data is null");
                break;
            }
            currentImage.setUri(data.getDataString());
            currentImage.readOrientationFromMediaStore(context);
            notifyImageReady();
            break;

        default:
            break;
        }
    }

    /**
     * Broadcasts the standard media scanner request so MediaStore picks up the file.
     */
    public final void scanMediaFile(Uri imageUri) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(imageUri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Adds default parameters to the provided intent. To use documentation of this method as reference, default parameters
     * are <ul> <li>"crop" set to <code>true</code> <li>"scale" set to <code>true</code> <li>"noFaceDetection" set to
     * <code>true</code> <li>"return-data" set to <code>false</code> <li>"circleCrop" set to <code>false</code>
     * 
     * @param intent the intent to apply default parameters for Android's image editor.
     */
    static void applyCropExtras(Intent intent) {
        // "crop" is put as the string "true" while the other flags are booleans.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", false);
    }

    /**
     * @param imageUri Uri of the image to crop.
     * @param aspectX Horizontal aspect value of the crop.
     * @param aspectY Vertical aspect value of the crop.
     * @return the crop intent.
     */
    private static Intent createCropIntent(Uri imageUri, int aspectX, int aspectY) {
        // Width and height only set the aspect ratio, e.g. 160 by 160 gives a square crop. The
        // caller adds the output Uri.
        Log.d("ImageUploader", "getCropImageIntent(Uri, int, int)");
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        applyCropExtras(intent);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        return intent;
    }
}
