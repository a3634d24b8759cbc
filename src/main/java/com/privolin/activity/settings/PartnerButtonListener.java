package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;

final class PartnerButtonListener implements View.OnClickListener {
	PartnerButtonListener(CHSettingsPartner ctx) {
		partner = ctx;
	}

	final CHSettingsPartner partner;

	@Override
	public final void onClick(View view) {
		// Clicks are ignored once the activity is finishing, so no request task or dialog starts
		// on a closing screen.
		if(!partner.isFinishing()){
			switch (view.getId()) {
			case R.id.d5_resendbtn:
				new PartnerRequestTask(partner, 1, partner.user).executeParallel();
				break;

			case R.id.d5_changebtn:
				CHSettingsPartner.showChangePartnerDialog(partner);
				break;

			case R.id.d5_cancelbtn:
				CHSettingsPartner.showCancelRequestDialog(partner);
				break;
			}
		}
	}


}
