/*
 * Reads colours from theme attributes: resolveAttribute finds a theme resource, getThemeColor
 * reads its background, and getColor picks readable text for that background.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

/**
 * Colours from the app theme, for screens that have no toolbar swatch to take them from.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The resource a theme attribute points to, such as the theme of R.attr.toolbar_theme; 0 when
     * the theme does not set it.
     */
    public static int resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // resourceId is 0 when the attribute holds a literal value rather than a reference.
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The background colour of a (toolbar) theme; black when the theme sets none.
     */
    public static int getThemeColor(Context context, int themeResId) {
        // One attribute is requested, so its colour sits at index 0.
        TypedArray array = context.obtainStyledAttributes(themeResId, new int[] { android.R.attr.colorBackground });
        int color = array.getColor(0, Color.BLACK);
        // The array must be recycled after use, and only after getColor has read it.
        array.recycle();
        return color;
    }

    /**
     * A text colour that reads on the given background: near-white on dark, near-black on light.
     */
    public static int getColor(int background) {
        // Luminance runs from 0 to 1. White (1.0) gets the dark text, while grey 0x808080 (about
        // 0.22) gets the light text.
        return (ColorUtils.calculateLuminance(background) > 0.5) ? 0xDE000000 : 0xDFFFFFFF;
    }
}
