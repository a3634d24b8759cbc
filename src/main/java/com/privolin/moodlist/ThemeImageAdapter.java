/*
 * Supplies one image row for each sample background listed in StickerResources, at full width and
 * 100 dp high. The count and every row's picture come from StickerResources.count and
 * backgroundIds, so the two must agree.
 */
package com.privolin.moodlist;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privolin.core.StickerResources;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.ImageProcessor;

/**
 * 显示样例图片的Adapter。
 * 
 */
public final class ThemeImageAdapter extends BaseAdapter {

    public ThemeImageAdapter(Context context) {
        this.context = context;
    }
    
    private Context context;
    
    @Override
    public final int getCount() {
        return StickerResources.count;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the background resource id, or null for a position at or past the count.
        return position < StickerResources.count ? StickerResources.backgroundIds[position] : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new image view is built only when there is no view to reuse. The padding of 8 is in
        // raw pixels, while the height is converted from dp for the screen's density.
        if (convertView == null) {
            imageView = new ImageView(this.context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                    DisplayUtils.dpToPx(this.context, 100.0F)));
        } else {
            imageView = (ImageView) convertView;
        }
        // The background is set on every bind because a reused view still shows the previous row's
        // picture.
        imageView.setBackgroundResource(StickerResources.backgroundIds[position]);
        // This extra step runs only below API level 14 and after the background is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ImageProcessor.setRepeatBackground(imageView);
        return imageView;
    }

}
