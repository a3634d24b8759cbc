/*
 * Closes CHZoom with no enter animation and a fast fade-out when run.
 */
package com.privolin.activity;

import com.privolin.R;

final class ZoomFadeRunnable implements Runnable {
	final CHZoom zoom;
	
	ZoomFadeRunnable(CHZoom zoom) {
		this.zoom = zoom;
	}
	
	@Override
	public final void run() {
      this.zoom.finishWithTransition(0, R.anim.fade_out_fast);
	}
}
