/*
 * Builds the comment request for one mood, turns each response record into a Comment plus
 * CommentItem, and on release puts the items into the owning CommentGroup and writes new comments
 * to the local database. CommentGroup.loadComments supplies the empty lists and falls back to
 * local loading when the result code is not 1. prepare resets the group's result to code 0, and
 * release reads group.startIndex, set by loadComments, so only the new rows are refreshed.
 */
package com.privolin.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

/**
 * <p>This class is the companion utility of {@link CommentGroup} and {@link JsonRequest}
 * for loading comment records from the server.</p>
 *
 * @see CommentGroup
 * @see JsonRequest
 */
final class CommentsCallback implements JsonRequest {
    final CommentGroup group;
    private final Context context;
    private final long mediaId;
    /**
     * Filled together by applyJson: commentList holds Comments for the database, commentItems
     * their display wrappers of type 3.
     */
    private final List commentList, commentItems;
    private final ServerConnector session;
    private final long startTime, endTime;
    private final int quantity;
    private final boolean overwrite;

    CommentsCallback(CommentGroup group,
                     Context context,
                     long mediaId,
                     List comList,
                     List commentItems,
                     ServerConnector session,
                     long endTime, int qty, boolean overwrite) {
        this.group = group;
        this.context = context;
        this.mediaId = mediaId;
        this.commentList = comList;
        this.commentItems = commentItems;
        this.session = session;
        this.startTime = 0;
        this.endTime = endTime;
        this.quantity = qty;
        this.overwrite = overwrite;
    }

    @Override
    public final void applyJson(JSONObject json, int position) throws JSONException {
        // Position 0 is the server time record; every later position is one comment.
        if (position == 0) {
            TimeHelper watch = new TimeHelper(context);
            watch.syncTime(json.getLong("timenow"));
        } else {
            Comment comment = new Comment();
            comment.setId(json.getLong("cmid"));
            comment.setOwner(json.getLong("owner"));
            comment.setOwnerIcon(json.getLong("owner_icon"));
            comment.setTime(json.getLong("time"));
            comment.setText(json.getString("text"));
            // The mood id comes from this callback, not from the response record.
            comment.setMediaId(this.mediaId);

            commentList.add(comment);
            commentItems.add(new CommentItem(context, comment, 3));
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("cmd", "G"); // Get COMMENTS
        json.put("session", session.getSessionId());
        // uid, stime and etime are sent as strings, while number and mid go as numbers.
        json.put("uid", "" + session.getUserId());
        json.put("stime", "" + startTime);
        json.put("etime", "" + endTime);
        json.put("number", quantity);
        json.put("mid", mediaId);

        return json;
    }

    @Override
    public final void prepare() {
        group.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        // Exactly quantity comments means another page may exist: 20 asked and 20 received turns
        // load more on, 13 turns it off.
        if (commentList.size() == quantity) {
            group.loadMore = true;
        } else {
            group.loadMore = false;
        }

        DbManager db = new DbManager(context);

        if (overwrite || group.getItems() == null) {
            group.setItems(commentItems);
            group.refreshFrom(group.startIndex);
            // The removals below act on this copy, so commentList and the displayed items stay
            // complete.
            List cl = new ArrayList(commentList);
            List dbList = db.getComments(mediaId, startTime, endTime, 0);

            List large = dbList, small = cl;
            boolean fromDb = true;

            // The larger list is walked and the smaller searched, and either way matches leave cl:
            // with 5 stored and 3 downloaded, dbList is walked and matches are taken from cl by
            // index; with 2 stored and 3 downloaded, cl is walked and matches drop through the
            // iterator.
            if (large.size() <= small.size()) {
                large = cl;
                small = dbList;
                fromDb = false;
            }

            // Drop from the downloaded copy every comment that is already stored locally.
            Iterator i = large.iterator();

            while (i.hasNext()) {
                Comment comment = (Comment) i.next();
                for (int j = 0; j < small.size(); j++) {
                    if (comment.getId() == ((Comment) small.get(j)).getId()) {
                        if (!fromDb) {
                            i.remove();
                            break;
                        } else {
                            small.remove(j);
                            break;
                        }
                    }
                }
            }

            db.insertComments(cl);
        } else {
            // When appending, every downloaded comment is inserted with no check against stored
            // ones.
            group.getItems().addAll(commentItems);
            group.refreshFrom(group.startIndex);
            db.insertComments(commentList);
        }

        new AppNotifier(context).removeFromCommentQueue(mediaId);
    }
}
