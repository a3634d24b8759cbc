/*
 * Requests the user's profile by session and id. The reply's nickname, birthday, icon, pair status
 * and partner details are copied onto the user, and release saves the user to the local database.
 * name and pstatus are read with get and throw JSONException when absent. The opt reads fall back
 * to 0 or to an empty string.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

final class FetchProfileRequest implements JsonRequest {

	final User u;

	private final ServerConnector sc;
	
	private final Context c;

	FetchProfileRequest(User u, ServerConnector sc, Context c) {
		super();
		this.u = u;
		this.sc = sc;
		this.c = c;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) throws JSONException {
		u.setNickname(json.getString("name"));
		u.setBirthday(json.optLong("birthday"));
		u.setIcon(json.optLong("icon"));
		u.setPairStatus(json.getInt("pstatus"));
		u.setPartnerEmail(json.optString("pmail"));
		u.setPartnerName(json.optString("pname"));
		u.setPartnerIcon(json.optLong("picon"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "9");
		json.put("session", sc.getSessionId());
		json.put("uid", "" + u.getUserId());
		return json;
	}

	@Override
	public void prepare() {
		u.setResult(new TaskResult(0, ""));
	}

	@Override
	public void release() {
		DbManager manager = new DbManager(c);
		manager.updateUser( u );
	}

}
