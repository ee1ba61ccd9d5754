/*
 * Runnable that shows dialog 2 for an item with no details. It fills the track fields from the
 * item title and description only, and calls access$4900 before the fields change rather than
 * after.
 */
package com.mivorio.dev22397.app21851;

final class PodcastActivity$17 implements Runnable {
	
	final PodcastActivity owner;
	final AudioItem item;

	PodcastActivity$17(PodcastActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		PodcastActivity.access$4700(owner);
		PodcastActivity.access$4900(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		PodcastActivity.access$4500(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}

}
