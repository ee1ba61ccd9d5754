/*
 * Shows track info for one item without fetched details: it closes dialog 3, resets and refreshes
 * track info, and fills title and description from the item, leaving the other fields blank. It
 * then binds them and shows dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871196_2fe44d0c15$17 implements Runnable {
	final Podcast_1607871196_2fe44d0c15 outer;
	final AudioItem item; 
		Podcast_1607871196_2fe44d0c15$17(Podcast_1607871196_2fe44d0c15 podcast_1607871196_2fe44d0c15, AudioItem audioitem) {
			outer = podcast_1607871196_2fe44d0c15;
			item = audioitem;
		}

		@Override
		public final void run() {
			outer.removeDialog(3);
			outer.resetTrackInfo();
			outer.refreshTrackInfo();
			outer.trackInfoTitle = item.title;
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.bindTrackInfo();
			outer.showingTrackInfo = true;
			outer.showDialog(2);
		}
	}
