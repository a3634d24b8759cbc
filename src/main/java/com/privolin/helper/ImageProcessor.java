/*
 * Loads photos from content or file URIs and from app resources at a reduced sample size, then
 * reshapes them into cropped, framed, shaded, tilted, masked or composited bitmaps for display.
 * The decode methods share calculateInSampleSize, while the shaping steps chain through
 * cropAndResize, addBorder, applyRadialShadow, maskWithShape and composeOnBackground, each drawing
 * onto a Canvas over a bitmap from createMutableBitmap. Most shaping steps recycle the bitmap they
 * were given once the new one is drawn, so the caller hands that bitmap over and must keep only
 * the returned one. Decode errors, allocation failures and recycled inputs mostly lead to a null
 * return. Static helpers also rotate by a display rotation, capture a view, measure a bitmap's
 * memory and stretch a nine-patch resource.
 */
package com.privolin.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.privolin.R;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Holds a Context for the instance methods; the static helpers take a Context argument where they
 * need resources.
 */
public final class ImageProcessor {
    
    /**
     * Supplies the resources, the content resolver and the display metrics used for dp-to-pixel
     * sizes in every instance method.
     */
    private Context context;

    public ImageProcessor(Context context) {
        this.context = context;
    }
    
    /**
     * Produces a w-by-h bitmap for callers to wrap in a Canvas, by scaling a decoded placeholder
     * resource to the requested size. Returns null for a non-positive size or when the scaled copy
     * cannot be allocated.
     */
    public static Bitmap createMutableBitmap(Context context, int w, int h) {
        Log.d("ImageProcessor", "preparing mutable bitmap [" + w + "x" + h + "]");
        Bitmap mutableBitmap = null;
        // Zero or negative sizes are rejected before anything is decoded, so a request of 0x100
        // returns null at once.
        if (w > 0 && h > 0) {
            BitmapFactory.Options opts = new Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            
            // This decode sits outside the try block, so only the scaling below is covered by the
            // OutOfMemoryError handler.
            Bitmap dummy = BitmapFactory.decodeResource(context.getResources(), R.drawable.dummy, opts);
            
            try {
                mutableBitmap = Bitmap.createScaledBitmap(dummy, w, h, false);
                
                // createScaledBitmap may hand back its input when the size already matches, so the
                // placeholder is recycled only when a different object came back; otherwise the
                // result itself would be recycled.
                if (mutableBitmap != dummy && !dummy.isRecycled()) {
                    dummy.recycle();
                }
            } catch (OutOfMemoryError e) {
                // Allocation failure becomes a null return, and the callers in this class test for
                // null before drawing.
                e.printStackTrace();
                mutableBitmap = null;
            }
                
            
        } else {
            Log.e("ImageProcessor", "invalid w and h - must be > 0");
            mutableBitmap = null;
        }
        return mutableBitmap;
    }
    
    /**
     * Converts URI to file, and attempts to load this file as a Bitmap resource.
     * 
     * Obviously, the uri in question needs to have a file:// representation somewhere, 
     * else we have no idea where the actual file is. 
     * 
     * @param uri The URI with Bitmap data in it.
     * 
     * @return Bitmap created from the data in the URI.
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        // Decodes the whole image at full size with no sampling. Returns null when the scheme is
        // neither content nor file, when the media query finds no row, or when decoding fails.
        Bitmap rv = null;
        String filePath = null;
        if (uri != null && !uri.equals("")) {
            if (uri.toString().startsWith("content")) {
                // A content URI is resolved to a file path through the MediaStore DATA column of
                // its first row; the cursor is closed whether or not a row was found.
                Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } else if (uri.toString().startsWith("file")) {
                filePath = uri.getPath();
            }

            if (filePath != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inInputShareable = true;

                try {
                    // A full-size decode can run out of memory; that error is logged and leaves rv
                    // null, as does decodeFile itself on an unreadable file.
                    rv = BitmapFactory.decodeFile(filePath, opts);
                } catch (OutOfMemoryError e) {
                    Log.e("ImageProcessor", "[uri2bitmap] fail to decode from file", e);
                }

            }
        }
        
        return rv;
    }
    
    /**
     * Parses the string into a Uri and loads it at full size through loadBitmapFromUri; null or
     * empty input returns null without parsing.
     */
    public final Bitmap loadBitmapFromString(String uri) {
        Bitmap rv = null;
        if (uri != null && !uri.equals("")) {
            Uri fileUri = Uri.parse(uri);
            rv = loadBitmapFromUri(fileUri);
        }
        return rv;
    }
    
