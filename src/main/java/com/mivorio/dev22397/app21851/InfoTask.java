/*
 * Holds what the info tasks share. In doInBackground a subclass sets uri and, on failure,
 * errorCode. Its onPostExecute then calls deliverMetadata or deliverInfo, which route the result
 * to whichever of callback or listener is non-null. readTags and release wrap a
 * MediaMetadataRetriever for the tag readers.
 */
package com.mivorio.dev22397.app21851;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the track info tasks. The screens keep the running one in an InfoTask field so they can
 * cancel it. A task reports either to a DownloadCallback (stream statistics) or to an
 * InfoListener (file tags), whichever it was built with.
 */
public abstract class InfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** No answer: the address could not be read. */
    static final int ERROR_NO_ANSWER = -1;
    /** The server answered with an HTTP error status. */
    static final int ERROR_STATUS = -2;
    /** The answer is not what was asked for. */
    static final int ERROR_BAD_ANSWER = -3;

    /**
     * Exactly one of callback and listener is set, depending on the constructor used; the other
     * stays null.
     */
    final ItemDownloader.DownloadCallback callback;
    final InfoListener listener;

    /** The address the task reads; handed back with onError. */
    String uri = "";
    /**
     * Starts at no-answer, so a failure that sets no code is reported as -1.
     */
    int errorCode = ERROR_NO_ANSWER;

    InfoTask(ItemDownloader.DownloadCallback callback) {
        this.callback = callback;
        this.listener = null;
    }

    InfoTask(InfoListener listener) {
        this.callback = null;
        this.listener = listener;
    }

    /**
     * A null metadata is a failure: onError comes first, then onMetadata(null), so the screen
     * still replaces its progress dialog.
     */
    void deliverMetadata(TrackMetadata metadata) {
        // A listener-only task drops stream statistics.
        if (callback == null) {
            return;
        }
        if (metadata == null) {
            callback.onError(uri, errorCode);
        }
        callback.onMetadata(metadata);
    }

    /**
     * A DownloadCallback gets no tags: a file that was read has no stream statistics, so it gets
     * TrackMetadata.empty(); one that could not be read is a failure.
     */
    void deliverInfo(TrackInfo info) {
        if (listener != null) {
            listener.onTrackInfo(info);
        } else {
            // For example, a file read without error gives a non-null info, so the callback gets
            // TrackMetadata.empty() and no onError.
            deliverMetadata((info != null) ? TrackMetadata.empty() : null);
        }
    }

    /**
     * Reads the title, artist, album and year tags from a retriever whose data source is set.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        String title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        // All four tags are trimmed and never null, so the joined text is empty only when every
        // tag is missing or blank.
        if ((title + artist + album + year).length() == 0) {
            return TrackInfo.empty();
        }
        return new TrackInfo(title, artist, album, year);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Absent tags become empty strings, and surrounding whitespace is dropped.
        return (value != null) ? value.trim() : "";
    }

    /** release() is declared to throw from API 29 on. */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
