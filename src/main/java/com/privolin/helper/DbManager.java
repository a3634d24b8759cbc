/*
 * Wraps one SQLite database handle, taken from a shared helper at construction, in typed read and
 * write calls for moods, comments, users, photos and chapters. Each insert copies a model object's
 * fields into ContentValues and skips objects whose id is 0. Each update writes only the fields
 * the object flags as set, keyed by its id. Queries build their WHERE text by concatenating
 * numeric arguments and sort newest first by the time column. The private cursorTo helpers turn
 * rows into model objects by reading columns by position, so they rely on each table's column
 * order, and each query closes its cursor before returning.
 */
package com.privolin.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.privolin.core.Chapter;
import com.privolin.core.Comment;
import com.privolin.core.ImageItem;
import com.privolin.core.Mood;
import com.privolin.core.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DbManager {

	/**
	 * Fetched once in the constructor and used by every instance method; nothing in this class
	 * closes it.
	 */
	private SQLiteDatabase db;

	/**
	 * The context is only used to get the handle from AppDatabaseHelper and is not kept.
	 */
	public DbManager(Context application) {
		this.db = AppDatabaseHelper.getDatabase(application);
	}

	/**
	 * Static because it acts on the shared helper rather than on an instance's handle; instances
	 * made earlier keep the reference they were given in their constructor.
	 */
	public static void deleteDatabase() {
		Log.d("DbManager", "deleting whole database");
		// The path is the file of the database the shared helper has open, wherever the app's data
		// dir lies; with none open it is empty and nothing is deleted.
		String path = AppDatabaseHelper.getPath();
		File dbf = new File(path);
		// The boolean result of delete is ignored, so a file that could not be removed goes
		// unreported.
		if (dbf.exists())
			dbf.delete();
		// Runs whether or not a file was found, and only after the path has been read from the
		// same helper.
		AppDatabaseHelper.reset();
	}

	/* ********************************************************************************* */

	public final void clearTable(String tableName) {
		// Passing "1" as the WHERE clause matches every row, and SQLite then reports how many rows
		// went, which the log shows; with Android's delete a null clause also removes all rows but
		// returns 0.
		int i = db.delete(tableName, "1", null);
		Log.d("DbManager", "deleted " + i + " records in " + tableName);
	}

	/* ********************************************************************************* */

	public final long insertMood(Mood data) {
		// An id of 0 is refused before the database is touched, and the -1 returned is the same
		// value SQLiteDatabase.insert gives on failure, so callers cannot tell the two cases
		// apart.
		if (data.getId() == 0)
			return -1;

		// Columns written here are read back by index in cursorToMoods and getMood, e.g. "mid"
		// must be the first column so index 0 goes to setId.
		ContentValues values = new ContentValues();
		values.put("mid", data.getId());
		values.put("owner", data.getOwner());
		values.put("owner_icon", data.getOwnerIcon());
		values.put("time", data.getTime());
		values.put("pattern", data.getPattern());
		values.put("text", data.getText());
		values.put("chapter", data.getChapterId());
		values.put("chapter_name", data.getChapterName());
		values.put("image", data.getImageId());
		values.put("w", data.getWidth());
		values.put("h", data.getHeight());
		values.put("comment_no", data.getCommentCount());

		// Returns the new row id, or -1 when the insert fails, since insert logs the SQL error
		// instead of throwing it.
		return db.insert("mood", null, values);
	}


	/**
	 * Writes the media id into the sticker column, which is the same column getComments and
	 * countComments filter on.
	 */
	public final long insertComment(Comment data) {
		if (data.getId() == 0)
			return -1;

		ContentValues values = new ContentValues();
		values.put("cmid", data.getId());
		values.put("owner", data.getOwner());
		values.put("time", data.getTime());
		values.put("text", data.getText());
		values.put("owner_icon", data.getOwnerIcon());
		values.put("sticker", data.getMediaId());

		return db.insert("comment", null, values);
	}

	/**
	 * Null entries are skipped and each insert's result, including -1 for an id of 0, is
	 * discarded, so the caller cannot tell which rows went in; a null list throws
	 * NullPointerException.
	 */
	public final void insertComments(List<Comment> data) {
		for (Comment cmt : data) {
			if (cmt != null)
				insertComment(cmt);
		}
	}

	public final long insertUser(User data) {
		if (data.getId() == 0)
			return -1;

		ContentValues values = new ContentValues();
		values.put("uid", data.getId());
		values.put("usermail", data.getEmail());
		// The session key is stored in the codeword column and read back by cursorToUser at index
		// 2.
		values.put("codeword", data.getSessionKey());
		values.put("username", data.getNickname());
		values.put("birthday", data.getBirthday());
		values.put("icon", data.getIcon());
		values.put("cover", data.getCover());
		values.put("pstatus", data.getPairStatus());
		values.put("pmail", data.getPartnerEmail());
		values.put("pname", data.getPartnerName());
		values.put("picon", data.getPartnerIcon());

		return db.insert("user", null, values);
	}

	public final long insertPhoto(ImageItem data) {
		if (data.getId() == 0)
			return -1;

		ContentValues values = new ContentValues();
		values.put("iid", data.getId());
		values.put("uri_string", data.getUri());

		return db.insert("photo", null, values);
	}

	public final long insertChapter(Chapter data) {
		if (data.getId() == 0)
			return -1;

		ContentValues values = new ContentValues();
		values.put("cid", data.getId());
		values.put("name", data.getName());
		values.put("count", data.getMoodCount());
		values.put("start_date", data.getStartDate());
		values.put("time", data.getTime());
		values.put("cover", data.getCover());

		return db.insert("chapter", null, values);
	}

	public final void insertChapters(List<Chapter> data) {
		for (Chapter chp : data) {
			if (chp != null)
				insertChapter(chp);
		}
	}

	/* ********************************************************************************* */

	public final boolean deleteMood(long mid) {
		// Returns true only when at least one row was removed; mid 0 returns false with no query
		// and no log, while a missing row logs an error.
		boolean success = false;

		if (mid != 0) {
			if (db.delete("mood", "mid=" + mid, null) > 0)
				success = true;
			else
				Log.e("DbManager", "[deleteMood] failed to delete moods[mid=" + mid + "]");
		}

		return success;
	}

	public final boolean deleteComment(long cmid) {
		boolean success = false;

		if (cmid != 0) {
			if (db.delete("comment", "cmid=" + cmid, null) > 0)
				success = true;
			else
				Log.e("DbManager", "[deleteComment] failed to delete comment[cmid=" + cmid + "]");
		}

		return success;
	}

	public final boolean deleteChapter(long cid) {
		boolean success = false;

		if (cid != 0) {
			if (db.delete("chapter", "cid=" + cid, null) > 0)
				success = true;
			else
				Log.e("DbManager", "deleteChapter -> failed to delete chapter[cid=" + cid + "]");
		}

		return success;
	}

	/* ********************************************************************************* */

	public final List<Mood> getMoods(long chapterId, long fromTime, int limit) {
		// Example: chapterId=3, fromTime=1000, limit=20 builds "chapter=3 AND time>=0 AND
		// time<1000" with limit "20". A zero chapterId drops the chapter filter, a zero fromTime
		// drops the upper bound, and a zero limit passes null, meaning no limit. The time>=0 part
		// is always kept, so rows with a negative time never appear. Passing the time of the
		// oldest mood already shown as fromTime fetches the next older page.
		String selection = "";
		if (chapterId != 0)
			selection += "chapter=" + chapterId + " AND ";
		selection += "time>=0";
		if (fromTime != 0)
			selection += " AND time<" + fromTime;

		String limitStr = null;
		if (limit != 0)
			limitStr = "" + limit;

		Cursor cursor = db.query(true, "mood", null, selection, null, null, null,
				"time desc", limitStr);

		List<Mood> moods = cursorToMoods(cursor);
		cursor.close();
		return moods;
	}

	public final List<Mood> getMoodsByChapter(long chapterId) {
		Cursor cursor;
		// Unlike getMoods there is no time>=0 filter and no limit, so chapterId 0 returns every
		// mood, including ones with a negative time.
		if (chapterId == 0) {
			cursor = db.query(true, "mood", null, null, null, null, null,
					"time desc", null);
		} else {
			cursor = db.query(true, "mood", null, "chapter="
					+ chapterId, null, null, null, "time desc", null);
		}
		List<Mood> moods = cursorToMoods(cursor);
		cursor.close();
		return moods;
	}

	public final Mood getMood(long mid) {
		Mood data = null;

		// Returns null when no row has this mid; columns are read by position in the same order as
		// cursorToMoods.
		Cursor cursor = db.query(true, "mood", null, "mid=" + mid, null,
				null, null, null, null);

		if (cursor.moveToFirst()) {
			data = new Mood();
			if (!cursor.isNull(0))
				data.setId(cursor.getLong(0));
			if (!cursor.isNull(1))
				data.setOwner(cursor.getLong(1));
			if (!cursor.isNull(2))
				data.setOwnerIcon(cursor.getLong(2));
			if (!cursor.isNull(3))
				data.setTime(cursor.getLong(3));
			if (!cursor.isNull(4))
				data.setPattern(cursor.getInt(4));
			if (!cursor.isNull(5))
				data.setText(cursor.getString(5));
			if (!cursor.isNull(6))
				data.setChapterId(cursor.getLong(6));
			if (!cursor.isNull(7))
				data.setChapterName(cursor.getString(7));
			if (!cursor.isNull(8))
				data.setImageId(cursor.getLong(8));
			if (!cursor.isNull(9))
				data.setWidth(cursor.getInt(9));
			if (!cursor.isNull(10))
				data.setHeight(cursor.getInt(10));
			if (!cursor.isNull(11))
				data.setCommentCount(cursor.getInt(11));
		}
		cursor.close();
		return data;
	}

	/**
	 * Returns the pattern of the newest mood whose owner equals ownerId, or 0 when there is none, so
	 * a missing row looks the same as a stored 0.
	 */
	public final int getLatestPattern(long ownerId) {
		String selection = "owner=" + ownerId;
		int pattern = 0;

		Cursor cursor = db.query(true, "mood", null, selection, null, null, null,
				"time desc", "1");

		if (cursor.moveToFirst()) {
			// The column is found by name here, while the other readers in this class go by
			// position.
			pattern = cursor.getInt(cursor.getColumnIndex("pattern"));
		}
		cursor.close();

		return pattern;
	}

	public final User getUser(long uid) {
		String selection = "uid=" + uid;

		// Yields null when no row has this uid, since cursorToUser only builds a User from a first
		// row.
		Cursor cursor = db.query(true, "user", null, selection, null, null, null, null, null);

		User user = cursorToUser(cursor);
		cursor.close();

		return user;
	}

	public final User getFirstUser() {
		// With a limit of 1 and no ORDER BY, the user returned is whichever row SQLite yields
		// first; an empty table gives null.
		Cursor cursor = db.query(true, "user", null, null, null, null, null, null, "1");

		User data = cursorToUser(cursor);
		cursor.close();

		return data;
	}

	public final ImageItem getPhoto(long iid) {
		ImageItem data = null;

		// Null when no photo has this iid; column 0 is read as the id and column 1 as the uri
		// string.
		Cursor cursor = db.query(true, "photo", null, "iid=" + iid,
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			data = new ImageItem();
			if (!cursor.isNull(0))
				data.setId(cursor.getLong(0));
			if (!cursor.isNull(1))
				data.setUri(cursor.getString(1));
		}
		cursor.close();

		return data;
	}

	public final List<Chapter> getChapters(long fromTime, int limit) {
		String selection = "";
		// Same paging scheme as getMoods without a chapter filter: time>=0 always, time<fromTime
		// only when fromTime is non-zero, and a null limit when limit is 0.
		selection += "time>=0";
		if (fromTime != 0)
			selection += " AND time<" + fromTime;

		String limitStr = null;
		if (limit != 0)
			limitStr = "" + limit;

		Cursor cursor = db.query(true, "chapter", null, selection, null, null, null,
				"time desc", limitStr);

		List<Chapter> chapters = cursorToChapters(cursor);
		cursor.close();
		return chapters;
	}

	public final List<Comment> getComments(long moodId, long time, long lastTime, int limit) {
		String selection = "";
		// Example: moodId=7, time=0, lastTime=500 gives "sticker=7 AND time>=0 AND time<500". The
		// lower bound is inclusive, the upper exclusive, and sticker is filtered even when it is
		// 0.
		selection += "sticker=" + moodId + " AND ";
		selection += "time>=" + time;
		if (lastTime != 0)
			selection += " AND time<" + lastTime;

		String limitStr = null;
		if (limit != 0)
			limitStr = "" + limit;

		Cursor cursor = db.query(true, "comment", null, selection, null, null, null,
				"time desc", limitStr);

		List<Comment> comments = cursorToComments(cursor);
		cursor.close();
		return comments;
	}

	/**
	 * Synchronized on this instance only, so it serializes calls to this method on the same
	 * DbManager; other methods and other instances are not locked. The statement is compiled on
	 * each call and closed after the query.
	 */
	public final synchronized int countComments(long moodId) {
		String sql = "select count(*) from comment where sticker=" + moodId;
		SQLiteStatement statement = db.compileStatement(sql);
		long count = 0;
		try {
			count = statement.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			// no row returned, count stays 0
		}
		statement.close();
		// The long count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
		return (int) count;
	}

	/* ********************************************************************************* */

	public final boolean updateMood(Mood data) {
		// Partial update: only fields whose set flag is true reach ContentValues, so unset fields
		// keep their stored values, and mid only selects the row and is never rewritten.
		boolean success = false;

		if (data.getId() == 0) {
			Log.e("DbManager", "[updateMood] invalid mood -> mid must be set");
			return success;
		}

		String selection = "mid=" + data.getId();
		ContentValues values = new ContentValues();

		if (data.isOwnerSet())
			values.put("owner", data.getOwner());
		if (data.isOwnerIconSet())
			values.put("owner_icon", data.getOwnerIcon());
		if (data.isTextSet())
			values.put("text", data.getText());
		if (data.isTimeSet())
			values.put("time", data.getTime());
		if (data.isPatternSet())
			values.put("pattern", data.getPattern());
		if (data.isChapterIdSet())
			values.put("chapter", data.getChapterId());
		if (data.isChapterNameSet())
			values.put("chapter_name", data.getChapterName());
		if (data.isImageIdSet())
			values.put("image", data.getImageId());
		if (data.isWidthSet())
			values.put("w", data.getWidth());
		if (data.isHeightSet())
			values.put("h", data.getHeight());
		if (data.isCommentCountSet())
			values.put("comment_no", data.getCommentCount());

		Log.d("DbManager",
				"updating mood owner=" + data.getOwner() + "|" + data.isOwnerSet() + " icon="
						+ data.getOwnerIcon() + "|" + data.isOwnerIconSet() + " text=" + data.getText() + "|"
						+ data.isTextSet() + " time=" + data.getTime() + "|" + data.isTimeSet()
						+ " pattern=" + data.getPattern() + "|" + data.isPatternSet() + " chapter="
						+ data.getChapterId() + "|" + data.isChapterIdSet() + " cname=" + data.getChapterName()
						+ "|" + data.isChapterNameSet() + " img=" + data.getImageId() + "|" + data.isImageIdSet()
						+ " w=" + data.getWidth() + "|" + data.isWidthSet() + " h=" + data.getHeight() + "|"
						+ data.isHeightSet() + " cmno=" + data.getCommentCount() + "|" + data.isCommentCountSet());

		// update returns the number of rows matched; 0 means no mood has this mid, and the mood is
		// not inserted in that case.
		if (db.update("mood", values, selection, null) > 0)
			success = true;
		else
			Log.e("DbManager", "[addMoodToCOllection] failed on mood[mid=" + data.getId() + "]");

		return success;
	}

	public final boolean updateUser(User data) {
		boolean success = false;

		if (data.getId() == 0) {
			Log.e("DbManager", "updateUser: invalid user -> uid must be set");
			return success;
		}

		String selection = "uid=" + data.getId();
		ContentValues values = new ContentValues();

		// Uses the same set-flag scheme as updateMood; the uid only selects the row and is not
		// rewritten.
		if (data.isEmailSet())
			values.put("usermail", data.getEmail());
		if (data.isSessionKeySet())
			values.put("codeword", data.getSessionKey());
		if (data.isNicknameSet())
			values.put("username", data.getNickname());
		if (data.isBirthdaySet())
			values.put("birthday", data.getBirthday());
		if (data.isIconSet())
			values.put("icon", data.getIcon());
		if (data.isCoverSet())
			values.put("cover", data.getCover());
		if (data.isPairStatusSet())
			values.put("pstatus", data.getPairStatus());
		if (data.isPartnerEmailSet())
			values.put("pmail", data.getPartnerEmail());
		if (data.isPartnerNameSet())
			values.put("pname", data.getPartnerName());
		if (data.isPartnerIconSet())
			values.put("picon", data.getPartnerIcon());

		// the codeword itself is never written to the log
		Log.d("DbManager",
				"updating user username=" + data.getEmail() + "|" + data.isEmailSet() + " codeword="
						+ (data.getSessionKey() == null ? "null" : "***") + "|" + data.isSessionKeySet() + " nickname="
						+ data.getNickname() + "|" + data.isNicknameSet() + " birth=" + data.getBirthday()
						+ "|" + data.isBirthdaySet() + " icon=" + data.getIcon() + "|" + data.isIconSet()
						+ " cover=" + data.getCover() + "|" + data.isCoverSet() + " pstatus="
						+ data.getPairStatus() + "|" + data.isPairStatusSet() + " pmail=" + data.getPartnerEmail() + "|"
						+ data.isPartnerEmailSet() + " pname=" + data.getPartnerName() + "|"
						+ data.isPartnerNameSet() + " picon=" + data.getPartnerIcon() + "|" + data.isPartnerIconSet());

		// On failure the email is logged next to the uid to identify the row.
		if (db.update("user", values, selection, null) > 0)
			success = true;
		else
			Log.e("DbManager", "updateUser: failed on user[uid=" + data.getId() + " || username="
					+ data.getEmail() + "]");

		return success;
	}

	public final boolean updatePhoto(ImageItem data) {
		boolean success = false;

		if (data.getId() == 0) {
			Log.e("DbManager", "updatePhoto: invalid image -> iid must be set");
			return success;
		}

		String selection = "iid=" + data.getId();
		ContentValues values = new ContentValues();
		// iid is written back unchanged, which keeps the values non-empty even when no uri is set.
		values.put("iid", data.getId());

		if (data.isUriSet())
			values.put("uri_string", data.getUri());

		if (db.update("photo", values, selection, null) > 0)
			success = true;
		else
			Log.e("DbManager", "updatePhoto: failed on image[iid=" + data.getId() + " || uriStr="
					+ data.getUri() + "]");

		return success;
	}

	public final boolean updateChapter(Chapter data) {
		boolean success = false;

		// Returns false without logging for id 0, whereas updateMood and updateUser log an error.
		if (data.getId() == 0)
			return success;

		String selection = "cid=" + data.getId();
		ContentValues values = new ContentValues();

		if (data.isNameSet())
			values.put("name", data.getName());
		if (data.isMoodCountSet())
			values.put("count", data.getMoodCount());
		if (data.isCoverSet())
			values.put("cover", data.getCover());
		if (data.isStartDateSet())
			values.put("start_date", data.getStartDate());
		if (data.isTimeSet())
			values.put("time", data.getTime());

		// A chapter with no set flags stops here with false and an error log, before any update is
		// issued.
		if (values.size() == 0) {
			Log.e("DbManager", "updateChapter: nothing to update for[cid=" + data.getId() + "]");
			return success;
		}

		if (db.update("chapter", values, selection, null) > 0)
			success = true;
		else
			Log.e("DbManager", "updateChapter: failed on chapter[cid=" + data.getId() + "]");

		return success;
	}

	/* ********************************************************************************* */

	private static List<Mood> cursorToMoods(Cursor c) {
		// Builds one Mood per row in cursor order, which the callers request as newest first; an
		// empty cursor yields an empty list, never null. Columns 0 to 11 map to id, owner, owner
		// icon, time, pattern, text, chapter id, chapter name, image id, width, height and comment
		// count. A NULL column leaves that setter uncalled.
		List<Mood> moods = new ArrayList<Mood>();

		if (c.moveToFirst()) {
			do {
				Mood data = new Mood();
				if (!c.isNull(0))
					data.setId(c.getLong(0));
				if (!c.isNull(1))
					data.setOwner(c.getLong(1));
				if (!c.isNull(2))
					data.setOwnerIcon(c.getLong(2));
				if (!c.isNull(3))
					data.setTime(c.getLong(3));
				if (!c.isNull(4))
					data.setPattern(c.getInt(4));
				if (!c.isNull(5))
					data.setText(c.getString(5));
				if (!c.isNull(6))
					data.setChapterId(c.getLong(6));
				if (!c.isNull(7))
					data.setChapterName(c.getString(7));
				if (!c.isNull(8))
					data.setImageId(c.getLong(8));
				if (!c.isNull(9))
					data.setWidth(c.getInt(9));
				if (!c.isNull(10))
					data.setHeight(c.getInt(10));
				if (!c.isNull(11))
					data.setCommentCount(c.getInt(11));

				moods.add(data);
			} while (c.moveToNext());
		}
		return moods;
	}

	private static List<Comment> cursorToComments(Cursor c) {
		// Reads six columns by position as id, owner, owner icon, time, text and media id; the
		// cursor is closed by the caller, not here.
		List<Comment> comments = new ArrayList<Comment>();

		if (c.moveToFirst()) {
			do {
				Comment data = new Comment();
				if (!c.isNull(0))
					data.setId(c.getLong(0));
				if (!c.isNull(1))
					data.setOwner(c.getLong(1));
				if (!c.isNull(2))
					data.setOwnerIcon(c.getLong(2));
				if (!c.isNull(3))
					data.setTime(c.getLong(3));
				if (!c.isNull(4))
					data.setText(c.getString(4));
				if (!c.isNull(5))
					data.setMediaId(c.getLong(5));
				comments.add(data);
			} while (c.moveToNext());
		}
		return comments;
	}

	private static List<Chapter> cursorToChapters(Cursor c) {
		// Maps columns by position to id, name, mood count, start date, time and cover; an empty
		// cursor gives an empty list.
		List<Chapter> chapters = new ArrayList<Chapter>();

		if (c.moveToFirst()) {
			do {
				Chapter data = new Chapter();
				if (!c.isNull(0))
					data.setId(c.getLong(0));
				if (!c.isNull(1))
					data.setName(c.getString(1));
				if (!c.isNull(2))
					data.setMoodCount(c.getLong(2));
				if (!c.isNull(3))
					data.setStartDate(c.getLong(3));
				if (!c.isNull(4))
					data.setTime(c.getLong(4));
				if (!c.isNull(5))
					data.setCover(c.getLong(5));
				chapters.add(data);
			} while (c.moveToNext());
		}
		return chapters;
	}

	private static User cursorToUser(Cursor c) {
		// Reads only the first row and returns null when there is none. Columns 0 to 10 follow the
		// order insertUser writes them: id, email, session key, nickname, birthday, icon, cover,
		// pair status, partner email, partner name and partner icon.
		User data = null;

		if (c.moveToFirst()) {
			data = new User();

			if (!c.isNull(0))
				data.setId(c.getLong(0));
			if (!c.isNull(1))
				data.setEmail(c.getString(1));
			if (!c.isNull(2))
				data.setSessionKey(c.getString(2));
			if (!c.isNull(3))
				data.setNickname(c.getString(3));
			if (!c.isNull(4))
				data.setBirthday(c.getLong(4));
			if (!c.isNull(5))
				data.setIcon(c.getLong(5));
			if (!c.isNull(6))
				data.setCover(c.getLong(6));
			if (!c.isNull(7))
				data.setPairStatus(c.getInt(7));
			if (!c.isNull(8))
				data.setPartnerEmail(c.getString(8));
			if (!c.isNull(9))
				data.setPartnerName(c.getString(9));
			if (!c.isNull(10))
				data.setPartnerIcon(c.getLong(10));
		}
		return data;
	}
}
