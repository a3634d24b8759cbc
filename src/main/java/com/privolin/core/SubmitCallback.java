package com.privolin.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

/**
 * <p>This class is the companion utility of {@link Comment} and {@link JsonRequest}
 * for uploading new comment records to the server.</p>
 *
 * @see Comment
 * @see JsonRequest
 */
final class SubmitCallback implements JsonRequest {
    final Comment comment;
    private final ServerConnector session;
    private final Context context;

    SubmitCallback(Comment comment,
                   ServerConnector session,
                   Context context) {
        this.comment = comment;
        this.session = session;
        this.context = context;
    }

    @Override
    public final void applyJson(JSONObject json, int position) throws JSONException {
        // The position is ignored, so every response record overwrites these fields and the last
        // one wins.
        comment.setId(json.getLong("cmid"));
        comment.setOwnerIcon(json.getLong("icon"));
        comment.setTime(json.getLong("time"));
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("cmd", "H");
        // uid comes from the comment's owner, not from the session user.
        json.put("uid", comment.getOwner());
        json.put("session", session.getSessionId());
        json.put("text", comment.getText());
        json.put("mid", comment.getMediaId());

        return json;
    }

    @Override
    public final void prepare() {
        comment.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        DbManager db = new DbManager(context);

        db.insertComment(comment);
        // The parent mood's comment count is raised. It is updated only if the mood is stored
        // locally.
        Mood mood = db.getMood(comment.getMediaId());
        if (mood != null) {
            mood.setCommentCount(mood.getCommentCount() + 1);
            db.updateMood(mood);
        }
    }
}
