/*
 * Runnable that removes dialog 3 from the activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast_1607871396_118789b818$18
        implements Runnable {
    final Podcast_1607871396_118789b818 activity;

    Podcast_1607871396_118789b818$18(final Podcast_1607871396_118789b818 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
