/*
 * Wraps one startActivity call in a Runnable, so the launch can be handed on and run later against
 * the activity it was given.
 */
package com.mivorio.dev22397.app21851;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity when run; handed to AdManager to run after an interstitial. */
public class ActivityLauncher implements Runnable {

	private final Activity activity;
	private final Intent intent;

	public ActivityLauncher(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
