/*
 * Holds one cache entry as public mutable fields, plus the state enum whose values map to display
 * strings. Entries are Serializable, so the map that owns them can be written out and read back.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap: the state of the item, whether its downloaded file is kept
 * (pinned), the path of that file and the saved playback position in milliseconds.
 */
public class CacheItem implements Serializable {
    /**
     * Fixed, so entries serialized earlier still read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum CacheState {
        NONE(0),
        QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.status_downloaded),
        CANCELLED(R.string.status_cancelled),
        ERROR(R.string.status_error),
        READY(R.string.status_ready),
        PLAYING(R.string.status_playing),
        PAUSED(R.string.status_paused),
        STOPPED(R.string.status_stopped),
        STREAMING(R.string.status_streaming);

        /**
         * String resource id shown for the state; 0 means there is none.
         */
        private final int labelId;

        CacheState(int labelId) {
            this.labelId = labelId;
        }

        /**
         * NONE has no label and gives "".
         */
        public CharSequence getLabel(Context context) {
            return labelId != 0 ? context.getText(labelId) : "";
        }
    }

    public CacheState state = CacheState.NONE;
    public boolean pinned;
    /**
     * Empty, not null, until a file is assigned.
     */
    public String fileName = "";
    public int progress;

    /**
     * A new entry that is in no map.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
