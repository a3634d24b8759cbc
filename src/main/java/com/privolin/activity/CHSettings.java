/*
 * Builds the settings screen for the first user in the local database, and closes at once if there
 * is none. onCreate fills in the name, email, a default icon, the partner row and the passcode
 * row, sends every clickable row to one SettingsClickListener, and starts LoadProfileTask. Results
 * from child screens return through onActivityResult, which updates the name or icon, the partner
 * row, or the passcode state. passcodeEnabled mirrors the "lock" preference on load and is then
 * changed only by results 85 and 86.
 */
package com.privolin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.core.ImageItem;
import com.privolin.core.User;
import com.privolin.helper.DbManager;
import com.privolin.helper.ImageUploader;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.ViewDialog;

/**
 * Settings screen. The passcode row reads the same "com.privolin.general" preferences and "lock"
 * flag that CHLock writes.
 */
public class CHSettings extends CHImageActivity {
    ImageView userIcon;
    TextView usernameView;
    TextView refreshButton;
    ImageUploader imageUploader;
    boolean passcodeEnabled;
    /**
     * Must be looked up before the first updatePasscodeRow call, which writes to it.
     */
    private TextView passcodeStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d0_settings);
        imageUploader = getImageUploader();
        DbManager dbManager = new DbManager(this);
        User activeUser = dbManager.getFirstUser();
        // finish() returns normally, so all setup stays inside the else branch.
        if(activeUser == null) {
            Log.e("CHSettings", "can't fetch top user");
            finish();
        } else {
            CHRelativeLayout rootLayout = (CHRelativeLayout) findViewById(R.id.d0_root);
            rootLayout.setSwipeListener(new SettingsBackListener(this));
            
            refreshButton = (TextView) findViewById(R.id.d0_refresh_btn);
            usernameView = (TextView) findViewById(R.id.d0_username);
            usernameView.setText(activeUser.getNickname());
            
            TextView emailView = (TextView) findViewById(R.id.d0_useremail);
            emailView.setText(activeUser.getEmail());

            userIcon = (ImageView) findViewById(R.id.d0_usericon);
            // 设置默认头像
            userIcon.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    ImageItem.createDefaultBitmap(this, 4)));

            // Pair status 1 shows the partner-profile text; any other value shows the invite text.
            updatePartnerRow(activeUser.getPairStatus());
            passcodeStatus = (TextView) findViewById(R.id.d0_passcode_status);
            SharedPreferences generalPrefs = getSharedPreferences("com.privolin.general", MODE_PRIVATE);
            // false when the preference has never been written.
            passcodeEnabled = generalPrefs.getBoolean("lock", false);
            updatePasscodeRow(passcodeEnabled);
            
            SettingsClickListener clickListener = new SettingsClickListener(this);
            refreshButton.setOnClickListener(clickListener);
            findViewById(R.id.d0_backbtn).setOnClickListener(clickListener);
            findViewById(R.id.d0_section_userprofile).setOnClickListener(clickListener);
            findViewById(R.id.d0_setcover).setOnClickListener(clickListener);
            findViewById(R.id.d0_partnerprofile).setOnClickListener(clickListener);
            findViewById(R.id.d0_changepassword).setOnClickListener(clickListener);
            findViewById(R.id.d0_passcode_row).setOnClickListener(clickListener);
            findViewById(R.id.d0_change_passcode).setOnClickListener(clickListener);
            findViewById(R.id.d0_signout).setOnClickListener(clickListener);

            LoadProfileTask loadProfileTask = new LoadProfileTask(this);
            loadProfileTask.executeParallel();
        }
    }

    /**
     * On shows the change-passcode row and its separator and gives the passcode row the middle
     * background. Off hides both and uses the bottom background.
     */
    private void updatePasscodeRow(boolean enabled) {
        if(enabled) {
            passcodeStatus.setText(R.string.settings_item_passcode_status_on);
            findViewById(R.id.d0_passcode_row).setBackgroundResource(R.drawable.settings_item_bg_middle_effect);
            findViewById(R.id.d0_chang_passcode_seperator).setVisibility(View.VISIBLE);
            findViewById(R.id.d0_change_passcode).setVisibility(View.VISIBLE);
        } else {
            passcodeStatus.setText(R.string.settings_item_passcode_status_off);
            findViewById(R.id.d0_passcode_row).setBackgroundResource(R.drawable.settings_item_bg_bottom_effect);
            findViewById(R.id.d0_chang_passcode_seperator).setVisibility(View.GONE);
            findViewById(R.id.d0_change_passcode).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // No result is set here, so only case 90 of onActivityResult gives the caller one.
        finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
            // Result 89 may carry a new "name" and an "icon" id; an id of 0 leaves the icon as it
            // is.
            case 89:
                if(data != null && data.getExtras() != null) {
                    String newNickName = data.getExtras().getString("name");
                    if(newNickName != null) {
                        usernameView.setText(newNickName);
                    }
                    if(data.getExtras().containsKey("icon")) {
                        long imageId = data.getExtras().getLong("icon");
                        if(imageId != 0) {
                            getImageLoader().loadImage(imageId, 4, new SettingsImageCallback(this));
                        }
                    }
                }
                break;
            case 90:
                // Result 90 with "pstatus" updates the row and puts "unpair" on this screen's own
                // intent, returned as RESULT_OK.
                if(data != null && data.getExtras() != null) {
                    if(data.getExtras().containsKey("pstatus")) {
                        int newStatus = data.getExtras().getInt("pstatus");
                        updatePartnerRow(newStatus);

                        getIntent().putExtra("unpair", true);
                        setResult(RESULT_OK, getIntent());
                    }
                }
                break;
            case 85:
                // Results 85 and 86 only change the local flag and the row; no preference is
                // written here.
                passcodeEnabled = true;
                updatePasscodeRow(passcodeEnabled);
                break;
            case 86:
                passcodeEnabled = false;
                updatePasscodeRow(passcodeEnabled);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Gives static access to updatePartnerRow for code that holds the activity.
     */
    static void applyPartnerStatus(CHSettings settings, int status) {
        settings.updatePartnerRow(status);
    }

    private void updatePartnerRow(int partnerStatus) {
        TextView partnerRow = (TextView) findViewById(R.id.d0_partnerprofile);
        if(partnerStatus != 1) {
            partnerRow.setText(R.string.settings_item_invitepartner);
        } else {
            partnerRow.setText(R.string.settings_item_partnerprofile);
        }
    }

    /**
     * Shows the sign-out confirmation. One listener handles both buttons, and the dialog is shown
     * only while the activity is not finishing.
     */
    static void showSignOutDialog(CHSettings settings) {
        View dialogView = LayoutInflater.from(settings).inflate(R.layout.z3_dialog_text, null);
        ViewDialog dialog = new ViewDialog(settings, dialogView);
        ((TextView) dialogView.findViewById(R.id.z3_title)).setText(R.string.settings_item_signout);
        ((TextView) dialogView.findViewById(R.id.z3_msg)).setText(R.string.settings_item_signout_dialogmsg);
        ConfirmClickListener clickListener = new ConfirmClickListener(settings, dialog);
        dialogView.findViewById(R.id.z3_cancelbtn).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.z3_okbtn).setOnClickListener(clickListener);
        dialog.setCanceledOnTouchOutside(true);
        if(!settings.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final boolean onBackKey() {
        finish();
        return true;
    }
}
