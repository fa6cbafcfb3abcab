/*
 * Checks the star button against the favorites table: adding and removing a favourite, the icon
 * following the lecture shown, the star surviving a restart of both activities, and favourites
 * being picked in the order they were added.
 */
package com.zenbeza.tafserbakhaway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenbeza.tafserbakhaway.db.FaivorteDataSource;
import com.zenbeza.tafserbakhaway.db.TracksDataSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTestCase {

	/** The favourites as the database holds them: the lecture ids. */
	long[] storedFavourites() {
		// Reading back also overwrites the static favourite arrays that the player uses.
		FaivorteDataSource favourites = new FaivorteDataSource(player.get());
		favourites.open();
		favourites.getAllFavorites();
		favourites.close();
		return FaivorteDataSource.favTrackID;
	}

	@Test
	public void theStarAddsAndRemovesTheLectureAndShowsAfterARestart() {
		open(3);
		click(R.id.btnfaivorte);
		assertEquals("تم اضافة المحاضرة لقائمة المفضلة", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_favoirte_focused, icon(R.id.btnfaivorte));
		// The favourite is stored as the lecture's _id from trackID, not as its list position.
		assertArrayEquals(new long[] { TracksDataSource.trackID[3] }, storedFavourites());
		click(R.id.btnNext);
		assertEquals(R.drawable.btn_favoirte, icon(R.id.btnfaivorte));
		click(R.id.btnPrevious);
		assertEquals(R.drawable.btn_favoirte_focused, icon(R.id.btnfaivorte));

		// Cleared so that the star after the restart can come only from the reload in
		// MainActivity.onCreate.
		FaivorteDataSource.favMedia = null;
		FaivorteDataSource.favTrackID = null;
		open(3);
		assertEquals(R.drawable.btn_favoirte_focused, icon(R.id.btnfaivorte));
		open(4);
		assertEquals(R.drawable.btn_favoirte, icon(R.id.btnfaivorte));

		open(3);
		click(R.id.btnfaivorte);
		assertEquals("تم حذف المحاضرة من قائمة المفضلة", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_favoirte, icon(R.id.btnfaivorte));
		assertArrayEquals(new long[0], storedFavourites());
	}

	@Test
	public void openingAFavouriteSelectsItsLecture() {
		open(5);
		click(R.id.btnfaivorte);
		open(2);
		click(R.id.btnfaivorte);
		// Favourite 0 is lecture 5, which was starred first, and favourite 1 is lecture 2, because
		// the table is read in _id order.
		MediaPlayerActivity.initCurrentTrackInfo(1, true);
		assertEquals(2, MediaPlayerActivity.currentTrack.intValue());
		MediaPlayerActivity.initCurrentTrackInfo(0, true);
		assertEquals(5, MediaPlayerActivity.currentTrack.intValue());
	}
}
