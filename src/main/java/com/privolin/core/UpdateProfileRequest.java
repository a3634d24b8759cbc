/*
 * Sends the user's nickname and birthday under the current session and ignores the reply's
 * content. release saves the user to the local database. The uid goes out as text by concatenating
 * with "", while birthday is passed through as the user returns it.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateProfileRequest implements JsonRequest {

	final User u;

	private final ServerConnector sc;
	
	private final Context c;

	UpdateProfileRequest(User u, ServerConnector sc, Context c) {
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
		json.put("cmd", "8");
		json.put("session", sc.getSessionId());
		json.put("uid", "" + u.getUserId());
		json.put("name", u.getNickname());
		json.put("birthday", u.getBirthday());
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
