/*
 * Binds a list of chapters to rows that show a cover, a name, a start date and a mood count, with
 * optional check marks, a first row that can be hidden, and click callbacks. setContent or
 * setChapters must run before the list draws, because they size the checked and hidden flag arrays
 * that getView reads for each position. A cover missing from the session bitmap store shows the
 * default image. Its row is recorded under the image id in positionsById, and the activity's image
 * loader is asked for it. ImageLoadedCallback then looks up those rows and fades the bitmap into
 * the ones still on screen.
 */
package com.privolin.moodlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHImageActivity;
import com.privolin.core.BitmapPool;
import com.privolin.core.Chapter;
import com.privolin.core.ChapterGroup;
import com.privolin.core.ChapterItem;
import com.privolin.core.ImageItem;
import com.privolin.helper.ImageDownloader;
import com.privolin.helper.SessionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 时间章列表。可显示选择框并标记选中的时间章，点击和长按时通知监听器。
 */

public final class ChapterListAdapter extends BaseAdapter {
    
    private final int modeNormal = 0;
    private final int modeSelect = 1;
    
    /**
     * Set only by enableCheckboxes and never cleared here, so once shown the check marks stay for
     * the adapter's life.
     */
    private boolean checkboxesVisible = false;
    
    ListView listView;
    Context context;
    ChapterActionListener listener;
    /**
     * Each element is a ChapterItem; getView and the selection methods cast it to reach its
     * Chapter.
     */
    private List chapters;
    /**
     * Each array has one flag per row and the same length as chapters. Both are null when the list
     * is null or empty.
     */
    private boolean[] checkedStates;
    private boolean[] hiddenStates;
    /**
     * Index 0 is the checked image and index 1 the unchecked one. Each is loaded on first use and
     * shared by every row.
     */
    private Drawable[] checkboxDrawables;
    /**
     * While true, getView still records rows with missing covers but starts no downloads.
     */
    private boolean paused;
    private BitmapPool bitmapCache;
    private ImageDownloader imageLoader;
    /**
     * getCount recomputes cachedCount only while this is set, so the count follows setChapters and
     * nothing else.
     */
    private boolean contentChanged;
    private int cachedCount;
    /**
     * Maps a cover image id to the set of row positions waiting for it. addPositionForId fills it
     * and ImageLoadedCallback removes each id once its image is applied.
     */
    Map positionsById;
    
    /**
     * 为每个时间章单元初始化相关资源。
     */
    
    public ChapterListAdapter(Context context, final ListView listView) {
        this.context = context;
        this.listView = listView;
        checkboxDrawables = new Drawable[2];
        this.positionsById = new HashMap();
        
        // The context must be a CHImageActivity, or the cast below throws ClassCastException.
        bitmapCache = SessionHelper.getStore(this.context);
        imageLoader = ((CHImageActivity)this.context).getImageLoader();
    }
    
    public final void enableCheckboxes() {
        checkboxesVisible = true;
    }
    
    /**
     * Unchecking a checked row clears only that flag. Checking a row in a non-empty list first
     * allocates a new array, so every earlier check is dropped and only this row stays checked.
     */
    public final void toggleSelection(int position) {
        if (checkedStates != null && checkedStates[position]) {
            checkedStates[position] = false;
        } else {
            if (!(chapters == null) && !(chapters.size() == 0)) checkedStates = new boolean[chapters.size()];
            checkedStates[position] = true;
        }
        this.notifyDataSetChanged();
    }

