/*
 * Handles CHSignup's buttons: OK starts a SignupTask, the photo or its message opens image options
 * with a SignupPhotoListener, and back returns to CHSignin.
 */
package com.privolin.activity;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.core.ImageItem;

final class SignupClickListener implements View.OnClickListener {
	final CHSignup signup;
	
	SignupClickListener(CHSignup signup) {
		this.signup = signup;
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.f0_okbtn:
			new SignupTask(this.signup).executeParallel();
			break;
		case R.id.f0_photo:
		case R.id.f0_photo_msg:
			// The chosen image is only previewed here; SignupTask uploads signup.photoUri after a
			// successful registration.
			signup.getImageUploader().showImageOptions(new ImageItem(1), new SignupPhotoListener(this), false);
			break;
		case R.id.f0_backbtn:
			Intent intent = new Intent(signup, CHSignin.class);
	        signup.startActivity(intent);
	        signup.finishWithTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	        break;
		}
	}
}
