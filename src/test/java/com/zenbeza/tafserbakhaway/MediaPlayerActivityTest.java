/*
 * Drives MediaPlayerActivity through each of its controls, from play and pause to downloads,
 * resuming, sharing, errors and the banner. Time moves only when the main looper is idled, which
 * is how the once-a-second progress updates and completions happen. Downloads run on the calling
 * thread against a local HTTP server or raw sockets, so their outcome can be checked as soon as
 * the dialog button returns.
 */
package com.zenbeza.tafserbakhaway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.sun.net.httpserver.HttpServer;
import com.zenbeza.tafserbakhaway.db.TracksDataSource;
import com.zenbeza.tafserbakhaway.helperclasses.MediaPlayerHolderValues;

import audioserver.AudioServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

public class MediaPlayerActivityTest extends AppTestCase {

	final File downloads = new File(Environment.getExternalStorageDirectory(), "Appmaker/Tafser_3ma");

	void idle(int seconds) {
		// Advances the main looper's clock and runs whatever falls due; 0 runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	AlertDialog answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		// A button of 0 leaves the dialog open so its message can be read; otherwise the button is
		// clicked and whatever it posted is run.
		if (button != 0) {
			dialog.getButton(button).performClick();
			idle(0);
		}
		return dialog;
	}

	void assertPlays(int lecture) {
		assertEquals(lecture, MediaPlayerActivity.currentTrack.intValue());
		assertEquals(TracksDataSource.media[lecture], text(R.id.songTitle));
		assertEquals(DataSource.toDataSource(TracksDataSource.urls[lecture]), shadowOf(mediaPlayer()).getDataSource());
		assertTrue(mediaPlayer().isPlaying());
	}

