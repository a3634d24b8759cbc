package com.privolin.activity;

import android.inputmethodservice.KeyboardView;

final class LockKeyboardListener implements KeyboardView.OnKeyboardActionListener {

	final CHLock lock;
	
	LockKeyboardListener(CHLock lock) {
		this.lock = lock;
	}
	
	@Override
	public final void onPress(int primaryCode) {
	}

	@Override
	public final void onRelease(int primaryCode) {
	}

	@Override
	public final void onKey(int primaryCode, int[] keyCodes) {
		if (!lock.isFinishing()) {
			// Any code under 10 is appended as a digit and 10 calls removeLastDigit. Codes above 10
			// are ignored, and nothing happens while finishing.
			if (primaryCode < 10) { // 0-9
				CHLock.appendDigit(lock, primaryCode);
			} else if (primaryCode == 10) {
				CHLock.removeLastDigit(lock);
			}
		}
	}

	@Override
	public final void onText(CharSequence text) {
	}

	@Override
	public final void swipeLeft() {
	}

	@Override
	public final void swipeRight() {
	}

	@Override
	public final void swipeDown() {
	}

	@Override
	public final void swipeUp() {
	}
}
