package com.privolin.core;

import android.content.Context;
import android.util.Log;

import com.privolin.helper.ServerConnector;

/**
 * This class represents a single comment,
 * a single bit of data belonging to Moods.
 *
 * @see Mood
 */
public final class Comment extends CommentBase {
    /**
     * Plain fields for one comment; the server-side id lives in CommentBase and stays 0 until a
     * submit response assigns it.
     */
    private long owner, ownerIcon, mediaId;
    private long likeCount = 0, time = 0;
    private String text;

    public Comment() {
    }

    /**
     * Used for a new comment before submit. The server fills in the id, owner icon and time.
     */
    public Comment(long owner, long mid, String text) {
        this.owner = owner;
        this.mediaId = mid;
        this.text = text;
    }

    public final long getOwner() {
        return owner;
    }

    public final void setOwner(long owner) {
        this.owner = owner;
    }

    public final long getOwnerIcon() {
        return ownerIcon;
    }

    public final void setOwnerIcon(long owner_icon) {
        this.ownerIcon = owner_icon;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public final long getMediaId() {
        return mediaId;
    }

    /**
     * Submits this comment to the server.
     *
     * @param context Context object.
     */
    public final void submit(Context context) {
        Log.d("Comment", "submit");
        ServerConnector session = new ServerConnector(context);
        // The request result is stored on this object. SubmitCallback then writes the new id, icon
        // and time back into it.
        setResult(session.startConversation(new SubmitCallback(this, session, context), true));
    }

    /**
     * Deletes this comment from the server.
     *
     * @param context Context object.
     */
    public final void delete(Context context) {
        ServerConnector session = new ServerConnector(context);
        // Deletion is keyed by getId(), so the comment needs an id from an earlier submit
        // or load.
        setResult(session.startConversation(new DeleteCallback(this, session, context), true));
    }
}