    /**
     * Decodes through the content resolver in two passes: a bounds-only pass to learn the image
     * size, then a real decode with the sample size from calculateInSampleSize. Either requested
     * dimension may be null. Returns null when the descriptor cannot be opened, the bounds are
     * unreadable or memory runs out.
     */
    public final Bitmap decodeSampledUri(Uri uri, Integer requestedWidth, Integer requestedHeight, boolean useCeil) {
        Bitmap rv = null;
        if (uri != null && !uri.equals("")) {
            // try-with-resources closes the descriptor after both passes, including when an
            // exception escapes.
            try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
                if (parcelFileDescriptor != null) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                
                    // First decode bounds
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, no pixels are allocated; the call only fills
                    // outWidth and outHeight, which stay -1 when the data is not a decodable
                    // image.
                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    
                    if (options.outWidth != -1 && options.outHeight != -1) {
                        // Then calculate sample size
                        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight, useCeil);
                        // The bounds flag must be cleared, or the second call would again return
                        // no bitmap.
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                    
                        rv = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return rv;
    }
    
    /**
     * Decode a Uri as Bitmap. Will optimize size according to the requested width and height.
     * 
     * @param uri The uri for the bitmap
     * @param requestedWidth in pixels
     * @param requestedHeight in pixels
     * 
     * @return Bitmap data, or null if there is an error.
     */
    public final Bitmap decodeSampledString(String uri, Integer requestedWidth,
            Integer requestedHeight, boolean useCeil) {
        // With no size requested at all, the image goes through the file-path route at full size;
        // with at least one dimension it goes through the descriptor-based sampled decode.
        Bitmap rv = null;
        if (uri != null && !uri.equals("")) {
            if (requestedWidth == null && requestedHeight == null) {
                rv = loadBitmapFromString(uri);
            } else {
                Uri fileUri = Uri.parse(uri);
                rv = decodeSampledUri(fileUri, requestedWidth, requestedHeight, useCeil);
            }
        }
        return rv;
    }
    
    /**
     * Same two-pass decode as decodeSampledUri, but for a drawable resource and constrained by
     * width alone, since height is passed as null. E.g. a 1200 px wide resource with
     * requestedWidth 400 has an exact ratio of 3, so ceil and round both give 3.
     */
    public final Bitmap decodeSampledResource(int resource, Integer requestedWidth, boolean useCeil) {
        Bitmap rv = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        // First decode bounds
        options.inJustDecodeBounds = true;
        // The bounds-only pass reads the resource's dimensions without allocating pixels.
        BitmapFactory.decodeResource(context.getResources(), resource, options);
        
        if (options.outWidth != -1 && options.outHeight != -1) {
            // Then calculate sample size
            options.inSampleSize = calculateInSampleSize(options, requestedWidth, null, useCeil);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // decodeResource may also scale for screen density, so the logged size need not equal
            // the raw size divided by the sample size.
            rv = BitmapFactory.decodeResource(context.getResources(), resource, options);
            Log.d("ImageProcessor", "uri2bitmap - processed w=" + rv.getWidth() + " h=" + rv.getHeight());
        } else {
            Log.d("ImageProcessor", "[uri2bitmap] unable to decode");
        }
        
        return rv;
    }
    
    /**
     * Calculate the sample size for the image given the inOptions. 
     * 
     * Note: if only one of requestedWidth and requestedHeight is given, only that
     * dimension is taken into account.
     * 
     * @param inOptions BitmapFactory options that has width and height of the raw image
     * @param requestedWidth the requested width
     * @param requestedHeight the requested height
     * 
     * @return calculated sample size
     */
    private static int calculateInSampleSize(BitmapFactory.Options inOptions, Integer requestedWidth, Integer requestedHeight, boolean useCeil) {
        // Raw height and width of image
        final int height;
        final int width;
        // Starts at 1, meaning no downsampling, and stays there when inOptions is null, when no
        // size is requested, or when the image is not larger than the request.
        int inSampleSize = 1;
        if (inOptions != null) {
            height = inOptions.outHeight;
            width = inOptions.outWidth;
            
            Log.d("ImageProcessor", "calculateInSampleSize - raw w=" + width + " h=" + height);
            
            // Height-only request: e.g. a raw height of 1000 against 300 gives 3.33, so ceil
            // yields 4 and round yields 3.
            if (requestedHeight != null && requestedWidth == null) {
                if (height > requestedHeight) {
                    if (useCeil) {
                        // Calculate ratios of height param to requested height
                        inSampleSize = (int) Math.ceil((float) height / (float) requestedHeight);
                    } else {
                        inSampleSize = Math.round((float) height / (float) requestedHeight);
                    }
                }
            } else if (requestedHeight == null && requestedWidth != null) {
                // Width-only request works the same way on the width, e.g. 1500 against 400 gives
                // 3.75, which is 4 with either ceil or round.
                if (width > requestedWidth) {
                    if (useCeil) {
                        // Calculate ratios of width param to requested width
                        inSampleSize = (int) Math.ceil((float) width / (float) requestedWidth);
                    } else {
                        inSampleSize = Math.round((float) width / (float) requestedWidth);
                    }
                }
            } else if (requestedHeight != null && requestedWidth != null) {
                // With both sizes given, downsampling starts if either side exceeds its request,
                // and the larger ratio decides. E.g. raw 2000x1500 against 300x200 gives
                // widthRatio 6.67 and heightRatio 7.5, so the height ratio is used and both ceil
                // and round give 8.
                if (height > requestedHeight || width > requestedWidth) {
                    // Calculate ratios of height and width to requested height and width
                    float heightRatio = (float) height / (float) requestedHeight;
                    float widthRatio = (float) width / (float) requestedWidth;
                    
                    // Use the larger of the two ratios as inSampleSize value.
                    if (heightRatio > widthRatio) {
                        if (useCeil) {
                            inSampleSize = (int) Math.ceil((float) height / (float) requestedHeight);
                        } else {
                            inSampleSize = Math.round((float) height / (float) requestedHeight);
                        }
                    } else {
                        if (useCeil) {
                            inSampleSize = (int) Math.ceil((float) width / (float) requestedWidth);
                        } else {
                            inSampleSize = Math.round((float) width / (float) requestedWidth);
                        }
                    }
                }
            }
             
            Log.d("ImageProcessor", "calculateInSampleSize - sampleSize=" + inSampleSize);
        }
        // BitmapFactory rounds a sample size that is not a power of two down to one, so 3 decodes
        // like 2, while 8 stays 8.
        return inSampleSize;
    }
    
    /**
     * Shortcut for a 54 dp square, converted to pixels for the current display and passed to
     * loadTiltedPhoto.
     */
    public final Bitmap loadPhotoThumbnail(String uriString, boolean drawFrame, boolean tilt) {
        return loadTiltedPhoto(uriString,
            DisplayUtils.dpToPx(context, 54.0F),
            DisplayUtils.dpToPx(context, 54.0F),
            drawFrame,
            tilt
        );
    }
    
    /**
     * Decodes with rounded sampling aimed at w by h, then passes the result to tiltPhoto, which
     * crops it to exactly that size and recycles the decoded bitmap. Returns null for a null or
     * empty string, and also when decoding fails, because tiltPhoto rejects null.
     */
    public final Bitmap loadTiltedPhoto(String uriString, int w, int h, boolean drawFrame, boolean tilt) {
        Bitmap originalPhoto = null;
        if (uriString != null && !uriString.equals("")) {
            originalPhoto = decodeSampledString(uriString, w, h, false);
            return tiltPhoto(originalPhoto, w, h, drawFrame, tilt);
        } else {
            return null;
        }
    }
    
    /**
     * Same 54 dp square as loadPhotoThumbnail, for a bitmap already in memory; the crop step
     * recycles the input.
     */
    public final Bitmap tiltPhotoThumbnail(Bitmap originalPhoto, boolean drawFrame, boolean tilt) {
        return tiltPhoto(
            originalPhoto,
            DisplayUtils.dpToPx(context, 54.0F),
            DisplayUtils.dpToPx(context, 54.0F),
            drawFrame,
            tilt
        );
    }
    
    /**
     * Runs a pipeline: centre-crop to w by h, round the corners with a soft shade (plus a white
     * and grey frame when drawFrame is set), then optionally rotate. Each step recycles its input,
     * so originalPhoto must not be used after a successful call, and the result can be larger than
     * w by h once a frame or tilt is added.
     */
    public final Bitmap tiltPhoto(Bitmap originalPhoto, int w, int h, boolean drawFrame, boolean tilt) {
        Bitmap croppedPhoto = null;
        Bitmap framedPhoto = null;
        Bitmap tiltedPhoto = null;

        if (originalPhoto != null && !originalPhoto.isRecycled()) {
            // Crop to the requested size
            croppedPhoto = cropAndResize(originalPhoto, w, h);
            if (croppedPhoto != null) {
                if (tilt) {
                    // Add rounded corners and, optionally, a frame
                    framedPhoto = applyRadialShadow(croppedPhoto, drawFrame);
                    // Rotate 5 degrees counter-clockwise
                    Matrix matrix = new Matrix();
                    // createBitmap with a rotation matrix enlarges the output to enclose the
                    // turned rectangle, and the filter flag smooths its slanted edges.
                    matrix.setRotate(-5);
                    tiltedPhoto = Bitmap.createBitmap(framedPhoto, 0, 0, framedPhoto.getWidth(), framedPhoto.getHeight(),
                            matrix, true);
                    return tiltedPhoto;
                } else {
                    framedPhoto = applyRadialShadow(croppedPhoto, drawFrame);
                    return framedPhoto;
                }
            } else {
                // fail to crop
                return null;
            }
        } else {
            // invalid bitmap
            return null;
        }
    }
    
    /**
     * Builds the sign-up picture: decodes with ceil sampling toward 206 by 207 dp, then masks it
     * with the signup_photo_inside shape and lays it on signup_photo_bg. The masking step recycles
     * the decoded bitmap, and the result takes the background resource's size.
     */
    public final Bitmap makeSignupPhoto(String uriString) {
        Bitmap rv = null;
        if (uriString != null && !uriString.equals("")) {
            // Ceil gives the larger of the two possible sample sizes, so this decode leans smaller
            // than rounding would.
            Bitmap userOrig = decodeSampledString(uriString,
                DisplayUtils.dpToPx(context, 206.0F),
                DisplayUtils.dpToPx(context, 207.0F),
                true);
            if (userOrig != null && !userOrig.isRecycled()) {
                rv = composeOnBackground(userOrig, R.drawable.signup_photo_bg, R.drawable.signup_photo_inside);
            }
        }
        return rv;
    }
    
    /**
     * Decodes toward an 87 by 67 dp card with rounded sampling and hands it to tiltCard, which
     * turns a failed decode into a null result.
     */
    public final Bitmap loadTiltedCard(String uriString) {
        if (uriString != null && !uriString.equals("")) {
            Bitmap original = decodeSampledString(uriString,
                DisplayUtils.dpToPx(context, 87.0F),
                DisplayUtils.dpToPx(context, 67.0F),
                false);
            
            return tiltCard(original);
        } else {
            return null;
        }
    }
    
    /**
     * Crops to the 87 by 67 dp card size, adds a white frame with a grey edge, then rotates by -5
     * degrees. The input and the intermediate bitmaps are recycled, so only the rotated result
     * remains.
     */
    public final Bitmap tiltCard(Bitmap original) {
        Bitmap rv = null;
        if (original != null && !original.isRecycled()) {
            
            Bitmap croppedCard = cropAndResize(
                original,
                DisplayUtils.dpToPx(context, 87.0F),
                DisplayUtils.dpToPx(context, 67.0F)
            );
            
            // Ratios 35 and 20 give a stroke of width/35 and a photo inset of width/20; e.g. a 261
            // px card gets a 7 px stroke and a 13 px inset.
            Bitmap borderedCard = addBorder(croppedCard, 35, 20);
            
            Matrix matrix = new Matrix();
            matrix.setRotate(-5);
            rv = Bitmap.createBitmap(borderedCard, 0, 0, borderedCard.getWidth(), borderedCard.getHeight(), matrix, true);
        
            // createBitmap can return its source when the transform changes nothing, so the
            // bordered card is recycled only when a distinct bitmap was made.
            if (rv != borderedCard && !borderedCard.isRecycled()) {
                borderedCard.recycle();
            }
        }
        return rv;
    }
    
    /**
     * Decodes toward the screen width with height unconstrained and ceil sampling, then frames it
     * with the home header cover resources; the result takes the coverframe background's size.
     */
    public final Bitmap makeHomeHeaderCover(String uriString) {
        Bitmap rv = null;
        if (uriString != null && !uriString.equals("")) {
            Bitmap userOrig = decodeSampledString(uriString,
                DisplayUtils.getScreenWidth(context),
                null,
                true);
            
            if (userOrig != null && !userOrig.isRecycled()) {
                rv = composeOnBackground(userOrig, R.drawable.home_header_coverframe, R.drawable.home_header_coverframe_inside);
            }
        }
        return rv;
    }
    
    /**
     * Same flow as makeHomeHeaderCover, using the book_cover_heart shape and background resources.
     */
    public final Bitmap makeBookCoverHeart(String uriString) {
        Bitmap rv = null;
        if (uriString != null && !uriString.equals("")) {
            Bitmap userOrig = decodeSampledString(uriString,
                DisplayUtils.getScreenWidth(context),
                null,
                true);
            
            if (userOrig != null && !userOrig.isRecycled()) {
                rv = composeOnBackground(userOrig, R.drawable.book_cover_heart_bg, R.drawable.book_cover_heart_inside);
            }
        }
        return rv;
    }
    
    /**
     * Decodes toward the screen width, capped at 267 dp, and wraps the result in a banner border;
     * e.g. a 1080 px screen at density 3 caps the target at 801 px. Returns null when decoding
     * fails, because makeBanner rejects null.
     */
    public final Bitmap makeFittedBitmap(String uriString) {
        Bitmap fitModeBm = null;
        Bitmap scaledBm = null;
        if (uriString != null && !uriString.equals("")) {
            int targetWidth = DisplayUtils.getScreenWidth(context);
            int limit = DisplayUtils.dpToPx(context, 267.0F);
            if (targetWidth > limit) {
               targetWidth = limit;
            }
            scaledBm = decodeSampledString(uriString, targetWidth, null, true);
            fitModeBm = makeBanner(scaledBm);
        }
        return fitModeBm;
    }
    
    /**
     * Frames the bitmap with a stroke of width/200 and a photo inset of width/50, keeping its
     * size; e.g. 800 px wide gives a 4 px stroke and a 16 px inset. The input is recycled.
     */
    public final Bitmap makeBanner(Bitmap orig) {
        Bitmap bannerBm = null;
        if (orig != null && !orig.isRecycled()) {
            bannerBm = addBorder(orig, 200, 50);
        }
        return bannerBm;
    }
    
    /**
     * Draws a framed bitmap of the same size: a white fill, a light grey stroke along the edge,
     * then the original's own pixels inside an inset. Both ratios divide the width in integer
     * arithmetic, so they must be non-zero. The original is recycled on success; if allocation
     * fails, null is returned and the original is left as it was.
     */
    public final Bitmap addBorder(Bitmap original, int borderWidthRatio, int imageDistanceRatio) {
        Bitmap framedBitmap = null;
        if (original == null || original.isRecycled()) {
            return null;
        } else {
            // Prepare for canvas
            framedBitmap = createMutableBitmap(context, original.getWidth(), original.getHeight());
            if (framedBitmap != null) {
                Canvas canvas = new Canvas(framedBitmap);
                canvas.drawARGB(0, 0, 0, 0);
                
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                
                // Draw white rect
                paint.setStyle(Style.FILL);
                paint.setColor(Color.WHITE);
                Rect borderRect = new Rect(0, 0, original.getWidth(), original.getHeight());
                // The white fill covers the whole bitmap, so the inset band shows white wherever
                // the photo is not drawn.
                canvas.drawRect(borderRect, paint);
                
                // Draw grey border around it
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.LTGRAY);
                
                // The border width is 1/borderWidthRatio of the bitmap width
                float borderWidth = Math.round(original.getWidth() / borderWidthRatio);
                paint.setStrokeWidth(borderWidth);
                canvas.drawRect(borderRect, paint);
                
                // Put original image in
                int imageDistanceFromBorder = original.getWidth() / imageDistanceRatio;
                Rect dstRect = new Rect(imageDistanceFromBorder, imageDistanceFromBorder,
                        original.getWidth() - imageDistanceFromBorder,
                        original.getHeight() - imageDistanceFromBorder);
                // Using one rectangle as both source and destination copies the original unscaled
                // at its own coordinates, so the photo's outer band is cut away rather than shrunk
                // into the frame.
                canvas.drawBitmap(original, dstRect, dstRect, paint);
             
                if (!original.isRecycled()) {
                    original.recycle();
                }
            }
        }
        return framedBitmap;
    }
    
