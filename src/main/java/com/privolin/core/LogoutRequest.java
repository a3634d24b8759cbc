/*
 * Sends the logout command with the session and user id, and reads nothing from the reply. prepare
 * gives the user an empty result with code 0, and release runs User.logout with the stored
 * context.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

final class LogoutRequest implements JsonRequest {

    final User u;

    private final ServerConnector sc;

    private final Context c;

    LogoutRequest(User u, ServerConnector sc, Context c) {
        super();
        this.u = u;
        this.sc = sc;
        this.c = c;
    }

    @Override
    public void applyJson(JSONObject json, int requestCode) {
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("cmd", "A");
        json.put("session", sc.getSessionId());
        // Concatenating with "" sends the id as a string.
        json.put("uid", "" + u.getUserId());
        return json;
    }

    @Override
    public void prepare() {
        u.setResult(new TaskResult(0, ""));
    }

    @Override
    public void release() {
        User.logout(c);
    }

}
