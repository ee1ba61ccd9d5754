/*
 * Fallback that removes dialog 3 and shows dialog 2 for one item without fetched details. It fills
 * the title and description from the item and sets artist, album, year and shoutcast to empty
 * strings.
 */
package com.mivorio.dev22397.app21851;

final class Podcast864$17 implements Runnable {
	final Podcast864 outer;
	final AudioItem item;

	Podcast864$17(final Podcast864 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Podcast864.access$4700(outer);
		Podcast864.access$4900(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Podcast864.access$4500(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
