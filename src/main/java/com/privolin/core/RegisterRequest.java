/*
 * Registers an account from the user's e-mail, password, nickname, birthday and gender. The
 * reply's session key and user id are copied onto the user, and release hands the user to
 * User.applyNewSession. Partner e-mail and name default to empty strings when absent, and missing
 * session or uid throws JSONException.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterRequest implements JsonRequest {

	final User u;

	private final Context c;

	RegisterRequest(User u, Context c) {
		super();
		this.u = u;
		this.c = c;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) throws JSONException {
		u.setSessionKey(json.getString("session"));
		u.setUserId(json.getLong("uid"));
		u.setPartnerEmail(json.optString("pmail", ""));
		u.setPartnerName(json.optString("pname", ""));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "1");
		json.put("email", u.getEmail());
		json.put("pass", u.getPassword());
		json.put("name", u.getNickname());
		// putOpt leaves the key out when the value is null.
		json.putOpt("birthday", u.getBirthday());
		// Concatenating with "" turns the gender into text, so "gender" is always sent as a string.
		json.putOpt("gender", "" + u.getGender());
		return json;
	}

	@Override
	public void prepare() {
		u.setResult(new TaskResult(0, ""));
	}

	@Override
	public void release() {
		User.applyNewSession(u, c);
	}

}
