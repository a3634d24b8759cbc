package com.privolin.moodlist;

import android.view.View;

import com.privolin.view.StickerListImageView;

/**
 * Holds the header row's sticker view and its progress bar.
 */
final class ViewHolder {
  public StickerListImageView sticker;
  public View progressBar;
  final MoodListAdapter adapter;
  
  ViewHolder(MoodListAdapter adapter) {
    this.adapter = adapter;
  }
}
