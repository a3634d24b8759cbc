/*
 * Wraps one Comment for display: loads the owner's image into the session store and keeps a
 * relative time text plus a recent flag derived from it.
 */
package com.privolin.core;

import android.content.Context;

import com.privolin.helper.SessionHelper;
import com.privolin.helper.TimeHelper;

public final class CommentItem {
    private Context context;
    private int type;
    private Comment comment;
    private volatile String timeText;
    private volatile boolean recent;
    private TimeHelper timeStore;

    public CommentItem(Context context, Comment comment, int type) {
        this.context = context;
        this.comment = comment;
        this.type = type;
        timeStore = new TimeHelper(context);
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * Null until updateTimeText has run.
     */
    public String getTimeText() {
        return timeText;
    }

    public void loadOwnerIcon() {
        long ownerIcon = comment.getOwnerIcon();
        if (ownerIcon != 0) {
            // The constructor's type picks the image kind; an icon id of 0 loads nothing.
            ImageItem item = new ImageItem(ownerIcon, type);
            item.loadBitmap(context, false);
            SessionHelper.getStore(context).putImage(item);
        }
    }

    /**
     * Synchronized so the text and its flag are set together; a text like "5 min ago" sets recent,
     * "3 days ago" clears it.
     */
    public synchronized void updateTimeText() {
        timeText = timeStore.formatRelativeTime(comment.getTime());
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
