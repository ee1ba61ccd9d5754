/*
 * Download callback tied to one Podcast939 and one AudioItem: error codes -3 and -1 store the
 * returned HTML on the outer object, and metadata is passed to showTrackInfo for this item.
 */
package com.mivorio.dev22397.app21851;

final class Podcast939$15 implements ItemDownloader.DownloadCallback {
    final Podcast939 outer;

    final AudioItem item;

    Podcast939$15(Podcast939 podcast939, AudioItem audioitem) {
        super();
        outer = podcast939;
        
        item = audioitem;
    }

    @Override
    public final void onError(String html, int code) {
        if (code == -3 || code == -1) 
            outer.lastBadHtml = html;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        outer.showTrackInfo(item, trackmetadata);
    }
}
