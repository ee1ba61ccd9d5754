/*
 * Runs when track info cannot be fetched: it closes dialog 3 and shows the
 * unable_to_get_track_info string in a long toast on the outer screen.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast_1607871196_2fe44d0c15$18 implements Runnable {
	final Podcast_1607871196_2fe44d0c15 outer;
		Podcast_1607871196_2fe44d0c15$18(Podcast_1607871196_2fe44d0c15 podcast_1607871196_2fe44d0c15) {
			outer = podcast_1607871196_2fe44d0c15;
		}

		@Override
		public final void run() {
			outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
