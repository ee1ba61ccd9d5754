/*
 * Download callback for one audio item. Metadata is handed to Podcast940 together with that item.
 * A response's HTML body is kept only for codes -3 and -1.
 */
package com.mivorio.dev22397.app21851;

final class Podcast940$15 implements ItemDownloader.DownloadCallback {
    final Podcast940 podcast;
    final AudioItem item;

    Podcast940$15(Podcast940 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev22397.app21851.ItemDownloader.DownloadCallback
    public final void onMetadataReady(TrackMetadata trackMetadata) {
        Podcast940.access$2700(podcast, item, trackMetadata);
    }

    @Override // com.mivorio.dev22397.app21851.ItemDownloader.DownloadCallback
    public final void onResponse(String html, int responseCode) {
        if (responseCode == -3 || responseCode == -1) {
            // A later response with either code overwrites the HTML stored earlier.
            podcast.lastBadHtml = html;
        }
    }
}
