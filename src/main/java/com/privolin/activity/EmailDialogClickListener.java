/*
 * Handles the OK and cancel buttons of the email dialog in CHSignin. OK checks the entered address
 * and, if it passes, closes the dialog and starts a SigninTask of type 1 for a user that holds
 * only that email. Cancel just closes the dialog.
 */
package com.privolin.activity;

import android.view.View;
import android.widget.EditText;

import com.privolin.R;
import com.privolin.core.User;
import com.privolin.view.ViewDialog;

final class EmailDialogClickListener implements View.OnClickListener {
	final CHSignin signin;
	private final EditText text;
	private final ViewDialog dialog;
	
	EmailDialogClickListener(CHSignin signin, EditText text, ViewDialog dialog) {
		this.signin = signin;
		this.text = text;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
    	if(v.getId() == R.id.z1_okbtn) {
        	String email = this.text.getText().toString();
        	if(email.length() == 0) {
        		this.signin.getToaster().showToastFromResource(R.string.signup_msg_tip1b);
        	}
        	else if (!email.matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {
                this.signin.getToaster().showToastFromResource(R.string.signup_msg_tip3);
            }
        	else {
        		this.dialog.dismiss();
        		User user = new User();
        		user.setEmail(email);
        		new SigninTask(this.signin, 1).executeParallel(new User[]{user});
        	}
    	}
        else if(v.getId() == R.id.z1_cancelbtn) {
        	this.dialog.dismiss();
        }
	}
}
