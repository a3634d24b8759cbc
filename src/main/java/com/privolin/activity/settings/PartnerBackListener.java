/*
 * Shared back handler for the three partner layouts. Any of their back button ids calls exitPage,
 * other ids do nothing, and clicks while the activity is finishing are ignored.
 */
package com.privolin.activity.settings;

import android.view.View;

import com.privolin.R;

final class PartnerBackListener
  implements View.OnClickListener
{
  final CHSettingsPartner activity;
  
  PartnerBackListener(CHSettingsPartner activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (activity.isFinishing()) {
      return;
    }
    switch (view.getId())
    {
    case R.id.d3_backbtn: 
    case R.id.d5_backbtn: 
    case R.id.d6_backbtn: 
      activity.exitPage();
      break;
    default: 
      break;
    }
  }
}
