/*
 * Fills the activity's track-info fields for one item when its details arrive, then shows dialog
 * 2, after removing dialog 3 and clearing the pending request.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871396_118789b818$16
        implements InfoListener {
    final Podcast_1607871396_118789b818 activity;
    final AudioItem item;

    Podcast_1607871396_118789b818$16(final Podcast_1607871396_118789b818 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackDetails) {
        // The fields are filled before onTrackInfoReady and showDialog(2) so the dialog shows this
        // item.
        activity.removeDialog(3);
        activity.clearTrackInfoRequest();
        activity.trackInfoTitle = item.title;
        // A null result blanks artist, album and year rather than leaving values from the previous
        // item in the dialog.
        if (trackDetails != null) {
            activity.trackInfoArtist = trackDetails.artist;
            activity.trackInfoAlbum = trackDetails.album;
            activity.trackInfoYear = trackDetails.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.onTrackInfoReady();
        activity.showDialog(2);
    }
}
