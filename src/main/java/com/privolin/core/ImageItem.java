/*
 * Holds one image: a local file uri, a decoded bitmap, a display mode, an upload type and a
 * quarter-turn rotation. It moves that image between the disk cache, the photo table and the
 * server. For display, loadBitmap finds the cached uri in the photo table, decodes it by
 * displayMode, and can download it through ImageDownloadCallback before it swaps the bitmap. For
 * upload, the rotation is read first with readExifOrientation or readOrientationFromMediaStore.
 * upload then gets a bitmap through loadScaledBitmap, which uses type and rotation, and
 * ImageUploadCallback encodes it, stores the returned id and calls saveToDatabase. The session's
 * BitmapPool is shared state, and loadScaledBitmap clears it on every call.
 */
package com.privolin.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.privolin.R;
import com.privolin.helper.DbManager;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.FileHelper;
import com.privolin.helper.ImageProcessor;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.SessionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image attached to a comment. Its id is the image id: upload stores the
 * server's "iid" there, download requests by it, and the photo table is keyed by it.
 */
public final class ImageItem extends CommentBase {

    /**
     * Sent as "cid" only when type is 2.
     */
    private long chapterId;
    private String uri;
    /**
     * Becomes true on any setUri call, even setUri(null), so it marks a uri as assigned, not as
     * non-null.
     */
    private boolean uriSet = false;
    /**
     * Exposed only while not recycled. loadBitmap recycles the previous bitmap before it puts a
     * new one here.
     */
    private Bitmap bitmap;
    /**
     * Picks the decode branch in loadBitmapFromUri and the pool default in getFallback. A value of
     * 0 means unset, and loadBitmap rejects it.
     */
    private int displayMode;
    /**
     * Upload type. Types 1 and 2 load the file as it is, and type 3 decodes it within 960 with
     * rotation. It is sent as "type" and chooses the branch in ImageUploadCallback.release. A
     * value of 0 means unset, and loadScaledBitmap rejects it.
     */
    private int type;
    /**
     * Both read methods keep this true exactly when rotation is non-zero.
     */
    private boolean rotated;
    private int rotation = 0; // 0 = no rotation, 1 = 90 deg, 2 = 180 deg, 3 = 270 deg
    
    public ImageItem() {}
    /**
     * Goes through setUri, so uriSet is true even for a null argument.
     */
    public ImageItem(String uri) { setUri(uri); }
    /**
     * Sets only the type. The id, uri and displayMode keep their defaults.
     */
    public ImageItem(int type) {
        this.type = type;
    }
    /**
     * Type 2 with a chapter id: the upload callback sends it as "cid" and later updates that
     * chapter. With chapter id 0 it updates the user row instead.
     */
    public ImageItem(long chapterId) {
        super();
        this.type = 2;
        this.chapterId = chapterId;
    }
    /**
     * Used for display. loadBitmap looks up mid as the image id, and displayMode picks the
     * decode path.
     */
    public ImageItem(long mid, int displayMode) {
        super();
        this.setId(mid);
        this.displayMode = displayMode;
    }
    
