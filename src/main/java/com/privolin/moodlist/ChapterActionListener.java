/*
 * Callbacks fired when a chapter row is tapped or long-pressed.
 */
package com.privolin.moodlist;

import com.privolin.core.Chapter;

public interface ChapterActionListener {

    void onItemClick(Chapter chapter);

    void onItemLongClick(Chapter chapter);
}
