/*
 * Adds a comment id, 0 until set, to the inherited result holder.
 */
package com.privolin.core;

public class CommentBase extends ResultHolder {
    private long id = 0L;

    public final void setId(long cid) {
        id = cid;
    }

    public final long getId() {
        return id;
    }
}
