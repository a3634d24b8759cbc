/*
 * Shows and drives the partner-link settings screen. onCreate reads the first stored User from
 * DbManager, then sets one of three layouts from the displayMode extra and the user's pair status,
 * and wires the buttons and swipes to small listener classes in this package. Those listeners read
 * the package-private fields user, partnerField, helper and popup. They leave the page through
 * exitPage or open the static dialog builders here, whose buttons start PartnerRequestTask.
 * showInvitePopup must store the popup in the popup field before ShowPopupRunnable runs, because
 * the runnable reads that field.
 */
package com.privolin.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHHome;
import com.privolin.activity.CHImageActivity;
import com.privolin.core.ImageItem;
import com.privolin.core.User;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.DisplayUtils;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.ViewDialog;

/**
 * Settings page for the partner link. The layout is chosen by the "displayMode" extra and, in mode
 * 0, by the stored user's getPairStatus() value.
 */
public class CHSettingsPartner
  extends CHImageActivity
{
  /**
   * Read once in onCreate. Only 0 and 1 build a page, and exitPage checks it again to start CHHome
   * only in mode 1.
   */
  private int displayMode;
  EditText partnerField;
  AppNotifier helper;
  /**
   * Null until showInvitePopup runs, so exitPage and PopupClickListener check it for null before
   * dismissing.
   */
  PopupWindow popup;
  /**
   * Loaded once in onCreate. The listeners and the dialog builders all read this copy.
   */
  User user;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    helper = getToaster();
    Bundle extras = getIntent().getExtras();
    // Without extras there is no displayMode, so the page closes before any layout is set.
    if (extras == null) {
      Log.e("CHSettingsPartner", "can't load extras from intent");
      finish();
      return;
    }
    // Bundle.getInt returns 0 for a missing key, so extras without displayMode open mode 0.
    displayMode = extras.getInt("displayMode");
    user = new DbManager(this).getFirstUser();
    // Both modes need the stored user, so a missing one ends the page.
    if (user == null)
    {
      Log.e("CHSettingsPartner", "can't fetch top user");
      finish();
      return;
    }
    // Mode 0 picks one of three layouts by getPairStatus(): 0 and 3 give the invite form, 1 the
    // partner profile, 2 the pending request. Any other value returns with no content view set.
    if (displayMode == 0)
    {
      // One instance serves the back buttons of all three mode-0 layouts, and it checks the view
      // id itself.
      PartnerBackListener backListener = new PartnerBackListener(this);
      Log.d("CHSettingsPartner", "pair status=" + user.getPairStatus());
      switch (user.getPairStatus())
      {
      case 0: 
      case 3: 
        setContentView(R.layout.d3_settings_partner_invite);
        ((CHRelativeLayout)findViewById(R.id.d3_root)).setSwipeListener(new InvitePageBackCallback(this));
        // In this mode only back or a swipe leaves the invite form.
        findViewById(R.id.d3_laterbtn).setVisibility(View.GONE);
        partnerField = ((EditText)findViewById(R.id.d3_partner_field));
        findViewById(R.id.d3_invitebtn).setOnClickListener(new InviteClickListener(this));
        findViewById(R.id.d3_backbtn).setOnClickListener(backListener);
        // Status 3 also opens the invitation popup over the form, while status 0 shows the form
        // alone.
        if (user.getPairStatus() == 3) {
          showInvitePopup(findViewById(R.id.d3_root));
        }
        return;
      case 1: 
        // Values 1 and 2 both display the partner's e-mail, so an empty one ends the page rather than
        // showing a blank profile.
        if ((user.getPartnerEmail() == null) || (user.getPartnerEmail().equals("")))
        {
          Log.e("CHSettingsPartner", "user paired but not having partner info");
          finish();
          return;
        }
        setContentView(R.layout.d6_settings_partner_profile);
        ((CHRelativeLayout)findViewById(R.id.d6_root)).setSwipeListener(new PartnerProfileBackCallback(this));
        ((TextView)findViewById(R.id.d6_partner_email)).setText(user.getPartnerEmail());
        ((TextView)findViewById(R.id.d6_partner_name)).setText(user.getPartnerName());
        ImageView partnerIcon = (ImageView)findViewById(R.id.d6_partner_icon);
        // The default bitmap stays until the loader calls back. It is the only image when getPartnerIcon()
        // is 0.
        partnerIcon.setImageBitmap(ImageItem.createDefaultBitmap(this, 4));
        // Zero means there is no partner icon, so no load is started.
        if (user.getPartnerIcon() != 0L) {
          getImageLoader().loadImage(user.getPartnerIcon(), 4, new PartnerAvatarCallback(this, partnerIcon));
        }
        findViewById(R.id.d6_unpairbtn).setOnClickListener(new UnpairClickListener(this));
        findViewById(R.id.d6_backbtn).setOnClickListener(backListener);
        return;
      case 2: 
        if ((user.getPartnerEmail() == null) || (user.getPartnerEmail().equals("")))
        {
          Log.e("CHSettingsPartner", "user sent pair request but not having partner info");
          finish();
          return;
        }
        setContentView(R.layout.d5_settings_partner_invited);
        ((CHRelativeLayout)findViewById(R.id.d5_root)).setSwipeListener(new InvitedBackCallback(this));
        ((TextView)findViewById(R.id.d5_email)).setText(user.getPartnerEmail());
        PartnerButtonListener buttonListener = new PartnerButtonListener(this);
        findViewById(R.id.d5_resendbtn).setOnClickListener(buttonListener);
        findViewById(R.id.d5_changebtn).setOnClickListener(buttonListener);
        findViewById(R.id.d5_cancelbtn).setOnClickListener(buttonListener);
        findViewById(R.id.d5_backbtn).setOnClickListener(backListener);
        return;
      default: 
        return;
      }
    }
    // Mode 1 reuses the invite layout but hides back, shows the later button and attaches no swipe
    // listener. On screen, only the invite and later buttons lead on, and both go to
    // PartnerInviteListener with the account read below.
    if (displayMode == 1)
    {
      // Fetched again for PartnerInviteListener. On failure exitPage runs, which in mode 1 opens
      // CHHome before finishing.
      User account = new DbManager(this).getFirstUser();
      if (account == null)
      {
        Log.d("CHSettingsPartner", "cannot retrieve user from database.");
        exitPage();
        return;
      }
      setContentView(R.layout.d3_settings_partner_invite);
      findViewById(R.id.d3_backbtn).setVisibility(View.GONE);
      partnerField = ((EditText)findViewById(R.id.d3_partner_field));
      PartnerInviteListener inviteListener = new PartnerInviteListener(this, account);
      findViewById(R.id.d3_invitebtn).setOnClickListener(inviteListener);
      findViewById(R.id.d3_laterbtn).setOnClickListener(inviteListener);
      // A non-empty partner e-mail opens the invitation popup over the form.
      if (!user.getPartnerEmail().equals("")) {
        showInvitePopup(findViewById(R.id.d3_root));
      }
      return;
    }
    // Any displayMode other than 0 and 1 ends here.
    Log.e("CHSettingsPartner", "unknown action type");
    finish();
  }
  
  /**
   * Builds the full-screen invitation popup from the stored user: name and e-mail separated by a
   * blank line, plus the partner photo when getPartnerIcon() is nonzero. The popup goes into the
   * popup field before showing is posted, so exitPage, PopupClickListener and ShowPopupRunnable
   * can reach it.
   */
  private void showInvitePopup(View anchor)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.d4_settings_partner_invitation_popup, null);
    PopupClickListener clickListener = new PopupClickListener(this);
    view.findViewById(R.id.d4_acceptbtn).setOnClickListener(clickListener);
    view.findViewById(R.id.d4_rejectbtn).setOnClickListener(clickListener);
    view.findViewById(R.id.d4_backbtn).setOnClickListener(clickListener);
    ((TextView)view.findViewById(R.id.d4_details)).setText(user.getPartnerName() + "\n\n" + user.getPartnerEmail());
    if (user.getPartnerIcon() != 0L)
    {
      ImageView photo = (ImageView)view.findViewById(R.id.d4_photo);
      getImageLoader().loadImage(user.getPartnerIcon(), 6, new PopupAvatarCallback(this, photo));
    }
    // The true argument makes the popup focusable, so it takes input focus while shown.
    popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    popup.setAnimationStyle(R.style.window_anim_invite_popup);
    popup.setOutsideTouchable(false);
    // shown only once the anchor view has been attached
    anchor.post(new ShowPopupRunnable(this, anchor));
  }
  
  /**
   * Asks for confirmation before unpairing. Back and outside touches are disabled, so only OK or
   * cancel closes it, and both pass through UnpairDialogListener. Showing is skipped once the
   * activity is finishing.
   */
  static void showUnpairDialog(CHSettingsPartner activity)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.z3_dialog_text, null);
    ViewDialog dialog = new ViewDialog(activity, view);
    ((TextView)view.findViewById(R.id.z3_title)).setText(R.string.settings_partner_dialog_title_unpair);
    ((TextView)view.findViewById(R.id.z3_msg)).setText(R.string.settings_partner_dialog_msg_unpair);
    UnpairDialogListener listener = new UnpairDialogListener(activity, dialog);
    view.findViewById(R.id.z3_okbtn).setOnClickListener(listener);
    view.findViewById(R.id.z3_cancelbtn).setOnClickListener(listener);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }
  
  /**
   * Prefilled with the current partner e-mail. Unlike the other two dialogs, an outside touch closes
   * it.
   */
  static void showChangePartnerDialog(CHSettingsPartner activity)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.z1_dialog_edit, null);
    ViewDialog dialog = new ViewDialog(activity, view);
    ((TextView)view.findViewById(R.id.z1_title)).setText(R.string.settings_partner_dialog_title_change_partner);
    EditText emailField = (EditText)view.findViewById(R.id.z1_edit);
    // The field starts with the current partner e-mail. ChangePartnerDialogListener checks
    // whatever it holds when OK is pressed.
    emailField.setText(activity.user.getPartnerEmail());
    ChangePartnerDialogListener listener = new ChangePartnerDialogListener(activity, emailField, dialog);
    view.findViewById(R.id.z1_okbtn).setOnClickListener(listener);
    view.findViewById(R.id.z1_cancelbtn).setOnClickListener(listener);
    dialog.setCanceledOnTouchOutside(true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }
  
  /**
   * Follows the same modal pattern as showUnpairDialog. Pressing OK in CancelRequestDialogListener
   * sends request code 2 for the stored user.
   */
  static void showCancelRequestDialog(CHSettingsPartner activity)
  {
    View view = LayoutInflater.from(activity).inflate(R.layout.z3_dialog_text, null);
    ViewDialog dialog = new ViewDialog(activity, view);
    ((TextView)view.findViewById(R.id.z3_title)).setText(R.string.settings_partner_dialog_title_cancel);
    ((TextView)view.findViewById(R.id.z3_msg)).setText(R.string.settings_partner_dialog_msg_cancel);
    CancelRequestDialogListener listener = new CancelRequestDialogListener(activity, dialog);
    view.findViewById(R.id.z3_okbtn).setOnClickListener(listener);
    view.findViewById(R.id.z3_cancelbtn).setOnClickListener(listener);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }
  
  /**
   * Every finish on this page, including those from exitPage and onBackKey, goes through
   * finishWithTransition with these two animations.
   */
  @Override
  public void finish()
  {
    super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
  }
  
  /**
   * Common exit for the back buttons, the swipe callbacks and the mode-1 load failure. The
   * keyboard is hidden and a showing popup is dismissed before the activity finishes. In mode 1
   * CHHome is started first, so leaving that page lands on the home screen.
   */
  final void exitPage()
  {
    DisplayUtils.hideKeyboard(this);
    if ((popup != null) && (popup.isShowing())) {
      popup.dismiss();
    }
    if (displayMode == 1) {
      startActivity(new Intent(this, CHHome.class));
    }
    finish();
  }
  
  /**
   * The hardware back path hides the keyboard and finishes. It does neither the popup dismissal
   * nor the CHHome start that exitPage does. Returning true marks the key as handled.
   */
  @Override
  public final boolean onBackKey()
  {
    DisplayUtils.hideKeyboard(this);
    finish();
    return true;
  }
}
