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

/**
 * Profile page with an editable nickname and a tappable icon. The email is shown as plain text.
 */
public class CHSettingsProfile
  extends CHImageActivity
{
  EditText nameField;
  ImageUploader controller;
  /**
   * Set in onCreate. saveOrExit compares the field against it to decide whether to save.
   */
  private String originalName;
  ImageView iconView;
  AppNotifier helper;
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.d1_settings_profile);
    helper = getToaster();
    controller = getImageUploader();
    User localUser = new DbManager(this).getFirstUser();
    if (localUser == null)
    {
      Log.e("CHSettingsProfile", "can't fetch top user");
      finish();
      return;
    }
    ((CHRelativeLayout)findViewById(R.id.d1_root)).setSwipeListener(new ProfileBackHandler(this));
    originalName = localUser.getNickname();
    nameField = ((EditText)findViewById(R.id.d1_username));
    nameField.setText(originalName);
    ((TextView)findViewById(R.id.d1_usermail)).setText(localUser.getEmail());
    iconView = ((ImageView)findViewById(R.id.d1_usericon));
    // The default bitmap is the background until the loader replies. When getIcon() is 0 it is the
    // only image.
    iconView.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageItem.createDefaultBitmap(this, 4)));
    if (localUser.getIcon() != 0L) {
      getImageLoader().loadImage(localUser.getIcon(), 4, new ProfileIconLoadCallback(this));
    }
    ProfileButtonListener localProfileButtonListener = new ProfileButtonListener(this);
    // Back and the icon share one listener instance.
    findViewById(R.id.d1_backbtn).setOnClickListener(localProfileButtonListener);
    findViewById(R.id.d1_usericon).setOnClickListener(localProfileButtonListener);
  }
  
  @Override
  public void finish()
  {
    super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
  }
  
  /**
   * An empty name shows a toast and the page stays open. A changed name runs SaveProfileTask. An
   * unchanged name closes the page. The keyboard is hidden in every case. Example: original "Ann"
   * and field "Anne" saves; field "Ann" just closes.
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
   * Shown after a failed save. OK is labelled quit and cancel is labelled back, and both go to one
   * ProfileOkListener. An outside touch only closes the dialog.
   */
  static void showSaveChangesDialog(CHSettingsProfile paramCHSettingsProfile)
  {
    View localView = LayoutInflater.from(paramCHSettingsProfile).inflate(R.layout.z3_dialog_text, null);
    ViewDialog localViewDialog = new ViewDialog(paramCHSettingsProfile, localView);
    ((TextView)localView.findViewById(R.id.z3_title)).setText(R.string.settings_dialog_savechanges_title);
    ((TextView)localView.findViewById(R.id.z3_msg)).setText(R.string.settings_msg_reject_savechanges);
    Button localButton1 = (Button)localView.findViewById(R.id.z3_okbtn);
    localButton1.setText(R.string.settings_dialog_savechanges_btn_quit);
    Button localButton2 = (Button)localView.findViewById(R.id.z3_cancelbtn);
    localButton2.setText(R.string.settings_dialog_savechanges_btn_back);
    ProfileOkListener localProfileOkListener = new ProfileOkListener(paramCHSettingsProfile, localViewDialog);
    localButton1.setOnClickListener(localProfileOkListener);
    localButton2.setOnClickListener(localProfileOkListener);
    localViewDialog.setCanceledOnTouchOutside(true);
    if (!paramCHSettingsProfile.isFinishing()) {
      localViewDialog.show();
    }
  }
  
  /**
   * The back key goes through saveOrExit, so a changed name is saved before leaving. Returning
   * true consumes the key.
   */
  @Override
  public final boolean onBackKey()
  {
    saveOrExit();
    return true;
  }
}
