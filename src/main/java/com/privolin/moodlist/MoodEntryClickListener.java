/*
 * Handles taps inside a data row, chosen by the tapped view's id: the comment list and the sticker
 * area open the CHMoment screen for the entry, and the collect button opens a popup of actions for
 * it. The listener is built per row in getView and keeps that row's list position, data index,
 * view holder and Mood, passing them on to the popup's PopupItemClickListener. The adapter's
 * context is cast to CHBaseActivity and must be one.
 */
package com.privolin.moodlist;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privolin.CHAppContext;
import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.activity.CHMoment;
import com.privolin.core.Mood;
import com.privolin.helper.DisplayUtils;

final class MoodEntryClickListener implements View.OnClickListener {

    private final ChapterViewHolder holder;
    
    final MoodListAdapter adapter;
    /**
     * Index into the adapter's items and flag arrays; position also counts the header row.
     */
    private final int index;
    private final int position;
    private final Mood entry;
    
    /**
     * Built fresh on each row binding, so the captured position and entry match the row's current
     * data.
     */
    MoodEntryClickListener(
            MoodListAdapter adapter, int position, Mood entry, 
            int index, ChapterViewHolder holder) {
        
        this.adapter = adapter;
        this.position = position;
        this.entry = entry;
        this.index = index;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(View v) {

        // Ids without a case fall through the switch and do nothing.
        switch(v.getId()) {
            
            // Opens the moment under request code 83 with scroll set, unlike the sticker case,
            // which sends no scroll flag.
            case R.id.a1_commentlist: {
                
                Intent commentIntent = new Intent(this.adapter.context, CHMoment.class);
                        
                Bundle params = new Bundle();
                params.putLong("mid", this.entry.getId());
                params.putInt("requestCode", 83);
                params.putBoolean("scroll", true);
                Log.d("MoodListAdapter", "popup passes through: mid=" + this.entry.getId());
                
                commentIntent.putExtras(params);
                ((CHBaseActivity)this.adapter.context).startActivityTracked(
                        commentIntent, 83, R.anim.slide_in_right, R.anim.fade_out_scale_out);
                break;
            }
            case R.id.a1_collectbtn: {
                
                Log.d("MoodListAdapter", "clicked on position=" + position);
                
                // open overlay popup for collect action:
                if (this.adapter.popupView == null) { // first time popup view has been opened 
                    LayoutInflater inflater = LayoutInflater.from(this.adapter.context);
                    // Inflated once and then reused by every row's popup.
                    this.adapter.popupView = inflater.inflate(R.layout.a5_home_entry_popup, null, false);
                }
                
                ImageButton deleteButton = (ImageButton)adapter.popupView.findViewById(R.id.a5_deletebtn);
                // The application context is cast to CHAppContext to read the signed-in user id.
                CHAppContext context = (CHAppContext)this.adapter.context.getApplicationContext();
                // The delete button is shown only when the entry's owner id equals the current user
                // id.
                if (entry.getOwner() != context.userId) { // not the owner, not permitted to delete
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                
                Button button = (Button)adapter.popupView.findViewById(R.id.a5_chapterbtn);
                TextView chapterName = (TextView)adapter.popupView.findViewById(R.id.a5_chapterbtn_title);
                ImageView chapterLogo = (ImageView)adapter.popupView.findViewById(R.id.a5_chapterbtn_titleprefix);
                // The default label is shown unless the entry has both a non-zero chapter id and a
                // chapter name, in which case the chapter title and logo replace it.
                button.setText("Choose Chapter");
                chapterName.setVisibility(View.GONE);
                chapterLogo.setVisibility(View.GONE);
                if (entry.getChapterId() != 0L && entry.getChapterName() != null) {
                    button.setText("");
                    chapterName.setText(entry.getChapterName());
                    chapterName.setVisibility(View.VISIBLE);
                    chapterLogo.setVisibility(View.VISIBLE);
                }
                
                // Any popup still showing is closed before a new window replaces the reference, so
                // only one stays on screen.
                if (adapter.popupWindow != null && adapter.popupWindow.isShowing()) {
                    adapter.popupWindow.dismiss();
                }
                
                // The window is rebuilt on each tap around the single shared popupView; the last
                // argument makes it focusable.
                adapter.popupWindow = new PopupWindow(adapter.popupView, 
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                
                adapter.popupWindow.setBackgroundDrawable(new BitmapDrawable(adapter.context.getResources()));
                adapter.popupWindow.setAnimationStyle(R.style.window_anim_home_popup);
                adapter.popupWindow.setOutsideTouchable(true);
                
                int displacementX = DisplayUtils.dpToPx(adapter.context, MoodListAdapter.popupX);
                int displacementY = DisplayUtils.dpToPx(adapter.context, MoodListAdapter.popupY);
                // showAsDropDown anchors the popup to the tapped button, moved by the converted
                // offsets.
                adapter.popupWindow.showAsDropDown(v, displacementX, displacementY);
                // The click listeners are rebound on every tap because popupView is shared;
                // otherwise its buttons would still act on the entry first tapped.
                PopupItemClickListener popupListener = new PopupItemClickListener(this, position, index, holder, entry);
                adapter.popupView.findViewById(R.id.a5_deletebtn).setOnClickListener(popupListener);
                adapter.popupView.findViewById(R.id.a5_chapterbtn).setOnClickListener(popupListener);
                adapter.popupView.findViewById(R.id.a5_commentbox).setOnClickListener(popupListener);
                break;
            }
            // The sticker area is the row's bottom layout; it opens the same moment screen under
            // request code 83 without the scroll flag.
            case R.id.a1_sticker: {
                
                Intent chapterIntent = new Intent(adapter.context, CHMoment.class);
                Bundle bundle = new Bundle();
                bundle.putLong("mid", entry.getId());
                bundle.putInt("requestCode", 83);
                Log.d("MoodListAdapter", "popup passes through: mid=" + entry.getId());
                
                chapterIntent.putExtras(bundle);
                ((CHBaseActivity)this.adapter.context).startActivityTracked(
                        chapterIntent, 83, R.anim.slide_in_right, R.anim.fade_out_scale_out);
                break;
            }
        }
    }
}
