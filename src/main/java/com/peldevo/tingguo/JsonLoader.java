/*
 * Delivers a key's clips to a ClipsLoadListener. A static key list shared by all instances picks
 * the path: the first loader built for a key loads through a background JsonLoadTask, and every
 * later one calls the listener synchronously inside load().
 */
package com.peldevo.tingguo;

import android.database.Cursor;

import java.util.ArrayList;

public class JsonLoader {

	String key;
	String type;
	ClipsLoadListener listener;
	private boolean cached;

	private static ArrayList<String> loadedKeys = new ArrayList<String>();

	public JsonLoader(String key, String type) {
		this.key = key;
		this.type = type;

		// a key seen before is loaded synchronously, a new one in the background
		if (loadedKeys.contains(key)) {
			cached = true;
		} else {
			loadedKeys.add(key);
		}
	}

	public void load(ClipsLoadListener listener) {
		this.listener = listener;
		if (cached) {
			this.listener.onClipsLoaded(TingListManager.getInstance().getClipsByKey(key, type));
		} else {
			new JsonLoadTask(this).execute();
		}
	}

	/**
	 * True only when exactly one jsonfiles row has this key; no match or several matches give
	 * false.
	 */
	public static boolean hasJsonKey(String key) {
		Cursor cursor = TingDatabase.getInstance().getWritableDatabase().query(
			"jsonfiles",
			null,
			"key = ?",
			new String[]{key},
			null, null, null
		);
		boolean hasKey = cursor.getCount() == 1;
		cursor.close();
		return hasKey;
	}
}
