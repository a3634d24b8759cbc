/*
 * Feeds a ListView with an optional header row, one row per MoodItem in items, and an optional
 * footer row, picking one of six row layouts per position. Image rows take bitmaps from the shared
 * BitmapPool when present; on a miss the row's position is recorded in pendingImageViews under the
 * image key and an ImageDownloader load is started, whose listener later posts an updater that
 * repaints the rows still on screen. The data list has two boolean arrays kept in step with it,
 * and a TimeUpdateTask runs alongside and is paused while setData swaps the list.
 */
package com.privolin.moodlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHImageActivity;
import com.privolin.core.BitmapPool;
import com.privolin.core.Chapter;
import com.privolin.core.MoodItem;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.MoodGroup;
import com.privolin.helper.AppNotifier;
import com.privolin.helper.ImageDownloader;
import com.privolin.helper.ImageProcessor;
import com.privolin.helper.SessionHelper;
import com.privolin.view.CommentListView;
import com.privolin.view.FillWidthRatioView;
import com.privolin.view.StickerListImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoodListAdapter extends BaseAdapter {
    
    private static final String TAG = "MoodListAdapter";
    
    /**
     * Popup offsets in dp. MoodEntryClickListener converts them to pixels before calling
     * showAsDropDown.
     */
    final static int popupX = -233, popupY = -41;
    
    /**
     * Row type ids returned by getItemViewType; they must stay within 0 to 5 because
     * getViewTypeCount reports 6.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_CHAPTER_NO_COMMENT_NO_IMAGE = 1;
    public static final int VIEW_TYPE_CHAPTER_WITH_COMMENT_NO_IMAGE = 2;
    public static final int VIEW_TYPE_CHAPTER_NO_COMMENT_WITH_IMAGE = 3;
    public static final int VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE = 4;
    public static final int VIEW_TYPE_FOOTER = 5;
    
    /**
     * items holds MoodItem entries. collectingFlags and hiddenFlags run parallel to it and
     * are indexed by data index, not list position.
     */
    List items;
    private Chapter dataSource;
    /**
     * Set per data index while a collect action runs; getView then shows the progress bar in place
     * of the collect icon.
     */
    boolean[] collectingFlags;
    /**
     * A true entry renders its row invisible while keeping its height.
     */
    private boolean[] hiddenFlags;
    /**
     * Set whenever items change so the next getCount re-reads the size into itemCount; a change
     * without it leaves the cached count stale.
     */
    boolean dataChanged;
    private int itemCount;
    private TimeUpdateTask timeUpdateTask;

    SelectionListener callback = null;
    /**
     * Receives header and footer taps; null means those taps are only logged.
     */
    SelectionObserver clickListener = null;

    Context context;
    ListView listView;
    /**
     * Maps an imageKey string to the ranges of rows waiting for that image; updaters clear a set
     * once they have painted it.
     */
    Map<String, Set<Range>> pendingImageViews;
    private LayoutInflater inflater;
    AppNotifier resourceHelper;

    /**
     * Two collect-button icons, index 0 for no chapter and 1 for a chapter, loaded on first use in
     * getView.
     */
    private Drawable[] collectDrawables;
    private BitmapPool bitmapCache;
    ImageDownloader imageLoader;
    
    View popupView;
    PopupWindow popupWindow;
    
    // header related members:
    ImageItem headerImage;
    /**
     * True while a header load is in flight, so getView does not start a second one for the same
     * header.
     */
    boolean headerLoading;
    /**
     * Only whether this is null is read here: non-null adds a row at position 0 and shifts data
     * rows down by one.
     */
    private Integer headerIndex;
    
    /**
     * When non-null, adds a last row inflated from this layout id, and is the value reported on a
     * footer tap.
     */
    Integer footerIndex;
    
    // downloading related members:
    boolean loadingPaused;
    
    /**
     * The context must be a CHImageActivity, which supplies the image loader, and the time task
     * starts paused; only setData with a non-null group resumes it.
     */
    public MoodListAdapter(Context context, ListView listView, SelectionListener callback) {
        this.context = context;
        this.listView = listView;
        this.callback = callback;
        
        this.pendingImageViews = new HashMap<String, Set<Range>>();
        this.inflater = LayoutInflater.from(this.context);
        this.resourceHelper = new AppNotifier(this.context);
        this.collectDrawables = new Drawable[2];
        this.bitmapCache = SessionHelper.getStore(context);
        this.imageLoader = ((CHImageActivity)this.context).getImageLoader();
        
        this.timeUpdateTask = new TimeUpdateTask(this);
        this.timeUpdateTask.pauseUpdates();
        this.timeUpdateTask.executeParallel();
    }
    
    public final void stopTimeUpdate() {
        
        Log.d(TAG, "time update task terminating");
        // The task is created only in the constructor, so after this no time updates run for this
        // adapter.
        timeUpdateTask.cancel(true);
    }
    
    public final void setClickListener(SelectionObserver observer) {
        
        this.clickListener = observer;
    }
    
    public final void setHeaderImage(ImageItem image) {
        
        // An image with the same id keeps the existing object, so a bitmap already loaded into it
        // and a load in flight are not lost.
        if (image != null && this.headerImage != null &&
                this.headerImage.getId() == image.getId())
            return;
        
        // A new header, or null, resets the loading flag so getView starts a fresh load.
        this.headerImage = image;
        this.headerLoading = false;
    }
    
    public final void setData(MoodGroup group, Chapter dataSource) {
        
        this.dataChanged = true;
        // A null group empties the list: getCount then counts only header and footer rows.
        if (group == null) {
            this.items = null;
            this.dataSource = null;
        } else {
            // The list and both flag arrays are replaced while time updates are paused; the new
            // arrays start all false.
            timeUpdateTask.pauseUpdates();
            this.dataSource = dataSource;
            this.items = group.copyItems();
            this.collectingFlags = this.items == null ? null : new boolean[this.items.size()];
            this.hiddenFlags = this.items == null ? null : new boolean[this.items.size()];
            timeUpdateTask.resumeUpdates();
        }
    }
    
    public final void setFirstItemHidden(boolean hide) {
        
        // Acts on data index 0 only and does nothing when the list is null or empty; the change
        // shows on the next getView for that row.
        if ((this.items == null ? 0 : this.items.size()) > 0) {
            Log.d(TAG, "setHideItem dataIndex=0 hide=" + hide);
            this.hiddenFlags[0] = hide;
        }
    }
    
    /**
     * Removes the entry at a data index together with its flags, and has getCount re-read the
     * size. The items lock keeps a time update pass from walking the list while it changes.
     */
    final void onItemRemoved(int index) {
        
        synchronized (this.items) {
            this.items.remove(index);
        }
        this.collectingFlags = removeFlag(this.collectingFlags, index);
        this.hiddenFlags = removeFlag(this.hiddenFlags, index);
        this.dataChanged = true;
    }
    
    private static boolean[] removeFlag(boolean[] flags, int index) {
        
        // Example: flags of length 4 and index 1 copy element 0, then elements 2 and 3 into slots
        // 1 and 2 of a length-3 array. The index must lie within the old array.
        boolean[] result = new boolean[flags.length - 1];
        System.arraycopy(flags, 0, result, 0, index);
        System.arraycopy(flags, index + 1, result, index, result.length - index);
        return result;
    }
    
    public final void setHeaderIndex(Integer headerIndex) {
        
        this.headerIndex = headerIndex;
    }
    
    public final void setFooterIndex(Integer footerIndex) {
        
        this.footerIndex = footerIndex;
    }
    
    /**
     * notifyDataSetChanged makes the list call getCount and getView again.
     */
    public final void refresh() {
        
        notifyDataSetChanged();
    }
    
    /**
     * While paused, getView shows default avatars and leaves photos unloaded, though rows are
     * still recorded in pendingImageViews.
     */
    public final void setLoadingPaused(boolean pause) {
        
        this.loadingPaused = pause;
    }
    
    @Override
    public final int getCount() {

        // The size is re-read only after dataChanged is set; otherwise the cached itemCount is
        // used.
        if (this.dataChanged) {
            this.dataChanged = false;
            this.itemCount = this.items == null ? 0 : this.items.size();
        }
        
        // Example: 5 items with both header and footer set give 7.
        int count = this.itemCount;
        if (this.headerIndex != null) {
            count++;
        }
        if (this.footerIndex != null) {
            count++;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        
        // Position 0 with a header becomes -1 and the footer position falls past the list end;
        // both return null, as does a null list.
        if (this.headerIndex != null) {
            position--;
        }
        return (this.items == null || position < 0 || position >= this.items.size()) ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        
        if (this.headerIndex != null) {
            position--;
        }
        // Returns the data index for data rows and -1 for header, footer or a null list.
        return (this.items == null || position < 0 || position >= this.items.size()) ? (-1) : position;
    }
    
    static String imageKey(ImageItem image) {
        
        // Ids and display modes of 0 are rejected so each key names a set image; example: id 42
        // with mode 10 gives "42:10".
        if (image == null || image.getId() == 0 || image.getDisplayMode() == 0) {
            throw new IllegalArgumentException("either image is null, or image id and/or display mode hasn't been set.");
        }
        return image.getId() + ":" + image.getDisplayMode();
    }
    
    void addPendingImageView(ImageItem image, Range position) {
        
        String key = imageKey(image);
        Set<Range> set = this.pendingImageViews.get(key);
        // Sets are created on first use per key, so different display modes of one id wait
        // separately.
        if (set == null) {
            Log.d(TAG, "creating position set for key=" + key);
            set = new HashSet<Range>();
            this.pendingImageViews.put(key, set);
        }
        set.add(position);
    }
    
    @Override
    public final int getViewTypeCount() {
        
        // Must be greater than the largest type id, 5, for the list's per-type view recycling.
        return 6;
    }
    /**
     * Header and footer are decided by position alone. A data row has an image when
     * mood.getImageId() is non-zero. It has comments when the comment count is positive and the mood item holds a
     * non-empty comment list.
     */
    @Override
    public final int getItemViewType(int position) {
        
        // Example: header, 3 items and footer give a count of 5; position 0 is the header, 4 the
        // footer, and position 2 reads data index 1.
        if (this.headerIndex != null && position == 0) {
            return VIEW_TYPE_HEADER; // header
        }
        if (this.footerIndex != null && position == (getCount() - 1)) {
            return VIEW_TYPE_FOOTER;
        }
        
        position = this.headerIndex == null ? position : position - 1;
        // Items must be MoodItem instances; any other element fails this cast.
        MoodItem item = (MoodItem)this.items.get(position);
        Mood mood = item.getMood();
        boolean hasComment = mood.getCommentCount() > 0 && item.getComments() != null && !item.getComments().getItems().isEmpty();
        if (mood.getImageId() == 0) {
            if (hasComment) {
                return VIEW_TYPE_CHAPTER_WITH_COMMENT_NO_IMAGE;
            }
            return VIEW_TYPE_CHAPTER_NO_COMMENT_NO_IMAGE;
        }
        
        if (hasComment) {
            return VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE;
        }
        return VIEW_TYPE_CHAPTER_NO_COMMENT_WITH_IMAGE;
    }
    
    @SuppressLint("NewApi")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        int type = getItemViewType(position);
        View view;
        
        if (type == VIEW_TYPE_HEADER) {
            
            ViewHolder viewHolder;
            // A recycled header without a tag is rebuilt; the list recycles only views of the same
            // type, so a tagged one holds a ViewHolder.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder(this);
                view = this.inflater.inflate(R.layout.a2_home_entry_header, null);
                
                viewHolder.sticker = (StickerListImageView) view.findViewById(R.id.a2_photo);
                viewHolder.progressBar = view.findViewById(R.id.a2_progressBar);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.sticker.setOnClickListener(new HeaderClickListener(this));
            // A missing header or id 0 shows no picture and no spinner.
            if (this.headerImage == null || this.headerImage.getId() == 0) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.sticker.setCoverBitmap(null);
            } else {
                if (this.headerImage.getBitmap() == null && !this.headerLoading) {
                    HeaderLoadListener listener = new HeaderLoadListener(this);
                    // Set before the call, because a cache hit delivers (and clears it) at once.
                    this.headerLoading = true;
                    // A false return means no load was started, so the flag is reset and the
                    // display mode 8 default bitmap is shown instead.
                    if (!imageLoader.loadImage(this.headerImage.getId(), 8, listener)) {
                        this.headerLoading = false;
                        viewHolder.sticker.setCoverBitmap(ImageItem.createDefaultBitmap(this.context, 8));
                    }
                } else if (this.headerImage.getBitmap() != null) {
                    viewHolder.sticker.setCoverBitmap(this.headerImage.getBitmap());
                    this.headerLoading = false;
                }
                // The spinner is hidden again by HeaderLoadUpdater once the load reports back.
                if (this.headerLoading) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            
        } else if (type == VIEW_TYPE_FOOTER) {
            
            // footerIndex is inflated as a layout id. A recycled footer is reused only when it was
            // inflated from the same layout, which its tag records.
            if (convertView == null || !this.footerIndex.equals(convertView.getTag())) {
                view = this.inflater.inflate(this.footerIndex, null);
                view.setTag(this.footerIndex);
            } else {
                view = convertView;
            }
            view.setOnClickListener(new FooterClickListener(this));
        
        } else {
            
            ChapterViewHolder viewPartHolder;
            // Data index of this row: one less than the position when a header row is shown.
            int index = this.headerIndex == null ? position : position - 1;
            MoodItem item = (MoodItem) this.items.get(index);
            Mood entry = item.getMood();
            
            // Recycled views come from the same row type, so holder fields that a type never sets,
            // such as photo or comments, are not read for it.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                viewPartHolder = (ChapterViewHolder) convertView.getTag();
            } else {
                viewPartHolder = new ChapterViewHolder(this);
                view = this.inflater.inflate(R.layout.a1_home_entry, null);
                
                viewPartHolder.button = (Button) view.findViewById(R.id.a1_collectbtn);
                viewPartHolder.icon = (ImageView) view.findViewById(R.id.a1_collect_state);
                viewPartHolder.progress = (ProgressBar) view.findViewById(R.id.a1_progressBar);
                viewPartHolder.time = (TextView) view.findViewById(R.id.a1_time);
                viewPartHolder.cover = (ImageView) view.findViewById(R.id.a1_icon);
                viewPartHolder.title = (TextView) view.findViewById(R.id.a1_text);
                viewPartHolder.bottomLayout = (RelativeLayout) view.findViewById(R.id.a1_sticker);
                viewPartHolder.topLayout = (RelativeLayout) view.findViewById(R.id.a1_monthtag);
                if (type == VIEW_TYPE_CHAPTER_NO_COMMENT_WITH_IMAGE || type == VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE) {
                    viewPartHolder.photo = (FillWidthRatioView) view.findViewById(R.id.a1_image);
                } else {
                    // Rows without a picture or comments hide those parts once at inflate time,
                    // since a row view keeps its type when recycled.
                    view.findViewById(R.id.a1_image).setVisibility(View.GONE);
                }
                
                // comments:
                if (type == VIEW_TYPE_CHAPTER_WITH_COMMENT_NO_IMAGE || type == VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE) {
                    viewPartHolder.comments = (CommentListView) view.findViewById(R.id.a1_commentlist);
                } else {
                    view.findViewById(R.id.a1_commentlist).setVisibility(View.GONE);
                }
                view.setTag(viewPartHolder);
            }
            
            // set dynamic values for static views
            viewPartHolder.bottomLayout.setBackgroundDrawable(item.getIcon());
            // Below Ice Cream Sandwich the bottom background is passed to setRepeatBackground
            // after each set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ImageProcessor.setRepeatBackground(viewPartHolder.bottomLayout);
            }
            
            long ownerId = entry.getOwnerIcon();
            boolean pause = this.loadingPaused;
            // An owner icon id of 0 shows the default avatar; otherwise the cached bitmap is used
            // unless it is missing or recycled.
            if (ownerId == 0) {
                viewPartHolder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),
                        this.bitmapCache.getDefault(1)));
            } else {
                Bitmap bitmap = this.bitmapCache.getImage(new ImageItem(ownerId, 1));
                if (bitmap != null && !bitmap.isRecycled()) {
                    viewPartHolder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
                } else {
                    viewPartHolder.cover.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(),
                            this.bitmapCache.getDefault(1)));
                    // The default avatar stays until AvatarImageUpdater fades in the loaded one
                    // for recorded rows still visible.
                    Range range = new Range(this, position, 0);
                    addPendingImageView(new ImageItem(ownerId, 1), range);
                    if (!pause) {
                        imageLoader.loadImage(ownerId, 1, new AvatarImageListener(this));
                    }
                }
            }
            viewPartHolder.time.setText(item.getTimeText());
            // The month tag is shown only for items flagged to show a date.
            if (!item.isShowDate()) {
                viewPartHolder.topLayout.setVisibility(View.GONE);
            } else {
                ((TextView) viewPartHolder.topLayout.findViewById(R.id.a1_monthtag_text)).setText(item.getDate());
                viewPartHolder.topLayout.setVisibility(View.VISIBLE);
            }
            viewPartHolder.title.setText(entry.getText());
            // A non-zero chapter id selects the pressed collection icon. Both icons are loaded on
            // first use and shared by all rows.
            if (entry.getChapterId() != 0) {
                if (this.collectDrawables[1] == null) {
                    this.collectDrawables[1] = this.context.getResources().getDrawable(R.drawable.home_entry_btn_collection_pressed);
                }
                viewPartHolder.icon.setImageDrawable(this.collectDrawables[1]);
            } else {
                if (this.collectDrawables[0] == null) {
                    this.collectDrawables[0] = this.context.getResources().getDrawable(R.drawable.home_entry_btn_collection);
                }
                viewPartHolder.icon.setImageDrawable(this.collectDrawables[0]);
            }
            
            // While a collect action runs for this entry, the spinner replaces the collect icon.
            if (this.collectingFlags[index]) {
                viewPartHolder.icon.setVisibility(View.GONE);
                viewPartHolder.progress.setVisibility(View.VISIBLE);
            } else {
                viewPartHolder.progress.setVisibility(View.GONE);
                viewPartHolder.icon.setVisibility(View.VISIBLE);
            }
            // One listener serves the collect button, the sticker area and, for comment rows, the
            // comment list; it tells them apart by view id.
            MoodEntryClickListener listener = new MoodEntryClickListener(this, position, entry, index, viewPartHolder);
            viewPartHolder.button.setOnClickListener(listener);
            viewPartHolder.bottomLayout.setOnClickListener(listener);
            // The row keeps its space but draws nothing.
            if (this.hiddenFlags[index]) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            
            // The media id comes from getImageId, and the width and height from getWidth and
            // getHeight. On a cache miss the aspect ratio is set before the bitmap arrives.
            if (type == VIEW_TYPE_CHAPTER_NO_COMMENT_WITH_IMAGE || type == VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE) {
                //================= lightweight download logic with image cache enabled:
                long mediaId = entry.getImageId();
                int width = entry.getWidth();
                int height = entry.getHeight();
                pause = this.loadingPaused;
                Bitmap bitmap = this.bitmapCache.getImage(new ImageItem(mediaId, 10));
                if (bitmap != null && !bitmap.isRecycled()) {
                    viewPartHolder.photo.setBackgroundDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
                } else {
                    viewPartHolder.photo.setAspectRatio(width, height);
                    Range range = new Range(this, position, 0);
                    addPendingImageView(new ImageItem(mediaId, 10), range);
                    if (!pause) {
                        imageLoader.loadImage(mediaId, 10, new FeedImageListener(this));
                    }
                }
                
                // Tapping the photo hands this media id to a ZoomClickListener, whether or not the
                // bitmap has arrived.
                viewPartHolder.photo.setOnClickListener(new ZoomClickListener(this, mediaId));
            }
            
            if (type == VIEW_TYPE_CHAPTER_WITH_COMMENT_NO_IMAGE || type == VIEW_TYPE_CHAPTER_WITH_COMMENT_WITH_IMAGE) {
                
                // Only a warning: more than two preloaded comments are still passed to the comment
                // list.
                if (item.getComments().getItems().size() > 2) {
                    Log.e(TAG, "ERROR: preloaded comments exceeding number (2): " + item.getComments().getItems().size());
                }
                // comment part:
                viewPartHolder.comments.setImageLoadListener(new LazyImageCallback(this, position));
                String text = "";
                // When the comment count exceeds 2, a load-more label is built as pre text, count, post text,
                // for example a count of 5 gives "<pre> 5 <post>". Otherwise the label stays empty.
                if (entry.getCommentCount() > 2) {
                    StringBuilder builder = new StringBuilder(this.context.getResources()
                            .getString(R.string.moment_commentlist_loadmore_text_num_pre));

                    builder.append(" ");
                    builder.append(entry.getCommentCount());
                    builder.append(" ");
                    builder.append(this.context.getResources()
                            .getString(R.string.moment_commentlist_loadmore_text_num_post));
                    text = builder.toString();
                }
                // The boolean after the comments turns on the load-more label when the total count
                // is above two.
                viewPartHolder.comments.setComments(R.layout.a7_home_comment_entry, 0,
                        item.getComments(), entry.getCommentCount() > 2, text, false);
                viewPartHolder.comments.setOnClickListener(listener);
            }
        }
        // A recycled view may still carry an animation from its earlier use; it is cleared before
        // the view is returned.
        view.clearAnimation();
        return view;
    }
}
