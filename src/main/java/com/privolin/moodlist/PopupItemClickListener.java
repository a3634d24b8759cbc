/*
 * Handles taps on the collect popup's items for the entry captured when the popup opened: delete
 * asks for confirmation in a dialog, the chapter items open CHChapters, and the comment box opens
 * CHMoment. Position, data index and view holder are carried only for the delete confirmation.
 */
package com.privolin.moodlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.activity.CHChapters;
import com.privolin.activity.CHMoment;
import com.privolin.core.Mood;
import com.privolin.view.ViewDialog;

final class PopupItemClickListener implements View.OnClickListener {

    final MoodEntryClickListener parent;
    /**
     * Row position including the header, and index into the adapter's data list and flag arrays.
     */
    private final int position;
    private final int index;
    private final ChapterViewHolder holder;
    private final Mood entry;
    
    PopupItemClickListener(
            MoodEntryClickListener parent, int position, int dataIndex, 
            ChapterViewHolder viewPartHolder, Mood entry) {
        
        this.parent = parent;
        this.position = position;
        this.index = dataIndex;
        this.holder = viewPartHolder;
        this.entry = entry;
    }
    
    @Override
    public final void onClick(View v) {
        
        // MoodEntryClickListener attaches this listener to the delete button, chapter button and
        // comment box; ids without a case do nothing.
        switch(v.getId()) {
                
            case R.id.a5_deletebtn: {
                
                Log.v("MoodListAdapter", "user chose to delete, opening confirm dialog");
                MoodListAdapter adapter = parent.adapter;
                View layout = LayoutInflater.from(adapter.context).inflate(R.layout.z3_dialog_text, null);
                // The dialog wraps the inflated text layout whose title and message are filled
                // below.
                ViewDialog dialog = new ViewDialog(adapter.context, layout);

                // title view
                TextView textView = (TextView) layout.findViewById(R.id.z3_title);
                textView.setText(R.string.common_dialog_title_delete);

                // message view
                TextView messageView = (TextView) layout.findViewById(R.id.z3_msg);
                messageView.setText(R.string.home_entry_popup_deletedialog_msg);

                // cancel button
                DeleteConfirmListener cListener = new DeleteConfirmListener(adapter, holder, index, position, dialog);
                layout.findViewById(R.id.z3_cancelbtn).setOnClickListener(cListener);

                // OK button
                layout.findViewById(R.id.z3_okbtn).setOnClickListener(cListener);

                dialog.setCanceledOnTouchOutside(true);
                // The dialog is shown only while the activity is not finishing; a dialog over a
                // finishing activity can fail to attach its window.
                if (!((Activity)adapter.context).isFinishing()) {
                    dialog.show();
                    Log.v("MoodListAdapter", "confirm dialog initialized");
                }
                break;
            }
                
            // Three ids share this case so the button, its title and its prefix logo all lead to
            // the chapter screen.
            case R.id.a5_chapterbtn:
            case R.id.a5_chapterbtn_titleprefix:
            case R.id.a5_chapterbtn_title:{
                
                // Sends the entry's chapter id as cid along with mid, under request code 81.
                Intent chapterIntent = new Intent(parent.adapter.context, CHChapters.class);
                
                Bundle bundle = new Bundle();
                bundle.putLong("mid", entry.getId());
                bundle.putLong("cid", entry.getChapterId());
                Log.d("MoodListAdapter", "popup passes through: mid=" + entry.getId() + " cid=" + entry.getChapterId());
                
                chapterIntent.putExtras(bundle);
                ((CHBaseActivity)parent.adapter.context).startActivityTracked(
                        chapterIntent, 81, R.anim.slide_in_right, R.anim.fade_out_scale_out);
                
                parent.adapter.popupView.invalidate();
                // dismiss the popup from the popup view's message queue
                parent.adapter.popupView.post(new PopupDismissTask(this));
                break;
            }
            case R.id.a5_commentbox: {
                
                Intent commentIntent = new Intent(parent.adapter.context, CHMoment.class);
                        
                Bundle params = new Bundle();
                params.putLong("mid", entry.getId());
                // The comment box uses request code 82, distinct from the 83 that row taps send,
                // and also asks the moment screen to scroll.
                params.putInt("requestCode", 82);
                params.putBoolean("scroll", true);
                Log.d("MoodListAdapter", "popup passes through: mid=" + entry.getId());
                
                commentIntent.putExtras(params);
                ((CHBaseActivity)parent.adapter.context).startActivityTracked(
                        commentIntent, 82, R.anim.slide_in_right, R.anim.fade_out_scale_out);
                // Unlike the chapter case, the popup is closed directly inside the click.
                parent.adapter.popupWindow.dismiss();
                break;
            }
        }
    }
}
