/*
 * Handles fetched track info for one audio item: it closes dialog 3, clears the pending request,
 * and fills the outer screen's trackInfo fields from the item and the details. It then prepares
 * the dialog, marks track info as showing, and shows dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871196_2fe44d0c15$16 implements InfoListener {
	final Podcast_1607871196_2fe44d0c15 outer;
	final AudioItem item; 
		Podcast_1607871196_2fe44d0c15$16(Podcast_1607871196_2fe44d0c15 podcast_1607871196_2fe44d0c15, AudioItem audioitem) {
			outer = podcast_1607871196_2fe44d0c15;
			item = audioitem;
		}

		@Override
		public final void onTrackInfo(TrackInfo details) {
			outer.removeDialog(3);
			outer.clearTrackInfoRequest();
			outer.trackInfoTitle = item.title;
			// A null details object still shows the dialog, with artist, album and year left
			// blank.
			if (details != null) {
				outer.trackInfoArtist = details.artist;
				outer.trackInfoAlbum = details.album;
				outer.trackInfoYear = details.year;
			} else {
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoYear = "";
			}
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.prepareTrackInfoDialog();
			// Set before onTrackInfoReady() and showDialog(), which follow.
			outer.showingTrackInfo = true;
			outer.onTrackInfoReady();
			outer.showDialog(2);
		}
	}
