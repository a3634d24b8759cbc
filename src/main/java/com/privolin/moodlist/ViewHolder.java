package com.privolin.moodlist;

import android.view.View;

import com.privolin.view.StickerListImageView;

/**
 * Per-row holder pairing a sticker view with its row view.
 */
final class ViewHolder {
  public StickerListImageView sticker;
  public View view;
  final MoodListAdapter adapter;
  
  ViewHolder(MoodListAdapter adapter) {
    this.adapter = adapter;
  }
}
