package com.mivorio.dev22397.app21851;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service the screens call: it shows no ad. What it is asked to launch after an
 * interstitial, it launches at once, and the delayed ad load runs right after start.
 */
public final class AdManager {

	private AdManager() {
	}

	public static void scheduleDelayedAdLoad(final MivorioActivity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) activity.onDelayedAdLoad();
			}
		});
	}

	public static void loadContentAds() {
	}

	public static void restart() {
	}

	public static void launch(Activity activity, ActivityLauncher launcher) {
		launcher.run();
	}
}
