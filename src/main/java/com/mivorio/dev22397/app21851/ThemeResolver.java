/*
 * Maps a screen's class name to a string resource taken from the manifest, falling back to the
 * application label; getThemeName turns either id into text.
 */
package com.mivorio.dev22397.app21851;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/** Looks up the theme and title resources of a screen. */
public final class ThemeResolver {

	private ThemeResolver() {
	}

	/** The resource id of the app's title. */
	public static int resolve(Context context) {
		return context.getApplicationInfo().labelRes;
	}

	/**
	 * The title resource of the named screen: its label in the manifest, or the app's title when it
	 * has none.
	 */
	public static int getThemeId(Context context, String className) {
		try {
			// Flags 0 requests no extra metadata; only labelRes is read.
			ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			// labelRes is 0 when the manifest gives the screen no label resource.
			if (info.labelRes != 0) {
				return info.labelRes;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown class name is logged and falls through to the app label.
			e.printStackTrace();
		}
		return resolve(context);
	}

	/** The title a resource id from resolve or getThemeId names. */
	public static String getThemeName(Context context, int id) {
		return context.getString(id);
	}
}
