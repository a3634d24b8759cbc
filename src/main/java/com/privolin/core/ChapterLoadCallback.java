/*
 * Builds the chapter request, turns each response record into a Chapter plus a ChapterItem, and on
 * release merges the items into the owning ChapterGroup and stores the chapters locally.
 * ChapterGroup.loadChapters supplies the empty lists and checks the result code, falling back to
 * the local database when it is not 1.
 */
package com.privolin.core;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.privolin.helper.AppNotifier;
import com.privolin.helper.DbManager;
import com.privolin.helper.JsonRequest;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

/**
 * <p>This class is the companion utility of {@link ChapterGroup} and {@link JsonRequest}
 * for loading chapter records from the server.</p>
 *
 * @see ChapterGroup
 * @see JsonRequest
 */
final class ChapterLoadCallback implements JsonRequest {
    final ChapterGroup owner;
    private final Context context;
    /**
     * Filled together by applyJson: chapterList keeps the Chapter objects for the database,
     * chapterItems their display wrappers at the same indexes.
     */
    private final List chapterList, chapterItems;
    private final ServerConnector session;
    private final long startTime, endTime;
    private final int quantity;
    private final boolean overwrite;

    ChapterLoadCallback(ChapterGroup owner,
                        Context context,
                        List chapterList,
                        List chapterItems,
                        ServerConnector session,
                        long etime, int number, boolean is_overwrite) {
        this.owner = owner;
        this.context = context;
        this.chapterList = chapterList;
        this.chapterItems = chapterItems;
        this.session = session;
        // The start time is fixed at 0, so only the end time and count bound the request.
        this.startTime = 0;
        this.endTime = etime;
        this.quantity = number;
        this.overwrite = is_overwrite;
    }

    @Override
    public final void applyJson(JSONObject json, int position) throws JSONException {
        // Position 0 carries the server clock used to sync local time; records from position 1 on
        // are chapters.
        if (position == 0) {
            TimeHelper watch = new TimeHelper(context);
            watch.syncTime(json.getLong("timenow"));
        } else {
            Chapter chapter = new Chapter();

            chapter.setId(json.getLong("cid"));
            chapter.setName(json.getString("name"));
            chapter.setCover(json.getLong("cover"));
            chapter.setMoodCount(json.getLong("count"));
            chapter.setStartDate(json.getLong("start"));
            chapter.setTime(json.getLong("createtime"));

            chapterList.add(chapter);
            chapterItems.add(new ChapterItem(context, chapter));
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("cmd", "F");
        json.put("uid", session.getUserId());
        json.put("session", session.getSessionId());
        json.put("stime", startTime);
        json.put("etime", endTime);
        json.put("number", quantity);

        return json;
    }

    @Override
    public final void release() {
        // A full page means more may exist: asking for 20 and getting 20 turns load more on,
        // getting 13 turns it off.
        if (chapterList.size() == quantity) {
            Log.d("ChapterGroup", "obtained chapter qty (" + chapterList.size() + ") " +
                    "matches desired qty - switching on load more feature");
            owner.loadMore = true;
        } else {
            Log.d("ChapterGroup", "obtained chapter qty (" + chapterList.size() + ") " +
                    "not matching desired qty - switching off load more feature");
            owner.loadMore = false;
        }

        DbManager db = new DbManager(context);
        // On overwrite, or with no list yet, the downloaded items replace the list and the chapter
        // table is cleared; otherwise the items are appended in place.
        if (overwrite || owner.getChapters() == null) {
            owner.setChapters(chapterItems);
            db.clearTable("chapter");
        } else {
            List il = owner.getChapters();
            il.addAll(chapterItems);
            owner.setChapters(il);
        }

        // processChapters loads covers from startIndex, which loadChapters set to the old list
        // size when appending, so older covers are not reloaded.
        owner.processChapters();

        // Runs after clearTable, so on overwrite the new chapters are written after the clear
        // instead of being erased by it.
        db.insertChapters(chapterList);

        new AppNotifier(context).resetPushCount(3);
    }

    @Override
    public final void prepare() {
        // The owner starts at code 0; loadChapters later replaces this with the conversation's
        // result.
        owner.setResult(new TaskResult(0, ""));
    }
}
