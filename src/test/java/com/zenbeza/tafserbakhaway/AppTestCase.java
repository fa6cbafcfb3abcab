/*
 * Before each test, every media source gets a fixed length and the resume flag is cleared. open
 * drives the launcher to start a player, and the helpers read that player's MediaPlayer, buttons
 * and labels.
 */
package com.zenbeza.tafserbakhaway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenbeza.tafserbakhaway.helperclasses.MediaPlayerHolderValues;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the app as its users do: the launcher, then a tap on a lecture. Robolectric's MediaPlayer
 * plays every source for DURATION ms.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static final int DURATION = 600000;

	ActivityController<MainActivity> main;
	ActivityController<MediaPlayerActivity> player;

	@Before
	public void setUpMedia() {
		// Each source, whether url or file path, reports DURATION ms (shown as 00:10:00), so
		// lectures play with no server running.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// The flag is static and outlives each test, so a back press in an earlier test would
		// leave it set.
		MediaPlayerHolderValues.needresumeing = false;
	}

	@After
	public void tearDown() {
		if (player != null) {
			player.destroy();
			player = null;
		}
		if (main != null) {
			main.destroy();
			main = null;
		}
	}

	/** Starts the launcher, taps the lecture at position and opens the player it asks for. */
	MediaPlayerActivity open(int position) {
		// Lets one test open several players in turn, each from a fresh launcher.
		tearDown();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get().getListView()).performItemClick(position);
		// Robolectric records but does not launch started activities, so the player is built here
		// from the recorded intent.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		return player.get();
	}

	MediaPlayer mediaPlayer() {
		// Reads the private field mMediaPlayer by reflection, so renaming it breaks these tests;
		// it is null after playback fails.
		return ReflectionHelpers.getField(player.get(), "mMediaPlayer");
	}

	void click(int id) {
		player.get().findViewById(id).performClick();
	}

	int icon(int id) {
		return shadowOf(((ImageButton) player.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	String text(int id) {
		return ((TextView) player.get().findViewById(id)).getText().toString();
	}
}
