package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames by chapter id. Locally it updates the chapter, then copies the new name onto the moods
 * that belong to it.
 */
final class RenameChapterRequest implements JsonRequest {

	final Chapter chapter;

	private final ServerConnector sc;
	
	private final Context c;

	RenameChapterRequest(Chapter ch, ServerConnector sc, Context c) {
		super();
		this.chapter = ch;
		this.sc = sc;
		this.c = c;
	}

	@Override
	public void applyJson(JSONObject json, int requestCode) {
	}

	@Override
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("cmd", "E");
		json.put("cid", chapter.getId());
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
		manager.updateChapter(chapter);
		final List<Mood> moods = manager.getMoodsByChapter(chapter.getId());
		for (Mood m : moods) {
			// Deleting a chapter resets a mood's chapter id to 0.
			// Only moods whose chapter id matches get the new name.
			if (m.getChapterId() == chapter.getId()) {
				m.setChapterName(chapter.getName());
				manager.updateMood(m);
			}
		}
	}

}
