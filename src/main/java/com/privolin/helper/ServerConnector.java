/*
 * Posts JSON commands to a server over HTTP and turns each reply into a status for the calling
 * task. startConversation prepares a JsonRequest, serializes it and hands it to sendRequest, which
 * posts it as one url-encoded "json" form field and parses the reply body as a JSONObject or
 * JSONArray. Reply headers whose "result" equals the request's "cmd" are fed back into the task,
 * and a returned session string is written to the shared application context and the user
 * database. After a successful exchange it may also start push registration, caching on the
 * application context whether push is supported or configured so later calls can skip that work.
 */
package com.privolin.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.privolin.CHAppContext;
import com.privolin.core.TaskResult;
import com.privolin.core.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConnector {
	/**
	 * Endpoint every request posts to; read once at construction from the privolin.server.url
	 * system property, with a built-in fallback when the property is unset.
	 */
	private String serverUrl;
	/**
	 * Held as the application context, which is also cast to CHAppContext to reach the shared
	 * session, user and push fields.
	 */
	private Context context;

	public ServerConnector(Context cx) {
		context = cx.getApplicationContext();
		serverUrl = System.getProperty("privolin.server.url", "http://203.0.113.10/api.php");
	}

	/**
	 * Returns a JSONObject when the body starts with '{', a JSONArray when it starts with '[', and
	 * null for any other body or when the URL or request is missing; network failures surface as
	 * IOException and malformed JSON as JSONException, which the caller maps to a status.
	 */
	private Object sendRequest(JSONObject jRequest) throws IOException, JSONException {
		Object jResponse = null;

		if((serverUrl == null) || serverUrl.equals("") || (jRequest == null)) {
			return jResponse;
		}

		// Connect and read timeouts are both 10 seconds, so a stalled server ends the call with an
		// IOException.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpClient httpClient = new DefaultHttpClient(params);

		//Setup the request
		HttpPost httpRequest = new HttpPost(serverUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		// The whole request travels as a single form parameter named json, UTF-8 encoded.
		nameValuePairs.add(new BasicNameValuePair("json", jRequest.toString()));
		// Logged through redactImage so image payloads and the session token stay out of the log.
		Log.d("NwManager", "[request] sending: " + redactImage(jRequest.toString()));

		//Send (post) the data and get the response
		httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		HttpResponse response = httpClient.execute(httpRequest);
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8));
		StringBuilder responseBuilder = new StringBuilder();
		String line;
		responseBuilder.append(in.readLine() + "\n");
		while((line = in.readLine()) != null) {
			responseBuilder.append(line + "\n");
		}

		//Create a json object
		Log.d("NwManager", "[request] receiving: " + redactImage(responseBuilder.toString()));
		String response_str = responseBuilder.toString();
		// Only the first character decides the type and nothing is trimmed, so a body with leading
		// whitespace yields null.
		if(response_str.startsWith("{")) {
			jResponse = new JSONObject(response_str);
		}
		else if(response_str.startsWith("[")) {
			jResponse = new JSONArray(response_str);
		}
		return jResponse;
	}

	/* shortens image data and hides the session token before logging */
	private static String redactImage(String jsonstr) {
		// Each pattern replaces only the first matching key, with a lazy match that stops at the
		// next quote; for example "img":"AAAA" becomes "img":"...".
		return jsonstr.replaceFirst("\"img\":\".*?\"", "\"img\":\"...\"")
				.replaceFirst("\"session\":\".*?\"", "\"session\":\"...\"");
	}

	/**
	 * Runs one request/reply cycle for task and returns its status plus any server error text.
	 * Status 1 means a header whose result equals the request's cmd was applied; 2 covers a result
	 * of "0" (with the err field as message), an empty array or no header; 3 covers no parseable
	 * reply and any JSON, IO or number-format exception; 4 means an unexpected result value. A
	 * null task throws InvalidParameterException.
	 */
	public final TaskResult startConversation(JsonRequest task, boolean updateSession) {
		if(task == null) {
			throw new InvalidParameterException();
		}
		int conversationStatus;
		String task_name = "";

		// prepare runs before toJson so the task's state is in place when it is serialized;
		// release runs only after a status-1 outcome.
		task.prepare();
		String errMessage = "";
		try {
			JSONObject openRequest = task.toJson();
			// Used for log tags and for the push check below; if reading cmd throws, it stays
			// empty.
			task_name = openRequest.getString("cmd");
			Object jResponse = this.sendRequest(openRequest);

			if(jResponse == null) {
				conversationStatus = 3;
			}
			else {
				// A single-object reply is itself the header; for an array reply the first element
				// serves as header and every element may carry a result.
				JSONObject jResponseHeader = null;
				JSONArray jResponseArray = null;
				if(jResponse instanceof JSONObject) {
					jResponseHeader = (JSONObject) jResponse;
				}
				else {
					jResponseArray = (JSONArray) jResponse;
					if(jResponseArray.length() == 0) {
						Log.e("NwManager", "[startConversation: " + task_name + "] Unknown response: " + jResponse.toString());
						conversationStatus = 2;
					}
					else {
						jResponseHeader = jResponseArray.getJSONObject(0);
					}
				}

				if(jResponseHeader != null) {
					// The session is stored before the result is checked, so even a result of "0"
					// refreshes it; an absent or empty session leaves the stored one untouched.
					if(updateSession && !jResponseHeader.optString("session").equals("")) {
						CHAppContext ctx = (CHAppContext) this.context.getApplicationContext();
						ctx.sessionId = jResponseHeader.getString("session");

						/* update user session string too */
						DbManager dbManager = new DbManager(this.context);
						// Writes the new session with the current user id to the database as well
						// as to the in-memory context.
						dbManager.updateUser(new User(ctx.userId, ctx.sessionId));
						Log.d("NwManager", "[updateSession] session updated");
					}

					if(jResponseHeader.getString("result").equals("0")) {
						conversationStatus = 2;
						errMessage = jResponseHeader.optString("err");
					}
					else if(jResponseHeader.getString("result").equals(openRequest.get("cmd"))) {
						if(jResponseArray != null) {
							for(int i = 0; i < jResponseArray.length(); ++i) {
								// Elements that are not objects are skipped instead of throwing.
								if(jResponseArray.optJSONObject(i) != null && jResponseArray.getJSONObject(i).getString("result").equals(openRequest.get("cmd"))) {
									task.applyJson(jResponseArray.getJSONObject(i), i);
								}
							}
						}
						else {
							task.applyJson(jResponseHeader, 0);
						}
						conversationStatus = 1;
					}
					else {
						Log.e("NwManager", "[startConversation: " + task_name + "] Unknown response: " + jResponseHeader.getString("result"));
						conversationStatus = 4;
					}
				}
				else {
					conversationStatus = 2;
				}
			}
		}
		catch(JSONException jEx) {
			Log.e("NwManager", "[startConversation: " + task_name + "]", jEx);
			conversationStatus = 3;
		}
		catch(IOException iEx) {
			Log.e("NwManager", "[startConversation: " + task_name + "]", iEx);
			conversationStatus = 3;
		}
		/* unknown conversation error */
		catch(NumberFormatException nEx) {
			Log.e("NwManager", "[startConversation: " + task_name + "]", nEx);
			conversationStatus = 3;
		}

		// Push setup runs only after a successful exchange and never for the "L" command.
		if(conversationStatus == 1) {
			task.release();
			if(!task_name.equals("L")) {
				CHAppContext ctx = (CHAppContext) this.context.getApplicationContext();
				if (ctx.userId == 0) {
					Log.v("NwManager", "skipping push configuration - user not setup yet");
				}
				else if (ctx.gcmSupported != null && !ctx.gcmSupported.get()) {
					Log.v("NwManager", "skipping push configuration - GCM not supported");
				}
				else {
					// Computed lazily on first need: true only when a registration id exists and
					// preferences hold a nonzero nid together with push=true.
					if(ctx.pushConfigured == null) {
						ctx.pushConfigured = new AtomicBoolean(false);
						if(!com.google.android.gcm.GCMRegistrar.getRegistrationId(this.context).equals("")) {
							SharedPreferences gPref = this.context.getSharedPreferences("com.privolin.general", Context.MODE_PRIVATE);
							if(gPref.getLong("nid", 0) != 0 && gPref.getBoolean("push", false)) {
								ctx.pushConfigured.set(true);
							}
						}
					}
					if(ctx.pushConfigured.get()) {
						Log.v("NwManager", "push already configured");
					}
					else {
						// Each unsupported condition is thrown as UnsupportedOperationException
						// and caught below, which sets gcmSupported false so later successful
						// calls skip push setup.
						try {
							/* GCM needs API level 8 and the Google services framework */
							int sdkVersion = Build.VERSION.SDK_INT;
							if (sdkVersion < Build.VERSION_CODES.FROYO) {
								throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkVersion + ")");
							}
							PackageManager packageManager = this.context.getPackageManager();
							try {
								packageManager.getPackageInfo("com.google.android.gsf", 0);
							} catch (PackageManager.NameNotFoundException nfEx) {
								throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
							}
							// With no registration id yet, one is requested from GCM; otherwise
							// the existing id is sent on through User.configureRegId.
							String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this.context);
							if (regId.equals("")) {
								Log.v("NwManager", "Registering GCM with Google");
								com.google.android.gcm.GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
							}
							else {
								Log.v("NwManager", "Already registered with Google, informing server push regId");
								User user = new User();
								user.setUserId(ctx.userId);
								user.configureRegId(regId, 1, this.context);
							}
						} catch (UnsupportedOperationException ex) {
							Log.e("NwManager", "device not supporting GCM");
							ctx.gcmSupported = new AtomicBoolean(false);
						}
					}
				}
			}
		}
		return new TaskResult(conversationStatus, errMessage);
	}

	/**
	 * Both accessors read the shared application context, so they reflect any session saved by
	 * startConversation.
	 */
	public final long getUserId() {
		return ((CHAppContext) this.context.getApplicationContext()).userId;
	}

	public final String getSessionId() {
		return ((CHAppContext) this.context.getApplicationContext()).sessionId;
	}
}
