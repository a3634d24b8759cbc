/*
 * Edits the signed-in user's nickname and shows the e-mail and icon. onCreate fills the fields
 * from the first stored User and keeps the loaded nickname in originalName. The back key goes
 * through saveOrExit, which starts SaveProfileTask only when the name has changed. That task
 * finishes the page with the new name on success and opens showSaveChangesDialog otherwise.
 */
package com.privolin.activity.settings;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHImageActivity;
import com.privolin.core.ImageItem;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.ImageUploader;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.ViewDialog;

public class CHSettingsProfile
  extends CHImageActivity
{
  EditText nameField;
  ImageUploader imageUploader;
  /**
   * The nickname as loaded. saveOrExit compares the field against it to decide whether anything
   * needs saving.
   */
  private String originalName;
  ImageView iconView;
  AppNotifier helper;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.d1_settings_profile);
    helper = getToaster();
    imageUploader = getImageUploader();
    User user = new DbManager(this).getFirstUser();
    if (user == null)
    {
      Log.e("CHSettingsProfile", "can't fetch top user");
      finish();
      return;
    }
    ((CHRelativeLayout)findViewById(R.id.d1_root)).setSwipeListener(new ProfileBackHandler(this));
    originalName = user.getNickname();
    nameField = ((EditText)findViewById(R.id.d1_username));
    nameField.setText(originalName);
    ((TextView)findViewById(R.id.d1_usermail)).setText(user.getEmail());
    iconView = ((ImageView)findViewById(R.id.d1_usericon));
    // The default bitmap is set as the background, not the image. ProfileIconSaveTask later fades
    // its bitmap into that same layer.
    iconView.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageItem.createDefaultBitmap(this, 4)));
    if (user.getIcon() != 0L) {
      getImageLoader().loadImage(user.getIcon(), 4, new ProfileIconLoadCallback(this));
    }
    ProfileButtonListener buttonListener = new ProfileButtonListener(this);
    findViewById(R.id.d1_backbtn).setOnClickListener(buttonListener);
    findViewById(R.id.d1_usericon).setOnClickListener(buttonListener);
  }
  
  @Override
  public void finish()
  {
    super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
  }
  
  /**
   * Has three outcomes: an empty field shows a toast and stays, a name that differs from
   * originalName starts SaveProfileTask, and an unchanged name just finishes. For example, with
   * originalName "abc", typing "abcd" saves, while restoring "abc" exits without a request. The
   * keyboard is hidden in every case.
   */
  final void saveOrExit()
  {
    if (nameField.getText().length() == 0) {
      helper.showToastFromResource(R.string.signup_msg_tip1a);
    } else if (!nameField.getText().toString().equals(originalName)) {
      new SaveProfileTask(this).executeParallel();
    } else {
      finish();
    }
    DisplayUtils.hideKeyboard(this);
  }
  
  /**
   * Shown by SaveProfileTask when saving fails. Both buttons, relabelled quit and back, go to
   * ProfileOkListener, and an outside touch also closes the dialog.
   */
  static void showSaveChangesDialog(CHSettingsProfile activity)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.z3_dialog_text, null);
    ViewDialog dialog = new ViewDialog(activity, view);
    ((TextView)view.findViewById(R.id.z3_title)).setText(R.string.settings_dialog_savechanges_title);
    ((TextView)view.findViewById(R.id.z3_msg)).setText(R.string.settings_msg_reject_savechanges);
    Button quitButton = (Button)view.findViewById(R.id.z3_okbtn);
    quitButton.setText(R.string.settings_dialog_savechanges_btn_quit);
    Button backButton = (Button)view.findViewById(R.id.z3_cancelbtn);
    backButton.setText(R.string.settings_dialog_savechanges_btn_back);
    ProfileOkListener listener = new ProfileOkListener(activity, dialog);
    quitButton.setOnClickListener(listener);
    backButton.setOnClickListener(listener);
    dialog.setCanceledOnTouchOutside(true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }
  
  @Override
  public final boolean onBackKey()
  {
    saveOrExit();
    return true;
  }
}
