package com.privolin.core;

import android.content.Context;

import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the chapter by its id on the server and locally. Its moods are kept but detached.
 */
final class DeleteChapterRequest implements JsonRequest {

	final Chapter chapter;

	private final ServerConnector sc;
	
	private final Context c;

	DeleteChapterRequest(Chapter ch, ServerConnector sc, Context c) {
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
		json.put("cmd", "C");
		json.put("cid", chapter.getId());
		json.put("uid", sc.getUserId());
		json.put("session", sc.getSessionId());
		return json;
	}

	@Override
	public void prepare() {
		chapter.setResult(new TaskResult(0, ""));
	}

	@Override
	public void release() {
    	final DbManager manager = new DbManager(c);
		manager.deleteChapter( chapter.getId() );
		// The moods are looked up by the saved id after the chapter row is gone. Only those whose
		// chapter id still matches are changed.
		List<Mood> moods = manager.getMoodsByChapter(chapter.getId());
		// moods of the deleted chapter are detached from it
		for(Mood m : moods) {
			if(m.getChapterId() == chapter.getId()){
				// A chapter id of 0 and a null chapter name mark a mood as belonging to no chapter.
				m.setChapterId(0L);
				m.setChapterName(null);
				manager.updateMood(m);
			}
		}
	}

}
