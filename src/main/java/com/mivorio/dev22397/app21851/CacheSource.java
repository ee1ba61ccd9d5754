/*
 * Callers look up an item's state and progress by its uri, and StatusListener hears state changes
 * per uri.
 */
package com.mivorio.dev22397.app21851;

/**
 * Read access to the download/playback state of the cached items, keyed by their uri.
 */
public interface CacheSource {
    CacheItem.CacheState getState(String uri);

    int getProgress(String uri);

    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
