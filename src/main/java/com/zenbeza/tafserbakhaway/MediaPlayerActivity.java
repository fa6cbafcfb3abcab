/*
 * Plays a list of audio tracks, using a copy in the download folder on external storage when one
 * exists and otherwise streaming the track's URL while a network is connected. Static track arrays
 * and the current index are filled through initCurrentTrackInfo before the screen starts; onStart
 * then wires the buttons and call listener and calls playPause, which either toggles a live player
 * or asks playTrack to build a new one. startPlayProgressUpdater reschedules itself every second
 * to move the seek bar and time labels, and picks the next track when playback completes. The back
 * key stores the position in MediaPlayerHolderValues so the next visit can offer to resume, and
 * DownloadFileAsync saves a track to the folder, shows its progress in a dialog and records
 * success in shared preferences.
 */
package com.zenbeza.tafserbakhaway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.tafserbakhaway.db.FaivorteDataSource;
import com.zenbeza.tafserbakhaway.db.TracksDataSource;
import com.zenbeza.tafserbakhaway.helperclasses.MediaPlayerHolderValues;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Random;

public class MediaPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AdListener {

	private MediaPlayer mMediaPlayer;
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private ImageButton btnPlaylist;
	private ImageButton btnRepeat;
	private ImageButton btnShuffle;
	private ImageButton btnDownload;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private TextView typeOfReading;
	private ImageView singerImage;
	private final Handler handler = new Handler();
	private boolean isRepeat = false;
	private boolean isShuffle = false;
	private NotificationManager mNotificationManager;
	private boolean isFaivorte = false;
	private ImageButton btnFaviorte;
	private static int lastSeekerCheckPoint = 0;
	private FaivorteDataSource faivorteDataSource;
	TracksDataSource tracksDataSource;
	TelephonyManager telephonyManager;
	/**
	 * One flag per entry for batch downloads; DownloadSura clears them all, and startDownload
	 * walks them.
	 */
	final boolean[] selected_suras = new boolean[114];
	private String filename;

	/**
	 * Parallel arrays indexed by currentTrack: a title and the URL it streams from or downloads
	 * from.
	 */
	public static String[] currentTrack_Title;
	public static String[] currentTrack_URL;
	/**
	 * Static, so other screens set it through initCurrentTrackInfo before this activity starts and
	 * it keeps its value between visits.
	 */
	public static Integer currentTrack = 1;
	public static Integer favCurrentTrack = 0;

