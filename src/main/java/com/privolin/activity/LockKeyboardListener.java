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
			// Any code under 10 is appended as a digit and 10 calls removeDigit. Codes above 10
			// are ignored, and nothing happens while finishing.
			if (primaryCode < 10) { // 0-9
				lock.appendDigit(primaryCode);
			} else if (primaryCode == 10) {
				lock.removeDigit();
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
