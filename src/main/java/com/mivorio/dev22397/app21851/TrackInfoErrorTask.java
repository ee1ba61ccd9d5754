/*
 * Closes dialog 3 on the activity and shows a long toast saying that track info could not be
 * fetched.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
    TrackInfoErrorTask(Podcast_1607871090_9c1271e5a3 activity)
    {
        this.outer = activity;
    }
    
    @Override
    public final void run() {
    	outer.removeDialog(3);
    	Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	private final Podcast_1607871090_9c1271e5a3 outer;
}
