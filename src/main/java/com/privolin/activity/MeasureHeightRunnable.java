/*
 * Stores the current height of CHSignin's upperHalf in upperHalfHeight, which SigninLayoutListener
 * compares with the visible frame.
 */
package com.privolin.activity;

final class MeasureHeightRunnable implements Runnable {
	final CHSignin signin;
	
	MeasureHeightRunnable(CHSignin signin) {
		this.signin = signin;
	}
	
	@Override
	public final void run() {
		signin.upperHalfHeight = signin.upperHalf.getHeight();
	}
}
