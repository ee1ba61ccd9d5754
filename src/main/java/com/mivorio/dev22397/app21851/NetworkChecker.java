/*
 * Answers the questions asked before a download: whether a connection is up, whether it is
 * unmetered, and whether external storage is mounted. The only shared state is the static
 * application context stored by init. Each query asks the system services through it at call time,
 * so nothing is cached and the answers follow the network as it changes.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks made before downloading. It keeps the application context that
 * AudioCacheService hands it in onCreate; before that no network counts as available.
 */
public final class NetworkChecker {
    private static Context appContext;

    private NetworkChecker() {
    }

    static void init(Context context) {
        // The process-wide context is stored, so the static field never holds the calling service
        // itself.
        appContext = context.getApplicationContext();
    }

    private static ConnectivityManager getConnectivityManager() {
        return appContext == null ? null
                : (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True while a network connection is up.
     */
    public static boolean isAvailable() {
        ConnectivityManager manager = getConnectivityManager();
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while connected through a network that is not metered, so queued items may be
     * downloaded without asking.
     */
    public static boolean canAutoDownload() {
        // isAvailable runs first and is false whenever the manager is null, so this second lookup
        // is only reached once appContext is set.
        return isAvailable() && !getConnectivityManager().isActiveNetworkMetered();
    }

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
