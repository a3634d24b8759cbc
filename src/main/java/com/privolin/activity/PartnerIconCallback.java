/*
 * Fades a downloaded image into the ImageView given at construction. A load that produced no
 * bitmap leaves the view unchanged.
 */
package com.privolin.activity;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class PartnerIconCallback implements ImageLoadListener {
  private final ImageView icon;
  
  final CHHome home;
  
  PartnerIconCallback(CHHome home, ImageView icon) {
    super();
    this.home = home;
    this.icon = icon;
  }
  
  @Override
  public final void onImageLoaded(ImageItem image) {
    if (image.getBitmap() != null) {
      Log.d("CHHome", "showPairInvitePopup - download complete, setting partner icon");
      // The bitmap is wrapped with the activity's resources, so the drawable takes the screen's
      // density.
      AnimationHelper.fadeInImage(icon,
          new BitmapDrawable(home.getResources(), image.getBitmap()));
    }
  }
}
