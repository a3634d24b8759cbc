/*
 * Handles the change-partner dialog. OK checks the typed e-mail and, if it passes, closes the
 * dialog and sends request code 1 with a new User that carries only that partner e-mail. Cancel
 * just closes the dialog.
 */
package com.privolin.activity.settings;

import android.view.View;
import android.widget.EditText;

import com.privolin.R;
import com.privolin.core.User;
import com.privolin.view.ViewDialog;

final class ChangePartnerDialogListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  private final EditText emailField;
  private final ViewDialog dialog;
  
  ChangePartnerDialogListener(CHSettingsPartner activity, EditText emailField, ViewDialog dialog)
  {
    this.activity = activity;
    this.emailField = emailField;
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (view.getId() == R.id.z1_okbtn)
    {
      // Uses the same full-match pattern as the invite form: letters, digits, dot, underscore or
      // hyphen, then @, then a domain with at least one dot, in any case. A failing check returns
      // before dismiss, so the dialog stays open for correction.
      if ((emailField.getText().toString().length() == 0) || (!emailField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")))
      {
        activity.helper.showToastFromResource(R.string.signin_msg_tip2);
        return;
      }
      if (activity.user.getEmail().equals(emailField.getText().toString()))
      {
        activity.helper.showToastFromResource(R.string.signup_msg_tip6);
        return;
      }
      dialog.dismiss();
      User user = new User();
      user.setPartnerEmail(emailField.getText().toString());
      new PartnerRequestTask(activity, 1, user).executeParallel();
    }
    else if (view.getId() == R.id.z1_cancelbtn)
    {
      dialog.dismiss();
    }
  }
}
