/*
 * Checks the launcher's 37 titles and one lecture's url, then checks that a tap on position 2
 * opens the player already playing that url, with its title and the pause icon shown.
 */
package com.zenbeza.tafserbakhaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import com.zenbeza.tafserbakhaway.db.TracksDataSource;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launcherListsLecturesAndTheTapPlaysOne() {
		open(2);
		ListAdapter titles = main.get().getListAdapter();
		assertEquals(37, titles.getCount());
		assertEquals("تفسير سورة النبأ", titles.getItem(0));
		assertEquals("تفسير سورة الناس", titles.getItem(36));
		// The url is the base url plus the zero-padded position: position 2 gives 002.mp3.
		assertEquals("http://localhost:8080/002.mp3", TracksDataSource.urls[2]);

		assertEquals(titles.getItem(2), text(R.id.songTitle));
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(DataSource.toDataSource(TracksDataSource.urls[2]), shadowOf(mediaPlayer()).getDataSource());
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
	}
}
