package com.privolin.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.privolin.helper.DbManager;
import com.privolin.helper.ServerConnector;
import com.privolin.helper.TimeHelper;

/**
 * Holds the chapter list and the load-more flag; ChapterLoadCallback fills both in directly after
 * a server load.
 */
public final class ChapterGroup extends ResultHolder {
    private List<ChapterItem> chapters;
    /**
     * Package-private so ChapterLoadCallback can set it in release().
     */
    boolean loadMore;

    /**
     * First index of the records added by the latest load; processChapters() reports only from
     * here on.
     */
    private int startIndex;

    public final boolean isLoadMore() {
        return loadMore;
    }

    public final List<ChapterItem> getChapters() {
        return chapters;
    }

    /**
     * <p>This method returns a copy of data that this object holds.</p>
     *
     * @return a copy of existing data
     */
    public final List getChaptersCopy() {
        return new ArrayList<>(chapters);
    }

    public final void setChapters(List<ChapterItem> chapters) {
        this.chapters = chapters;
    }

    /**
     * Reports only the items from the latest load, walking from the end down to startIndex. For
     * example, with 10 existing items and 5 appended, indices 14 down to 10 are reported. A null
     * or empty list does nothing.
     */
    public final void processChapters() {
        Log.d("ChapterGroup", "process");
        if (chapters == null || chapters.size() == 0) return;

        int start = startIndex >= 0 ? startIndex : 0;
        for (int i = chapters.size() - 1; i >= start; i--) {
            chapters.get(i).loadCover();
        }
    }

    /**
     * Main controller for chapter loading (Online and local).
     *
     * @param context      Context object.
     * @param etime        The time-marker for ending the insertion time.
     *                     Anything after this time is not important.
     * @param number       Number of chapter records to look for.
     * @param is_overwrite If true, overwrite the existing list of chapters.
     *                     False: Add the new chapter records.
     */
    public final void loadChapters(Context context, long etime, int number, boolean is_overwrite) {

        Log.d("ChapterGroup", "loadChapters [stime=" + 0
                + ", etime=" + etime
                + ", qty=" + number
                + ", overwrite=" + is_overwrite + "]");

        // Set before the server call, so both the callback and the local fallback see the size
        // from before this load.
        startIndex = is_overwrite ? 0 : (this.chapters == null ? 0 : this.chapters.size());
        List cl = new ArrayList<>();
        List il = new ArrayList<>();

        ServerConnector session = new ServerConnector(context);
        TaskResult result = session.startConversation(new ChapterLoadCallback(this, context,
                cl, il, session, etime, number, is_overwrite), true);

        // Any code other than 1 falls back to the local database. The server result is still
        // stored afterwards, and the local path does not replace it.
        if (result.getCode() != 1) {
            loadChaptersLocal(context, etime, number, is_overwrite);
        }
        setResult(result);
    }

    /**
     * Load chapters from local database.
     *
     * @param context      Context object
     * @param etime        The time-marker for ending the insertion time.
     *                     Anything after this time is not important.
     * @param number       Number of chapter records to look for.
     * @param is_overwrite If true, overwrite the existing list of chapters.
     *                     False: Add the new chapter records.
     */
    public final void loadChaptersLocal(Context context, long etime, int number, boolean is_overwrite) {
        Log.d("ChapterGroup", "loadChaptersLocal [stime=" + 0
                + ", etime=" + etime
                + ", qty=" + number
                + ", overwrite=" + is_overwrite + "]");
        // Recomputed here because this method can also be called directly, without loadChapters().
        startIndex = is_overwrite ? 0 : (chapters == null ? 0 : chapters.size());
        DbManager db = new DbManager(context);
        List chs = db.getChapters(etime, number);
        List il = new ArrayList(chs.size());
        TimeHelper watch = new TimeHelper(context);
        for (int i = 0; i < chs.size(); i++) {
            Chapter chapter = (Chapter) chs.get(i);
            // Adds an offset only when the stored record is later than the device clock. A record
            // at or before the clock leaves the offset unchanged.
            if (i == 0) {
                // Only the first record is used for synchronizing time.
                long diff = chapter.getTime() - watch.currentTimeMillis();
                if (diff > 0) watch.setOffset(diff);
            }
            il.add(new ChapterItem(context, chapter));
        }
        // A full page, such as 20 asked and 20 found, means older records may remain. This path
        // only ever turns the flag on.
        if (chs.size() == number) {
            Log.d("ChapterGroup", "obtained chapter qty (" + chs.size() + ") " +
                    "matches desired qty - switching on load more feature");
            loadMore = true;
        }

        if (is_overwrite || chapters == null) {
            chapters = il;
        } else if (chs != null) {
            // Appends to the existing list in place, so holders of that list see the new items.
            chapters.addAll(il);
        }

        processChapters();
    }
}
