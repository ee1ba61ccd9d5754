/*
 * On track details, removes dialog 3, fills the owner's track fields from the item and the
 * details, then shows dialog 2. Artist, album and year become empty strings when details is null.
 */
package com.mivorio.dev22397.app21851;

final class PodcastActivity$16 implements InfoListener {
	
	final PodcastActivity owner;
	final AudioItem item;

	PodcastActivity$16(PodcastActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackDetails details) {
		owner.removeDialog(3);
		PodcastActivity.access$4700(owner);
		owner.trackTitle = item.title;
		if(details != null) {
			owner.trackArtist = details.artist;
			owner.trackAlbum = details.album;
			owner.trackYear = details.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		// The shoutcast field is cleared whether or not details arrived.
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		PodcastActivity.access$4500(owner);
		owner.showingTrackInfo = true;
		PodcastActivity.access$4900(owner);
		owner.showDialog(2);
	}

}
