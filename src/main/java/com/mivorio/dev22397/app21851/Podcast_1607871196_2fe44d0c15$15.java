/*
 * Download callback bound to one audio item: it passes metadata to the outer screen's
 * showTrackInfo and keeps error text as lastBadHtml.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871196_2fe44d0c15$15 implements ItemDownloader.DownloadCallback {
	final Podcast_1607871196_2fe44d0c15 outer;
	final AudioItem item; 
		Podcast_1607871196_2fe44d0c15$15(Podcast_1607871196_2fe44d0c15 podcast_1607871196_2fe44d0c15, AudioItem audioitem) {
			outer = podcast_1607871196_2fe44d0c15;
			item = audioitem;
		}

		@Override
		public final void onMetadata(TrackMetadata metadata) {
			outer.showTrackInfo(item, metadata);
		}

		@Override
		public final void onError(String s, int i) {
			// Only codes -3 and -1 store the text; any other code leaves lastBadHtml unchanged.
			if (i == -3 || i == -1)
				outer.lastBadHtml = s;
		}
	}
