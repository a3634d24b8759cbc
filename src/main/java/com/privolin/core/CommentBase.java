package com.privolin.core;

public class CommentBase extends ResultHolder {
    /**
     * Stays 0 until a server response or a stored record sets it.
     */
    private long commentId = 0L;

    public final void setCommentId(long cid) {
        commentId = cid;
    }

    public final long getCommentId() {
        return commentId;
    }
}
