/*
 * Holds two tables of twelve drawable resource ids, one for pattern images and one for
 * backgrounds, plus a map from a pattern number to a position in those tables. getBackground turns
 * a position into a Drawable through the stored context's resources.
 */
package com.privolin.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.privolin.R;

/**
 * Factory class for sticker patterns and backgrounds
 */
public final class StickerResources {
    /**
     * Both arrays have twelve entries, so count, taken from patternIds, also bounds indexes into
     * backgroundIds.
     */
    public static final int[] patternIds = {
        R.drawable.sticker_pattern_1, R.drawable.sticker_pattern_2, R.drawable.sticker_pattern_3,
        R.drawable.sticker_pattern_4, R.drawable.sticker_pattern_5, R.drawable.sticker_pattern_6,
        R.drawable.sticker_pattern_7, R.drawable.sticker_pattern_8, R.drawable.sticker_pattern_9,
        R.drawable.sticker_pattern_10, R.drawable.sticker_pattern_11, R.drawable.sticker_pattern_12
    };
    public static final int[] backgroundIds = {
        R.drawable.sticker_bg_1, R.drawable.sticker_bg_2, R.drawable.sticker_bg_3,
        R.drawable.sticker_bg_4, R.drawable.sticker_bg_5, R.drawable.sticker_bg_6,
        R.drawable.sticker_bg_7, R.drawable.sticker_bg_8, R.drawable.sticker_bg_9,
        R.drawable.sticker_bg_10, R.drawable.sticker_bg_11, R.drawable.sticker_bg_12
    };
    /**
     * Maps a pattern to a position in the arrays, not in pattern order. For example, pattern 10 gives
     * index 1 and pattern 0 gives index 0. Every pattern from 0 to 11 has exactly one index.
     */
    public static final SparseIntArray patternToIndex = new SparseIntArray(patternIds.length);
    public static final int count;
    static {
        // Keys and values are each a permutation of 0 to 11. SparseIntArray.get returns 0 for a
        // missing key, so an unknown pattern reads the same as pattern 0.
        patternToIndex.put(0, 0);
        patternToIndex.put(10, 1);
        patternToIndex.put(4, 2);
        patternToIndex.put(6, 3);
        patternToIndex.put(7, 4);
        patternToIndex.put(11, 5);
        patternToIndex.put(2, 6);
        patternToIndex.put(1, 7);
        patternToIndex.put(3, 8);
        patternToIndex.put(5, 9);
        patternToIndex.put(8, 10);
        patternToIndex.put(9, 11);

        // count is 12, assigned once in this static block.
        count = patternIds.length;
    }

    private Context context;

    public StickerResources(final Context context) {
        this.context = context;
    }

    public final Drawable getBackground(final int index) {
        // Any index outside 0 to 11 returns null. For example, pattern 6 maps to index 3, which
        // returns sticker_bg_4, while index 12 or -1 returns null.
        if (index >= 0 && index < count) {
            return context.getResources().getDrawable(backgroundIds[index]);
        } else {
            return null;
        }
    }
}
