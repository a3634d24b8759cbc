/*
 * Base activity for the app's screens, shared through the application context. On create it
 * refills the signed-in user's id and session from the local database when they are missing, and
 * finishes if the stored user has a zero id or no session. onStart and onStop keep a shared count
 * of started activities, and requests 100 to 107 are held as pending until their results arrive.
 * onRestart uses both to show the lock screen only on a return from outside the app. handleResult
 * maps task result codes to toasts or session handling, and subclasses close through onBackKey and
 * finishWithTransition.
 */
package com.privolin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.core.TaskResult;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.SessionHelper;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CHBaseActivity extends Activity {
	/**
	 * Lies outside the tracked range 100 to 107, so starting the lock screen adds no pending
	 * entry.
	 */
	static final int REQUEST_LOCK = 87;
	
	/**
	 * Entries are only marked done in onActivityResult and are removed in a later onStart; while
	 * any remain, onRestart skips the lock.
	 */
	private ArrayList<TrackedRequest> pendingResults;
	private CHAppContext appContext;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean resumed;
	/**
	 * Once set by suppressLock it stays set for this instance; only onCreate resets it.
	 */
	private boolean skipLock;
	private AppNotifier toaster;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		Log.v(getClass().getSimpleName(), "onCreate");
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888); 
		
		if (!restoreApplication()) {
			finish();
			return;
		}
		
		pendingResults = new ArrayList<TrackedRequest>();
		appContext = (CHAppContext) getApplicationContext();
		skipLock = false;
		toaster = new AppNotifier(this);
	}
	
	@Override protected void onResume() {
		Log.v(getClass().getSimpleName(), "onResume");
		super.onResume();
		resumed = true;
	}
	
	@Override protected void onPause() {
		Log.v(getClass().getSimpleName(), "onPause");
		super.onPause();
		resumed = false;
	}
	
	protected final boolean isActivityResumed() { return resumed; }
	
	protected final void suppressLock() { skipLock = true; }
	
	protected final long getSignedInUserId() { return appContext.userId; }
	
	/**
	 * Displays the lock screen if the security lock is enabled.
	 * 
	 * @return true if the lock screen was started
	 */
	protected final boolean showLockIfEnabled() {
		boolean locked = false;
		// The lock is off unless the "lock" flag in this preferences file is true.
		SharedPreferences preferences = getSharedPreferences("com.privolin.general", MODE_PRIVATE);
		if (preferences.getBoolean("lock", false)) {
			Intent intent = new Intent(this, CHLock.class);
			Bundle extras = new Bundle();
			extras.putInt("request", REQUEST_LOCK);
			intent.putExtras(extras);
			// This goes through the overridden startActivityForResult and so through
			// startActivityTracked with the default animations before the fade below is set.
			startActivityForResult(intent, REQUEST_LOCK);
			overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out);  
			locked = true;				
		}
		return locked;
	}
	
	/** 
	 * Restore <code>ApplicationManager</code> if not in valid state.
	 * 
	 * @return false if failed
	 */
	private boolean restoreApplication() {
		boolean result = true;
		
		CHAppContext app = (CHAppContext) getApplicationContext();
		// Restores only when the id is 0 or the session is null; if the database has no user, the
		// context is left as is and the result stays true.
		if (app.userId == 0 || app.sessionId == null) {
			Log.d("ApplicationManager", "[restoreApplication] going to restore application");
			DbManager dbManager = new DbManager(this);
			User myself = dbManager.getFirstUser();
			if (myself != null) {
				app.sessionId = myself.getSessionKey();
				app.userId = myself.getId();
				app.profileImageId = myself.getIcon();
				// A stored user with id 12 but a null session key gives false, and onCreate
				// finishes the screen.
				if (app.userId != 0 && app.sessionId != null) {
					result = true;
				} else {
					Log.d("ApplicationManager", "[restoreApplication] invalid user info - failed");
					result = false;
				}
			}
		}
		return result;
	}
	
	public final AppNotifier getToaster() { return toaster; }
	
	/**
	 * Process task result.
	 * 
	 * @return true if the result is a success
	 */
	public final boolean handleResult(TaskResult result, LoadCallback callback) {
		boolean handled = false;
		// Only code 1 returns true; codes 2 to 4 and any other code return false.
		switch(result.getCode()) {
		case 1:
			handled = true;
			break;
		case 2:
			// Message "0" is handled as an expired session before the callback is asked.
			if (result.getMessage().equals("0")) {
				SessionHelper.showSessionExpired(this);
				break;
			} else if (callback != null) {
				// Let the callback handle the error code first, else take general handling
				if (callback.onErrorCode(result.getMessage())) {
					break;
				}
			}
			// With a callback returning false, "10" shows the duplicate-email toast, while an
			// unlisted message such as "X" falls through to the generic error toast.
			if (result.getMessage().equals("1")) {
				toaster.showToast(getResources().getString(R.string.error_msg_input_incomplete));
			} else if (result.getMessage().equals("10")) {
				toaster.showToast(getResources().getString(R.string.signup_error_msg_duplicate_email));
			} else if (result.getMessage().equals("20")) {
			  toaster.showToast(getResources().getString(R.string.signin_msg_reject));
			} else if (result.getMessage().equals("M0")) {
				toaster.showToast(getResources().getString(R.string.error_msg_user_not_registered));
			} else if (result.getMessage().equals("K0")) {
				toaster.showToast(getResources().getString(R.string.settings_password_error_msg_wrongpass));
			} else if (result.getMessage().equals("J0")) {
				toaster.showToast(getResources().getString(R.string.settings_partner_error_msg_already_paired));
			} else {
				toaster.showToast(getResources().getString(R.string.common_msg_error));
			}
			break;
		case 3:
			toaster.showToast(getResources().getString(R.string.common_msg_connectfail));
			// After the connection-failure toast the callback's onLoadStart is called.
			if (callback != null) {
				callback.onLoadStart();
			}
			break;
		// Code 4 is only logged; any other code does nothing.
		case 4:
			Log.e("CHBaseActivity", "action failed: RES_UNKNOWN");
			break;
		}		
		return handled;
	}
	

	
	/**
	 * onRestart runs before this activity's own onStart, so a count of 0 means no other activity
	 * of the app is started. A tracked request is still pending here on the return from its own
	 * screen, because its result is marked and removed later, so that return does not trigger the
	 * lock.
	 */
	@Override protected void onRestart() {
		Log.v(getClass().getSimpleName(), "onRestart");
		super.onRestart();
		/* Trigger security lock if no tracked external activity is pending and no activity is active */
		if (!skipLock && pendingResults.size() == 0 && appContext.startedActivities.get() == 0) {
			Log.v(getClass().getName(), "onRestart - active activity # is 0, trigger security lock if set");
			showLockIfEnabled();
		}
	}
	
	/**
	 * Only logs; no tracking and no animation override.
	 */
	@Override public void startActivity(Intent intent) {
		Log.v(getClass().getSimpleName(), "startActivity");
		super.startActivity(intent);
	}
	
	/**
	 * Starts the activity with the default transition animations shared by
	 * all activities.
	 */
	@Override public void startActivityForResult(Intent intent, int requestCode) {
		// Every result request from a subclass passes through tracking here.
		startActivityTracked(intent, requestCode, R.anim.fade_in_scale_in, R.anim.slide_out_right);
	}
	
	/**
	 * Starts an activity for result with custom transition animations.
	 * Request codes 100 to 107 are tracked until their result arrives.
	 * 
	 * @param aniIn
	 *            animation for incoming screen   
	 * @param aniOut
	 *            animation for outgoing screen
	 */
	public final void startActivityTracked(Intent intent, int requestCode, int aniIn, int aniOut) {
		Log.v(getClass().getSimpleName(), "startActivityForResult");
		// Other codes, such as 87 or 92, are started without an entry; starting the same tracked
		// code twice adds two entries.
		switch (requestCode) {
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
			Log.v("CHBaseActivity", "started external activity with requestCode " + requestCode);
			pendingResults.add(new TrackedRequest(this, requestCode));
			break;
		}
		super.startActivityForResult(intent, requestCode);
		// Animation both side.
		this.overridePendingTransition(aniIn, aniOut);
	}
	
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(getClass().getSimpleName(), "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Every entry with a matching code is marked, not just the first.
		for (int i = 0; i < pendingResults.size(); ++i) {
			if (pendingResults.get(i).requestCode == requestCode) {
				// Mark the tracked request as finished
				pendingResults.get(i).state = 1;
			}
		}
		// Result 50 is passed on to this activity's own caller before finishing, so a stack of
		// nested screens each closes in turn.
		if (resultCode == 50) {
			Log.d("CHBaseActivity", "received kill request - finishing current activity and set result code to CHConst.RESULT_KILL to kill nested activities");
			setResult(50);
			finish();
		}
	}
	
	
	@Override protected void onStop() {
		Log.v(getClass().getSimpleName(), "onStop");
		// The shared counter is decremented here and incremented in onStart, so it counts this
		// app's activities between those calls.
		Log.v("CHBaseActivity", "[-] active activity #: " + appContext.startedActivities.decrementAndGet());
		super.onStop();
	}
	
	@Override protected void onStart() {
		Log.v(getClass().getSimpleName(), "onStart");
		Log.v("CHBaseActivity", "[+] active activity #: " + appContext.startedActivities.incrementAndGet());
		// Removes only requests whose results have arrived; unfinished ones stay.
		Iterator<TrackedRequest> iter = pendingResults.iterator();
		while (iter.hasNext()) {
			if (iter.next().state == 1) {
				iter.remove();
			}
		}
		super.onStart();
	}
	
	public abstract boolean onBackKey();
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back, with repeat count 0, reaches onBackKey, whose return value
		// reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return onBackKey();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Do not use this, implement <code>onBackKey()</code> instead, for the
	 * activity to close with animation.
	 */
	@Override public void finish() {
		// Plain close with no custom transition.
		Log.v(getClass().getSimpleName(), "finish");
		super.finish();
	}
	
	/**
	 * <code>onBackKey()</code> must call this instead of
	 * <code>finish()</code>, for the activity to close with animation.
	 */
	public final void finishWithTransition(int aniIn, int aniOut) {
		Log.v(getClass().getSimpleName(), "finish");
		// The transition is set after finish so it applies to this closing screen.
		super.finish();
		// Set custom animation
		overridePendingTransition(aniIn, aniOut);
	}
}
