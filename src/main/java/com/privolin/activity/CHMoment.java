/*
 * Shows one mood loaded from the database: its text, time, optional image, owner icon, chapter
 * banner, comment list and an input bar. onCreate checks the "mid" extra and starts LoadMoodTask.
 * Static helpers that take the activity then build the views, wire clicks, open comment dialogs
 * and post scroll work, and setupViews must run before setupClickListeners and postScrollTask.
 * resultCode starts as RESULT_CANCELED and becomes RESULT_OK through markUpdated or a successful
 * request 81, and finish() returns it with the activity's own intent. A quick tap well above the
 * input field hides the soft keyboard.
 */
package com.privolin.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.core.Comment;
import com.privolin.core.CommentGroup;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.StickerResources;
import com.privolin.helper.DbManager;
import com.privolin.helper.DisplayUtils;
import com.privolin.helper.ImageProcessor;
import com.privolin.helper.TimeHelper;
import com.privolin.view.CHRelativeLayout;
import com.privolin.view.CommentListView;
import com.privolin.view.FillWidthRatioView;
import com.privolin.view.ViewDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CHMoment extends CHImageActivity {
    CommentListView commentListView;
    CommentGroup commentStore;
    EditText inputField;
    ScrollView scrollView;
    View rootLayout;
    long momentId;
    /**
     * setupViews dereferences it throughout, so it must be set before that call.
     */
    Mood moment;
    /**
     * Looked up in setupViews; onActivityResult looks it up itself if it is still null.
     */
    Button chapterBanner;
    LoadCommentsTask commentLoadTask;
    /**
     * Returned by finish(). It stays RESULT_CANCELED unless markUpdated runs or request 81
     * succeeds.
     */
    int resultCode = RESULT_CANCELED;
    /**
     * True only when the "requestCode" extra is 82.
     */
    boolean fromEditor;
    /**
     * Maps an id to the positions recorded by addPosition; the same position recorded twice is
     * kept once.
     */
    Map<Long, Set<Integer>> positionSets;
    boolean hasMoreComments;
    /**
     * Set when the mood has no image, when loadImage returns false, or through markDataLoaded.
     */
    boolean dataLoaded = false;

    /** 辨别一次轻按事件用 */
    private long lastTouchTime;

    static void markUpdated(CHMoment activity) {
        activity.resultCode = RESULT_OK;
    }

    static void markDataLoaded(CHMoment activity) {
        activity.dataLoaded = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i0_moment);
        Bundle params = getIntent().getExtras();

        // getLong gives 0 for a missing key, so an absent or zero id closes the screen with
        // RESULT_CANCELED.
        if(params == null || params.getLong("mid") == 0) {
            setResult(resultCode);
            finish();
        } else {
            CHRelativeLayout rootLayout = (CHRelativeLayout) findViewById(R.id.i0_root);
            rootLayout.setSwipeListener(new MomentBackListener(this));

            momentId = params.getLong("mid");
            fromEditor = params.getInt("requestCode") == 82;
            new LoadMoodTask(this).executeParallel();
        }
    }

    /**
     * Creates the set for an id on first use, then adds the position.
     */
    static void addPosition(CHMoment activity, long id, int position) {
        Set<Integer> set = activity.positionSets.get(id);
        if(set == null) {
            Log.d("CHMoment", "creating position set for id=" + id);
            set = new HashSet<>();
            activity.positionSets.put(id, set);
        }
        set.add(position);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击输入法以外的地方隐藏输入法
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchTime = SystemClock.elapsedRealtime();
            break;
        case MotionEvent.ACTION_UP:
            // Time from the last ACTION_DOWN to this ACTION_UP; 150 ms or less counts as a tap.
            long interval = SystemClock.elapsedRealtime() - lastTouchTime;

            // 点击屏幕另外的位置隐藏输入法
            if (interval <= 150) {
                int[] location = new int[2];
                if (inputField != null) {
                    inputField.getLocationInWindow(location);
                    // location[1] is the field's top, and the tap must be more than half the
                    // field's height above it. Example: a top of 1000 and a height of 100 hide the
                    // keyboard only for raw Y below 950.
                    if (ev.getRawY() < location[1] - inputField.getHeight()/2) {
                        DisplayUtils.hideKeyboard(this);
                    }
                }
            }
            break;
        default:
            break;
        }
        // Every event is still passed on, so taps reach their views whether or not the keyboard
        // was hidden.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(commentListView != null) {
            // Stops the updates started in setupViews, and is skipped if setupViews never ran.
            commentListView.stopTimeUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 81 with RESULT_OK is handled: the mood is read again and the banner
        // redrawn.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
            case 81:
                DbManager dbManager = new DbManager(this);
                Mood reread = dbManager.getMood(momentId);
                if(reread != null) {
                    moment = reread;
                    this.resultCode = RESULT_OK;
                    // These extras reach the caller because finish() returns getIntent() with
                    // resultCode.
                    getIntent().putExtra("mid", momentId);
                    getIntent().putExtra("update", true);

                    if(chapterBanner == null) {
                        chapterBanner = (Button) findViewById(R.id.i0_chapter_banner);
                    }
                    // A chapter id of 0 means no chapter is set, and the banner then shows the
                    // "choose" prompt.
                    if(moment.getChapterId() != 0) {
                        chapterBanner.setBackgroundResource(R.drawable.moment_chapter_banner_color);
                        chapterBanner.setText(moment.getChapterName());
                    } else {
                        chapterBanner.setBackgroundResource(R.drawable.moment_chapter_banner);
                        chapterBanner.setText(getResources().getString(R.string.chapter_bottom_banner_choose));
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Needs activity.moment loaded. It assigns inputField, chapterBanner, commentListView and
     * scrollView, which setupClickListeners, postScrollTask, dispatchTouchEvent and onDestroy
     * read.
     */
    static void setupViews(CHMoment activity) {
        View root = activity.findViewById(R.id.i0_root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardListener(activity, root));
        RelativeLayout sticker = (RelativeLayout) activity.findViewById(R.id.i0_sticker);
        // The mood's pattern must be a key of patternToIndex, and its index picks the background
        // resource.
        sticker.setBackgroundResource(StickerResources.backgroundIds[StickerResources.patternToIndex.get(activity.moment.getPattern())]);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Below API 14 the sticker background is passed to ImageProcessor.setRepeatBackground
            // as well.
            ImageProcessor.setRepeatBackground(sticker);
        }
        TextView textView = (TextView) activity.findViewById(R.id.i0_text);
        TextView timeView = (TextView) activity.findViewById(R.id.i0_time);
        ImageView iconView = (ImageView) activity.findViewById(R.id.i0_icon);
        FillWidthRatioView imageView = (FillWidthRatioView) activity.findViewById(R.id.i0_image);
        textView.setText(activity.moment.getText());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            textView.setTextIsSelectable(true);
        }
        timeView.setText(new TimeHelper(activity).formatRelativeTime(activity.moment.getTime()));
        // A default bitmap fills the icon until the owner's icon, if there is one, is loaded.
        iconView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), ImageItem.createDefaultBitmap(activity, 1)));
        // An image id of 0 means no image, so the view is hidden and data counts as loaded at
        // once.
        if(activity.moment.getImageId() == 0L) {
            activity.dataLoaded = true;
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setAspectRatio(activity.moment.getWidth(), activity.moment.getHeight());
            MomentImageCallback imageCallback = new MomentImageCallback(activity, imageView);
            // When loadImage returns false, dataLoaded is set here; otherwise it is left to
            // markDataLoaded.
            if(!activity.getImageLoader().loadImage(activity.moment.getImageId(), 10, imageCallback) && !activity.dataLoaded) {
                activity.dataLoaded = true;
            }
        }
        if(activity.moment.getOwnerIcon() != 0L) {
            activity.getImageLoader().loadImage(activity.moment.getOwnerIcon(), 1, new ThumbnailCallback(activity, iconView));
        }
        activity.inputField = (EditText) activity.findViewById(R.id.i0_inputbar_editfield);
        activity.inputField.setOnFocusChangeListener(new InputFocusListener(activity));
        activity.chapterBanner = (Button) activity.findViewById(R.id.i0_chapter_banner);
        // Same rule as in onActivityResult: chapter id 0 shows the choose prompt on the plain
        // banner.
        if(activity.moment.getChapterId() == 0L) {
            activity.chapterBanner.setBackgroundResource(R.drawable.moment_chapter_banner);
            activity.chapterBanner.setText(R.string.chapter_bottom_banner_choose);
        } else {
            activity.chapterBanner.setBackgroundResource(R.drawable.moment_chapter_banner_color);
            activity.chapterBanner.setText(activity.moment.getChapterName());
        }
        activity.commentListView = (CommentListView) activity.findViewById(R.id.i0_commentlist);
        // Paired with stopTimeUpdates in onDestroy.
        activity.commentListView.startTimeUpdates();
        activity.commentListView.setActionListener(new CommentInputCallback(activity));
        activity.commentListView.setImageLoadListener(new CommentIconLoader(activity));
        activity.commentListView.setLongClickListener(new MomentSelectListener(activity));
        activity.scrollView = (ScrollView) activity.findViewById(R.id.i0_scroller);
        activity.scrollView.setVisibility(View.VISIBLE);
        activity.scrollView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_fast));
    }

    /**
     * Builds a menu dialog for the given comment from R.array.comment_menu, with the title picture
     * hidden. It is shown only while the activity is not finishing.
     */
    static void showCommentMenu(CHMoment activity, Comment comment) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.z2_dialog_menu, null);
        ViewDialog dialog = new ViewDialog(activity, dialogView);
        ((ImageView) dialogView.findViewById(R.id.z2_titlepic)).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.z2_title)).setText(R.string.moment_commentlist_menu_dialog_title);
        ListView menuList = (ListView) dialogView.findViewById(R.id.z2_menulist);
        String[] menuItems = activity.getResources().getStringArray(R.array.comment_menu);
        menuList.setAdapter(new ArrayAdapter<String>(activity, R.layout.z2_dialog_menu_entry, menuItems));
        menuList.setOnItemClickListener(new DialogItemClickListener(activity, dialog, comment));
        dialog.setCanceledOnTouchOutside(true);
        if(!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Asks for confirmation before deleting the comment. One listener, given the comment and the
     * dialog, serves both buttons.
     */
    static void showDeleteDialog(CHMoment activity, Comment comment) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.z3_dialog_text, null);
        ViewDialog dialog = new ViewDialog(activity, dialogView);
        ((TextView) dialogView.findViewById(R.id.z3_title)).setText(R.string.moment_commentlist_delete_dialog_title);
        ((TextView) dialogView.findViewById(R.id.z3_msg)).setText(R.string.common_dialog_confim_msg);
        MomentDeleteClickListener clickListener = new MomentDeleteClickListener(activity, comment, dialog);
        dialogView.findViewById(R.id.z3_cancelbtn).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.z3_okbtn).setOnClickListener(clickListener);
        dialog.setCanceledOnTouchOutside(true);
        if(!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Reads activity.chapterBanner, so setupViews must have run first.
     */
    static void setupClickListeners(CHMoment activity) {
        MomentClickListener clickListener = new MomentClickListener(activity);
        activity.findViewById(R.id.i0_backbtn).setOnClickListener(clickListener);
        activity.chapterBanner.setOnClickListener(clickListener);
        activity.findViewById(R.id.i0_inputbar_btn_send).setOnClickListener(clickListener);
    }

    static void postScrollTask(CHMoment activity) {
        // Posting queues the runnable on the UI thread behind work already queued there.
        activity.scrollView.post(new MomentScrollRunnable(activity));
    }

    @Override
    public void finish() {
        // The result goes back together with the intent, including any extras added in
        // onActivityResult.
        setResult(resultCode, getIntent());
        super.finishWithTransition(R.anim.fade_in_scale_in, R.anim.slide_out_right);
    }
    
    @Override
    public final boolean onBackKey() {
        // Back ends the screen through finish(), so it also returns resultCode.
        finish();
        return true;
    }
}
