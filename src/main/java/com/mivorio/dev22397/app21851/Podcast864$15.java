/*
 * Download callback tied to one AudioItem: error strings reported with id -3 or -1 are stored in
 * the outer lastBadHtml field, and metadata is passed with the item to access$2700.
 */
package com.mivorio.dev22397.app21851;

final class Podcast864$15 implements ItemDownloader.DownloadCallback {
	final Podcast864 outer;
	final AudioItem item;

	Podcast864$15(final Podcast864 outer, final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onError(final String s, final int id)
	{
		if (id == -3 || id == -1)
		{
			outer.lastBadHtml = s;
		}
	}

	@Override
	public final void onTrackMetadata(final TrackMetadata metadata)
	{
		Podcast864.access$2700(outer, item, metadata);
	}
}
