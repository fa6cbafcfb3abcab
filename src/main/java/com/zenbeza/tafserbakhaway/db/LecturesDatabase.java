/*
 * Opens lectures.db at version 1. Only when the file does not yet exist does onCreate build both
 * tables and fill tracks from the lecture_titles array and the audio_base_url string. Each data
 * source makes its own helper and uses the table and column constants here.
 */
package com.zenbeza.tafserbakhaway.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenbeza.tafserbakhaway.R;

/**
 * The lectures and the favourites. The lectures are filled from res/values when the database is
 * created: lecture i is served as String.format("%03d", i) + ".mp3" below the audio server's base
 * address.
 */
public class LecturesDatabase extends SQLiteOpenHelper {

	public static final String TABLE_TRACKS = "tracks";
	public static final String TABLE_FAVORITES = "favorites";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TRACK_ID = "track_id";

	private final Context context;

	public LecturesDatabase(Context context) {
		super(context, "lectures.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_TRACKS + " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TITLE + " text not null, " + COLUMN_URL + " text not null)");
		// track_id holds a tracks _id; the title and url are copied in, not looked up.
		db.execSQL("create table " + TABLE_FAVORITES + " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TITLE + " text not null, " + COLUMN_URL + " text not null, " + COLUMN_TRACK_ID + " integer not null)");
		String[] titles = context.getResources().getStringArray(R.array.lecture_titles);
		String baseUrl = context.getString(R.string.audio_base_url);
		// onCreate runs only for a new database file, so later edits to lecture_titles reach only
		// new databases.
		for (int i = 0; i < titles.length; i++) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TITLE, titles[i]);
			// Rows go in title order, so on a new database title i gets _id i+1 and file number i:
			// titles[2] gets _id 3 and the base plus 002.mp3.
			values.put(COLUMN_URL, baseUrl + String.format("%03d", i) + ".mp3");
			db.insert(TABLE_TRACKS, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
