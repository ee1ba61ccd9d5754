/*
 * When track details arrive for one item, it removes dialog 3 and fills the outer track-info
 * fields, then shows dialog 2. The title and description always come from the item, while artist,
 * album and year come from the details or are empty when the details are null.
 */
package com.mivorio.dev22397.app21851;

final class Podcast864$16 implements InfoListener {
	final Podcast864 outer;
	final AudioItem item;

	Podcast864$16(final Podcast864 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackDetails trackDetails)
	{
		outer.removeDialog(3);
		Podcast864.access$4700(outer);
		outer.trackInfoTitle = item.title;
		if (trackDetails != null)
		{
			outer.trackInfoArtist = trackDetails.artist;
			outer.trackInfoAlbum = trackDetails.album;
			outer.trackInfoYear = trackDetails.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast864.access$4500(outer);
		outer.showingTrackInfo = true;
		Podcast864.access$4900(outer);
		outer.showDialog(2);
	}
}
