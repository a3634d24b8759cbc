/*
 * Uploads a new mood with command "4", optionally with its image encoded as Base64. The reply
 * supplies the server-assigned id, image id, owner icon and time. release then stores the mood
 * and, when an image id was assigned, saves the image under that id and clears the pool's
 * temporary image.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.SessionHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class MoodPostTask implements JsonRequest {
    final Mood mood;
    private final ServerConnector connector;
    private final ImageItem image;
    private final Context context;

    MoodPostTask(final Mood mood, final ServerConnector connector, final ImageItem image, final Context context) {
        this.mood = mood;
        this.connector = connector;
        this.image = image;
        this.context = context;
    }

    @Override
    public final void applyJson(final JSONObject json, final int pos) throws JSONException {
        // All four keys are required, so a missing one throws JSONException.
        mood.setId(json.getLong("mid"));
        mood.setImageId(json.getLong("iid"));
        mood.setOwnerIcon(json.getLong("icon"));
        mood.setTime(json.getLong("time"));
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        packet.put("cmd", "4");
        // The user id comes from the mood's owner rather than from the connector, so the owner
        // must be set before the request is built.
        packet.put("uid", mood.getOwner());
        packet.put("session", connector.getSessionId());
        packet.put("pattern", mood.getPattern());
        packet.put("text", mood.getText());
        packet.put("cid", mood.getChapterId());
        // With no image, the "img" key is left out while the width and height are still sent.
        if (image != null) {
            packet.put("img", image.encodeBitmapToBase64());
        }
        packet.put("w", mood.getWidth());
        packet.put("h", mood.getHeight());
        return packet;
    }

    @Override
    public final void prepare() {
        mood.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        DbManager dbManager = new DbManager(context);

        // now the image uploading is done, save the mood
        dbManager.insertMood(mood);

        // Only a non-zero image id from the reply triggers saving the image and freeing its
        // bitmap.
        if (mood.getImageId() != 0) {
            image.setId(mood.getImageId());
            image.saveToDatabase(context);
            SessionHelper.getStore(context).removeTemp();
            // The bitmap is recycled and cleared only after the image has been saved to the
            // database.
            if (image.getBitmap() != null) {
                image.getBitmap().recycle();
                image.setBitmap(null);
            }
        }
    }

}
