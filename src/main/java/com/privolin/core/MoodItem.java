package com.privolin.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.privolin.helper.SessionHelper;
import com.privolin.helper.TimeHelper;

public final class MoodItem {
    private Context context;
    private Mood mood;
    private boolean dateChanged, showDate;
    private Drawable icon;
    private ItemList comments;
    private String date;
    private volatile String timeText;
    private volatile boolean recent;
    private TimeHelper timeStore;

    /**
     * The time used throughout is the mood's getTime().
     */
    public MoodItem(Context context, Mood mood) {
        this.context = context;
        this.mood = mood;
        timeStore = new TimeHelper(context);
    }

    public Mood getMood() {
        return mood;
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

    public ItemList getComments() {
        return comments;
    }

    public void setComments(ItemList comments) {
        this.comments = comments;
    }

    /**
     * Decides whether the month header is shown, loads the owner image,
     * updates the time text and icon, and refreshes the comments.
     *
     * @param prevMoodTime Time of the previous item in this list, or 0 if there is none.
     */
    public void bind(long prevMoodTime) {
        // With prevMoodTime at 0 or no mood, showDate and date keep their earlier values.
        if (prevMoodTime != 0 && mood != null) {
            // Locale.ENGLISH keeps the text independent of the device locale. Only year and month
            // are compared, so two times in the same month give equal strings and hide the header.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy . M",
                    Locale.ENGLISH);
            String last = sdf.format(prevMoodTime);
            String current = sdf.format(new Date(mood.getTime()));
            if (current.equals(last)) {
                showDate = false;
            } else {
                showDate = true;
                date = current;
            }
        }
        // An owner icon of 0 means no image to load.
        long ownerIcon = mood == null ? 0 : mood.getOwnerIcon();
        if (ownerIcon != 0) {
            ImageItem item = new ImageItem(ownerIcon, 1);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
        updateTimeText();
        if (mood != null) {
            icon = new StickerResources(context)
                    .getBackground(StickerResources.patternToIndex
                            .get(mood.getPattern()));
        }
        // The comments are refreshed only when both a mood and a comment list are present.
        if (mood != null && comments != null) {
            comments.refreshAll();
        }
        dateChanged = true;
    }

    public void loadImage() {
        // An image id of 0 skips loading.
        long iid = mood.getImageId();
        if (iid != 0) {
            ImageItem item = new ImageItem(iid, 10);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
    }

    public synchronized void updateTimeText() {
        // With no mood, the time text and recent flag keep their earlier values.
        if (mood == null) return;
        timeText = timeStore.formatRelativeTime(mood.getTime());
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
