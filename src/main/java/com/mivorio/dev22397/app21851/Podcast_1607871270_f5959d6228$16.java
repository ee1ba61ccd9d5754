/*
 * Handles loaded track details for one audio item by closing dialog 3, clearing the pending
 * request, filling the activity's track-info fields and then opening dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871270_f5959d6228$16 implements InfoListener {
    final Podcast_1607871270_f5959d6228 outer;
    final AudioItem audioItem;

    Podcast_1607871270_f5959d6228$16(Podcast_1607871270_f5959d6228 activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void onDetailsLoaded(TrackDetails trackDetails) {
        outer.removeDialog(3);
        Podcast_1607871270_f5959d6228.clearPendingRequest(outer);
        outer.trackInfoTitle = audioItem.title;
        // Null details still open the dialog, with artist, album and year blanked rather than left
        // over from a previously shown item.
        if (trackDetails != null) {
            outer.trackInfoArtist = trackDetails.artist;
            outer.trackInfoAlbum = trackDetails.album;
            outer.trackInfoYear = trackDetails.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.description;
        // Refreshes the fields only after every value is set, so the view reads the new title and
        // description.
        outer.refreshTrackInfoFields();
        outer.showingTrackInfo = true;
        outer.showRefreshProgress();
        outer.showDialog(2);
    }
}
