/*
 * Runs once before the banner's next draw to set its width and to place the cover image beneath
 * it, then unregisters itself so later frames keep those sizes.
 */
package com.privolin.activity;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privolin.R;
import com.privolin.helper.DisplayUtils;

final class BannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  
  final CHHome home;
  
  BannerPreDrawListener(CHHome home) {
    super();
    this.home = home;
  }
  
  @Override
  public final boolean onPreDraw() {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) home.banner.getLayoutParams();
    // The width is 45% of the screen width, truncated to an int. On a 1080 px wide screen the
    // banner becomes 486 px.
    params.width = (int) (DisplayUtils.getScreenWidth(home)
        * 0.45);
    home.banner.setLayoutParams(params);
    // getHeight returns the height from the last layout pass, so it may not yet reflect the width
    // just requested.
    int h = home.banner.getHeight();
    Log.d("CHHome", "banner height=" + h);
    
    ImageView cover = (ImageView) home.findViewById(R.id.a0_bg);
    params = (RelativeLayout.LayoutParams) cover.getLayoutParams();
    // The top margin is a seventh of the banner height, rounded, plus DisplayUtils.dpToPx(home,
    // 4). A 140 px banner gives 20 plus that offset.
    int t = Math.round(h / 7f) + DisplayUtils.dpToPx(home, 4.0f);
    Log.d("CHHome", "book topMargin=" + t);
    params.setMargins(params.leftMargin, t,
        params.rightMargin, params.bottomMargin);
    cover.setLayoutParams(params);
    
    // Removing itself here makes the listener act only once. Returning true lets the current frame
    // draw.
    home.banner.getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }
}
