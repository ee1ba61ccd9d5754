/*
 * Handles the track info result for one AudioItem on the outer Podcast939: it removes dialog 3,
 * fills the outer track info fields from the item and the result, then prepares the dialog, sets
 * the flag and shows dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class Podcast939$16 implements InfoListener {
    final Podcast939 outer;

    final AudioItem item;

    Podcast939$16(Podcast939 podcast939,AudioItem audioitem){
        super();
        outer = podcast939;
        
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackdetails) {
        outer.removeDialog(3);
        outer.clearTrackInfoRequest();
        outer.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings rather than null;
        // onTrackInfoReady runs only after these fields are set.
        if (trackdetails != null) {
            outer.trackInfoArtist = trackdetails.artist;
            outer.trackInfoAlbum = trackdetails.album;
            outer.trackInfoYear = trackdetails.year;
        } else 
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.prepareTrackInfoDialog();
        outer.showingTrackInfo = true;
        outer.onTrackInfoReady();
        outer.showDialog(2);
    }
}
