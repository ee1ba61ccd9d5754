/*
 * Static helpers that turn milliseconds, seconds and byte counts into display strings or
 * ProgressBar units; formatTime delegates to formatDuration.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for playback times and download progress.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. A negative time (-1 is "no
     * position") gives "0:00".
     */
    public static String formatTime(int millis) {
        // Integer division truncates: 59999 ms gives 59 s, which is "0:59". -1 ms gives 0 s, which
        // is "0:00".
        return formatDuration(millis / 1000);
    }

    /**
     * Seconds in the same form as formatTime.
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 s gives 1 h, 2 min and 5 s, so "1:02:05"; 125 s gives "2:05", with
        // unpadded minutes.
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * format takes the two sizes, e.g. "Downloading %1$s of %2$s".
     */
    public static String formatProgress(Context context, long bytes, long total, String format) {
        // The caller's format string decides the wording and argument order.
        return String.format(format, Formatter.formatFileSize(context, bytes),
                Formatter.formatFileSize(context, total));
    }

    /**
     * format takes the one size, for a download of unknown length.
     */
    public static String formatProgress(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /**
     * Bytes in KiB, so a ProgressBar's int value and max hold any file size on the same scale.
     */
    public static int toProgressUnits(long bytes) {
        // Division truncates, so 1536 bytes gives 1 and anything under 1024 bytes gives 0.
        return (int) (bytes / 1024);
    }
}