    public final void selectById(long chapterId) {
        // Leaves the flags unchanged when there are no rows, no flag array, or the id is 0.
        if (chapters == null || chapters.size() == 0 || chapterId == 0 || checkedStates == null) return;
        // Checks each row whose chapter id matches and clears all others. With ids 5 and 9 in rows
        // 0 and 1, selectById(9) leaves {false, true}.
        for (int position = 0; position < chapters.size(); position++) {
            if (((ChapterItem) chapters.get(position)).getChapter().getId() == chapterId) {
                checkedStates[position] = true;
            } else {
                checkedStates[position] = false;
            }
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns the chapter of the first checked row in list order, or null when nothing is checked.
     */
    public final Chapter getSelectedChapter() {
        if (chapters == null || chapters.size() == 0 || checkedStates == null) return null;
        for (int position = 0; position < checkedStates.length; position++) {
            if (checkedStates[position]) {
                return ((ChapterItem) chapters.get(position)).getChapter();
            }
        }
        return null;
    }
    
    /**
     * Resets both flag arrays to all false at the new size and marks the count for recomputing.
     * Notifying the list is left to the caller or to selectById.
     */
    public final void setChapters(ChapterGroup group) {
        this.contentChanged = true;
        this.chapters = group.getChaptersCopy();
        this.checkedStates = (chapters == null || chapters.size() == 0) ? null : new boolean[chapters.size()];
        this.hiddenStates = (chapters == null || chapters.size() == 0) ? null : new boolean[chapters.size()];
    }
    
    public final void setFirstItemHidden(boolean hidden) {
        // Only sets the flag; the row is blanked on its next bind in getView.
        if (hiddenStates != null && this.getCount() > 0) hiddenStates[0] = hidden;
    }
    
    public final void setContent(ChapterGroup group, long currentChapterId) {
        Log.d("ChapterListAdapter", "setContent");
        // setChapters must run first, since it replaces the flag array with a blank one and would
        // wipe any selection made before it.
        setChapters(group);
        selectById(currentChapterId);
    }
    
    public final void refresh() {
        this.notifyDataSetChanged();
    }
    
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public final void setListener(ChapterActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final int getCount() {
        // After a five-chapter group is set, the first call stores 5 and later calls return it
        // without looking at the list.
        if (contentChanged) {
            contentChanged = false;
            cachedCount = (chapters != null) ? chapters.size() : 0;
            Log.d("ChapterListAdapter", "updated count = " + cachedCount);
        }
        return cachedCount;
    }

    @Override
    public final Object getItem(int position) {
        return (chapters == null) ? null : chapters.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the chapter in it.
        return position;
    }
    
    /**
     * Synchronized, and the set drops duplicates, so binding the same row several times while its
     * cover loads records the position once.
     */
    private synchronized void addPositionForId(long imageId, int position) {
        Set posSet = (Set) positionsById.get(imageId);
        if (posSet == null) {
            Log.d("ChapterListAdapter", "creating position set for id=" + imageId);
            posSet = new HashSet();
            positionsById.put(imageId, posSet);
        }
        posSet.add(position);
    }
    
    @Override
    public final View getView(int position, View cell, ViewGroup parentListView) {
        ChapterEntryHolder holder;
        // A view with no tag was not built here, so a new row is inflated and its views are cached
        // in a holder stored as the tag.
        if (cell == null || cell.getTag() == null) {
            holder = new ChapterEntryHolder(this);
            cell = LayoutInflater.from(this.context).inflate(R.layout.a6_home_chapterlist_entry, null);
            holder.checkbox = (ImageView) cell.findViewById(R.id.a6_checkbox);
            holder.cover = (ImageView) cell.findViewById(R.id.a6_cover);
            holder.name = (TextView) cell.findViewById(R.id.a6_name);
            holder.startTime = (TextView) cell.findViewById(R.id.a6_start_time);
            holder.startTimeSuffix = (TextView) cell.findViewById(R.id.a6_start_time_suffix);
            holder.volume = (TextView) cell.findViewById(R.id.a6_volume);
            cell.setTag(holder);
        } else {
            holder = (ChapterEntryHolder) cell.getTag();
        }
        Chapter chapter = ((ChapterItem) chapters.get(position)).getChapter();
        // The checkbox is touched only when check marks are enabled; otherwise it stays as
        // inflated.
        if (checkboxesVisible) {
            if (checkedStates != null && checkedStates[position]) {
                if (checkboxDrawables[0] == null) {
                    checkboxDrawables[0] = context.getResources().getDrawable(R.drawable.common_checkbox_checked);
                }
                holder.checkbox.setImageDrawable(checkboxDrawables[0]);
            } else {
                if (checkboxDrawables[1] == null) {
                    checkboxDrawables[1] = context.getResources().getDrawable(R.drawable.common_checkbox);
                }
                holder.checkbox.setImageDrawable(checkboxDrawables[1]);
            }
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        long imageId = chapter.getCover();
        // A cover id of 0 shows the store's default image without any lookup.
        if (imageId == 0) {
            holder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),
                    this.bitmapCache.getDefault(7)));
        } else {
            Bitmap bitmap = this.bitmapCache.getImage(new ImageItem(imageId, 7));
            // A missing or recycled bitmap shows the default for now. The position is recorded
            // even while paused, so when a load for this id finishes it still reaches this row.
            if (bitmap == null || bitmap.isRecycled()) {
                holder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),
                        this.bitmapCache.getDefault(7)));
                this.addPositionForId(imageId, position);
                if (!this.paused) {
                    this.imageLoader.loadImage(imageId, 7,
                            new ImageLoadedCallback(this));
                }
            } else {
                holder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
            }
        }
        holder.name.setText(chapter.getName());
        // A start date of 0 hides both time views. INVISIBLE keeps their space, so the row layout
        // does not shift.
        if (chapter.getStartDate() == 0) {
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.startTimeSuffix.setVisibility(View.INVISIBLE);
        } else {
            // The value is read as milliseconds since the epoch and printed as year.month.day,
            // with no leading zeros on month or day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d", Locale.ENGLISH);
            Date date = new Date(chapter.getStartDate());
            holder.startTime.setText(sdf.format(date));
            holder.startTime.setVisibility(View.VISIBLE);
            holder.startTimeSuffix.setVisibility(View.VISIBLE);
        }
        holder.volume.setText("" + chapter.getMoodCount());
        // Listeners are attached only if one is registered when the row is bound. Each keeps this
        // bind's chapter, and the registered listener is read again on every click.
        if (this.listener != null) {
            cell.setOnClickListener(new ItemClickListener(this, chapter));
            cell.setOnLongClickListener(new ItemLongClickListener(this, chapter));
        }
        
        // Visibility is set both ways on every bind because rows are recycled. A hidden row still
        // keeps its slot in the list.
        if (hiddenStates[position]) {
            cell.setVisibility(View.INVISIBLE);
        } else {
            cell.setVisibility(View.VISIBLE);
        }
        // Cancels any animation still attached to a recycled row before it is shown again.
        cell.clearAnimation();
        return cell;
    }
    
}
