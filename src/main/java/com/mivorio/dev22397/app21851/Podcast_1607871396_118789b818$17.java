/*
 * Shows dialog 2 for one item using only its title and description, after removing dialog 3 and
 * calling dismissProgressTimer and displayTrackInfo.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871396_118789b818$17
        implements Runnable {
    final Podcast_1607871396_118789b818 activity;
    final AudioItem item;

    Podcast_1607871396_118789b818$17(final Podcast_1607871396_118789b818 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.dismissProgressTimer();
        activity.displayTrackInfo();
        activity.trackInfoTitle = this.item.title;
        // Artist, album, year and shoutcast stay empty here, unlike the listener in $16, which
        // fills them from the details it receives.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        activity.getAlbumArt();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
