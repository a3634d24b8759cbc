/*
 * Calls CHLock.verifyEnteredCode for the lock screen. A NoSuchAlgorithmException is logged and not
 * rethrown.
 */
package com.privolin.activity;

import android.util.Log;

import java.security.NoSuchAlgorithmException;

final class LockPasscodeRunnable implements Runnable {

	final CHLock lock;
	
	LockPasscodeRunnable(CHLock lock) {
		this.lock = lock;
	}
	
	public final void run() {
		try {
			CHLock.verifyEnteredCode(lock);
		} catch (NoSuchAlgorithmException e) {
			Log.e("CHLock", "error when storing pass code", e);
		}
	}
}
