/*
 * Turns push notifications on or off for an account on the server and mirrors the choice locally.
 * toJson adds the command, user id, push mode and session to the caller's params object, then
 * returns that same object. In mode 1 the reply supplies a notification id, and release stores it
 * with the push flag in the "com.privolin.general" preferences. In mode 0 release removes both.
 * Other modes, and accounts other than the signed-in one, change nothing locally.
 */
package com.privolin.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolin.CHAppContext;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

final class PushSettingRequest implements JsonRequest {

    private long notificationId;

    final User account;

    private final int pushMode;

    private final JSONObject params;

    private final ServerConnector server;

    private final Context c;

    PushSettingRequest(User account, int pushMode, JSONObject params, ServerConnector server, Context c) {
        super();
        this.account = account;
        this.pushMode = pushMode;
        this.params = params;
        this.server = server;
        this.c = c;
    }

    @Override
    public void applyJson(JSONObject json, int requestCode) {
        // optLong yields 0 when nid is missing.
        if (pushMode == 1)
            notificationId = json.optLong("nid");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        params.put("cmd", "L");
        params.put("uid", "" + account.getUserId());
        params.put("push", pushMode);
        params.put("session", server.getSessionId());
        return params;
    }

    @Override
    public void prepare() {
        account.setResult(new TaskResult(0, ""));
    }

    @Override
    public void release() {
        CHAppContext appContext = (CHAppContext) c.getApplicationContext();
        // only the signed-in account's local push state is updated
        if (account.getUserId() == appContext.userId) {
            final SharedPreferences settings = c.getSharedPreferences("com.privolin.general", Context.MODE_PRIVATE);
            if (pushMode == 1) {
                // The shared flag may not exist yet, so it is created before it is set. In mode 0
                // a missing flag stays missing.
                if (appContext.pushConfigured == null)
                    appContext.pushConfigured = new AtomicBoolean();
                appContext.pushConfigured.set(true);
                // commit writes synchronously, so the preferences are stored before release
                // returns.
                settings.edit().putBoolean("push", true).putLong("nid", notificationId).commit();
            } else if (pushMode == 0) {
                if (appContext.pushConfigured != null)
                    appContext.pushConfigured.set(false);
                settings.edit().remove("push").remove("nid").commit();
            }
        }
    }

}
