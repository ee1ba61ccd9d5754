package com.mivorio.dev22397.app21851;

import android.util.Log;

/**
 * Stand-in for the analytics service behind MivorioActivity's analytics hooks: it only logs the
 * screens that are shown.
 */
public final class AnalyticsTracker {

	private AnalyticsTracker() {
	}

	public static void trackScreen(String type, String title) {
		Log.d("AnalyticsTracker", type + ": " + title);
	}

	public static void screenStopped(String screen) {
		Log.d("AnalyticsTracker", "stopped: " + screen);
	}
}
