/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class PodcastActivity$18 implements Runnable {
	
	final PodcastActivity owner;

	PodcastActivity$18(PodcastActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
