/*
 * Logs in with email and password using command "2", copies the returned session key, user id,
 * icon and cover into the User, and then applies that user as the current session.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class UserLoginTask implements JsonRequest {
    final User user;
    private final Context context;

    UserLoginTask(final User user, final Context context) {
        this.user = user;
        this.context = context;
    }

    @Override
    public final void applyJson(final JSONObject packet, final int pos) throws JSONException {
        // session and uid are required. icon and cover fall back to 0 when missing.
        user.setSessionKey(packet.getString("session"));
        // This uses setId, not setUserId, so isUserIdSet keeps its earlier value.
        user.setId(packet.getLong("uid"));
        user.setIcon(packet.optLong("icon"));
        user.setCover(packet.optLong("cover"));
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        packet.put("cmd", "2");
        packet.put("email", user.getEmail());
        // Unlike the other requests, no uid or session is sent; the email and password are the
        // only credentials.
        packet.put("pass", user.getPassword());

        return packet;
    }

    @Override
    public final void prepare() {
        user.setResult(new TaskResult(0, ""));
    }

    /**
     * applySession first runs logout, which clears all data of the previous user, and then stores
     * this user and sets the application's session fields.
     */
    @Override
    public final void release() {
        // store the user and apply the session
        user.applySession(context);
    }

}
