/*
 * Loads one page of moods and their comments with command "3" for MoodGroup.loadRemote. MoodGroup
 * supplies empty lists and an id map, and this task fills them. The reply element at pos 0 carries
 * metadata; each later element is a mood (type 0) or a comment (type 1), parsed into model objects
 * and matching view items. release then links comments to moods, updates the group's items and
 * hasMore, and stores the rows. It also records the cover on the user or chapter and resets a push
 * count.
 */
package com.privolin.core;

import android.content.Context;

import java.util.List;
import java.util.Map;

import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

import org.json.JSONException;
import org.json.JSONObject;

final class MoodGroupLoadTask implements JsonRequest {
    final MoodGroup group;
    private final Context context;
    private final UserInfoCallback callback;
    private final List moods;
    private final List moodItems;
    private final Map moodItemMap;
    private final List comments;
    private final List commentItems;
    private final ServerConnector connector;
    private final long startTime;
    private final long endTime;
    private final int number;
    private final long chapterId;
    private final boolean overwrite;

    MoodGroupLoadTask(final MoodGroup group, final Context context, final UserInfoCallback callback,
            final List moods, final List moodItems,
            final Map moodItemMap, final List comments,
            final List commentItems,
            final ServerConnector connector,
            final long endTime,
            final int number,
            final long chapterId,
            final boolean isRefresh) {
        this.group = group;
        this.context = context;
        this.callback = callback;
        this.moods = moods;
        this.moodItems = moodItems;
        this.moodItemMap = moodItemMap;
        this.comments = comments;
        this.commentItems = commentItems;
        this.connector = connector;
        // The start time is fixed at 0, so only the end time, page size and chapter bound the
        // query.
        startTime = 0;
        this.endTime = endTime;
        this.number = number;
        this.chapterId = chapterId;
        overwrite = isRefresh;
    }

    @Override
    public final void applyJson(final JSONObject packet, final int pos) throws JSONException {
        if (pos == 0) {
            // pos is zero means metadata structure
            // packet:
            // 1) cover
            group.coverId = packet.getLong("cover");
            // 2) time
            new TimeHelper(context).syncTime(packet.getLong("timenow"));
            // 3) user info
            if (callback != null && packet.has("ptype")) {
                // User info is reported only when a callback exists and the packet has "ptype".
                // The other three fields use opt getters, so they default to "" or 0 when missing.
                callback.onUserInfo(packet.getInt("ptype"), packet.optString("pmail"),
                        packet.optString("pname"), packet.optLong("picon"));
            }
        } else {
            // pos is not zero means msg structure
            final int type = packet.getInt("type");
            // 1) type is 0 means the item is mood
            if (type == 0) {
                // Every key is read before the mood is added to the lists, so an entry with a
                // missing key throws and adds nothing.
                final Mood mood = new Mood();
                mood.setId(packet.getLong("mid"));
                mood.setOwner(packet.getLong("owner"));
                mood.setOwnerIcon(packet.getLong("owner_icon"));
                mood.setTime(packet.getLong("time"));
                mood.setPattern(packet.getInt("pattern"));
                mood.setText(packet.getString("text"));
                mood.setChapterId(packet.getLong("cid"));
                mood.setChapterName(packet.getString("cname"));
                mood.setImageId(packet.getLong("iid"));
                mood.setWidth(packet.getInt("w"));
                mood.setHeight(packet.getInt("h"));
                mood.setCommentCount(packet.getInt("cmno"));
                moods.add(mood);

                // create mood item for this mood
                final MoodItem item = new MoodItem(context, mood);
                moodItems.add(item);
                // The map is keyed by the boxed mood id. release looks comments up by their media
                // id, so a comment is attached only if its mood came in this same reply.
                moodItemMap.put(mood.getId(), item);
            }
            // 2) type is 1 means the item is a comment
            else if (type == 1) {
                // Elements with a type other than 0 or 1 are skipped without error.
                final Comment comment = new Comment();
                comment.setId(packet.getLong("cmid"));
                comment.setOwner(packet.getLong("owner"));
                comment.setOwnerIcon(packet.getLong("owner_icon"));
                comment.setTime(packet.getLong("time"));
                comment.setText(packet.getString("text"));
                comment.setMediaId(packet.getLong("mid"));
                comments.add(comment);

                final CommentItem commentItem = new CommentItem(context, comment, 2);
                commentItems.add(commentItem);
            }
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject packet = new JSONObject();
        // uid, stime and etime go out as strings through "" + concatenation, while number and cid
        // go out as numbers.
        packet.put("cmd", "3"); // type
        packet.put("session", connector.getSessionId());
        packet.put("uid", "" + connector.getUserId());
        packet.put("stime", "" + startTime);
        packet.put("etime", "" + endTime);
        packet.put("number", number);
        packet.put("cid", chapterId);
        return packet;
    }

    @Override
    public final void prepare() {
        // loadRemote treats any code other than 1 as a failure and falls back to the local
        // database.
        group.setResult(new TaskResult(0, ""));
    }

    @Override
    public final void release() {
        // Matching over the complete lists here does not depend on the order in which moods and
        // comments were parsed. A comment whose mood is absent gets no view item, but it is still
        // inserted into the database below.
        for (Object o: commentItems) {
            CommentItem item = (CommentItem) o;
            MoodItem mood = (MoodItem) moodItemMap.get(item.getComment()
                    .getMediaId());
            if (mood != null) {
                if (mood.getComments() == null) {
                    mood.setComments(new ItemList());
                }
                mood.getComments().add(item);
            }
        }

        // A full page keeps hasMore set, the same rule loadLocal uses. For example, with number
        // 20, 20 moods gives true and 13 gives false.
        if (moodItems.size() == number) {
            group.hasMore = true;
        } else {
            group.hasMore = false;
        }

        final DbManager dbManager = new DbManager(context);

        // append the items to the list or create full new list for refresh
        if (overwrite || group.getItems() == null) {
            // On refresh or first load the new list replaces the old one. For the whole timeline
            // (chapterId 0) both tables are cleared before the inserts below, so rows missing from
            // the fresh page do not survive.
            group.setItems(moodItems);
            if (chapterId == 0) {
                dbManager.clearTable("mood");
                dbManager.clearTable("comment");
            }
            // refresh binds from the group's offset, which loadRemote set to 0 for a refresh or to
            // the old size for an append. Only the new items are bound.
            group.refresh();
        } else { // load from the older messages
            group.getItems().addAll(moodItems);
            group.refresh();
        }

        // insert all the data
        for (Object mood1 : moods) {
            final Mood mood = (Mood) mood1;
            if (mood != null) {
                dbManager.insertMood(mood);
            }
        }
        dbManager.insertComments(comments);

        // update cover index if any
        if (chapterId == 0) {
            final User user = new User();
            user.setId(connector.getUserId());
            user.setCover(group.coverId);
            dbManager.updateUser(user);
        } else {
            final Chapter chapter = new Chapter();
            chapter.setId(chapterId);
            chapter.setCover(group.coverId);
            dbManager.updateChapter(chapter);
        }

        // make sure the notification count clear to 0
        new AppNotifier(context).resetPushCount(1);
    }

}
