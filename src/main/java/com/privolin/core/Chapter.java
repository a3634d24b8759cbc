/*
 * Holds a chapter's name, mood count, start date, time and cover. Each field has a flag that
 * records whether its setter was called, so callers can tell an unset field from a zero or null
 * value. The create, rename and delete methods each open a new ServerConnector, run the matching
 * request through startConversation, and store the returned task result on this chapter. The
 * static dialog methods build edit or confirm dialogs whose listeners hand a chapter to a
 * ChapterCallback, and they never contact the server themselves.
 */
package com.privolin.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privolin.R;
import com.privolin.helper.ServerConnector;
import com.privolin.view.ViewDialog;

public final class Chapter extends CommentBase {

	private String name;

	private long moodCount;

	private long startDate;

	private long time;

    private long cover;

	private boolean nameSet;

	private boolean moodCountSet;

	private boolean startDateSet;

	private boolean timeSet;

    private boolean coverSet;

    public Chapter() {
		super();
		// All flags start false. Only the setters turn them on, and nothing turns them off again.
		nameSet = moodCountSet = startDateSet = timeSet = coverSet = false;
	}

	public void setName(String name) {
		this.name = name;
		nameSet = true;
	}

	public String getName() {
		return name;
	}

	public boolean isNameSet() {
		return nameSet;
	}

	public void setMoodCount(long moodCount) {
		this.moodCount = moodCount;
		moodCountSet = true;
	}

	public long getMoodCount() {
		return moodCount;
	}

	public boolean isMoodCountSet() {
		return moodCountSet;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
		startDateSet = true;
	}

	public long getStartDate() {
		return startDate;
	}

	public boolean isStartDateSet() {
		return startDateSet;
	}

	public void setTime(long time) {
		this.time = time;
		timeSet = true;
	}

	public long getTime() {
		return time;
	}

	public boolean isTimeSet() {
		return timeSet;
	}

	public void setCover(long cover) {
		this.cover = cover;
		coverSet = true;
	}

	public long getCover() {
		return cover;
	}

	public boolean isCoverSet() {
		return coverSet;
	}

	public void create(Context c) {
		final ServerConnector connector = new ServerConnector(c);
		// The request reads this chapter's name, and its reply writes the new id and time back
		// onto this same object.
		final TaskResult res = connector.startConversation(new CreateChapterRequest(this, connector, c), true);
		setResult(res);
	}

	public void rename(Context c) {
		final ServerConnector connector = new ServerConnector(c);
		// The request sends the current id and name, so setName must be called before this.
		final TaskResult res = connector.startConversation(new RenameChapterRequest(this, connector, c), true);
		setResult(res);
	}

	public void delete(Context c) {
		final ServerConnector connector = new ServerConnector(c);
		// The request sends only the id, so the id must already be set, for example by a prior
		// create.
		final TaskResult res = connector.startConversation(new DeleteChapterRequest(this, connector, c), true);
		setResult(res);
	}

	/**
	 * On OK with text, the listener builds a new Chapter that holds only the name and passes it to
	 * cb. The callback then decides whether to call create.
	 */
	public static void showCreateDialog(Context c, ChapterCallback cb) {
		final LayoutInflater inflater = LayoutInflater.from(c);
		// Inflating with a null parent leaves the layout unattached, and the ViewDialog hosts it.
		final View layout = inflater.inflate(R.layout.z1_dialog_edit, null);
		final ViewDialog dialog = new ViewDialog(c, layout);

		TextView textTitle = (TextView) layout.findViewById(R.id.z1_title);
		EditText editTag = (EditText) layout.findViewById(R.id.z1_edit);
		editTag.setHint(R.string.chapter_create_dialog_hint);
		textTitle.setText(R.string.chapter_create_dialog_title);

		final View.OnClickListener listener = new CreateDialogListener(editTag, c, dialog, cb);
		layout.findViewById(R.id.z1_okbtn).setOnClickListener(listener);
		layout.findViewById(R.id.z1_cancelbtn).setOnClickListener(listener);
		dialog.setCanceledOnTouchOutside(true);
		// c must be an Activity because of this cast. Showing is skipped while the activity is
		// finishing, because attaching a dialog to a finishing window can fail.
		if (!((Activity) c).isFinishing()) dialog.show();
	}

	public static void showRenameDialog(Context c, Chapter ch, ChapterCallback cb) {
		if (ch == null) throw new IllegalArgumentException("chapter cannot be null");

		final LayoutInflater inflater = LayoutInflater.from(c);
		final View layout = inflater.inflate(R.layout.z1_dialog_edit, null);
		final ViewDialog dialog = new ViewDialog(c, layout);

		final TextView textTitle = (TextView) layout.findViewById(R.id.z1_title);
		final Button buttonOk = (Button) layout.findViewById(R.id.z1_okbtn);
		final EditText editTag = (EditText) layout.findViewById(R.id.z1_edit);
		textTitle.setText(R.string.chapter_rename_dialog_title);
		// The field starts with the current name. ch is only renamed in memory, by the listener,
		// after OK with non-empty text.
		editTag.setText(ch.name);

		final View.OnClickListener listener = new RenameDialogListener(editTag, c, dialog, cb, ch);
		buttonOk.setOnClickListener(listener);
		layout.findViewById(R.id.z1_cancelbtn).setOnClickListener(listener);
		dialog.setCanceledOnTouchOutside(true);
		if (!((Activity) c).isFinishing()) dialog.show();
	}

	/**
	 * ch isn't checked here. The listener passes it to cb only when OK is pressed, and any button
	 * closes the dialog.
	 */
	public static void showDeleteDialog(Context c, Chapter ch, ChapterCallback cb) {
		final LayoutInflater inflater = LayoutInflater.from(c);
		final View layout = inflater.inflate(R.layout.z3_dialog_text, null);
		final ViewDialog dialog = new ViewDialog(c, layout);

		final TextView textTitle = (TextView) layout.findViewById(R.id.z3_title);
		textTitle.setText(R.string.chapter_delete_dialog_title);
		final TextView textMsg = (TextView) layout.findViewById(R.id.z3_msg);
		textMsg.setText(R.string.chapter_delete_dialog_msg);

		final View.OnClickListener listener = new DeleteDialogListener(cb, ch, dialog);
		layout.findViewById(R.id.z3_cancelbtn).setOnClickListener(listener);
		layout.findViewById(R.id.z3_okbtn).setOnClickListener(listener);
		dialog.setCanceledOnTouchOutside(true);
		if (!((Activity) c).isFinishing()) dialog.show();
	}

}
