package com.mivorio.dev22397.app21851;

import android.content.Context;

/** Looks up the theme and title resources of a screen. */
public final class ThemeResolver {

	private ThemeResolver() {
	}

	/** The resource id of the app's title. */
	public static int resolve(Context context) {
		return context.getApplicationInfo().labelRes;
	}
}
