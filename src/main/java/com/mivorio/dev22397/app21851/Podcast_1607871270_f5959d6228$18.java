/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast_1607871270_f5959d6228$18 implements Runnable {
    final Podcast_1607871270_f5959d6228 outer;

    Podcast_1607871270_f5959d6228$18(Podcast_1607871270_f5959d6228 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Unlike the other handlers, this one opens no info dialog.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
