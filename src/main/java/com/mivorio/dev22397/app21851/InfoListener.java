/*
 * The single callback through which an InfoTask built with a listener hands over the tags it read.
 */
package com.mivorio.dev22397.app21851;

/**
 * Hears the tags a file info task read. info is TrackInfo.empty() for a file without tags and
 * null when the file could not be read. Called on the main thread.
 */
public interface InfoListener {
    void onTrackInfo(TrackInfo info);
}