	void goOffline() {
		// No active network counts as offline: the tests below see both downloading and streaming
		// refused.
		shadowOf((ConnectivityManager) player.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Plays the current lecture to its end. */
	void complete() {
		// One second from the end; two idle seconds carry the player past DURATION, so completion
		// fires.
		mediaPlayer().seekTo(DURATION - 1000);
		idle(2);
	}

	@Test
	public void playPauseTogglesAndTheProgressIsShownEverySecond() {
		open(1);
		idle(3);
		// Three idle seconds give 3000 ms played, shown as HH:MM:SS; the bar's progress is in ms
		// too.
		assertEquals("00:00:03", text(R.id.songCurrentDurationLabel));
		assertEquals("00:10:00", text(R.id.songTotalDurationLabel));
		assertEquals(3000, ((SeekBar) player.get().findViewById(R.id.songProgressBar)).getProgress(), 100);

		click(R.id.btnPlay);
		assertFalse(mediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		idle(3);
		assertEquals("00:00:03", text(R.id.songCurrentDurationLabel));

		click(R.id.btnPlay);
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
	}

	@Test
	public void nextAndPreviousWrapAround() {
		// 36 is the last of the 37 lectures, so next wraps to 0, and two presses of previous from
		// 1 wrap back to 36.
		open(36);
		click(R.id.btnNext);
		assertPlays(0);
		click(R.id.btnNext);
		assertPlays(1);
		click(R.id.btnPrevious);
		click(R.id.btnPrevious);
		assertPlays(36);
	}

	@Test
	public void forwardAndBackwardStayWithinTheLecture() {
		open(1);
		click(R.id.btnPlay);
		int start = mediaPlayer().getCurrentPosition();
		// Each skip is 5000 ms.
		click(R.id.btnForward);
		idle(0);
		assertEquals(start + 5000, mediaPlayer().getCurrentPosition());
		click(R.id.btnBackward);
		idle(0);
		assertEquals(start, mediaPlayer().getCurrentPosition());
		// start is under 5000 ms, so a second backward stops at 0 rather than going negative.
		click(R.id.btnBackward);
		idle(0);
		assertEquals(0, mediaPlayer().getCurrentPosition());
		// Two seconds before the end, a 5-second forward stops at DURATION.
		mediaPlayer().seekTo(DURATION - 2000);
		idle(0);
		click(R.id.btnForward);
		idle(0);
		assertEquals(DURATION, mediaPlayer().getCurrentPosition());
	}

	@Test
	public void draggingTheSeekBarSeeksButItsOwnUpdatesDoNot() {
		open(1);
		SeekBar bar = (SeekBar) player.get().findViewById(R.id.songProgressBar);
		// The bar's max is the duration, and a DPAD key moves it by max/20, which is 30000 ms: the
		// label reads 00:00:30, and a second later the player is at about 31000.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(1);
		assertEquals("00:00:30", text(R.id.songCurrentDurationLabel));
		assertEquals(DURATION / 20 + 1000, mediaPlayer().getCurrentPosition(), 200);
		// Progress set from code is not a user change, so the player keeps the position the key
		// gave it.
		bar.setProgress(90000);
		idle(0);
		assertEquals(DURATION / 20 + 1000, mediaPlayer().getCurrentPosition(), 200);
	}

	@Test
	public void thePlaylistPlaysTheChosenLecture() {
		open(1);
		click(R.id.btnPlaylist);
		ShadowAlertDialog playlist = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(TracksDataSource.media, playlist.getItems());
		playlist.clickOnItem(4);
		assertPlays(4);
	}

	@Test
	public void downloadSavesTheLectureOnlyWhenConfirmedAndOnline() throws IOException {
		File served = Files.createTempDirectory("served").toFile();
		// 3000 bytes whose last byte is nonzero, so a copy whose end was never written fails the
		// comparison.
		byte[] audio = new byte[3000];
		audio[2999] = 7;
		Files.write(new File(served, "003.mp3").toPath(), audio);
		// Listens on the port and path of audio_base_url, from which the lecture urls are built,
		// so the app's download reaches this folder.
		HttpServer server = AudioServer.start(RuntimeEnvironment.getApplication().getString(R.string.audio_base_url), served);
		try {
			// The download task runs inside the click, so the file is complete when answer
			// returns.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			open(3);
			File saved = new File(downloads, "003.mp3");
			click(R.id.btndownload);
			answer("تأكيد تحميل الملف", DialogInterface.BUTTON_NEGATIVE);
			assertFalse(saved.exists());

			click(R.id.btndownload);
			answer("تأكيد تحميل الملف", DialogInterface.BUTTON_POSITIVE);
			assertArrayEquals(audio, Files.readAllBytes(saved.toPath()));
			// A full copy leaves the progress dialog at 100 and sets sura_3, keyed by position, in
			// DownloadedSuras.
			assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
			assertTrue(player.get().getSharedPreferences("DownloadedSuras", Context.MODE_PRIVATE).getBoolean("sura_3", false));

			open(3);
			// A downloaded lecture plays from its saved path instead of the url, and a toast says
			// so.
			assertEquals("يتم قراءة الملف من الذاكرة الداخلية", ShadowToast.getTextOfLatestToast());
			assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), shadowOf(mediaPlayer()).getDataSource());

			goOffline();
			// The server has lecture 4, so only being offline stops its download.
			Files.write(new File(served, "004.mp3").toPath(), audio);
			click(R.id.btnNext);
			click(R.id.btndownload);
			answer("تأكيد تحميل الملف", DialogInterface.BUTTON_POSITIVE);
			assertFalse(new File(downloads, "004.mp3").exists());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDownloadCutOffKeepsNoFile() throws Exception {
		File saved = new File(downloads, "005.mp3");
		// Takes port 8080 itself, the port the lecture urls use, so that it can answer with raw
		// sockets.
		ServerSocket server = new ServerSocket(8080, 0, InetAddress.getByName("localhost"));
		// Both connections (the length, then the data) get a third of the file; the network drops
		// once the file is opened.
		new Thread(() -> {
			try {
				Socket[] connections = { null, null };
				for (int i = 0; i < 2; i++) {
					connections[i] = server.accept();
					// Each reply promises 3000 bytes but sends only 1000, so the app waits for the
					// rest.
					connections[i].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".getBytes());
					connections[i].getOutputStream().write(new byte[1000]);
				}
				for (int i = 0; i < 500 && !saved.exists(); i++) {
					Thread.sleep(10);
				}
				for (Socket connection : connections) {
					// A zero linger makes close reset the connection, so the app's read fails
					// instead of seeing a clean end of stream.
					connection.setSoLinger(true, 0);
					connection.close();
				}
			} catch (Exception closed) {
			}
		}).start();
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			open(5);
			click(R.id.btndownload);
			answer("تأكيد تحميل الملف", DialogInterface.BUTTON_POSITIVE);
			// The partial file is deleted and sura_5 is not set.
			assertFalse(saved.exists());
			assertFalse(player.get().getSharedPreferences("DownloadedSuras", Context.MODE_PRIVATE).getBoolean("sura_5", false));
		} finally {
			server.close();
		}
	}

	@Test
	public void repeatAndShuffleExcludeEachOtherAndChooseWhatFollowsALecture() {
		open(36);
		// Each toggle shows its new state in a toast; turning shuffle on turns repeat off.
		click(R.id.btnRepeat);
		assertEquals("تفعيل تكرار الملف", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_repeat_focused, icon(R.id.btnRepeat));
		click(R.id.btnShuffle);
		assertEquals("تفعيل الاختيار العشوائي", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle_focused, icon(R.id.btnShuffle));
		assertEquals(R.drawable.btn_repeat, icon(R.id.btnRepeat));
		click(R.id.btnShuffle);
		assertEquals("ايقاف الاختيار العشوائي", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_shuffle, icon(R.id.btnShuffle));

		// With both off, the last lecture is followed by lecture 0.
		complete();
		assertPlays(0);

		click(R.id.btnRepeat);
		complete();
		// Repeat replays lecture 0 from the start, under 2000 ms in.
		assertPlays(0);
		assertTrue(mediaPlayer().getCurrentPosition() < 2000);

		click(R.id.btnShuffle);
		complete();
		// The shuffled pick is random, so the test only checks that whatever currentTrack holds is
		// playing.
		assertPlays(MediaPlayerActivity.currentTrack);
	}

	@Test
	public void aCallPausesPlaybackUntilItEnds() {
		open(1);
		TelephonyManager telephony = (TelephonyManager) player.get().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses playback; going back to idle resumes it and shows the pause icon again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mediaPlayer().isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
	}

	@Test
	public void backSavesThePositionAndReopeningAsksOnceToResume() {
		open(6);
		idle(5);
		// Back is consumed, finishes the player and saves the position in MediaPlayerHolderValues.
		assertTrue(player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(player.get().isFinishing());

		open(6);
		answer("متابعة قراءة الملف", DialogInterface.BUTTON_POSITIVE);
		// Yes seeks to the saved position, which is at least the five seconds idled.
		assertEquals(MediaPlayerHolderValues.lastSeekPosition, mediaPlayer().getCurrentPosition(), 200);
		assertTrue(MediaPlayerHolderValues.lastSeekPosition >= 5000);
		// Answering clears the offer, so the next open starts from 0.
		open(6);
		assertEquals(0, mediaPlayer().getCurrentPosition(), 200);

		player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		open(6);
		answer("متابعة قراءة الملف", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, mediaPlayer().getCurrentPosition(), 200);
	}

	@Test
	public void shareOffersTheDownloadedFile() throws IOException {
		downloads.mkdirs();
		File file = new File(downloads, "004.mp3");
		file.createNewFile();
		// shareSura takes the position as text and shares the matching file: "4" gives 004.mp3 in
		// downloads.
		open(4).shareSura("4");
		Intent chooser = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aLectureThatCannotBePlayedShowsTheError() {
		open(2);
		// Preparing lecture 3's url now throws, so next from lecture 2 fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(TracksDataSource.urls[3]), new IOException("gone"));
		click(R.id.btnNext);
		// A button of 0 leaves the error dialog open so that its message, which names the lecture,
		// can be read.
		AlertDialog error = answer("خطأ أثناء تشغيل الصوت", 0);
		assertTrue(shadowOf(error).getMessage().toString().contains(TracksDataSource.media[3]));
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		assertNull(mediaPlayer());

		open(2);
		goOffline();
		// Offline, streaming lecture 1 fails the same way, with no exception set.
		click(R.id.btnPrevious);
		error = answer("خطأ أثناء تشغيل الصوت", 0);
		assertTrue(shadowOf(error).getMessage().toString().contains(TracksDataSource.media[1]));
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		assertNull(mediaPlayer());
	}

	/** The player, with a record of what the ad service told it. */
	public static class AdProbe extends MediaPlayerActivity {
		Ad failedAd;
		AdRequest.ErrorCode error;

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			failedAd = ad;
			this.error = error;
		}
	}

	@Test
	public void theBannerLoadsThroughTheAdServiceWhichServesNoAd() {
		// The activity is only created: the banner reports back during onCreate.
		AdProbe probe = Robolectric.buildActivity(AdProbe.class).create().get();
		// The banner view itself is passed as the Ad, with NO_FILL as the reason.
		assertSame(probe.findViewById(R.id.adView1), probe.failedAd);
		assertEquals(AdRequest.ErrorCode.NO_FILL, probe.error);
		probe.finish();
	}
}
