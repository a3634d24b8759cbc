/*
 * Builds the create-chapter message from the connector's user id and session plus the chapter
 * name, then copies the id and time from the reply. prepare gives the chapter an empty result with
 * code 0. release inserts the chapter into the local database, carrying whatever id and time
 * applyJson set.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a chapter on the server. The reply's "cid" becomes the chapter's id, and "time"
 * its time.
 */
final class CreateChapterRequest implements JsonRequest {

	final Chapter chapter;

	private final ServerConnector sc;
	
	private final Context c;

	CreateChapterRequest(Chapter ch, ServerConnector sc, Context c) {
		super();
		this.chapter = ch;
		this.sc = sc;
		this.c = c;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) throws JSONException {
		// getLong throws JSONException when cid or time is missing, so a partial reply sets
		// neither field after the first failure.
		chapter.setId(json.getLong("cid"));
		chapter.setTime(json.getLong("time"));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "B");
		json.put("uid", sc.getUserId());
		json.put("session", sc.getSessionId());
		json.put("name", chapter.getName());
		return json;
	}

	@Override
	public void prepare() {
		chapter.setResult(new TaskResult(0, ""));
	}

	@Override
	public void release() {
		final DbManager manager = new DbManager(c);
		manager.insertChapter( chapter );
	}

}
