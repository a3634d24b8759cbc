package com.privolin.core;

import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password change. The old password is read from getPassword and the new one from getNewPassword, so the
 * user must hold the new password before sending.
 */
final class ChangePasswordRequest implements JsonRequest {

	final User u;

	private final ServerConnector sc;

	ChangePasswordRequest(User u, ServerConnector sc) {
		super();
		this.u = u;
		this.sc = sc;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) {
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "K");
		json.put("session", sc.getSessionId());
		// The user id goes out as a string, not as a JSON number.
		json.put("uid", "" + u.getUserId());
		json.put("oldpass", u.getPassword());
		json.put("newpass", u.getNewPassword());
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
