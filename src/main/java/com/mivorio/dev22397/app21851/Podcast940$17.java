/*
 * Shows track info for an item without looked-up details. Dialog 3 is removed, artist, album, year
 * and shoutcast are set to empty strings, and dialog 2 shows only the item's title and
 * description.
 */
package com.mivorio.dev22397.app21851;

final class Podcast940$17 implements Runnable {
    final Podcast940 podcast;
    final AudioItem item;

    Podcast940$17(Podcast940 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast940.access$4700(podcast);
        Podcast940.access$4900(podcast);
        podcast.trackInfoTitle = item.title;
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.description;
        Podcast940.access$4500(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