    public long getChapterId() { return chapterId; }
    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }
    
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
        this.uriSet = true;
    }
    
    public boolean isUriSet() {
        return uriSet;
    }

    public Bitmap getBitmap() {
        return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
    }

    /**
     * Replaces the reference only, without recycling the old bitmap. loadBitmap recycles it itself
     * before it calls this.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != bitmap)
            this.bitmap = bitmap;
    }
    
    public int getDisplayMode() {
        return displayMode;
    }
    public void setDisplayMode(int displayMode) { this.displayMode = displayMode; }
    
    public int getType() { return type; }
    /**
     * Turns the item into type 1. loadScaledBitmap then loads it without the 960 limit, and the
     * upload callback treats it as the user's icon.
     */
    public void resetType() { type = 1; }
    
    public boolean isRotated() { return rotated; }
    
    public int getRotation() { return rotation; }
    
    public void readExifOrientation() {
        if (uri == null) throw new IllegalArgumentException("Uri is not set");
        String path = Uri.parse(uri).getPath();
        try {
            ExifInterface exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_NORMAL: // no rotation
                    rotated = false;
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90: // 90 deg
                    rotated = true;
                    rotation = 1;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: // 180 deg
                    rotated = true;
                    rotation = 2;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: // 270 deg
                    rotated = true;
                    rotation = 3;
                    break;
                default: // undefined or any other value, assume no rotation
                    rotated = false;
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the orientation column for the uri through the content resolver and maps 90, 180 and
     * 270 degrees to 1, 2 and 3. Any other value, an empty result or a query that throws
     * IllegalArgumentException gives rotation 0.
     */
    public void readOrientationFromMediaStore(Context cx) {
        if (uri == null) throw new IllegalArgumentException("Uri is not set");
        Cursor cursor = null;
        try {
            cursor = cx.getContentResolver().query(
                    Uri.parse(uri),
                    new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                    null, null, null);
        } catch (IllegalArgumentException ignored) { }
        if (cursor != null && cursor.moveToFirst()) {
            int ori = cursor.getInt(0);
            switch (ori) {
                default: // no rotation
                    rotated = false;
                    rotation = 0;
                    break;
                case 90: // 90 deg
                    rotated = true;
                    rotation = 1;
                    break;
                case 180: // 180 deg
                    rotated = true;
                    rotation = 2;
                    break;
                case 270: // 270 deg
                    rotated = true;
                    rotation = 3;
                    break;
            }
        } else {
            rotated = false;
            rotation = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * True for 90 and 270 degrees, where width and height swap after rotating.
     */
    public boolean isQuarterTurnRotated() {
        return (rotation == 1 || rotation == 3);
    }
    
    /**
     * Builds a placeholder from bundled drawables, using the same codes as displayMode. The 34 and
     * 107 dp sizes match modes 2 and 4 in loadBitmapFromUri. Codes other than 1, 2, 3, 4, 7 and 10
     * give null, and so does a result that is already recycled.
     */
    public static Bitmap createDefaultBitmap(Context cx, int type) {
        Bitmap bitmap = null;
        ImageProcessor processor = new ImageProcessor(cx);
        Bitmap icon = null;
        switch (type) {
            case 1: // thumbnail
                icon = BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_default);
                bitmap = processor.tiltPhotoThumbnail(icon, true, true);
                break;
            case 2: // small icon
                icon = BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_default);
                bitmap = processor.tiltPhoto(icon, DisplayUtils.dpToPx(cx, 34), DisplayUtils.dpToPx(cx, 34), false, false);
                break;
            case 3: // full photo
                icon = BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_default);
                bitmap = processor.tiltPhotoThumbnail(icon, false, false);
                break;
            case 4: // medium icon
                icon = BitmapFactory.decodeResource(cx.getResources(), R.drawable.icon_default);
                bitmap = processor.tiltPhoto(icon, DisplayUtils.dpToPx(cx, 107), DisplayUtils.dpToPx(cx, 107), false, false);
                break;
            case 7: // chapter cover
                icon = BitmapFactory.decodeResource(cx.getResources(), R.drawable.cover_default);
                bitmap = processor.tiltCard(icon);
                break;
            case 10: // scroll cover image
                int targetWidth = DisplayUtils.getScreenWidth(cx);
                icon = processor.decodeSampledResource(R.drawable.image_default, targetWidth, false);
                bitmap = processor.makeBanner(icon);
                break;
            default:
                break;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        return null;
    }
    
    /**
     * Codes 5 and any value outside the listed cases return null without calling the processor.
     */
    private Bitmap loadBitmapFromUri(Context actx, String path) {
        Log.d("Image", "[loadBitmap] attempt to load from Uri...");
        ImageProcessor processor = new ImageProcessor(actx);
        Bitmap bitmap = null;
        switch (displayMode) {
            case 1: // small thumbnail
                bitmap = processor.loadPhotoThumbnail(path, true, true);
                break;
            case 2: // small icon
                bitmap = processor.loadTiltedPhoto(path,
                        DisplayUtils.dpToPx(actx, 34), DisplayUtils.dpToPx(actx, 34), false, false);
                break;
            case 3: // full thumbnail
                bitmap = processor.loadPhotoThumbnail(path, false, false);
                break;
            case 4: // medium icon
                bitmap = processor.loadTiltedPhoto(path,
                        DisplayUtils.dpToPx(actx, 107), DisplayUtils.dpToPx(actx, 107), false, false);
                break;
            case 6: // signup layout
                bitmap = processor.makeSignupPhoto(path);
                break;
            case 7: // chapter cover
                bitmap = processor.loadTiltedCard(path);
                break;
            case 8: // home header cover
                bitmap = processor.makeHomeHeaderCover(path);
                break;
            case 9: // book cover heart image
                bitmap = processor.makeBookCoverHeart(path);
                break;
            case 10: // scroll cover image
                bitmap = processor.makeFittedBitmap(path);
                break;
            case 11: // simple cached bitmap
                bitmap = processor.loadBitmapFromString(path);
                break;
        }
        return bitmap;
    }
    
    /**
     * Returns with no change when the id is 0, and throws when displayMode is 0. The local
     * cache is tried first. The server is tried only when fallback is true.
     */
    public void loadBitmap(Context actx, boolean fallback) {
        // An id of 0 has no photo row and no server image to request, so the current bitmap stays
        // as it is.
        if (getId() == 0) return;
        if (displayMode == 0)
            throw new IllegalArgumentException("display mode hasn't been set before calling this method!");
        // in case local file is not found, download from server
        Bitmap bitmap = null;
        DbManager db = new DbManager(actx);
        // first attempt: load local cached file
        bitmap = loadBitmapFromUri(actx, (db.getPhoto(getId()) == null) ? null : db.getPhoto(getId()).uri);
        // When fallback is false, a failed local decode still reaches the swap below. The current
        // bitmap is then recycled and replaced by null.
        if (fallback && bitmap == null) {
            // second attempt: download from server
            Log.d("Image", "[loadBitmap] failed, start downloading...");
            if (this.getId() != 0) {
                // Clears the uri first, so if applyJson stores nothing, the decode below gets null
                // instead of an earlier path.
                setUri(null);
                ServerConnector request = new ServerConnector(actx);
                setResult(request.startConversation(new ImageDownloadCallback(this, actx, request), true));
            }
            // Decodes from the uri that ImageDownloadCallback.applyJson set on this same item.
            bitmap = loadBitmapFromUri(actx, this.uri);
            // sadly, even the download failed, give up
            if (bitmap == null) {
                Log.d("Image", "[loadBitmap] download failed, exit");
                // Returning here skips the swap, so a failed download leaves the current bitmap in
                // place.
                return;
            }
        }
        // recycle and delete current bitmap resources if any
        if (getBitmap() != null) {
            getBitmap().recycle();
            setBitmap(null);
        }
        // finally set bitmap
        setBitmap(bitmap);
        if (bitmap != null)
            Log.d("Image", "[loadBitmap] bitmap loaded -> Type=" + type + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        else
            Log.d("Image", "[loadBitmap] bitmap loaded -> null");
    }
    
    /**
     * The placeholder shown after a failed download: same id and display mode, with the pool's
     * default bitmap for that mode.
     */
    public ImageItem getFallback(Context cx) {
        // A new item is built, and this one is left unchanged.
        ImageItem fallback = new ImageItem(getId(), displayMode);
        fallback.setBitmap(SessionHelper.getStore(cx).getDefault(displayMode));
        return fallback;
    }
    
    /**
     * Caches the bitmap first so that the row stores the new file's uri. If caching returns early
     * or fails, the row is still written with whatever uri the item already had.
     * ImageUploadCallback.release calls this after applyJson has set the server id.
     */
    public void saveToDatabase(Context actx) {
        cacheBitmapToFile(FileHelper.getCacheDir(actx));
        DbManager db = new DbManager(actx);
        if (db.getPhoto(this.getId()) != null) {
             db.updatePhoto(this);
        } else {
             db.insertPhoto(this);
        }
    }
    
    /**
     * Every successful call writes a new JPEG at quality 80 and points uri at it. The previous
     * cache file is not removed here. On any early return or IOException, uri is left
     * unchanged.
     */
    public void cacheBitmapToFile(File cacheDir) {
        try {
            if (cacheDir == null) {
                Log.d("Image", "[cacheBitmapToFile] failed -> dir is null");
                return;
            }
            if (getId() == 0) {
                Log.d("Image", "[cacheBitmapToFile] failed -> no iid set");
                return;
            }
            if (getBitmap() == null) {
                Log.d("Image", "[cacheBitmapToFile] failed -> bitmap is null");
                return;
            }
            
            Bitmap bitmap = getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                File cached = FileHelper.createImageFile(cacheDir);
                FileOutputStream fos = new FileOutputStream(cached);
                // Quality 80, the same as encodeBitmapToBase64 uses for the upload body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                
                String uri = Uri.fromFile(cached).toString();
                setUri(uri);
            }
        } catch (IOException e) {
            Log.d("Image", "[cacheBitmapToFile]", e);
        }
    }

    /**
     * A bitmap that is already set is uploaded as it is. Otherwise it is loaded from the uri. When
     * neither is set, the method only logs and returns without touching the result.
     */
    public void upload(Context context) {
        if (getBitmap() != null) {
            // do nothing
        } else if (uri != null) {
            loadScaledBitmap(context);
            if (getBitmap() == null) {
                // Result code 2 is set and no request is made when the uri could not be decoded.
                setResult(new TaskResult(2));
                return;
            }
        } else {
            Log.e("Image", "Either bitmap or Uri should be set before uploading.");
            return;
        }
        ServerConnector request = new ServerConnector(context);
        setResult(request.startConversation(new ImageUploadCallback(this, request, context), true));
    }
    
    /**
     * Returns at once when the uri is null and throws when the type is 0. Each call clears the
     * session's BitmapPool, and the decoded bitmap passes through the pool's temp slot before it
     * becomes this item's bitmap.
     */
    public void loadScaledBitmap(Context context) {
        if (uri == null) return;
        if (type == 0)
            throw new IllegalArgumentException("image type must be set before calling this method.");
        ImageProcessor processor = new ImageProcessor(context);
        BitmapPool store = SessionHelper.getStore(context);
        store.clear();
        switch (type) {
            case 1:
                store.putTemp(processor.loadBitmapFromString(uri));
                break;
            case 2:
                store.putTemp(processor.loadBitmapFromString(uri));
                break;
            case 3:
                // rotated is true only if one of the orientation read methods ran earlier, so the
                // caller has to run one of them first for rotation to apply.
                if (rotated) {
                    // turn 90/270 deg, rotate based on either width or height
                    if (isQuarterTurnRotated()) {
                        // A quarter turn swaps width and height, so the 960 limit goes in the
                        // other size argument than in the unrotated and 180-degree branches.
                        Bitmap bitmap = processor.decodeSampledString(uri, null, 960, true);
                        store.putTemp(ImageProcessor.rotateBitmap(context, rotation, bitmap));
                    } else {
                        Bitmap bitmap = processor.decodeSampledString(uri, 960, null, true);
                        store.putTemp(ImageProcessor.rotateBitmap(context, rotation, bitmap));
                    }
                } else {
                    // no rotation, just load picture
                    store.putTemp(processor.decodeSampledString(uri, 960, null, true));
                }
                break;
        }
        setBitmap(store.getTemp());
    }
    
    /**
     * Returns null when there is no bitmap or when compressing or encoding throws. Base64.DEFAULT
     * wraps lines, the same flag that ImageDownloadCallback decodes with.
     */
    public String encodeBitmapToBase64() {
        String base64 = null;
        if (getBitmap() == null) return base64;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, baos);
            base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            baos.close();
        } catch (Exception e) {
            Log.e("Image", "[encodeBitmap]", e);
        }
        return base64;
    }

}
