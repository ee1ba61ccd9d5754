/*
 * Passes download results for one audio item to the activity: metadata is shown as track info, and
 * for error codes -3 and -1 the bad HTML is stored on the activity.
 */
package com.mivorio.dev22397.app21851;

final class TrackInfoDownloadCallback implements ItemDownloader.DownloadCallback
{
    TrackInfoDownloadCallback(Podcast_1607871090_9c1271e5a3 activity, final AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    // callback
    
	@Override
	public final void onMetadata(TrackMetadata results)
	{
        outer.showTrackInfo(item, results);
	}

	@Override
	public final void onError(String badHtml, int rc)
	{
		// Other error codes change nothing, and the stored text is left as it was.
		if ((rc == -3) || (rc == -1)) {
        	outer.lastBadHtml = badHtml;
        }
	}

	private final AudioItem item;
	
	private final Podcast_1607871090_9c1271e5a3 outer;
}
