/*
 * Lets the password field submit the sign-in from the keyboard, with the same checks and the same
 * SigninTask of type 0 as the confirm button.
 */
package com.privolin.activity;

import android.view.KeyEvent;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.core.User;

final class SigninEditorActionListener implements TextView.OnEditorActionListener {
	final CHSignin signin;
	
	SigninEditorActionListener(CHSignin signin) {
		this.signin = signin;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An enter key press, or the Go action (registered with the id KEYCODE_ENTER), which comes
        // with no key event. Other IME actions return false.
        if((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (event != null ? event.getKeyCode() : actionId) == KeyEvent.KEYCODE_ENTER){
        	// Only the password field starts a sign-in; Enter in any other field is still
        	// consumed, because true is returned.
        	switch(v.getId()) {
        	case R.id.e0_pass:
		      if(signin.emailField.getText().length() == 0 || signin.passField.getText().length() == 0) {
		          signin.toaster.showToast(signin.getResources().getString(R.string.signin_msg_tip1));
		      }
		      else {
		          if(!signin.emailField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {
		              signin.toaster.showToast(signin.getResources().getString(R.string.signin_msg_tip2));
		          }
		          else {
			          String email = signin.emailField.getText().toString();
			          String pass = signin.passField.getText().toString();
		        	  User user = new User(email, pass);
		        	  new SigninTask(signin, 0).executeParallel(new User[]{user});
		          }
		      }
		      break;
           }
        	// Returning true consumes the action, so the editor's default handling does not also
        	// run.
        	return true;
		}
		return false;
  }
}
