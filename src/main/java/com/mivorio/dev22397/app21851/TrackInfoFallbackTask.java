/*
 * Fills the activity's track-info fields from the item alone, leaving artist, album, year and
 * shoutcast blank, and then opens dialog 2.
 */
package com.mivorio.dev22397.app21851;

final class TrackInfoFallbackTask implements Runnable
{
    TrackInfoFallbackTask(Podcast_1607871090_9c1271e5a3 activity, final AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed and the pending request is cleared before the info fields are set and
        // the dialog is prepared.
        outer.removeDialog(3);
        
        outer.clearTrackInfoRequest();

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

    private final AudioItem item;
	
	private final Podcast_1607871090_9c1271e5a3 outer;
}
