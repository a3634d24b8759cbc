/*
 * Validates the invite form before sending. Each failed check shows its own toast and returns, in
 * the order empty, bad format, own address.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.core.User;

/**
 * Checks the invite field, then sends request code 1 with a new User whose partner e-mail is the typed
 * address.
 */
final class InviteClickListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  
  InviteClickListener(CHSettingsPartner activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (activity.isFinishing()) {
      return;
    }
    if (activity.partnerField.getText().length() <= 0)
    {
      activity.helper.showToastFromResource(R.string.settings_partner_error_msg_no_input);
      return;
    }
    // String.matches needs the whole text to fit the pattern. A plus sign in the name part fails,
    // and so does a domain with no dot after the @.
    if (!activity.partnerField.getText().toString().matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+"))
    {
      activity.helper.showToastFromResource(R.string.signup_msg_tip3);
      return;
    }
    // An exact, case-sensitive comparison with the user's own e-mail.
    if (activity.partnerField.getText().toString().equals(activity.user.getEmail()))
    {
      activity.helper.showToastFromResource(R.string.signup_msg_tip6);
      return;
    }
    User user = new User();
    user.setPartnerEmail(activity.partnerField.getText().toString());
    new PartnerRequestTask(activity, 1, user).executeParallel();
  }
}
