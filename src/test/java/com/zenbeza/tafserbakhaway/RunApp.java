package com.zenbeza.tafserbakhaway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import audioserver.AudioServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric, with the audio server stand-in serving a
 * folder of lecture files, taps the first lecture and prints what the screens show. The device's
 * part: Robolectric's MediaPlayer plays each lecture for ten minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		File lectures = Files.createTempDirectory("lectures").toFile();
		for (int i = 0; i < 37; i++) {
			Files.write(new File(lectures, String.format("%03d", i) + ".mp3").toPath(), new byte[1024]);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		HttpServer server = AudioServer.start(main.get().getString(R.string.audio_base_url), lectures);
		ListView list = main.get().getListView();
		for (int i = 0; i < 3; i++) {
			System.out.println("list: " + list.getAdapter().getItem(i));
		}
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<MediaPlayerActivity> player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MediaPlayerActivity screen = player.get();
		System.out.println("player: " + ((TextView) screen.findViewById(R.id.songTitle)).getText() + "  " + ((TextView) screen.findViewById(R.id.songCurrentDurationLabel)).getText() + " / " + ((TextView) screen.findViewById(R.id.songTotalDurationLabel)).getText());
		player.destroy();
		main.destroy();
		server.stop(0);
	}
}
