/*
 * Describes an object that converts itself to a JSONObject, is updated from a JSONObject with an
 * int status, and has prepare and release hooks.
 */
package com.privolin.helper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonRequest {
	void prepare();
	void release();
	JSONObject toJson() throws JSONException;
	void applyJson(JSONObject jsonObjectInput, int status) throws IOException, JSONException;
}
