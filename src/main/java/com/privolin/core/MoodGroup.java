package com.privolin.core;

import android.content.Context;
import android.util.Log;

import com.privolin.helper.DbManager;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of mood items loaded from the server or from the local database.
 */
public final class MoodGroup extends ResultHolder {
    /**
     * Holds MoodItem entries, oldest-loaded first, as appended by each load.
     */
    private List<MoodItem> items;
    boolean hasMore;
    /**
     * Index of the first item added by the latest load. refresh only rebinds items from here on.
     */
    private int offset;
    /**
     * Filled from the "cover" field of a remote load reply.
     */
    long coverId = 0;

    public final boolean isHasMore() {
        return hasMore;
    }

    public final List<MoodItem> getItems() {
        return items;
    }

    /**
     * Only the list is new. The item views are shared.
     */
    public final List copyItems() {
        return new ArrayList(items);
    }

    public final void setItems(final List<MoodItem> items) {
        this.items = items;
    }

    public final long getCoverId() {
        return coverId;
    }

    /**
     * Binds every item from offset to the end, walking backwards, then calls loadImage on at most
     * two items that carry an image. Example: items 3 to 7 are new and 7, 5 and 4 have images. The
     * indices are collected as [7, 5, 4], and the last two entries, items 4 and 5, are reported.
     */
    public final void refresh() {
        Log.d("MoodGroup", "process");
        if (items == null || items.size() == 0) {
            return;
        }

        final List needDownloadPhotos = new ArrayList();
        int fromIndex = (offset >= 0) ? offset : 0;
        for (int i = items.size() - 1; i >= fromIndex; --i) {
            final MoodItem mood = items.get(i);
            // pass the time of the previous mood, or 0 for the first one
            mood.bind((i - 1 >= offset) ? items.get(i - 1).getMood().getTime() : 0);
            if (mood.getMood().getImageId() != 0) {
                needDownloadPhotos.add(Integer.valueOf(i));
            }
        }

        // for the mood images, mark the last two to be read
        if (needDownloadPhotos.size() > 0) {
            final int sendToServerCount = (needDownloadPhotos.size() < 2) ? needDownloadPhotos.size() : 2;

            for (int i = needDownloadPhotos.size() - 1; i >= needDownloadPhotos.size()
                    - sendToServerCount; --i) {
                MoodItem item = items.get((Integer) needDownloadPhotos
                        .get(i));
                item.loadImage();
            }
        }
    }

    /**
     * A refresh or a first load starts at offset 0. Otherwise offset is the current size, so only
     * appended items are rebound.
     */
    public final void loadRemote(
            final Context context, final long endTime, final int number, final long chapterId,
            final boolean isRefresh, final UserInfoCallback userInfoCallback) {
        // 1. starts from beginning or there is no mood
        if (isRefresh || items == null) {
            offset = 0;
        } else {// 2. refresh to load more moods
            offset = items.size();
        }

        // init the data buffers
        final List moods = new ArrayList(35);
        final List comments = new ArrayList(35);
        final List moodItems = new ArrayList(35);
        final List commentItems = new ArrayList(35);

        // used to record mood id so that the buffered comments can find the
        // owner
        final Map moodItemMap = new HashMap();

        // connect and collect result
        final ServerConnector connector = new ServerConnector(context);
        final TaskResult result = connector.startConversation(
                new MoodGroupLoadTask(this, context, userInfoCallback, moods, moodItems, moodItemMap, comments, commentItems, connector,
                        endTime, number, chapterId, isRefresh), true
                );

        // download failed, load from local database
        if (result.getCode() != 1) {
            Log.d("MoodGroup", "download failed, loading from local database...");
            loadLocal(context, endTime, number, chapterId, isRefresh);
        }

        setResult(result);
    }

    /**
     * Same offset rule as loadRemote, but data comes only from the local mood and comment tables.
     */
    public final void loadLocal(final Context context, final long endTime, final int number, final long chapterId, final boolean isRefresh) {
        if (isRefresh || items == null) {
            offset = 0;
        } else {
            offset = items.size();
        }

        // get data from database table mood and comment
        final DbManager dbManager = new DbManager(context);
        final List moods = dbManager.getMoods(chapterId, endTime, number);
        final List moodItems = new ArrayList(35);

        // construct the data
        final TimeHelper timeHelper = new TimeHelper(context);

        for (int i = 0; i < moods.size(); ++i) {
            final Mood mood = (Mood) moods.get(i);

            if (i == 0) {
                // the server time compensation, for the first mood only
                long diff = mood.getTime() - timeHelper.currentTimeMillis();
                if (diff > 0) {
                    timeHelper.setOffset(diff);
                }
            }

            final long id = mood.getId();

            MoodItem item = new MoodItem(context, mood);
            moodItems.add(item);

            // load the comments of each list item
            List<Comment> comments = dbManager.getComments(id, 0, endTime, 2);
            if (comments.size() > 0) {
                List list = new ArrayList(comments.size());
                for (Comment comment : comments) {
                    CommentItem cci = new CommentItem(context, comment, 2);
                    list.add(cci);
                }
                item.setComments(new ItemList(list));
            }
        }

        // a full page means there may be more, a short one clears the flag
        if (moods.size() == number) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        // append the data to the current list
        if (isRefresh || items == null) {
            items = moodItems;
            refresh();
        } else { // load from the older messages
            if (moods != null) {
                items.addAll(moodItems);
                refresh();
            }
        }
    }
}