	/**
	 * Holds either a local file path or a URL; playTrack sets it before setDataSource, and
	 * DownloadSura reuses it for the URL it passes to the download task.
	 */
	private String path;
	private boolean isSingleDownload = false;
	private String basicFolder = "Appmaker/";
	private String basicReciter = "Tafser_3ma";
	private String reciterName = "تفسير عم";
	/**
	 * Relative to the external storage root; initUIComponents, playTrack, shareSura and the
	 * download task all build file paths under it.
	 */
	private String downloadFolder = basicFolder + basicReciter;
	/**
	 * Set by playTrack when a local file exists or the device is online; onKeyDown saves a resume
	 * position only while it is true.
	 */
	private boolean isfileaccessable = false;
	private int current_downloading = -1;
	/**
	 * Index of the track being downloaded; it names the preference key and the progress dialog
	 * message.
	 */
	private int current_downloading_index = -1;
	private static final String DownloadedSuras = "DownloadedSuras";
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds the progress dialog for it.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.player);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
		btnDownload = (ImageButton) findViewById(R.id.btndownload);
		btnFaviorte = (ImageButton) findViewById(R.id.btnfaivorte);
		singerImage = (ImageView) findViewById(R.id.singerMediaPlayerImage);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		faivorteDataSource = new FaivorteDataSource(this);
		tracksDataSource = new TracksDataSource(this);

		// The activity itself receives seek bar changes; onProgressChanged seeks only for touches.
		songProgressBar.setOnSeekBarChangeListener(this);

		adView = (AdView) findViewById(R.id.adView1);
		adView.setAdListener(this);
		adView.loadAd(new AdRequest());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Order matters: listeners and the download folder come first, then playPause starts or
		// offers to resume playback, then the favourite icon is set for the chosen track. onStart
		// runs on every return to the foreground, so with a player still alive playPause toggles
		// it instead of starting a new track. Any exception is swallowed and the screen stays up.
		try {
			initUIComponents();
			playPause();
			isfaviorite();
		} catch (Exception ex) {
		}
	}

	private void isfaviorite() {
		// The flag and icon start off for each track and are turned on when it is a favourite.
		isFaivorte = false;
		btnFaviorte.setImageResource(R.drawable.btn_favoirte);
		// Linear scan comparing the current track's ID with each favourite ID; the flag and icon
		// turn on at the first match.
		if (FaivorteDataSource.favMedia != null && FaivorteDataSource.favMedia.length > 0) {
			boolean itemexist = false;
			for (int i = 0; i < FaivorteDataSource.favTrackID.length; i++) {
				if (TracksDataSource.trackID[currentTrack] == FaivorteDataSource.favTrackID[i]) {
					itemexist = true;
					break;
				}
			}
			if (itemexist) {
				isFaivorte = true;
				btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
			}
		}
	}

	/**
	 * From the favourites list, position indexes favTrackID and the loop finds the track with the
	 * same ID, for example favTrackID[2] = 40 and trackID[5] = 40 give favCurrentTrack 2 and
	 * currentTrack 5. If several tracks match, the last one wins; if none does, currentTrack keeps
	 * its previous value. Otherwise position is used as the track index directly.
	 */
	public static void initCurrentTrackInfo(int position, boolean fromFaivorate) {
		if (fromFaivorate) {
			favCurrentTrack = position;
			for (int i = 0; i < TracksDataSource.trackID.length; i++) {
				if (TracksDataSource.trackID[i] == FaivorteDataSource.favTrackID[position]) {
					currentTrack = i;
				}
			}
		} else {
			currentTrack = position;
			favCurrentTrack = currentTrack;
		}
		// In both cases titles and URLs point at the full track arrays, so currentTrack indexes
		// the full list rather than the favourites.
		currentTrack_Title = TracksDataSource.media;
		currentTrack_URL = TracksDataSource.urls;
	}

	private void initUIComponents() {
		try {
			// Creates the download folder under external storage; if it already exists mkdirs
			// returns false and nothing changes.
			File SDCardRoot = Environment.getExternalStorageDirectory();
			String downloadpath = SDCardRoot.getAbsolutePath() + "/" + downloadFolder;
			File downloadDirectory = new File(downloadpath);
			downloadDirectory.mkdirs();
		} catch (Exception e1) {
		}

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playPause();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextTrack();
			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prevTrack();
			}
		});

		// Steps 5000 ms and clamps to the duration: at 118000 of 120000 ms it seeks to 120000. The
		// backward button clamps at 0 the same way, so at 3000 ms it seeks to 0.
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get current song position
				if (mMediaPlayer != null) {
					int currentPosition = mMediaPlayer.getCurrentPosition();
					// check if seekForward time is lesser than song duration
					if (currentPosition + 5000 <= mMediaPlayer.getDuration()) {
						// forward song
						mMediaPlayer.seekTo(currentPosition + 5000);
					} else {
						// forward to end position
						mMediaPlayer.seekTo(mMediaPlayer.getDuration());
					}
				}
			}
		});

		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// get current song position
				if (mMediaPlayer != null) {
					int currentPosition = mMediaPlayer.getCurrentPosition();
					// check if seekBackward time is greater than 0 sec
					if (currentPosition - 5000 >= 0) {
						// rewind song
						mMediaPlayer.seekTo(currentPosition - 5000);
					} else {
						// backward to starting position
						mMediaPlayer.seekTo(0);
					}
				}
			}
		});

		btnPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen item's index is its position in currentTrack_Title, so it passes
				// straight to playTrack as a track index.
				AlertDialog playlistDialog = new AlertDialog.Builder(MediaPlayerActivity.this).setTitle("الرجاء اختيار المحاضرة للانتقال اليها").setItems(currentTrack_Title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
					}

					public void onClick(DialogInterface dialog, int which) {
						playTrack(which, 0);
					}
				}).create();
				playlistDialog.show();

			}

		});

		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirmation dialog; only the positive button starts DownloadSura for the
				// current track, and the negative one just closes it.
				new AlertDialog.Builder(MediaPlayerActivity.this).setIcon(android.R.drawable.alert_light_frame).setTitle("تأكيد تحميل الملف").setMessage("هل أنت متأكد أنك تريد تحميل المحاضرة الصوتية الحالية").setPositiveButton("نعم", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						DownloadSura(currentTrack);

					}

				}).setNegativeButton("لا", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				}).show();

			}

		});

		btnFaviorte.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag before updating the database so the next tap takes the other
				// branch.
				if (isFaivorte) {
					isFaivorte = false;
					deleteCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), "تم حذف المحاضرة من قائمة المفضلة", Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte);
				} else {
					isFaivorte = true;
					addCurrentToFaivorte();
					Toast.makeText(getApplicationContext(), "تم اضافة المحاضرة لقائمة المفضلة", Toast.LENGTH_SHORT).show();
					btnFaviorte.setImageResource(R.drawable.btn_favoirte_focused);
				}
			}

		});

		// Repeat and shuffle are exclusive: turning one on turns the other off and resets its
		// icon, while turning one off leaves the other as it is.
		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "ايقاف تكرار الملف", Toast.LENGTH_SHORT).show();
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تفعيل تكرار الملف", Toast.LENGTH_SHORT).show();
					// make shuffle to false
					isShuffle = false;
					btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				}
			}
		});

		btnShuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShuffle) {
					isShuffle = false;
					Toast.makeText(getApplicationContext(), "ايقاف الاختيار العشوائي", Toast.LENGTH_SHORT).show();
					btnShuffle.setImageResource(R.drawable.btn_shuffle);
				} else {
					// make shuffle to true
					isShuffle = true;
					Toast.makeText(getApplicationContext(), "تفعيل الاختيار العشوائي", Toast.LENGTH_SHORT).show();
					// make repeat to false
					isRepeat = false;
					btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
					btnRepeat.setImageResource(R.drawable.btn_repeat);
				}
			}

		});

		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		// Ringing pauses the player; a return to idle calls start, even if the user had paused
		// before the call, and restarts the progress updater. TelephonyManager.listen reports the
		// current state right after registering, so an idle phone also starts the player here. The
		// off-hook state is not handled, so an answered call keeps the pause set while ringing.
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (mMediaPlayer != null) {
						mMediaPlayer.start();
						startPlayProgressUpdater();
						if (mMediaPlayer.isPlaying()) {
							btnPlay.setImageResource(R.drawable.btn_pause);
						} else {
							btnPlay.setImageResource(R.drawable.btn_play);
						}
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (mMediaPlayer != null) {
						mMediaPlayer.pause();
					}
					break;
				}
			}
		};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	PhoneStateListener listener;

	/**
	 * Deletes by the current track's ID, clears the cached favMedia only when a row was removed,
	 * then calls getAllFavorites while the database is still open. The finally block closes the
	 * database even when a call throws.
	 */
	private void deleteCurrentToFaivorte() {
		try {
			faivorteDataSource.open();
			boolean deleted = faivorteDataSource.deleteFavoriteItem(TracksDataSource.trackID[currentTrack]);
			if (deleted) {
				FaivorteDataSource.favMedia = null;
			}
			faivorteDataSource.getAllFavorites();
		} catch (Exception ex) {
		} finally {
			faivorteDataSource.close();
		}
	}

	/**
	 * Stores the current track's title, URL and ID, clears the cached favMedia and calls
	 * getAllFavorites before the database is closed.
	 */
	private void addCurrentToFaivorte() {
		try {
			faivorteDataSource.open();
			faivorteDataSource.insertFaviroteTrack(currentTrack_Title[currentTrack], currentTrack_URL[currentTrack], TracksDataSource.trackID[currentTrack]);
			FaivorteDataSource.favMedia = null;
			faivorteDataSource.getAllFavorites();
		} catch (Exception ex) {
		} finally {
			faivorteDataSource.close();
		}
	}

	public void onSurfaceCreated() {

	}

	/**
	 * True only when an active network exists and reports connected; a missing service or any
	 * exception gives false.
	 */
	boolean isOnline() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public void nextTrack() {
		try {
			// nextTrack and prevTrack cycle indices between 0 and length - 1.
			if (currentTrack == currentTrack_Title.length - 1) {
				currentTrack = 0;
			} else {
				currentTrack = currentTrack + 1;
			}
			playTrack(currentTrack, 0);
		} catch (Exception ex) {
		}
	}

	public void prevTrack() {
		try {
			if (currentTrack == 0) {
				currentTrack = currentTrack_Title.length - 1;
			} else {
				currentTrack = currentTrack - 1;
			}
			playTrack(currentTrack, 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * With a live player this only toggles it; startPlayProgressUpdater keeps rescheduling only
	 * while playing, so calling it after a pause stops the chain. With no player it starts the
	 * current track, first offering a resume when the back key saved a position for this same
	 * track.
	 */
	public void playPause() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				} else {
					mMediaPlayer.start();
				}
				startPlayProgressUpdater();
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						btnPlay.setImageResource(R.drawable.btn_pause);
					} else {
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				}
			} else {
				// The flag is cleared before the dialog shows, so the resume offer appears only
				// once. Example: leaving track 3 at 90000 ms and reopening track 3 with Yes calls
				// playTrack(3, 90000).
				if (MediaPlayerHolderValues.trackID == currentTrack.intValue() && MediaPlayerHolderValues.needresumeing) {
					MediaPlayerHolderValues.needresumeing = false;
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("متابعة قراءة الملف").setMessage("هل تريد المتابعة من اخر مكان توقفت عنده في المرة السابقة").setPositiveButton("نعم", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							playTrack(currentTrack, MediaPlayerHolderValues.lastSeekPosition);
						}
					}).setNegativeButton("لا", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							playTrack(currentTrack, 0);
						}
					}).show();
				} else {
					playTrack(currentTrack, 0);
				}
			}
		} catch (Exception ex) {
		}
	}

	public void shareSura(String suraId) {
		// The file name is the track index padded to three digits, so index 7 gives "007.mp3".
		String filename = String.format("%03d", currentTrack) + ".mp3";
		File SDCardRoot = Environment.getExternalStorageDirectory();
		String fileName = SDCardRoot.getAbsolutePath() + "/" + downloadFolder + "/" + filename;
		File audio = new File(fileName);
		Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audio));
		startActivity(Intent.createChooser(share, "مشاركة عن طريق"));
	}

	/**
	 * The local file name is the last URL segment: a URL ending in "/012.mp3" looks for "012.mp3"
	 * in the download folder. A file found there is played locally; otherwise the URL is used, and
	 * only when isOnline is true. currentTrack changes only once the title lookup has succeeded.
	 */
	public void playTrack(Integer sura, Integer seekTime) {
		isfileaccessable = false;
		try {
			songTitleLabel.setText(currentTrack_Title[sura]);
			File SDCardRoot = Environment.getExternalStorageDirectory();
			String[] temp = currentTrack_URL[sura].split("/");
			String filename = temp[temp.length - 1];
			File file = new File(SDCardRoot.getAbsolutePath() + "/" + downloadFolder + "/" + filename);
			if (file.exists()) {
				isfileaccessable = true;
				path = file.getAbsolutePath();
				Toast.makeText(getApplicationContext(), "يتم قراءة الملف من الذاكرة الداخلية", Toast.LENGTH_SHORT).show();
			} else {
				if (isOnline())
					isfileaccessable = true;
				path = currentTrack_URL[sura];
			}
			currentTrack = sura;
			isfaviorite();
		} catch (Exception ex) {
		}
		if (isfileaccessable) {
			try {
				if (mMediaPlayer != null) {
					// Releases the previous player before making a new one, so one track plays at
					// a time.
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(path);
				// prepare is synchronous, so for a URL it returns only when the stream is ready;
				// getDuration is valid only after it.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// The seek bar works in milliseconds, matching the positions
				// startPlayProgressUpdater and onProgressChanged pass.
				songProgressBar.setMax(mMediaPlayer.getDuration());
				startPlayProgressUpdater();
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						btnPlay.setImageResource(R.drawable.btn_pause);
					} else {
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				}
				// A saved position is applied after start, and the label is set right away instead
				// of waiting for the next tick.
				if (seekTime > 0) {
					mMediaPlayer.seekTo(seekTime);
					String current_duration = time_format(mMediaPlayer.getCurrentPosition());
					songCurrentDurationLabel.setText(current_duration);
				}
			} catch (Exception ex) {
				// On any setup failure the user sees the error dialog and the player is dropped,
				// leaving mMediaPlayer null so the next playPause goes through playTrack again.
				new AlertDialog.Builder(MediaPlayerActivity.this).setTitle("خطأ أثناء تشغيل الصوت").setMessage("لا يمكن الاستماع إلى  " + currentTrack_Title[currentTrack] + "\n" + "الرجاء التأكد من الاتصال بالانترنت").setNeutralButton("موافق", null).show();
				if (mMediaPlayer != null) {
					// reset is valid in every state, also on a player that failed to prepare.
					mMediaPlayer.reset();
					if (mMediaPlayer.isPlaying()) {
						btnPlay.setImageResource(R.drawable.btn_pause);
					} else {
						btnPlay.setImageResource(R.drawable.btn_play);
					}
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		} else {
			// No local file and no network: the error dialog shows, and any player from the
			// previous track is stopped and released.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					btnPlay.setImageResource(R.drawable.btn_pause);
				} else {
					btnPlay.setImageResource(R.drawable.btn_play);
				}
			}
			new AlertDialog.Builder(MediaPlayerActivity.this).setTitle("خطأ أثناء تشغيل الصوت").setMessage("لا يمكن الاستماع إلى  " + currentTrack_Title[currentTrack] + "\n" + "الرجاء التأكد من الاتصال بالانترنت").setNeutralButton("موافق", null).show();
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				if (mMediaPlayer.isPlaying()) {
					btnPlay.setImageResource(R.drawable.btn_pause);
				} else {
					btnPlay.setImageResource(R.drawable.btn_play);
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 * */
	private String time_format(Integer timeToConvert) {
		// Integer division truncates each unit: 3725000 ms gives hours 1, minutes 125000 / 60000 =
		// 2, seconds 5000 / 1000 = 5, formatted as "01:02:05".
		Integer hours = timeToConvert / (1000 * 60 * 60);
		Integer minutes = (timeToConvert - (hours * 1000 * 60 * 60)) / (1000 * 60);
		Integer seconds = (timeToConvert - (hours * 1000 * 60 * 60) - minutes * 1000 * 60) / 1000;
		return new StringBuilder().append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds)).toString();
	}

	public void startPlayProgressUpdater() {
		try {
			if (mMediaPlayer != null) {
				// The bar's maximum was set to the duration in playTrack, so the current position
				// in milliseconds maps onto it.
				songProgressBar.setProgress(mMediaPlayer.getCurrentPosition());

				String total_duration = time_format(mMediaPlayer.getDuration());
				songTotalDurationLabel.setText(total_duration);
				String current_duration = time_format(mMediaPlayer.getCurrentPosition());
				songCurrentDurationLabel.setText(current_duration);

				// The completion listener is set again on each tick; it belongs to whichever
				// player mMediaPlayer currently refers to.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mMediaPlayer.stop();
						}

						// The playTrack call at the end runs in every branch, so repeat replays
						// the same index, shuffle starts a random index in 0 to length - 1 (0 to
						// 29 for 30 titles), and the default case starts the next index, all from
						// position 0.
						if (isRepeat) {
							// repeat is on play same song again
							playPause();
						} else if (isShuffle) {
							// shuffle is on - play a random song
							Random rand = new Random();
							currentTrack = rand.nextInt(currentTrack_Title.length);
							playPause();
						} else {
							// Past the last track this wraps to 0, the same way nextTrack does.
							if (currentTrack == currentTrack_Title.length - 1) {
								currentTrack = 0;
							} else {
								currentTrack = currentTrack + 1;
							}
						}
						playTrack(currentTrack, 0);
					}
				});

				// Running this again after 1 second while playing
				if (mMediaPlayer.isPlaying()) {
					Runnable progressUpdate = new Runnable() {
						@Override
						public void run() {
							startPlayProgressUpdater();
						}
					};
					handler.postDelayed(progressUpdate, 1000);
				} else {
					mMediaPlayer.pause();
				}

			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Back consumes the key and returns true. The resume position, flag and track ID are saved
		// only when the last playTrack found a source and a player exists; the player is then
		// released and the activity finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isfileaccessable) {
				if (mMediaPlayer != null) {
					MediaPlayerHolderValues.lastSeekPosition = mMediaPlayer.getCurrentPosition();
					MediaPlayerHolderValues.needresumeing = true;
					MediaPlayerHolderValues.trackID = currentTrack;
				}
			}
			destroyInstance();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		destroyInstance();
	}

	/**
	 * Shared by the back key and onDestroy; releasing and nulling the player first means the
	 * second call finds nothing to release.
	 */
	private void destroyInstance() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mNotificationManager != null) {
				mNotificationManager.cancelAll();
			}
			finish();
			super.onDestroy();
		} catch (Exception ex) {
			super.onDestroy();
		}
	}

	/**
	 * Single mode tells onPostExecute not to continue with startDownload. The preference key comes
	 * from current_downloading_index, so DownloadSura(4) records "sura_4". The dialog message can
	 * be set here only once a dialog exists; the first time, onCreateDialog sets it.
	 */
	private void DownloadSura(int sura) {
		try {
			isSingleDownload = true;
			Arrays.fill(selected_suras, false);
			current_downloading_index = sura;
			if (mProgressDialog != null) {
				mProgressDialog.setMessage("جاري تحميل محاضرة" + currentTrack_Title[sura]);
			}
			filename = String.format("%03d", sura + 1) + ".mp3";
			path = currentTrack_URL[current_downloading_index];
			new DownloadFileAsync().execute(path);
		} catch (Exception ex) {
		}
	}

	private void startDownload() {
		try {
			// Walks selected_suras from current_downloading_index, recursing past unchecked
			// entries and starting a download for the first checked one; onPostExecute calls back
			// here after each download when not in single mode.
			if (current_downloading_index < selected_suras.length - 1) {
				if (selected_suras[current_downloading_index]) {
					if (mProgressDialog != null) {
						if (current_downloading_index > 0 && current_downloading_index < 115) {
							mProgressDialog.setMessage("تحميل " + currentTrack_Title[current_downloading_index]);
						}
					}
					filename = String.format("%03d", current_downloading_index + 1) + ".mp3";
					path = currentTrack_URL[current_downloading_index - 1];
					new DownloadFileAsync().execute(path);
				} else {
					current_downloading_index++;
					startDownload();
				}
			}
			current_downloading_index++;
		} catch (Exception ex) {
		}
	}

	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread; doInBackground runs
	 * off it, so only the first three touch the dialog.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		/**
		 * Stays empty until the output file is opened and is emptied again on failure;
		 * onPostExecute treats a non-empty value as a finished download. Offline, nothing is
		 * opened and nothing is recorded.
		 */
		String savedFile = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int lenghtOfFile;
			OutputStream output = null;
			InputStream input = null;
			try {
				if (isOnline()) {
					URL url = new URL(aurl[0]);
					URLConnection conexion = url.openConnection();
					conexion.connect();
					lenghtOfFile = conexion.getContentLength();
					// url.openStream opens its own connection; conexion is used only to read the
					// content length.
					input = new BufferedInputStream(url.openStream());
					File SDCardRoot = Environment.getExternalStorageDirectory();
					String[] temp = url.toString().split("/");
					// Same last-segment rule as playTrack, so a downloaded file is found there and
					// played locally on the next try.
					String filename = temp[temp.length - 1];
					output = new FileOutputStream(SDCardRoot.getAbsolutePath() + "/" + downloadFolder + "/" + filename);
					this.savedFile = SDCardRoot.getAbsolutePath() + "/" + downloadFolder + "/" + filename;
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						// total is a long, so total * 100 does not overflow for large files:
						// 512000 of 1024000 bytes publishes "50".
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				}
			} catch (Exception e) {
				try {
					if (output != null) {
						output.flush();
						output.close();
						// A download cut short keeps no partial file, and onPostExecute does not record it.
						new File(this.savedFile).delete();
						this.savedFile = "";
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			return null;

		}

		protected void onProgressUpdate(String... progress) {
			// Parses the percentage string; the dialog's default maximum of 100 matches it.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			try {
				// dismissDialog keeps the managed dialog cached, so the next showDialog reuses it
				// and onCreateDialog is not called again for this id.
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				SharedPreferences settings = getSharedPreferences(DownloadedSuras, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Keys have the form "sura_" plus the current index, for example "sura_7". Only a
				// saved file, whose path is in savedFile, is recorded.
				if (savedFile.length() > 0) {
					editor.putBoolean("sura_" + current_downloading_index, true);
				}
				editor.commit();

				if (!isSingleDownload) {
					startDownload();
				}
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Called once per id by the managed dialog mechanism; the message is set only for indices 1 to
	 * 114 and otherwise stays empty. Being cancelable, Back closes the dialog while the download
	 * task keeps running.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			if (mProgressDialog != null) {
				if (current_downloading_index > 0 && current_downloading_index < 115) {
					mProgressDialog.setMessage("تحميل " + currentTrack_Title[current_downloading_index]);
				}
			}
			// The horizontal style is what shows the percentage passed to setProgress.
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	}

	/**
	 * On Touch Seeker Bar Change progress
	 * */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// update timer progress again
		if (fromTouch) {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(progress);
				String current_duration = time_format(mMediaPlayer.getCurrentPosition());
				songCurrentDurationLabel.setText(current_duration);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The ad listener callbacks take no action.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

}
