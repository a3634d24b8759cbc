/*
 * Fetches one image from the server by id and keeps a local copy of it. The ServerConnector given
 * to the constructor runs the three callbacks. prepare clears the image's result, toJson builds
 * the request from the connector's session and user ids, and applyJson stores the reply. The
 * ImageItem is shared with the caller, and ImageItem.loadBitmap decodes from the uri that
 * applyJson sets on it.
 */
package com.privolin.core;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.privolin.helper.DbManager;
import com.privolin.helper.FileHelper;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download request, cmd 6, by image id. The reply's "img" bytes are written to a new cache file,
 * uri is set, and the photo row is updated or inserted.
 */
final class ImageDownloadCallback implements JsonRequest {

    /**
     * Shared with ImageItem.loadBitmap, which reads this item's uri again after the conversation
     * to decode the downloaded file.
     */
    final ImageItem image;
    private final Context context;
    private final ServerConnector request;
    
    ImageDownloadCallback(ImageItem image, Context context, ServerConnector request) {
        this.image = image;
        this.context = context;
        this.request = request;
    }

    @Override
    public void applyJson(JSONObject in, int count) throws IOException, JSONException {
        File cacheDir = FileHelper.getCacheDir(context);
        File cached = FileHelper.createImageFile(cacheDir);
        // If no cache file can be created, nothing is written or stored, and the image keeps the
        // uri it had before the request.
        if (cached == null) {
            Log.e("Image", "can't save local copy of image - retrieved cache file is null");
            return;
        }
        try {
            // A missing "img" key makes getString throw JSONException, which leaves through the
            // throws clause. Malformed base64 makes Base64.decode throw IllegalArgumentException,
            // which the catch below logs before any file is written.
            byte[] imgBytes = Base64.decode(in.getString("img"), Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(cached);
            fos.write(imgBytes);
            fos.close();
            String uri = Uri.fromFile(cached).toString();
            image.setUri(uri);
            
            // save local Uri to database
            DbManager db = new DbManager(context);
            // Updates when a photo row for this id already exists and inserts otherwise, so the
            // stored uri always follows the newest download.
            if (db.getPhoto(image.getId()) != null) {
                db.updatePhoto(image);
            } else {
                db.insertPhoto(image);
            }
            
        } catch (IllegalArgumentException e) {
            Log.e("Image", "data corrupted", e);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("cmd", "6");
        out.put("session", request.getSessionId());
        out.put("uid", request.getUserId());
        // The id goes out as a string through concatenation, so id 42 is sent as "42", like the
        // string "6" in cmd.
        out.put("iid", "" + image.getId());
        return out;
    }

    @Override
    public void release() {
    }

    @Override
    public void prepare() {
        // Clears any earlier result on the shared image before this request runs.
        image.setResult(new TaskResult(0, ""));
    }
    
}
