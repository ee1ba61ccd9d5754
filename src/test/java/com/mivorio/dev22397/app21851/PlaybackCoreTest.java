/*
 * Checks the rules under playback with Robolectric: DateParser against several feed date forms,
 * how a Playlist built from untyped tracks sorts each track by its file string alone, how next and
 * previous move the current index under each repeat and shuffle mode, and that an AudioItem
 * survives a Parcel round trip. Each test builds its own playlist through the playlist helper, so
 * no state is shared between tests.
 */
package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the player and the managers: feed dates, track kinds, moving through a playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCoreTest {

	@Test
	public void dateParserReadsFeedDatesAndRejectsTheRest() {
		// All five forms below must reach this one instant. The +0200 forms write a local hour two
		// higher, so they land on the same value, and the form with milliseconds adds exactly 500.
		final long expected = 1055217600000L; // 2003-06-10T04:00:00Z
		assertEquals(expected, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
		assertEquals(expected, DateParser.parse(" 10 Jun 2003 06:00:00 +0200 ").getTime());
		assertEquals(expected, DateParser.parse("Tue, 10 Jun 2003 04:00 GMT").getTime());
		assertEquals(expected, DateParser.parse("2003-06-10T04:00:00Z").getTime());
		assertEquals(expected + 500, DateParser.parse("2003-06-10T06:00:00.500+02:00").getTime());
		// getYear counts from 1900, so a date-only or year-only string is checked only by its
		// year, not by a full instant.
		assertEquals(2003 - 1900, DateParser.parse("2003-06-10").getYear());
		assertEquals(2003 - 1900, DateParser.parse("2003").getYear());
		// Trailing text, a bare day name, an empty string and null all give null rather than a
		// partial date or an exception.
		assertNull(DateParser.parse("2003-06-10 and more"));
		assertNull(DateParser.parse("Tuesday"));
		assertNull(DateParser.parse(""));
		assertNull(DateParser.parse(null));
	}

	/**
	 * Descriptions and track types are all empty, so each track's kind must come from its file
	 * string alone; the part of the id before the slash becomes the folder.
	 */
	private static Playlist playlist(Playlist.RepeatMode repeat, Playlist.ShuffleMode shuffle) {
		final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("Podcast940/podcast_playlist_36", "P");
		builder.repeatMode = repeat;
		builder.shuffleMode = shuffle;
		return builder.addTracks(new String[] {"http://show.test/a.mp3", "/sdcard/b.mp3", "c.mp3", "file:///sdcard/d.mp3"},
				new String[] {"A", "B", "C", "D"}, new String[] {"", "", "", ""}, new String[] {"", "", "", ""}).build();
	}

	@Test
	public void untypedTracksAreKnownByTheirFile() {
		final Playlist playlist = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
		// An http scheme marks a remote track, and without the live_stream type it is not a live
		// stream.
		assertTrue(playlist.getItem(0).isRemote());
		assertFalse(playlist.getItem(0).isLiveStream());
		assertTrue(playlist.getItem(1).isLocalFile());
		// A bare name with no scheme and no leading slash counts as an asset, while both an
		// absolute path and a file scheme count as a local file.
		assertTrue(playlist.getItem(2).isAsset());
		assertTrue(playlist.getItem(3).isLocalFile());
		assertEquals("Podcast940", playlist.folder);
		assertEquals(2, playlist.indexOf("c.mp3"));
		// An empty item matches no track, and index -1 gives null instead of throwing.
		assertEquals(-1, playlist.indexOf(AudioItem.empty()));
		assertNull(playlist.getItem(-1));
		assertFalse(AudioItem.areSame(null, playlist.getItem(0)));
		// An empty item is not the same as a FILE item whose strings are all empty.
		assertFalse(AudioItem.empty().isSameAs(new AudioItem("", "", "", AudioItem.TrackType.FILE)));
	}

	@Test
	public void nextAndPreviousFollowTheModes() {
		final Playlist sequential = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SEQUENTIAL);
		// With repeat off, next from the last index and previous from the first both return false
		// and leave the index unchanged.
		sequential.setCurrentIndex(3);
		assertFalse(sequential.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(3, sequential.getCurrentIndex());
		sequential.setCurrentIndex(0);
		assertFalse(sequential.previous());
		assertEquals(0, sequential.getCurrentIndex());

		final Playlist repeating = playlist(Playlist.RepeatMode.ALL_TRACKS, Playlist.ShuffleMode.SEQUENTIAL);
		// Under ALL_TRACKS the ends wrap: previous from 0 goes to 3, and next from 3 goes back to
		// 0.
		repeating.setCurrentIndex(0);
		assertTrue(repeating.previous());
		assertEquals(3, repeating.getCurrentIndex());
		assertTrue(repeating.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, repeating.getCurrentIndex());

		// Repeating one track holds it at its end, but the user can still move on.
		final Playlist single = playlist(Playlist.RepeatMode.ONE_TRACK, Playlist.ShuffleMode.SEQUENTIAL);
		single.setCurrentIndex(1);
		assertTrue(single.next(Playlist.AdvanceReason.COMPLETED));
		assertEquals(1, single.getCurrentIndex());
		assertTrue(single.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(2, single.getCurrentIndex());

		final Playlist shuffled = playlist(Playlist.RepeatMode.OFF, Playlist.ShuffleMode.SHUFFLE);
		// Each of fifty completed advances must return true and land on a valid index that differs
		// from the index before it.
		for (int i = 0; i < 50; i++) {
			final int before = shuffled.getCurrentIndex();
			assertTrue(shuffled.next(Playlist.AdvanceReason.COMPLETED));
			assertTrue(shuffled.isValidIndex(shuffled.getCurrentIndex()));
			assertTrue(before != shuffled.getCurrentIndex());
		}
	}

	@Test
	public void anAudioItemCrossesAParcelWhole() {
		final AudioItem item = new AudioItem("http://show.test/live", "Live", "On air", AudioItem.TrackType.LIVE_STREAM);
		item.artist = "Ann";
		item.album = "Show";
		item.date = "2003";
		item.duration = 42;
		// Writes the item and rewinds to position 0 before reading it back, so every field set
		// above and the LIVE_STREAM type must cross the Parcel.
		final Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		parcel.setDataPosition(0);
		final AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertTrue(copy.isSameAs(item));
		assertEquals("Live On air Ann Show 2003 42", copy.title + " " + copy.description + " " + copy.artist + " " + copy.album + " " + copy.date + " " + copy.duration);
		assertTrue(copy.isLiveStream());
	}
}
