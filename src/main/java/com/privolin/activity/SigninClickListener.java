/*
 * Handles CHSignin's buttons. Confirm checks the email and password, then starts a SigninTask of
 * type 0. Sign up opens CHSignup and finishes this screen. Forgot password shows the retrieve
 * dialog.
 */
package com.privolin.activity;

import android.content.Intent;
import android.view.View;

import com.privolin.R;
import com.privolin.core.User;

final class SigninClickListener implements View.OnClickListener {
	final CHSignin signin;
	
	SigninClickListener(CHSignin signin) {
		this.signin = signin;
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		case R.id.e0_confirmbtn:
		      // Empty fields are checked first, so a blank email gets the tip1 message rather than
		      // the format message.
		      if(signin.emailField.getText().length() == 0 || signin.passField.getText().length() == 0) {
		          signin.toaster.showToast(signin.getResources().getString(R.string.signin_msg_tip1));
		      }
		      else if(!signin.emailField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {
                  signin.toaster.showToast(signin.getResources().getString(R.string.signin_msg_tip2));
              }
		      else {
		          String email = signin.emailField.getText().toString();
		          String pass = signin.passField.getText().toString();
	        	  User user = new User(email, pass);
	        	  new SigninTask(signin, 0).executeParallel(new User[]{user});
		      }
		      break;
		case R.id.e0_signupbtn:
			// CHSignup is started before this screen finishes, so the transition runs between the
			// two screens.
			Intent intent = new Intent(signin, CHSignup.class);
            signin.startActivity(intent);
            signin.finishWithTransition(R.anim.slide_in_right, R.anim.fade_out_scale_out);
			break;
		case R.id.e0_forgotpassbtn:
            signin.showRetrievePasswordDialog();
			break;
		}
	}
}
