/*
 * Fills the track-info fields of Podcast940 from an item and its looked-up details, then removes
 * dialog 3 and shows dialog 2 once showingTrackInfo is set.
 */
package com.mivorio.dev22397.app21851;

final class Podcast940$16 implements InfoListener {
    final Podcast940 podcast;
    final AudioItem item;

    Podcast940$16(Podcast940 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev22397.app21851.InfoListener
    public final void onTrackDetails(TrackDetails trackDetails) {
        podcast.removeDialog(3);
        Podcast940.access$4700(podcast);
        podcast.trackInfoTitle = item.title;
        // Null details leave artist, album and year as empty strings rather than null.
        if (trackDetails != null) {
            podcast.trackInfoArtist = trackDetails.artist;
            podcast.trackInfoAlbum = trackDetails.album;
            podcast.trackInfoYear = trackDetails.year;
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast field is cleared in both branches.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast940.access$4500(podcast);
        podcast.showingTrackInfo = true;
        Podcast940.access$4900(podcast);
        podcast.showDialog(2);
    }
}
