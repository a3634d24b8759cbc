/*
 * Uploads an image's bitmap to the server and records where the new image id belongs.
 * ServerConnector runs the callbacks: prepare clears the result, and toJson sends the bitmap as
 * base64 JPEG with the type, plus the chapter id for type 2. applyJson stores the returned "iid"
 * as the item's id. release relies on that id being set: it caches the bitmap and writes the photo
 * row, then links the id to the user icon, the user cover or a chapter cover by type.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.CHAppContext;
import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

final class ImageUploadCallback implements JsonRequest {
    
    /**
     * Shared with ImageItem.upload, which reads the result that this callback's prepare resets.
     */
    final ImageItem image;
    private final ServerConnector request;
    private final Context context;
    
    ImageUploadCallback(ImageItem entity, ServerConnector request, Context context) {
        this.image = entity;
        this.request = request;
        this.context = context;
    }

    @Override
    public void applyJson(JSONObject in, int count) throws JSONException {
        // Replaces the item's id with the server's new id. Every later step in release keys on
        // this value.
        image.setId(in.getLong("iid"));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject();
        out.put("cmd", "7");
        out.put("session", request.getSessionId());
        out.put("uid", request.getUserId());
        out.put("type", image.getType());
        // encodeBitmapToBase64 returns null if the item has no bitmap.
        out.put("img", image.encodeBitmapToBase64());
        if (image.getType() == 2)
            out.put("cid", image.getChapterId());
        return out;
    }

    @Override
    public void release() {
        // Caching and saving the photo row run for every type. For type 3 this is the only step.
        image.saveToDatabase(context);
        
        CHAppContext app = (CHAppContext)context.getApplicationContext();
        DbManager db = new DbManager(context);
        
        switch (image.getType()) {
            case 1:
                // Type 1 also updates the application's in-memory profile image id, so the profile
                // icon changes without a database read.
                app.profileImageId = image.getId();
                User user = new User(app.userId);
                user.setIcon(image.getId());
                db.updateUser(user);
                break;
                
            case 2:
                if (image.getChapterId() == 0) {
                    user = new User(app.userId);
                    user.setCover(image.getId());
                    db.updateUser(user);
                    // The break inside the if skips the chapter update when the chapter id is 0.
                    break;
                }
                // Only the id and cover are set on this Chapter before updateChapter is called.
                Chapter chapter = new Chapter();
                chapter.setId(image.getChapterId());
                chapter.setCover(image.getId());
                db.updateChapter(chapter);
                break;
        }
    }

    @Override
    public void prepare() {
        image.setResult(new TaskResult(0, ""));
    }

}
