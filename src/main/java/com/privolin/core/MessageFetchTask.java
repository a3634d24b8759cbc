/*
 * Only the mood's id must be set before the request is built, because every other field comes from
 * the reply. applyJson and release share the same Mood instance, so release inserts whatever
 * applyJson left in it.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request "N" fetches a single mood by its id. The reply overwrites the fields of the
 * given mood, which is stored locally in release.
 */
final class MessageFetchTask implements JsonRequest {
    final Mood mood;
    private final ServerConnector connector;
    private final Context context;

    MessageFetchTask(final Mood mood, final ServerConnector connector, final Context context) {
        this.mood = mood;
        this.connector = connector;
        this.context = context;
    }

    @Override
    public final void applyJson(final JSONObject jsonObject, final int pos) throws JSONException {
        // All eleven keys are read with get methods, so a missing key throws JSONException after
        // the earlier setters have already run, leaving the mood partly overwritten. The id is
        // never touched here, so it stays the one that was sent.
        mood.setOwner(jsonObject.getLong("owner"));
        mood.setOwnerIcon(jsonObject.getLong("owner_icon"));
        mood.setTime(jsonObject.getLong("time"));
        mood.setPattern(jsonObject.getInt("pattern"));
        mood.setText(jsonObject.getString("text"));
        mood.setChapterId(jsonObject.getLong("cid"));
        mood.setChapterName(jsonObject.getString("cname"));
        mood.setImageId(jsonObject.getLong("iid"));
        mood.setWidth(jsonObject.getInt("w"));
        mood.setHeight(jsonObject.getInt("h"));
        mood.setCommentCount(jsonObject.getInt("cmno"));
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        packet.put("cmd", "N");
        packet.put("mid", mood.getId());
        packet.put("uid", connector.getUserId());
        packet.put("session", connector.getSessionId());
        return packet;
    }

    @Override
    public final void prepare() {
        // The one-argument constructor gives code 0 with an empty message.
        mood.setResult(new TaskResult(0));
    }

    @Override
    public final void release() {
        // The mood is inserted through a new DbManager built from the stored context.
        final DbManager dbManager = new DbManager(context);
        dbManager.insertMood(mood);
    }

}