    /**
     * Turns the photo into a rounded rectangle with a faint grey shade that gathers near the
     * edges, strongest along the bottom. With drawFrame it also adds a white rim of about 3 px and
     * a grey outer rim of width/40, returning a larger bitmap. The original is recycled on
     * success; null means a recycled input or a failed allocation.
     */
    private Bitmap applyRadialShadow(Bitmap original, boolean drawFrame) {
        if (original != null && !original.isRecycled()) {
            // Prepare for canvas
            Bitmap roundedBitmap = createMutableBitmap(context, original.getWidth(), original.getHeight());
            if (roundedBitmap == null) {
                return null;
            } else {
                Canvas canvas = new Canvas(roundedBitmap);
                canvas.drawARGB(0, 0, 0, 0);
                
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                
                // Convert original bitmap into a shader
                final int w = original.getWidth();
                final int h = original.getHeight();
                final Rect originalAndDstRect = new Rect(0, 0, w, h);
                final RectF dstRect = new RectF(originalAndDstRect);
                
                // Radius is an eighth of the width, e.g. a 160 px wide photo gets 20 px corners.
                final int cornerRadius = original.getWidth() / 8;
                
                BitmapShader originalShader = new BitmapShader(original, TileMode.CLAMP, TileMode.CLAMP);
                
                // The gradient is transparent out to 80% of its radius, ramps to a translucent
                // grey at 100% and is clamped beyond. The local y scale of 0.7 moves its centre to
                // 0.7 * centerY / 0.8 = 0.875 * centerY and flattens it into an ellipse; for a 160
                // px square that is centre (80, 70) with radii 104 by 72.8, so the bottom edge, 90
                // px below centre, lies fully in the grey.
                RadialGradient shadeShader = new RadialGradient(dstRect.centerX(),
                        dstRect.centerY() * 1f / 0.8f, 1.3f * dstRect.centerX(), new int[] { 0x00000000, 0x00000000,
                        0x17777777 }, new float[] { 0.0f, 0.8f, 1.0f }, TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setScale(1f, 0.7f);
                shadeShader.setLocalMatrix(matrix);
                
                // ComposeShader takes the first shader as destination and the second as source, so
                // SRC_OVER lays the shade on top of the photo; drawing a round rect with this
                // shader gives anti-aliased corners without a clip.
                paint.setShader(new ComposeShader(originalShader, shadeShader, PorterDuff.Mode.SRC_OVER));
                canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, paint);
                paint.setShader(null);
                
                // If drawFrame is true, draw white frame and grey border
                if (drawFrame) {
                    // Prepare for canvas (again)
                    Bitmap maskBitmap = createMutableBitmap(context, original.getWidth(), original.getHeight());
                    if (maskBitmap == null) {
                        return null;
                    } else {
                        Canvas maskedCanvas = new Canvas(maskBitmap);
                        // Filling white and then drawing the rounded photo with DST_IN keeps the
                        // white only where the photo has alpha, leaving a white silhouette with
                        // the same corners.
                        maskedCanvas.drawColor(Color.WHITE);
                        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                        maskedCanvas.drawBitmap(roundedBitmap, originalAndDstRect, originalAndDstRect, paint);
                        paint.setXfermode(null);
                        
                        // scale to a new bitmap
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(maskBitmap, maskBitmap.getWidth() + 6,
                                maskBitmap.getHeight() + 6, true);
                        // Draw scaled masked bitmap into canvas
                        canvas = new Canvas(scaledBitmap);
                        canvas.drawBitmap(roundedBitmap, 3, 3, paint);
                        
                        // The silhouette is rebuilt in light grey for the outer rim: the opaque
                        // fill covers the white, and DST_IN again trims it to the rounded shape.
                        maskedCanvas.drawColor(Color.LTGRAY);
                        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                        maskedCanvas.drawBitmap(roundedBitmap, originalAndDstRect, originalAndDstRect, paint);
                        paint.setXfermode(null);
                        
                        // Scale again - more border for frame effect
                        int borderWidth = Math.round((original.getWidth()/40));
                        // The grey silhouette is stretched to the white-framed size plus
                        // borderWidth on every side. The framed photo is then centred on it.
                        Bitmap framedBitmap = Bitmap.createScaledBitmap(maskBitmap, scaledBitmap.getWidth() + (borderWidth * 2),
                                scaledBitmap.getHeight() + (borderWidth * 2), true);
                        
                        // New canvas with the new bitmap
                        maskedCanvas = new Canvas(framedBitmap);
                        maskedCanvas.drawBitmap(scaledBitmap, borderWidth, borderWidth, paint);
                        
                        // Every intermediate is recycled and only framedBitmap is returned; it is
                        // larger than the input by 6 + 2 * borderWidth in each dimension.
                        if (!original.isRecycled()) {
                            original.recycle();
                        }
                        
                        if (!scaledBitmap.isRecycled()) {
                            scaledBitmap.recycle();
                        }
                        
                        if (!maskBitmap.isRecycled()) {
                            maskBitmap.recycle();
                        }
                        
                        if (!roundedBitmap.isRecycled()) {
                            roundedBitmap.recycle();
                        }
                        
                        return framedBitmap;
                    }
                } else {
                    // Without a frame the rounded bitmap keeps the input's size.
                    if (!original.isRecycled()) {
                        original.recycle();
                    }
                    
                    return roundedBitmap;
                }
            }
        } else {
            return null;
        }
    }
    
