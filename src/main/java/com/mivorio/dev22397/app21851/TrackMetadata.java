/*
 * Holds a live stream's counters as plain public fields, plus a title that is never null. EMPTY is
 * built once with every counter at 0 and a title of "". Callers recognise "no statistics" by
 * comparing identity with empty(), so writing to its public fields would change it for every
 * holder.
 */
package com.mivorio.dev22397.app21851;

/**
 * A live stream's statistics as its server's status page gives them. empty() is the one shared
 * "no statistics" instance; the screens compare it by identity.
 */
public class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata();

    /** Non-zero while the stream is online. */
    public int status;
    public int currentListeners;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** In kbit/s. */
    public int bitrate;

    private String streamTitle = "";

    public static TrackMetadata empty() {
        return EMPTY;
    }

    /**
     * The song now playing, "" when the server names none.
     */
    public String getStreamTitle() {
        return streamTitle;
    }

    void setStreamTitle(String streamTitle) {
        // A null becomes "", so getStreamTitle never returns null.
        this.streamTitle = (streamTitle != null) ? streamTitle : "";
    }
}
