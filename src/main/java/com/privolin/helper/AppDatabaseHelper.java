/*
 * Holds one process-wide SQLite database with five tables: mood, comment, user, photo and chapter.
 * getDatabase builds the helper on first use and opens the writable database once. Later calls
 * return the same handle until reset clears both statics. When an existing file carries a lower
 * schema version than DATABASE_VERSION, onUpgrade drops every table and rebuilds the empty schema,
 * so all stored rows are lost.
 */
package com.privolin.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ch.db";
	/**
	 * Raising this number makes the next open of an older file run onUpgrade, which wipes every
	 * table.
	 */
	private static final int DATABASE_VERSION = 10;
	private static AppDatabaseHelper instance = null;
	private static SQLiteDatabase database = null;
	
	/**
	 * Synchronized so concurrent first callers cannot each build a helper. Only the application
	 * context is kept by the static instance, not the caller's context.
	 */
	public synchronized static SQLiteDatabase getDatabase(Context context) {
		if (null == instance) {
			instance = new AppDatabaseHelper(context.getApplicationContext());
			database = instance.getWritableDatabase();
		}
		return database;
	}
	
	/**
	 * The file of the open database, or "" when none is open.
	 */
	static String getPath() {
		return database == null ? "" : database.getPath();
	}
	
	/**
	 * Not synchronized with getDatabase. After this call, the next getDatabase constructs a new
	 * helper and opens the database again.
	 */
	public static void reset() {
		instance = null;
		database = null;
	}
	
	private AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Integer columns declare quoted defaults such as '0'; SQLite's integer affinity stores
		// these as the number 0.
		db.execSQL("create table mood (mid integer primary key, "
                + "owner integer not null, "
                + "owner_icon integer default '0', "
                + "time integer default '0', "
                + "pattern integer default '0', "
                + "text text default '', "
                + "chapter integer default '0', "
                + "chapter_name text default '', "
                + "image integer default '0', "
                + "w integer default '0', "
                + "h integer default '0', "
                + "comment_no integer default '0');");
		db.execSQL("create table comment (cmid integer primary key, "
                + "owner integer not null, "
                + "owner_icon integer default '0', "
                + "time integer default '0', "
                + "text text default '', "
                + "sticker integer default '0');");
		db.execSQL("create table user (uid integer primary key, "
                + "usermail text not null, "
                + "codeword text default '', "
                + "username text default '', "
                + "birthday integer default '0', "
                + "icon integer default '0', "
                + "cover integer default '0', "
                + "pstatus integer default '0', "
                + "pmail text default '', "
                + "pname text default '', "
                + "picon integer default '0' );");
		db.execSQL("create table photo (iid integer primary key, "
                + "uri_string text not null);");
		db.execSQL("create table chapter (cid integer primary key, "
                + "name text not null, "
                + "count integer default '0', "
                + "start_date integer default '0', "
                + "time integer default '0', "
                + "cover integer default '0');");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS mood");
		db.execSQL("DROP TABLE IF EXISTS comment");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS photo");
		db.execSQL("DROP TABLE IF EXISTS chapter");
	    // Rebuilds the tables right after the drops, so the database is usable at the new version.
	    onCreate(db);
	}
}
