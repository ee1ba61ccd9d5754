/*
 * Callback tied to one owner activity and one item: ready metadata goes with the item to
 * access$2700. Errors of type -3 or -1 store the message in owner.lastBadHtml, and other errors
 * are ignored.
 */
package com.mivorio.dev22397.app21851;

final class PodcastActivity$15 implements MetadataLoader.DownloadCallback {
	
	final PodcastActivity owner;
	final AudioItem item;

	PodcastActivity$15(PodcastActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(TrackMetadata metadata) {
		PodcastActivity.access$2700(owner, item, metadata);
	}

	@Override
	public final void onError(String message, int errorType) {
		if(errorType == -3 || errorType == -1) {
			owner.lastBadHtml = message;
		}
	}

}
