/*
 * Runnable that shows the track info dialog for one AudioItem using only its title and
 * description, with the artist, album, year and shoutcast fields set to empty strings.
 */
package com.mivorio.dev22397.app21851;

final class Podcast939$17 implements Runnable {
    final Podcast939 outer;

    final AudioItem item;

    Podcast939$17(Podcast939 podcast939,AudioItem audioitem){
        super();
        outer = podcast939;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        // Here onTrackInfoReady is called before the outer fields are filled.
        outer.onTrackInfoReady();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.prepareTrackInfoDialog();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
