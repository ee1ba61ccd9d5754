/*
 * Opens a MediaMetadataRetriever on the uri, choosing the data source by its scheme. It reads the
 * tags in the background and passes them through deliverInfo on the main thread.
 */
package com.mivorio.dev22397.app21851;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/**
 * Reads the tags of a file that is not an asset: a remote http(s) file, or a local one given as a
 * path or a file: URI.
 */
public class HttpInfoTask extends InfoTask<String, TrackInfo> {

    public HttpInfoTask(InfoListener listener) {
        super(listener);
    }

    public HttpInfoTask(ItemDownloader.DownloadCallback callback) {
        super(callback);
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        // Kept in the shared field so that a failure reported through deliverMetadata names this
        // uri.
        uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri parsed = Uri.parse(uri);
            if ("http".equals(parsed.getScheme()) || "https".equals(parsed.getScheme())) {
                // The overload with a header map is the one that reads a network address. The map
                // is empty, so no extra headers are sent.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else if ("file".equals(parsed.getScheme())) {
                retriever.setDataSource(parsed.getPath());
            } else {
                retriever.setDataSource(uri);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        deliverInfo(info);
    }
}
