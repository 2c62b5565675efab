/*
 * Singleton SQLite helper for tingguo.db at schema version 5, built on App.instance. A new install
 * gets all nine tables from onCreate. Older installs get their missing tables from onUpgrade and,
 * below version 3, a background rename of downloaded files.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TingDatabase extends SQLiteOpenHelper {

	private static TingDatabase instance = null;

	public synchronized static TingDatabase getInstance() {
		if (instance == null) {
			instance = new TingDatabase(App.instance);
		}
		return instance;
	}

	private TingDatabase(Context context) {
		super(context, "tingguo.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ting(id INTEGER PRIMARY KEY, type INTEGER, name NVARCHAR, desc NVARCHAR, dur INTEGER, folder_name VARCHAR, folder_json_key VARCHAR, cont_url VARCHAR, my_json_key VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS jsonfiles(key INTEGER PRIMARY KEY, content NVARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS newcount(id INTEGER PRIMARY KEY, newcnt INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS downloaded(id INTEGER PRIMARY KEY, disk_path VARCHAR, download_id INIT8, download_status INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS collected(id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS shared(id INTEGER PRIMARY KEY, issharedsend INTEGER, sharedcount INIT8)");
        db.execSQL("CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY, cur_duration INTEGER, current_time_millis INIT8)");
        db.execSQL("CREATE TABLE IF NOT EXISTS play_list(id INTEGER PRIMARY KEY, playorder INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS visibility(id INTEGER PRIMARY KEY, isvisible INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 gets history and play_list here. The later checks are
		// cumulative: upgrading from 1 also runs the migrator and creates shared and visibility,
		// while upgrading from 4 adds only visibility. Every statement uses IF NOT EXISTS, so an
		// existing table is left alone.
		switch (oldVersion) {
		case 1:
			db.execSQL("CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY, cur_duration INTEGER, current_time_millis INIT8)");
	        db.execSQL("CREATE TABLE IF NOT EXISTS play_list(id INTEGER PRIMARY KEY, playorder INTEGER)");
			break;
		}
		
		if (oldVersion < 3) {
			// The migrator runs on its own thread, so onUpgrade returns without waiting for the
			// file renames and row updates.
			new Thread(new DownloadedFileMigrator(this)).start();
		}
		
		if (oldVersion < 4) {
			db.execSQL("CREATE TABLE IF NOT EXISTS shared(id INTEGER PRIMARY KEY, issharedsend INTEGER, sharedcount INIT8)");
		}
		
		if (oldVersion < 5) {
	        db.execSQL("CREATE TABLE IF NOT EXISTS visibility(id INTEGER PRIMARY KEY, isvisible INTEGER)");
		}
	}

}
