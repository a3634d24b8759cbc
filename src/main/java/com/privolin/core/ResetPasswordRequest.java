/*
 * Asks the server to reset the password for the user's e-mail. No session is sent and the reply is
 * ignored. Only prepare touches the user, giving it an empty result with code 0.
 */
package com.privolin.core;

import com.privolin.helper.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class ResetPasswordRequest implements JsonRequest {

	final User u;

	ResetPasswordRequest(User u) {
		super();
		this.u = u;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) {
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "M");
		json.put("mail", u.getEmail());
		return json;
	}

	@Override
	public void prepare() {
		u.setResult(new TaskResult(0, ""));
	}

	@Override
	public void release() {
	}

}
