/*
 * Reports each stopped screen to AnalyticsTracker under the simple name of its class, such as
 * MainActivity.
 */
package com.mivorio.dev22397.app21851;

import android.app.Activity;

/** Hooks the screens call at their lifecycle steps. */
public final class ActivityHooks {

	private ActivityHooks() {
	}

	public static void onActivityStopped(Activity activity) {
		AnalyticsTracker.screenStopped(activity.getClass().getSimpleName());
	}
}
