/*
 * Reloads an icon image off the main thread, stores it through SessionHelper, and fades the result
 * into the profile icon's background.
 */
package com.privolin.activity.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.SessionHelper;

final class ProfileIconSaveTask
  extends ParallelTask
{
  final CHSettingsProfile activity;
  
  ProfileIconSaveTask(CHSettingsProfile activity)
  {
    this.activity = activity;
  }
  
  @Override
  protected final Object doInBackground(Object... params)
  {
    // The varargs array itself must be an ImageItem[], not an Object[] holding one, or this cast
    // fails. Only the first item is used.
    ImageItem item = ((ImageItem[])params)[0];
    // The old bitmap is recycled before the image is reloaded at display mode 4.
    if (item.getBitmap() != null) {
      item.getBitmap().recycle();
    }
    item.setDisplayMode(4);
    item.loadBitmap(activity, false);
    SessionHelper.getStore(activity).putImage(item);
    return item.getBitmap();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Bitmap bitmap = (Bitmap)result;
    // A missing or already recycled bitmap can't be drawn, so the current background stays.
    if ((bitmap == null) || (bitmap.isRecycled())) {
      return;
    }
    AnimationHelper.fadeInBackground(activity.iconView, new BitmapDrawable(activity.getResources(), bitmap));
  }
}
