package com.privolin.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

/**
 * <p>This class is the companion utility of {@link Comment} and {@link JsonRequest}
 * for deleting comment records on the server.</p>
 *
 * @see Comment
 * @see JsonRequest
 */
final class DeleteCallback implements JsonRequest {
    final Comment comment;
    private final ServerConnector session;
    private final Context context;

    DeleteCallback(Comment comment,
                   ServerConnector session,
                   Context context) {
        this.comment = comment;
        this.session = session;
        this.context = context;
    }

    @Override
    public final void applyJson(JSONObject json, int position) {
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("cmd", "I");
        json.put("cmid", comment.getId());
        json.put("uid", session.getUserId());
        json.put("session", session.getSessionId());

        return json;
    }

    @Override
    public final void prepare() {
        comment.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        DbManager db = new DbManager(context);
        // The local row is removed by comment id, even if no such row exists.
        db.deleteComment(comment.getId());
        Mood mood = db.getMood(comment.getMediaId());
        if (mood != null) {
            // Clamped so the comment count never goes below 0. A count of 0 stays 0.
            mood.setCommentCount(mood.getCommentCount() - 1 < 0 ? 0 : mood.getCommentCount() - 1);
            db.updateMood(mood);
        }
    }
}