    /**
     * Loads a shape drawable, copies it into a bitmap from createMutableBitmap, then fills that
     * copy with the source through maskWithShape. The copy is needed because maskWithShape draws
     * into the shape with a Canvas, and bitmaps decoded by BitmapFactory are immutable by default.
     * The result has the shape resource's pixel size; null follows a decode or allocation failure
     * or a recycled source.
     */
    private Bitmap maskWithResource(Bitmap source, int resId) {
        Bitmap shapeBitmap = null;
        if (source != null && !source.isRecycled()) {
            BitmapFactory.Options shapeOptions = new BitmapFactory.Options();
            shapeOptions.inPurgeable = true;
            shapeOptions.inInputShareable = true;
            
            Bitmap shapeFromResources = null;
            try {
                shapeFromResources =  BitmapFactory.decodeResource(context.getResources(), resId,
                         shapeOptions);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                shapeFromResources = null;
            }
            
            if (shapeFromResources != null) {
                shapeBitmap = createMutableBitmap(context, shapeFromResources.getWidth(), shapeFromResources.getHeight());
                if (shapeBitmap != null) {
                    Canvas shapeCanvas = new Canvas(shapeBitmap);
                    shapeCanvas.drawBitmap(shapeFromResources, 0f, 0f, null);
                    
                    if (shapeFromResources != null && !shapeFromResources.isRecycled()) {
                        shapeFromResources.recycle();
                    }
                    
                    // The source is consumed here, since cropAndResize recycles it once it has
                    // been cropped.
                    shapeBitmap = maskWithShape(source, shapeBitmap);
                }
            }
        }
        return shapeBitmap;
    }
    
    
    /**
     * Mask a source bitmap with a shape mask.
     * 
     * The shape bitmap is drawn into directly and returned; the source bitmap is recycled.
     * 
     * @param source
     *            source bitmap
     * @param shape
     *            mask bitmap
     * @return
     *            a bitmap that has the combined look of source and shape.
     */
    public final Bitmap maskWithShape(Bitmap source, Bitmap shape) {
        Bitmap comboBitmap = null;
        
        if (source == null || source.isRecycled() || shape == null || shape.isRecycled()) {
            comboBitmap = null;
        } else {
            Log.d("ImageProcessor", "[drawShape] shape bm dimension: w=" + shape.getWidth() + " h=" + shape.getHeight());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            
            // The source is centre-cropped to the shape's exact size first, so it lines up pixel
            // for pixel with the mask when drawn at (0, 0).
            Bitmap croppedSource = cropAndResize(source, shape.getWidth(), shape.getHeight());
            if (croppedSource == null) {
                comboBitmap = null;
            } else {
                // SRC_IN keeps the source's colour only where the shape already has alpha,
                // weighted by that alpha; fully transparent shape pixels stay transparent.
                paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                
                // The shape is drawn over in place rather than copied, so the caller's shape
                // bitmap becomes the result.
                comboBitmap = shape;
                Canvas comboBmCanvas = new Canvas(comboBitmap);
                comboBmCanvas.drawBitmap(croppedSource, 0, 0, paint);
                
                if (!croppedSource.isRecycled()) {
                    croppedSource.recycle();
                }
            }
        }
        
        return comboBitmap;
    }
    
