/*
 * Sends command "5" to delete a mood on the server and ignores any reply body. In release it
 * removes the mood's local traces: the mood row, the comments attached to it, and the cached
 * bitmap of its image. Only the mood's id and image id are used.
 */
package com.privolin.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.SessionHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class MoodDeleteTask implements JsonRequest {
    final Mood mood;
    private final ServerConnector connector;
    private final Context context;

    MoodDeleteTask(final Mood mood, final ServerConnector connector, final Context context) {
        this.mood = mood;
        this.connector = connector;
        this.context = context;
    }

    /**
     * The reply carries nothing to apply.
     */
    @Override
    public final void applyJson(final JSONObject json, final int pos) {
        // just leave it empty
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        packet.put("cmd", "5");
        packet.put("mid", mood.getId());
        packet.put("uid", connector.getUserId());
        packet.put("session", connector.getSessionId());
        return packet;
    }

    @Override
    public final void prepare() {
        // Resets the mood's result to code 0 with an empty message.
        mood.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        final DbManager dbManager = new DbManager(context);

        // remove all the record in the database
        dbManager.deleteMood(mood.getId());
        // Only comments whose media id equals this mood's id are deleted. Others returned
        // by the query stay.
        for (final Comment c: dbManager.getComments(mood.getId(), 0, 0, 0)) {
            if (c.getMediaId() == mood.getId()) {
                dbManager.deleteComment(c.getId());
            }
        }

        // drop the cached bitmap of the mood image
        if (mood.getImageId() != 0) {
            // The ImageItem built from the image id and the value 10 serves as the key for both
            // the lookup and the eviction.
            final BitmapPool pool = SessionHelper.getStore(context);
            final ImageItem item = new ImageItem(mood.getImageId(), 10);
            final Bitmap bitmap = pool.getImage(item);
            // Absent or already recycled bitmaps are skipped. The entry is evicted before recycle,
            // so the pool entry is gone by the time the bitmap becomes unusable.
            if (bitmap != null && !bitmap.isRecycled()) {
                pool.evict(item);
                bitmap.recycle();
            }
        }
    }
}
