package com.privolin.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.privolin.helper.DbManager;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

public final class CommentGroup extends ItemList {
    /**
     * Package-private so CommentsCallback can set it after a server load.
     */
    boolean loadMore;

    /**
     * Package-private; CommentsCallback reads it to pass the first new index to refreshFrom().
     */
    int startIndex;

    public final boolean isLoadMore() {
        return loadMore;
    }

    /**
     * Main controller for comment loading (Online and local).
     *
     * @param context      Context object.
     * @param etime        The time-marker for ending the insertion time.
     *                     Anything after this time is not important.
     * @param number       Number of comment records to look for.
     * @param mediaId      ID of the parent Mood.
     * @param is_overwrite If true, overwrite the existing data with the new.
     *                     False: Add the new records.
     */
    public final void loadComments(Context context,
                                   long etime,
                                   int number,
                                   long mediaId,
                                   boolean is_overwrite) {
        // Computed before the request, so the callback and the local fallback both use the size
        // from before this load.
        startIndex = is_overwrite ? 0 : getItems() == null ?
                0 : getItems().size();
        List cl = new ArrayList();
        List il = new ArrayList();

        ServerConnector session = new ServerConnector(context);
        CommentsCallback cb = new CommentsCallback(this, context, mediaId,
                cl, il, session, etime, number, is_overwrite);
        TaskResult result = session.startConversation(cb, true);

        // Any result code other than 1 means the server load did not complete, so the local copy
        // is loaded instead.
        if (result.getCode() != 1) {
            Log.d("CommentGroup", "download failed, loading from local database...");
            loadCommentsLocal(context, etime, number, mediaId, is_overwrite);
        }

        // The server result is recorded even when the local fallback has already filled the items.
        setResult(result);
    }

    /**
     * Load comments from local database.
     *
     * @param context      Context object.
     * @param etime        The time-marker for ending the insertion time.
     *                     Anything after this time is not important.
     * @param number       Number of comment records to look for.
     * @param mediaId      ID of the parent Mood.
     * @param is_overwrite If true, overwrite the existing data with the new.
     *                     False: Add the new records.
     */
    public final void loadCommentsLocal(Context context,
                                        long etime,
                                        int number,
                                        long mediaId,
                                        boolean is_overwrite) {
        startIndex = is_overwrite ? 0 : getItems() == null ? 0 : getItems().size();
        DbManager db = new DbManager(context);
        // The start time is fixed at 0, matching the server request.
        List comments = db.getComments(mediaId, 0, etime, number);
        List il = new ArrayList(comments.size());
        TimeHelper watch = new TimeHelper(context);
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = (Comment) comments.get(i);
            if (i == 0) {
                // Only the first record is used for synchronizing time.
                long diff = comment.getTime() - watch.currentTimeMillis();
                if (diff > 0) watch.setOffset(diff);
            }
            il.add(new CommentItem(context, comment, 3));
        }
        // Only a full page turns load-more on; this path never turns it off.
        if (comments.size() == number) {
            loadMore = true;
        }

        if (is_overwrite || getItems() == null) {
            setItems(il);
            // Both branches pass the index where this load's items begin.
            refreshFrom(startIndex);
        } else if (comments != null) {
            getItems().addAll(il);
            refreshFrom(startIndex);
        }
    }
}
