package com.privolin.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.privolin.helper.SessionHelper;
import com.privolin.helper.TimeHelper;

public final class ChapterItemView {
    private Context context;
    private Mood chapter;
    private boolean dateChanged, showDate;
    private Drawable icon;
    private ItemList listener;
    private String date;
    private volatile String timeText;
    private volatile boolean recent;
    private TimeHelper timeStore;

    /**
     * Despite the names, it wraps a Mood, and the time used throughout is getTargetId().
     */
    public ChapterItemView(Context context, Mood chapter) {
        this.context = context;
        this.chapter = chapter;
        timeStore = new TimeHelper(context);
    }

    public Mood getChapter() {
        return chapter;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public String getDate() {
        return date;
    }

    public String getTimeText() {
        return timeText;
    }

    public Drawable getIcon() {
        return icon;
    }

    public ItemList getListener() {
        return listener;
    }

    public void setListener(ItemList listener) {
        this.listener = listener;
    }

    /**
     * Decides whether the month header is shown, loads the owner image,
     * updates the time text and icon, and notifies the listener.
     *
     * @param prevChapterTime Time of the previous item in this list, or 0 if there is none.
     */
    public void bind(long prevChapterTime) {
        // With prevChapterTime at 0 or no chapter, showDate and date keep their earlier values.
        if (prevChapterTime != 0 && chapter != null) {
            // Locale.ENGLISH keeps the text independent of the device locale. Only year and month
            // are compared, so two times in the same month give equal strings and hide the header.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy . M",
                    Locale.ENGLISH);
            String last = sdf.format(prevChapterTime);
            String current = sdf.format(new Date(chapter.getTargetId()));
            if (current.equals(last)) {
                showDate = false;
            } else {
                showDate = true;
                date = current;
            }
        }
        // An owner id of 0 means no image to load.
        long ownerId = chapter == null ? 0 : chapter.getOwnerId();
        if (ownerId != 0) {
            ImageItem item = new ImageItem(ownerId, 1);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
        updateTimeText();
        if (chapter != null) {
            icon = new StickerResources(context)
                    .getBackground(StickerResources.levelToIndex
                            .get(chapter.getType()));
        }
        // The listener's work is cancelled only when both a chapter and a listener are present.
        if (chapter != null && listener != null) {
            listener.cancelAll();
        }
        dateChanged = true;
    }

    public void reportRead() {
        // getCount() is used as the image id here, and 0 skips loading.
        long iid = chapter.getCount();
        if (iid != 0) {
            ImageItem item = new ImageItem(iid, 10);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
    }

    public synchronized void updateTimeText() {
        // With no chapter, the time text and recent flag keep their earlier values.
        if (chapter == null) return;
        timeText = timeStore.formatRelativeTime(chapter.getTargetId());
        // Same rule as CommentItem: "just now", "second", "min" or "hr" in the text mark it as
        // recent.
        if (timeText.matches(".*((just now)|second|min|hr).*")) {
            recent = true;
        } else {
            recent = false;
        }
    }

    /**
     * Whether the time text shows a recent time (just now, seconds, minutes or hours).
     */
    public boolean isRecent() {
        return recent;
    }
}
