/*
 * Reads the whole tracks table into three static arrays indexed by list position, which the
 * launcher and the player share. Call open, getAllTracks and close in that order, since database
 * is null until open.
 */
package com.zenbeza.tafserbakhaway.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The lectures, read into static arrays that share indices: trackID[i], media[i] (the title) and
 * urls[i] belong to one lecture.
 */
public class TracksDataSource {

	public static long[] trackID;
	public static String[] media;
	public static String[] urls;

	private final LecturesDatabase dbHelper;
	private SQLiteDatabase database;

	public TracksDataSource(Context context) {
		dbHelper = new LecturesDatabase(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void getAllTracks() {
		// Sorted by _id, so position i is the i-th lecture added; each call swaps in new arrays
		// sized to the row count, or empty ones if the table is empty.
		Cursor cursor = database.query(LecturesDatabase.TABLE_TRACKS, new String[] { LecturesDatabase.COLUMN_ID, LecturesDatabase.COLUMN_TITLE, LecturesDatabase.COLUMN_URL }, null, null, null, null, LecturesDatabase.COLUMN_ID);
		trackID = new long[cursor.getCount()];
		media = new String[cursor.getCount()];
		urls = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			trackID[i] = cursor.getLong(0);
			media[i] = cursor.getString(1);
			urls[i] = cursor.getString(2);
		}
		cursor.close();
	}
}
