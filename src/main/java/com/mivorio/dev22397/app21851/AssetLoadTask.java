/*
 * Reads an asset's tags off the main thread. doInBackground points a MediaMetadataRetriever at the
 * descriptor's byte range and hands it to readTags. onPostExecute then passes the result, or null,
 * to deliverInfo.
 */
package com.mivorio.dev22397.app21851;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset opened with AssetManager.openFd. The descriptor is closed when done.
 */
public class AssetLoadTask extends InfoTask<AssetFileDescriptor, TrackInfo> {

    public AssetLoadTask(InfoListener listener) {
        super(listener);
    }

    public AssetLoadTask(ItemDownloader.DownloadCallback callback) {
        super(callback);
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        AssetFileDescriptor descriptor = descriptors[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An asset opened with openFd lies inside a larger file, so the start offset and
            // length pick out only its bytes.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // A source the retriever cannot read gives null rather than an exception.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the retriever is released and the descriptor closed whether
            // or not tags were read.
            release(retriever);
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        deliverInfo(info);
    }
}
