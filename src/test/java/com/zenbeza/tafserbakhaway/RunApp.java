/*
 * Has no assertions, so it fails only if something throws. It prints the player's labels after
 * five idle seconds, which read 00:00:05 of 00:10:00 since lengths come from AppTestCase.
 */
package com.zenbeza.tafserbakhaway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import audioserver.AudioServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric, with the audio server stand-in serving a
 * folder of lecture files, taps the first lecture and prints what the screens show. The device's
 * part, a duration for each lecture, is AppTestCase's.
 */
public class RunApp extends AppTestCase {

	@Test
	public void run() throws Exception {
		File lectures = Files.createTempDirectory("lectures").toFile();
		for (int i = 0; i < 37; i++) {
			// One empty 1024-byte file per lecture, named like the urls: 0 gives 000.mp3, and 36
			// gives 036.mp3.
			Files.write(new File(lectures, String.format("%03d", i) + ".mp3").toPath(), new byte[1024]);
		}
		HttpServer server = AudioServer.start(RuntimeEnvironment.getApplication().getString(R.string.audio_base_url), lectures);
		try {
			open(0);
			for (int i = 0; i < 3; i++) {
				System.out.println("list: " + main.get().getListAdapter().getItem(i));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			System.out.println("player: " + text(R.id.songTitle) + "  " + text(R.id.songCurrentDurationLabel) + " / " + text(R.id.songTotalDurationLabel));
		} finally {
			// Stopped in finally so the port is free for the next test, even if the run throws.
			server.stop(0);
		}
	}
}
