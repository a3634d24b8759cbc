/*
 * Receives the partner photo for the invitation popup and fades it in as the photo view's image. A
 * null bitmap leaves the view unchanged.
 */
package com.privolin.activity.settings;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ImageLoadListener;

final class PopupAvatarCallback
  implements ImageLoadListener
{
  final CHSettingsPartner activity;
  private final ImageView imageView;
  
  PopupAvatarCallback(CHSettingsPartner activity, ImageView imageView)
  {
    this.activity = activity;
    this.imageView = imageView;
  }
  
  @Override
  public final void onImageLoaded(ImageItem item)
  {
    if (item.getBitmap() != null) {
      AnimationHelper.fadeInImage(imageView, new BitmapDrawable(activity.getResources(), item.getBitmap()));
    }
  }
}
