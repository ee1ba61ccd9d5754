/*
 * Receives track details for one item, closes dialog 3, clears the pending request, copies the
 * details into the activity's track-info fields, and then prepares and shows dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class TrackInfoLoadedListener implements InfoListener
{
    TrackInfoLoadedListener(Podcast_1607871090_9c1271e5a3 activity, final AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    // callback
    
    @Override
    public final void onTrackInfo(TrackInfo details)
    {
        outer.removeDialog(3);
        
        outer.clearTrackInfoRequest();
        
        outer.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year blank. The title and
        // description always come from the item.
        if (details != null) {
	        outer.trackInfoArtist = details.artist;
	        outer.trackInfoAlbum = details.album;
	        outer.trackInfoYear = details.year;
        }
        else {
	        outer.trackInfoArtist = "";
	        outer.trackInfoAlbum = "";		        	
	        outer.trackInfoYear = "";		        	
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        outer.prepareTrackInfoDialog();
        
        outer.showingTrackInfo = true;
        // Here onTrackInfoReady is called after the fields are filled, whereas the fallback task
        // calls it before.
        outer.onTrackInfoReady();
        outer.showDialog(2);    	    
    }

    private final AudioItem item;
	
	private final Podcast_1607871090_9c1271e5a3 outer;
}