    /**
     * Compose the source bitmap on top of a background bitmap
     * 
     * @param source The source bitmap
     * @param backgroundResource the background resource to use.
     * @param shapeResource the shape of the foreground
     */
    public final Bitmap composeOnBackground(Bitmap source, int backgroundResource, int shapeResource) {
        // The result has the background resource's size, with the masked photo placed at its
        // top-left corner, so the shape resource's pixels line up with the background from the
        // origin.
        Bitmap composedBitmap = null;
        // Load image
        if (source == null || source.isRecycled()) {
            composedBitmap = null;
        } else {
            Log.d("ImageProcessor",
                    "[drawShapeToBg] orig bm dimention: w=" + source.getWidth() + " h=" + source.getHeight());

            // Get shape matrix
            Bitmap shapeBitmap = maskWithResource(source, shapeResource);
            
            if (shapeBitmap == null) {
                Log.e("ImageProcessor", "[drawShapeToBg] shape is null, probably out of memory");
                composedBitmap = null;
            } else {
                // Get background
                BitmapFactory.Options bgOptions = new BitmapFactory.Options();
                bgOptions.inPurgeable = true;
                bgOptions.inInputShareable = true;
                Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), backgroundResource, bgOptions);
                
                Log.d("ImageProcessor", "[drawShapeToBg] bg bm dimention: w=" + bgBitmap.getWidth() + " h=" + bgBitmap.getHeight());

                // Draw background image
                composedBitmap = createMutableBitmap(context, bgBitmap.getWidth(), bgBitmap.getHeight());
                if (composedBitmap == null) {
                    composedBitmap = null;
                } else {
                    Canvas bgCanvas = new Canvas(composedBitmap);
                    // A decoded resource bitmap is immutable, so the background is copied into a
                    // new bitmap before anything is drawn over it.
                    bgCanvas.drawBitmap(bgBitmap, 0, 0, null);

                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        bgBitmap.recycle();
                    }

                    // Draw shape on top of background bitmap
                    Canvas composedCanvas = new Canvas(composedBitmap);
                    Paint paint = new Paint();
                    // SRC_OVER blends the masked photo through its alpha, so the shape's
                    // transparent areas leave the background visible.
                    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
                    composedCanvas.drawBitmap(shapeBitmap, 0, 0, paint);

                    if (!shapeBitmap.isRecycled()) {
                        shapeBitmap.recycle();
                    }
                }
            }
        }
        return composedBitmap;
    }

    /**
     * Centre-crops source to the aspect ratio of reqWidth by reqHeight and scales that region into
     * a new bitmap of exactly that size. The source is recycled on success; when allocation fails,
     * including for a non-positive requested size, null is returned and the source is left alone.
     */
    public final Bitmap cropAndResize(Bitmap source, int reqWidth, int reqHeight) {
        Bitmap croppedImage = null;
        if (source == null || source.isRecycled()) {
            croppedImage = null;
        } else {
            Log.d("ImageProcessor",
                    "[cropResize] orig bm dimension: w=" + source.getWidth() + " h=" + source.getHeight()
                            + " req'd: w=" + reqWidth + " h=" + reqHeight);

            int cropWidth;
            int cropHeight;
            int originalWidth = source.getWidth();
            int originalHeight = source.getHeight();

            // Calculate where to clip
            int scrX = 0;
            int scrY = 0;
            // E.g. a 400x300 source requested at 100x100 gives dimRatio 1.0 and originalRatio
            // 1.33.
            float dimRatio = ((float) reqWidth / (float) reqHeight);
            float originalRatio = (float)originalWidth/(float)originalHeight;
            
            // Wider than requested, so the full height is kept: cropWidth = 1.0 * 300 = 300 and
            // scrX = (400 - 300) / 2 = 50, keeping columns 50 to 350.
            if (originalRatio > dimRatio) {
                // Original is, width-wise, longer than requested - use originalHeight and create an adjusted width
                cropHeight = originalHeight;
                cropWidth = (int) (dimRatio * (float) cropHeight);
                scrX = (originalWidth - cropWidth) / 2;
            } else if (originalRatio < dimRatio) {
                // Original is, width-wise, shorter than requested - use originalWidth and create an adjusted height
                cropWidth = originalWidth;
                // Taller than requested, so the full width is kept: a 300x400 source for 100x100
                // gives cropHeight 300 and scrY 50; the int casts can make a crop up to a pixel
                // short.
                cropHeight = (int) ((float) cropWidth / dimRatio);
                scrY = (originalHeight - cropHeight) / 2;
            } else {
                // The same ratio, so we just use the original width
                cropWidth = originalWidth;
                cropHeight = originalHeight;
            }

            // Clip to final bitmap needs here
            Rect srcRect = new Rect(scrX, scrY, cropWidth + scrX, cropHeight + scrY);
            Rect dstRect = new Rect(0, 0, reqWidth, reqHeight);
            croppedImage = createMutableBitmap(context, reqWidth, reqHeight);
            if (croppedImage == null) {
                croppedImage = null;
                Log.e("ImageProcessor", "[cropResize] croppedImage is null, probably out of memory");
            } else {
                Canvas cvs = new Canvas(croppedImage);
                // Drawing srcRect into dstRect crops and scales in one step; for the 300x300
                // region into 100x100 that is a factor of 3.
                cvs.drawBitmap(source, srcRect, dstRect, null);
                
                if (!source.isRecycled()) {
                    source.recycle();
                }
                
                Log.d("ImageProcessor",
                        "[cropResize] resized bm dimension: w=" + croppedImage.getWidth() +
                                " h=" + croppedImage.getHeight()
                                + " req'd: w=" + reqWidth + " h=" + reqHeight);
            }
        }
        return croppedImage;
    }

    /**
     * Captures what the view draws by building its drawing cache, taking a bitmap from it, then
     * disabling the cache again. The bitmap has to be taken first, because disabling the drawing
     * cache destroys it. A null view returns null.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bm = null;
        if (view == null) {
            bm = null;
        } else {
            // Prepare view
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);

            // Copy the drawing cache into a new bitmap
            bm = Bitmap.createBitmap(view.getDrawingCache());

            // Destroy view's cache
            view.setDrawingCacheEnabled(false);
            
        }
        return bm;
    }
    
    /**
     * Returns the bitmap's pixel memory in bytes, or 0 for null. getByteCount exists only from API
     * 12, hence the lint suppression; older versions compute rowBytes * height, the same figure,
     * e.g. 100x50 ARGB_8888 gives 400 * 50 = 20000.
     */
    @SuppressLint("NewApi")
    public static int getBitmapByteSize(Bitmap bm) {
        int size = 0;
        if (bm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
               size = bm.getByteCount();
            } else {
               size = bm.getRowBytes() * bm.getHeight();
            }
        }
        return size;
    }
    
    /**
     * Rotates by a Surface rotation constant by drawing through a matrix into a new bitmap,
     * swapping width and height for 90 and 270. Any other value, ROTATION_0 included, returns the
     * original object untouched. A rotated result recycles the original, while an allocation
     * failure returns null and leaves the original as it was.
     */
    public static Bitmap rotateBitmap(Context context, int rotation, Bitmap original) {
        // Unknown rotations leave the original bitmap as it is
        Bitmap rotatedBitmap = original;
        if (original == null || original.isRecycled()) {
            rotatedBitmap = null;
        } else {
            Matrix matrix = null;
            int width = 0;
            int height = 0;
            switch(rotation) {
            // Rotating 90 degrees about the origin sends (x, y) to (-y, x), pushing the image into
            // negative x; translating by the original height brings it back. E.g. 400x300 becomes
            // 300x400, with its corner (0, 0) landing at (300, 0).
            case Surface.ROTATION_90:
                matrix = new Matrix();
                matrix.postRotate(90);
                matrix.postTranslate(original.getHeight(), 0);
                width = original.getHeight();
                height = original.getWidth();
                break;
            case Surface.ROTATION_180:
                matrix = new Matrix();
                // Turning about the centre keeps the image in place, so the size is unchanged.
                matrix.postRotate(180, original.getWidth()/2, original.getHeight()/2);
                width = original.getWidth();
                height = original.getHeight();
                break;
            case Surface.ROTATION_270:
                matrix = new Matrix();
                // Rotating 270 degrees sends (x, y) to (y, -x), into negative y; translating by
                // the original width brings it back, so 400x300 again gives 300x400.
                matrix.postRotate(270);
                matrix.postTranslate(0, original.getWidth());
                width = original.getHeight();
                height = original.getWidth();
                break;
            }
            
            // A matrix exists only for a recognised rotation; otherwise rotatedBitmap still refers
            // to original.
            if (matrix != null) {
                rotatedBitmap = createMutableBitmap(context, width, height);
                if (rotatedBitmap == null) {
                    rotatedBitmap = null;
                } else {
                    Canvas canvas = new Canvas(rotatedBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(original, matrix, paint);
                    
                    if (!original.isRecycled()) {
                        original.recycle();
                    }
                }
            }
        }
        return rotatedBitmap;
    }
    
    /**
     * A mutable copy of the bitmap the view has as its background.
     */
    public static Bitmap getBackgroundBitmap(ImageView view) {
        // The background must be a BitmapDrawable, or the cast throws ClassCastException; copy
        // produces a separate ARGB_8888 bitmap, so drawing on it leaves the view's background as
        // it was.
        return ((BitmapDrawable) view.getBackground()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    }
    
    /**
     * Makes a view's bitmap background tile in both directions instead of stretching; a view with
     * no background or a non-bitmap background is left as it is.
     */
    public static void setRepeatBackground(View view) {
        if (view != null) {
            Drawable bgBrush = view.getBackground();
            if (bgBrush == null || !(bgBrush instanceof BitmapDrawable)) {
                return;
            } else {
                BitmapDrawable bmBrush = (BitmapDrawable)bgBrush;
                // This disconnects the drawable from the shared state so other drawables using the same bitmap are not affected
                bmBrush.mutate();
                bmBrush.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            }
            
        }
    }
    
    /**
     * Renders the translucent nine-patch resource stretched to w by h into a new bitmap, so its
     * stretchable regions grow while the fixed ones keep their size. Returns null when the decoded
     * resource has no valid nine-patch chunk or when the target bitmap cannot be allocated.
     */
    public static Bitmap createNinePatchBitmap(Context context, int w, int h) {
        Bitmap nbm = null;
        
        
        BitmapFactory.Options bgoptions = new BitmapFactory.Options();
        bgoptions.inPurgeable = true;
        bgoptions.inInputShareable = true;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.translucent, bgoptions);
                 
        // BitmapFactory keeps the chunk for nine-patch resources, and isNinePatchChunk checks it
        // before a NinePatch is built from it.
        byte[] chunk = bm.getNinePatchChunk();
        
        if (NinePatch.isNinePatchChunk(chunk)) {
            NinePatch patch = new NinePatch(bm, chunk,null);
            NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), patch);
            // The bounds set the stretch target, so draw fills the whole new bitmap.
            drawable.setBounds(0, 0, w, h);
            
            Bitmap rbm = createMutableBitmap(context, w, h);
            if (rbm != null)  {
                Canvas c = new Canvas(rbm);
                drawable.draw(c);
                
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
                
                nbm = rbm;
            }
        }
        return nbm;
    }
}
