/*
 * Sends a pairing action for the user's partner e-mail, stores the pair status from the reply, and
 * on release writes the user to the local database.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairing request. The action goes out as a number under "pair", and the user's partner e-mail goes
 * under "pmail".
 */
final class PairRequest implements JsonRequest {

	final User u;

	private final ServerConnector sc;

	private final int action;
	
	private final Context c;

	PairRequest(User u, ServerConnector sc, int action, Context c) {
		super();
		this.u = u;
		this.sc = sc;
		this.action = action;
		this.c = c;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) throws JSONException {
		// getInt throws JSONException when pstatus is missing, so such a reply leaves the user's
		// status unchanged.
		u.setPairStatus(json.getInt("pstatus"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "J");
		json.put("session", sc.getSessionId());
		// uid goes out as a string, while the pair action goes out as a number.
		json.put("uid", "" + u.getUserId());
		json.put("pmail", u.getPartnerEmail());
		json.put("pair", action);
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
