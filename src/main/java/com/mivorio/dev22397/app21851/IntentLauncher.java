/*
 * Builds and starts intents for three kinds of link: an in-app screen named by a URI's host, any
 * URL handed to a viewing app, and a compose intent for message URIs.
 */
package com.mivorio.dev22397.app21851;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens links outside the WebView: in-app screens, other apps, the browser. */
public final class IntentLauncher {

	static final String NAVIGATION_PAGE = "com.mivorio.dev22397.app21851.NAVIGATION_PAGE";

	private IntentLauncher() {
	}

	/**
	 * Opens an in-app link: mivorio://ScreenClass/page starts that screen of the app with the page
	 * as its NAVIGATION_PAGE. Returns false when no such screen can be started.
	 */
	public static boolean openAppUri(Context context, Uri uri) {
		String screen = uri.getHost();
		if (screen == null || screen.length() == 0) return false;
		Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + screen);
		String page = uri.getPath();
		if (page != null && page.length() > 0) intent.putExtra(NAVIGATION_PAGE, page);
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens a URL in the app that views it, such as the browser. Throws ActivityNotFoundException when none can. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The intent that writes a message to the sms: or smsto: URI. */
	public static Intent createIntent(Uri uri, String scheme) {
		return new Intent(Intent.ACTION_SENDTO, uri);
	}
}
