/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast864$18 implements Runnable {
	final Podcast864 outer;

	Podcast864$18(final Podcast864 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
