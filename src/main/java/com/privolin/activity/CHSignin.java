/*
 * Sign-in screen. initViews wires the fields and buttons to listener classes that are given this
 * activity and hold the key and click handling. A "mail" extra prefills the email, moves focus to
 * the password and sets hasPendingMail; if that flag is still set in onDestroy, a LogoutTask runs,
 * and clearPendingMail turns it off. On window focus, while upperHalfHeight is 0, the upper half
 * is sized to the visible frame minus 145dp and a MeasureHeightRunnable is posted.
 */
package com.privolin.activity;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.DisplayUtils;
import com.privolin.view.ViewDialog;

/**
 * 登录页面
 */
public class CHSignin extends CHBaseActivity {

    View rootView;
    LinearLayout upperHalf;
    EditText emailField;
    EditText passField;
    Button signupButton;
    boolean layoutShrunk;
    AppNotifier toaster;
    /**
     * While this stays 0, every window-focus gain resizes the upper half again.
     */
    int upperHalfHeight;
    /**
     * Set only when the screen was opened with a "mail" extra. A logout runs at destroy unless
     * clearPendingMail cleared it first.
     */
    boolean hasPendingMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e0_signin);
        toaster = getToaster();

        initViews();
    }

    private void initViews() {
        Log.d("CHSignin", "initViews");

        rootView = findViewById(R.id.e0_root);
        upperHalf = (LinearLayout) findViewById(R.id.e0_upper_half);
        emailField = (EditText) findViewById(R.id.e0_email);
        passField = (EditText) findViewById(R.id.e0_pass);
        // Labels the keyboard action key; pressing it reaches the shared
        // SigninEditorActionListener.
        passField.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
        signupButton = (Button) findViewById(R.id.e0_signupbtn);

        // Every global layout pass of the root view is reported to SigninLayoutListener, which is
        // given this activity.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SigninLayoutListener(this));

        // One listener instance serves both fields, and one click listener serves all three
        // buttons, so each must tell its source view apart.
        SigninEditorActionListener editorListener = new SigninEditorActionListener(this);
        emailField.setOnEditorActionListener(editorListener);
        passField.setOnEditorActionListener(editorListener);

        SigninClickListener clickListener = new SigninClickListener(this);
        findViewById(R.id.e0_confirmbtn).setOnClickListener(clickListener);
        signupButton.setOnClickListener(clickListener);
        findViewById(R.id.e0_forgotpassbtn).setOnClickListener(clickListener);

        String email = getIntent().getStringExtra("mail");
        if (email != null) {
            emailField.setText(email);
            // The email is already known, so input starts at the password.
            passField.requestFocus();
            hasPendingMail = true;
        }
    }

    void clearPendingMail() {
        hasPendingMail = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && upperHalfHeight == 0) {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // Below API 9 the frame's top is forced to 0, so the height is measured from the top
            // of the screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                // below API 9, measure from the top of the screen
                r.top = 0;
            }
            Log.d("CHSignin", "visibleH=" + r.height());

            // adjust the height of the upper part
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) upperHalf
                    .getLayoutParams();
            // For example, if dpToPx gives 290 for 145dp, a 1200px visible frame leaves 910px for
            // the upper half.
            params.height = r.height() - DisplayUtils.dpToPx(this, 145.0F);
            upperHalf.setLayoutParams(params);

            // Posted so the measurement runs after the new layout params have been applied.
            rootView.post(new MeasureHeightRunnable(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so it does not stay visible over the next screen.
        toaster.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasPendingMail) {
            new LogoutTask(this).executeParallel();
        }
    }

    void showRetrievePasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.z1_dialog_edit, null);
        ViewDialog dialog = new ViewDialog(this, view);
        TextView titleView = (TextView) view.findViewById(R.id.z1_title);
        Button okButton = (Button) view.findViewById(R.id.z1_okbtn);
        EditText mailEdit = (EditText) view.findViewById(R.id.z1_edit);
        mailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailEdit.setHint(R.string.signin_hint_retrieve_pass);
        titleView.setText(R.string.signin_dialog_title_retrieve_pass);
        // prefill with the entered address when it looks like a mail address
        if (emailField.getText().length() > 0
                && emailField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {
            mailEdit.setText(emailField.getText().toString());
        }
        // One listener handles both OK and cancel; it holds the edit field and the dialog it acts
        // on.
        EmailDialogClickListener listener = new EmailDialogClickListener(this, mailEdit, dialog);
        okButton.setOnClickListener(listener);
        view.findViewById(R.id.z1_cancelbtn).setOnClickListener(listener);
        dialog.setCanceledOnTouchOutside(true);
        // Skips showing the dialog on a finishing activity, whose window can no longer host it.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final boolean onBackKey() {
        finish();
        return true;
    }

}
