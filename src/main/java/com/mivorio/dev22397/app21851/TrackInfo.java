/*
 * Holds the four tags of an audio file as final fields, with one shared all-empty instance.
 */
package com.mivorio.dev22397.app21851;

/**
 * The tags of an audio file. A missing tag is "", never null. empty() is the shared instance for
 * a file that carries no tag at all; the screens compare it by identity.
 */
public class TrackInfo {

    /**
     * Created once when the class loads, so empty() always returns the same object and == can
     * identify it.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "");

    public final String title;
    public final String artist;
    public final String album;
    public final String year;

    /**
     * Package-private, so only this package builds instances, passing "" rather than null for a
     * missing tag.
     */
    TrackInfo(String title, String artist, String album, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }
}
