/*
 * Builds the chapter-assign packet from the caller's user id and session, taken from the
 * connector, and ignores the reply. Afterwards it writes the mood's current state to the local
 * database.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request "D" puts a mood into a chapter. It sends the mood's id and its chapter id, as "cid".
 */
final class AssignChapterTask implements JsonRequest {
    final Mood mood;
    private final ServerConnector connector;
    private final Context context;

    AssignChapterTask(final Mood mood, final ServerConnector connector, final Context context) {
        this.mood = mood;
        this.connector = connector;
        this.context = context;
    }

    @Override
    public final void applyJson(final JSONObject json, final int pos) {
        // just leave it empty
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        packet.put("cmd", "D");
        packet.put("uid", connector.getUserId());
        packet.put("session", connector.getSessionId());
        packet.put("mid", mood.getId());
        packet.put("cid", mood.getChapterId());
        return packet;
    }

    @Override
    public final void prepare() {
        // Resets the mood's result to code 0 with an empty message.
        mood.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        // Uses updateMood, where the fetch and post tasks use insertMood.
        final DbManager dbManager = new DbManager(context);
        dbManager.updateMood(mood);
    }

}
