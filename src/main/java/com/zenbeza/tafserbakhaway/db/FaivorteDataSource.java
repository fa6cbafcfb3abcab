/*
 * Favourites live in their own table and are read back whole: insertFaviroteTrack adds a row,
 * deleteFavoriteItem drops a lecture's rows, and getAllFavorites rebuilds the two static arrays.
 * Call open before any of them, since database stays null until then, and call close after.
 */
package com.zenbeza.tafserbakhaway.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The favourite lectures, read into static arrays that share indices: favMedia[i] is the title of
 * the favourite whose lecture has the id favTrackID[i].
 */
public class FaivorteDataSource {

	public static String[] favMedia;
	public static long[] favTrackID;

	private final LecturesDatabase dbHelper;
	private SQLiteDatabase database;

	public FaivorteDataSource(Context context) {
		dbHelper = new LecturesDatabase(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Nothing checks for an existing row, so starring a lecture twice stores two rows.
	 */
	public void insertFaviroteTrack(String title, String url, long trackId) {
		ContentValues values = new ContentValues();
		values.put(LecturesDatabase.COLUMN_TITLE, title);
		values.put(LecturesDatabase.COLUMN_URL, url);
		values.put(LecturesDatabase.COLUMN_TRACK_ID, trackId);
		database.insert(LecturesDatabase.TABLE_FAVORITES, null, values);
	}

	/**
	 * Returns true when a favourite of that lecture was removed.
	 */
	public boolean deleteFavoriteItem(long trackId) {
		// Every row with that track_id goes, duplicates included; the id is bound as an argument,
		// not spliced into the SQL.
		return database.delete(LecturesDatabase.TABLE_FAVORITES, LecturesDatabase.COLUMN_TRACK_ID + " = ?", new String[] { String.valueOf(trackId) }) > 0;
	}

	public void getAllFavorites() {
		// Rows are sorted by _id, which is the order they were added, so favourite 0 is the first
		// one starred; an empty table gives two empty arrays, not null.
		Cursor cursor = database.query(LecturesDatabase.TABLE_FAVORITES, new String[] { LecturesDatabase.COLUMN_TITLE, LecturesDatabase.COLUMN_TRACK_ID }, null, null, null, null, LecturesDatabase.COLUMN_ID);
		favMedia = new String[cursor.getCount()];
		favTrackID = new long[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			favMedia[i] = cursor.getString(0);
			favTrackID[i] = cursor.getLong(1);
		}
		cursor.close();
	}
}
