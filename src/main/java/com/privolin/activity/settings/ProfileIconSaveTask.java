package com.privolin.activity.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.privolin.core.ImageItem;
import com.privolin.helper.AnimationHelper;
import com.privolin.helper.ParallelTask;
import com.privolin.helper.SessionHelper;

/**
 * Reloads a picked ImageItem at display mode 4, stores it, and fades it into the icon view.
 */
final class ProfileIconSaveTask
  extends ParallelTask
{
  final CHSettingsProfile activity;
  
  ProfileIconSaveTask(CHSettingsProfile paramCHSettingsProfile)
  {
    activity = paramCHSettingsProfile;
  }
  
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    // The caller must pass an ImageItem[]. Only index 0 is used.
    ImageItem localImageItem = ((ImageItem[])paramVarArgs)[0];
    if (localImageItem.getBitmap() != null) {
      // The old bitmap is recycled before loadBitmap replaces it.
      localImageItem.getBitmap().recycle();
    }
    localImageItem.setDisplayMode(4);
    localImageItem.loadBitmap(activity, false);
    SessionHelper.getStore(activity).putImage(localImageItem);
    return localImageItem.getBitmap();
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Bitmap localBitmap = (Bitmap)paramObject;
    // Nothing changes on screen if loading gave no bitmap or the bitmap has since been recycled.
    if ((localBitmap == null) || (localBitmap.isRecycled())) {
      return;
    }
    AnimationHelper.fadeInBackground(activity.iconView, new BitmapDrawable(activity.getResources(), localBitmap));
  }
}
