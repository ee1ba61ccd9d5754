/*
 * Static helpers only; the private constructor blocks instances. The scheme tests compare
 * case-insensitively and answer false for a null Uri.
 */
package com.mivorio.dev22397.app21851;

import android.net.Uri;

/** The link tests and display forms the Website screens use. */
public final class UriUtils {

	static final String APP_SCHEME = "mivorio";
	private static final int MAX_DISPLAY_LENGTH = 60;

	private UriUtils() {
	}

	/** An in-app link, such as mivorio://Website13029/page.html. */
	public static boolean isAppUri(Uri uri) {
		return uri != null && APP_SCHEME.equalsIgnoreCase(uri.getScheme());
	}

	/** The tel: URI the dialer gets: the number, without a fragment. */
	public static Uri toDialUri(Uri uri) {
		// uri must not be null; the scheme-specific part excludes the fragment, so only the number
		// reaches the dialer.
		return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
	}

	/** A URI the WebView shows itself. */
	public static boolean isWebUri(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public static String toDisplayString(Uri uri) {
		// String.valueOf turns a null uri into the text "null" before percent escapes are decoded.
		return Uri.decode(String.valueOf(uri));
	}

	/** Shortens a long display string with an ellipsis in the middle. */
	public static String formatForDisplay(String text) {
		if (text == null || text.length() <= MAX_DISPLAY_LENGTH) return text;
		// With the limit at 60, half is 29: a 100-character text keeps its first 29 and last 29
		// characters around the ellipsis, 59 in all; exactly 60 characters come back unchanged.
		int half = (MAX_DISPLAY_LENGTH - 1) / 2;
		return text.substring(0, half) + "\u2026" + text.substring(text.length() - half);
	}
}
