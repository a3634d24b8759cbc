/*
 * Checks the typed partner email and, if it is valid, stores it on the account and starts a type 1
 * pair request; the later button leaves the page.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;
import com.privolin.core.User;

final class PartnerInviteListener implements View.OnClickListener {
	final CHSettingsPartner activity;
	private final User account;

	PartnerInviteListener(CHSettingsPartner ctx, User user) {
		activity = ctx;
		account = user;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.d3_invitebtn:

			if (activity.partnerField.getText().length() > 0) {

				if (activity.partnerField.getText().toString()
						.matches("(?i)^[a-z0-9\\.\\_\\-]+@[a-z0-9\\-\\.]+\\.[a-z0-9\\-]+")) {// check email format

					// Inviting the account's own email is refused with a tip toast instead of
					// sending a request.
					if (account.getEmail().equals(activity.partnerField.getText().toString()))
						activity.helper.showToastFromResource(R.string.signup_msg_tip6);
					else {
						account.setPartnerEmail(activity.partnerField.getText().toString());
						// The name stored at sign-up is the inviter's; the reply brings no name for this address.
						account.setPartnerName(null);
						new PartnerRequestTask(activity, 1, account).executeParallel();
					}
				} else
					activity.helper.showToastFromResource(R.string.signup_msg_tip3);
			} else
				activity.helper.showToastFromResource(R.string.signup_msg_tip7);
			break;
		case R.id.d3_laterbtn:
			activity.exitPage();
			break;
		}
	}
}
