/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message in place of
 * the track-info dialog.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast940$18 implements Runnable {
    final Podcast940 podcast;

    Podcast940$18(Podcast940 podcast2) {
        this.podcast = podcast2;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
