/*
 * Runnable that removes dialog 3 on the outer Podcast939 and shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.mivorio.dev22397.app21851;

import android.widget.Toast;

final class Podcast939$18 implements Runnable {
	final Podcast939 outer;
   
    Podcast939$18(Podcast939 podcast939){
    	super();
    	outer = podcast939;
    }

    @Override
    public final void run(){
    	outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
