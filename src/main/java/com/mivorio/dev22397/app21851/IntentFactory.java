/*
 * Turns link URIs into the form handed to other apps; toExternalUri unwraps intent: links into the
 * data URI they carry.
 */
package com.mivorio.dev22397.app21851;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/** Prepares the URIs that the Website screens hand to other apps. */
public final class IntentFactory {

	private IntentFactory() {
	}

	/**
	 * The URI an external app gets for a link of the given category (5432 telephony, messages and
	 * store, 5418 mail and maps, 5383 video): the same link, with its scheme in lower case.
	 */
	public static Uri prepareUri(Uri uri, int category) {
		return uri.normalizeScheme();
	}

	/** The URI to open outside the app: an intent: URI gives its data, anything else stays. */
	public static Uri toExternalUri(Uri uri) throws URISyntaxException {
		// The scheme check ignores case, so INTENT: is unwrapped too.
		if ("intent".equalsIgnoreCase(uri.getScheme())) {
			Uri data = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
			if (data == null) throw new URISyntaxException(uri.toString(), "intent has no data");
			return data;
		}
		return uri;
	}
}
