/*
 * Keeps each push image as name.png in the cache folder, with two preference keys per name:
 * etag_name holds the ETag and time_name a save time. putTimestamp only collects save times in
 * memory, and they reach preferences when saveCacheInfo runs, so cleanCache sees only times
 * already saved. cleanCache deletes a file and both its keys once the newer of its saved time and
 * the file's own time is more than MAX_AGE old. getSavedETag gives null once the file is gone, so
 * an ETag whose file was deleted is never returned.
 */
package com.solsatra.android.GAND.GloftWAMP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloaded push images, kept as PNG files in the app's cache folder. Their ETags and the times
 * they were saved are kept in preferences.
 */
final class ImageCache {

	private static final String PREFS_NAME = "push_image_cache";
	private static final String ETAG_PREFIX = "etag_";
	private static final String TIME_PREFIX = "time_";

	/**
	 * Images saved longer ago than this (7 days) are deleted by cleanCache.
	 */
	private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

	/**
	 * Save times put since the last saveCacheInfo, by image name.
	 */
	private static final HashMap<String, Long> timestamps = new HashMap<String, Long>();

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static File getFile(Context context, String name) {
		return new File(context.getCacheDir(), name + ".png");
	}

	/**
	 * The ETag saved with the cached image, or null when none is saved or the image is no longer
	 * in the cache.
	 */
	static String getSavedETag(Context context, String name) {
		return getFile(context, name).exists() ? getPrefs(context).getString(ETAG_PREFIX + name, null) : null;
	}

	static void saveETag(Context context, String name, String etag) {
		// commit writes to storage before it returns.
		getPrefs(context).edit().putString(ETAG_PREFIX + name, etag).commit();
	}

	/**
	 * Writes the bitmap as a PNG into the cache folder.
	 *
	 * @return the file written, or null on any failure
	 */
	static File saveBitmap(Context context, Bitmap bitmap, String name) {
		File file = getFile(context, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// A failed compress gives null and skips the return of file.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					return null;
				}
			} finally {
				// The finally block closes the stream whether compress returns or throws; a
				// failing close falls to the catch and gives null.
				out.close();
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The cached image, or null when it is not in the cache.
	 */
	static Bitmap loadBitmap(Context context, String name) {
		// decodeFile gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getFile(context, name).getAbsolutePath());
	}

	static void putTimestamp(String name, Long time) {
		timestamps.put(name, time);
	}

	/**
	 * Adds the save times put since the last call to those kept in preferences.
	 */
	static void saveCacheInfo(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
			editor.putLong(TIME_PREFIX + entry.getKey(), entry.getValue().longValue());
		}
		editor.commit();
		// Cleared only after commit, so the next call writes just the times put since this one.
		timestamps.clear();
	}

	/**
	 * Deletes each cached image whose kept save time is older than MAX_AGE, with its time and ETag.
	 * An image written since its time was kept counts from when it was written.
	 */
	static void cleanCache(Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String key = entry.getKey();
			String name = key.substring(TIME_PREFIX.length());
			// The newer time counts: an image whose saved time is 10 days old but whose file was
			// rewritten 2 days ago is 2 days old and is kept.
			if (key.startsWith(TIME_PREFIX) && now - Math.max(((Long) entry.getValue()).longValue(), getFile(context, name).lastModified()) > MAX_AGE) {
				getFile(context, name).delete();
				editor.remove(key);
				editor.remove(ETAG_PREFIX + name);
			}
		}
		editor.commit();
	}
}
