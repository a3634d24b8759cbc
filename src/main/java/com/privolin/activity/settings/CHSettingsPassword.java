/*
 * Lets the user change the password through old, new and confirm fields. onCreate sets the layout
 * and keeps the three fields and the notifier in package-private fields, where
 * PasswordButtonListener can read them. It routes the back and OK buttons to that one listener,
 * and right swipes to PasswordBackHandler. The static helpers take the activity as a parameter, so
 * those listener classes can close the page or show the success dialog.
 */
package com.privolin.activity.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DisplayUtils;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.ViewDialog;

public class CHSettingsPassword
  extends CHBaseActivity
{
  EditText oldPassword;
  EditText newPassword;
  EditText confirmPassword;
  AppNotifier helper;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.d2_settings_password);
    helper = getToaster();
    oldPassword = ((EditText)findViewById(R.id.d2_oldpass));
    newPassword = ((EditText)findViewById(R.id.d2_newpass));
    confirmPassword = ((EditText)findViewById(R.id.d2_newpass_confirm));
    ((CHRelativeLayout)findViewById(R.id.d2_root)).setSwipeListener(new PasswordBackHandler(this));
    PasswordButtonListener buttonListener = new PasswordButtonListener(this);
    findViewById(R.id.d2_backbtn).setOnClickListener(buttonListener);
    findViewById(R.id.d2_okbtn).setOnClickListener(buttonListener);
  }
  
  @Override
  public void finish()
  {
    super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
  }
  
  /**
   * Static so the handler classes can close the page. finish runs the slide-out transition from
   * the override above.
   */
  static void finishAndHideKeyboard(CHSettingsPassword activity)
  {
    activity.finish();
    DisplayUtils.hideKeyboard(activity);
  }
  
  /**
   * One-button dialog. Cancel is GONE and back and outside touches are ignored, so only OK,
   * through SignOutListener, closes it.
   */
  static void showSuccessDialog(CHSettingsPassword activity)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.z3_dialog_text, null);
    ViewDialog dialog = new ViewDialog(activity, view);
    ((TextView)view.findViewById(R.id.z3_title)).setText(R.string.settings_password_dialog_title_success);
    ((TextView)view.findViewById(R.id.z3_msg)).setText(R.string.settings_password_dialog_msg_success);
    Button okButton = (Button)view.findViewById(R.id.z3_okbtn);
    okButton.setText(R.string.common_dialog_btn_pos);
    view.findViewById(R.id.z3_cancelbtn).setVisibility(View.GONE);
    okButton.setOnClickListener(new SignOutListener(activity, dialog));
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    // Not shown once the activity is finishing.
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }
  
  /**
   * The back key hides the keyboard and finishes, returning true so the key counts as handled.
   */
  @Override
  public final boolean onBackKey()
  {
    DisplayUtils.hideKeyboard(this);
    finish();
    return true;
  }
}
