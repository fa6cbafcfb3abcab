/*
 * Loads every lecture and favourite into the data sources' static arrays, then lists the titles. A
 * tap stores the position in MediaPlayerActivity's static state and starts the player with a bare
 * intent.
 */
package com.zenbeza.tafserbakhaway;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbeza.tafserbakhaway.db.FaivorteDataSource;
import com.zenbeza.tafserbakhaway.db.TracksDataSource;

/**
 * The launcher: lists the lectures and opens the player on the one tapped.
 */
public class MainActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TracksDataSource tracksDataSource = new TracksDataSource(this);
		tracksDataSource.open();
		tracksDataSource.getAllTracks();
		tracksDataSource.close();
		// The favourites are loaded here so that the player shows the star after a restart.
		FaivorteDataSource faivorteDataSource = new FaivorteDataSource(this);
		faivorteDataSource.open();
		faivorteDataSource.getAllFavorites();
		faivorteDataSource.close();
		// The adapter wraps media as getAllTracks just filled it, so list position i is index i of
		// the shared arrays.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TracksDataSource.media));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// This must come before startActivity, because the intent carries no extras; false picks
		// from all lectures, and true picks from the favourites.
		MediaPlayerActivity.initCurrentTrackInfo(position, false);
		startActivity(new Intent(this, MediaPlayerActivity.class));
	}
}
