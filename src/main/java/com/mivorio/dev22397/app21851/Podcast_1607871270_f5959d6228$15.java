/*
 * Callback for a metadata fetch on one audio item: on success it hands the captured item and its
 * listener stats to the activity for display.
 */
package com.mivorio.dev22397.app21851;

final class Podcast_1607871270_f5959d6228$15 implements MetadataFetchTask.TrackInfoCallbacks {
    final Podcast_1607871270_f5959d6228 outer;
    final AudioItem audioItem;

    Podcast_1607871270_f5959d6228$15(Podcast_1607871270_f5959d6228 activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void onStatsLoaded(ListenerStats stats) {
        this.outer.showTrackInfo(this.audioItem, stats);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Only error types -3 and -1 keep the returned HTML in the activity; any other error type
        // is ignored.
        if (errorType == -3 || errorType == -1) {
            this.outer.lastBadHtml = html;
        }
    }
}
