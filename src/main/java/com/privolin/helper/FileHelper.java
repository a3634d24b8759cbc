package com.privolin.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

/**
 * Helper class for file operation. Examples includes obtaining directories and delete files (or dirs).
 * 
 */
public final class FileHelper {

	/**
	 * Get the cache directory of this application. The external cache dir is preferred when external
	 * storage is mounted; otherwise the internal cache dir is used.<br>
	 * <b>Note</b>: It's not guaranteed that the operating system will not delete the content.
	 * 
	 * @param context
	 *            the context of this app.
	 * @return
	 * 		the File of cache directory or 'null' if no cache directory can be obtained.
	 */
	public static File getCacheDir(Context context) {
		File dir = null;
		String path = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can return null even while storage is mounted, so the internal
			// dir is the fallback here as well.
			File externalDir = context.getExternalCacheDir();
			if (externalDir != null) {
				path = externalDir.getPath();
			} else {
				Log.d("FileHelper", "external cache dir is null, using internal cache dir");
				File internalDir = context.getCacheDir();
				if (internalDir != null)
					path = internalDir.getPath();
			}
		} else {
			Log.d("FileHelper", "no external cache dir, using internal cache dir (ExternalStorageState="
					+ Environment.getExternalStorageState() + ")");
			File internalDir = context.getCacheDir();
			if (internalDir != null)
				path = internalDir.getPath();
		}
		// path stays null only when neither cache dir is available; a new File is built from the
		// path instead of returning the context's object.
		if (path != null) {
			dir = new File(path);
		}
		return dir;
	}

	/**
	 * Get the directory where files for Chapter are stored, the 'Chapter' dir on external storage.<br>
	 * This method will create the directory if it's not existed yet.
	 * 
	 * @return	the 'Chapter' directory, or 'null' if external storage is not mounted.
	 */
	public static File getChapterDir() {
		File dir = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "Chapter");
			// The File is returned whether or not mkdir succeeds; mkdir creates only the last path
			// segment.
			if (!dir.exists())
				dir.mkdir();
		}
		return dir;
	}

	/**
	 * Build a File in the given folder with name CHAPTER_IMG_TIMESTAMP.jpg; the file itself is not created.
	 * 
	 * @param dir
	 *            the folder of the file.
	 * @return the File object, or 'null' if dir is 'null'.
	 */
	public static File createImageFile(File dir) {
		if (dir == null)
			return null;
		// Example: at 123456 ms the name is CHAPTER_IMG_123456.jpg; two calls in the same
		// millisecond give the same File.
		String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
		String imageFileName = "CHAPTER_IMG_" + timeStamp + ".jpg";
		return new File(dir, imageFileName);
	}

	/**
	 * Deletes the internal and the external cache directories, where they exist.
	 * 
	 * @param context
	 *            the context of this app.
	 */
	public static void clearCache(Context context) {
		File intnlCacheDir = context.getCacheDir();
		File extnlCacheDir = context.getExternalCacheDir();
		// The cache directories themselves are deleted, not only their contents.
		if (intnlCacheDir != null && intnlCacheDir.exists()) {
			deleteRecursive(intnlCacheDir);
		}
		if (extnlCacheDir != null && extnlCacheDir.exists()) {
			deleteRecursive(extnlCacheDir);
		}
	}

	/**
	 * Children go first because File.delete fails on a non-empty directory. The first failure
	 * stops the walk and returns false, leaving later entries and the parent in place.
	 */
	private static boolean deleteRecursive(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(dir, children[i]));
				if (!success) {
					Log.d("FileHelper", "deleteDir: failed to delete " + dir + "/" + children[i]);
					return false;
				} else {
					Log.d("FileHelper", "deleteDir: successfully deleted " + children[i]);
				}
			}
		}
		return dir.delete();
	}
}
