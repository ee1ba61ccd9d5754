/*
 * Download callback for one audio item on the activity: metadata goes to showTrackInfo for that
 * item, and errors only record the given HTML text.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871396_118789b818$15
        implements ItemDownloader.DownloadCallback {
    final Podcast_1607871396_118789b818 activity;
    final AudioItem item;

    Podcast_1607871396_118789b818$15(final Podcast_1607871396_118789b818 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.showTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(final String lastBadHtml, final int code) {
        // Only codes -3 and -1 keep the text in lastBadHtml; any other code is ignored.
        if (code == -3 || code == -1) {
            activity.lastBadHtml = lastBadHtml;
        }
    }
}
