/*
 * Shows the track-info dialog for one audio item using only its title and description, with
 * artist, album, year and shoutcast left blank.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871270_f5959d6228$17 implements Runnable {
    final Podcast_1607871270_f5959d6228 outer;
    final AudioItem audioItem;

    Podcast_1607871270_f5959d6228$17(Podcast_1607871270_f5959d6228 activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and clears the pending request before filling the fields, the same steps
        // the details callback takes before showing dialog 2.
        outer.removeDialog(3);
        Podcast_1607871270_f5959d6228.clearPendingRequest(outer);
        outer.showRefreshProgress();
        outer.trackInfoTitle = audioItem.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        outer.refreshTrackInfoFields();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
