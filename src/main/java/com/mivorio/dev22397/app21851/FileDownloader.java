/*
 * Downloads URLs to files one request at a time on the IntentService worker thread and reports
 * each stage through local broadcasts. onStartCommand sees every intent first, on the main thread.
 * A cancel there either flags the running download or is stored in queuedCancels by URI for
 * onHandleIntent to check when that URI's turn comes. onHandleIntent validates the extras and
 * calls downloadFile, which holds a Wi-Fi lock around HttpHelper's transfer and broadcasts ERROR
 * on IOException. Afterwards onHandleIntent broadcasts DOWNLOADED or CANCELLED, with
 * ProgressReporter passing the cancel flag back out through onProgress.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader extends IntentService {
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Set in onCreate; every broadcast below goes through it, so it is delivered only inside this
     * app's process.
     */
    LocalBroadcastManager broadcastManager;

    private static final String PACKAGE_NAME =
            "com.mivorio.dev22397.app21851";

    /**
     * Handled in onStartCommand; when the same intent later reaches onHandleIntent it is ignored.
     */
    public static final String ACTION_CANCEL =
            PACKAGE_NAME + ".FileDownloader.action.CANCEL";

    public static final String EXTRA_FROM_URI =
            PACKAGE_NAME + ".extra.FROM_URI";

    public static final String EXTRA_TO_PATH =
            PACKAGE_NAME + ".extra.TO_PATH";

    public static final String EXTRA_ACCEPT_HEADER =
            PACKAGE_NAME + ".extra.ACCEPT_HEADER";

    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            PACKAGE_NAME + ".extra.UNACCEPTABLE_MIME_TYPES";

    public static final String EXTRA_OVERWRITE =
            PACKAGE_NAME + ".extra.OVERWRITE";

    /**
     * Stamp compared between a request and a cancel; 0 on either side means unstamped and matches
     * anything.
     */
    public static final String EXTRA_TIMESTAMP =
            PACKAGE_NAME + ".extra.TIMESTAMP";

    public static final String EXTRA_PROGRESS_BYTES =
            PACKAGE_NAME + ".extra.PROGRESS_BYTES";

    public static final String EXTRA_TOTAL_BYTES =
            PACKAGE_NAME + ".extra.TOTAL_BYTES";

    public static final String EXTRA_ERROR_MESSAGE =
            PACKAGE_NAME + ".extra.ERROR_MESSAGE";

    /**
     * Progress broadcasts carry EXTRA_PROGRESS_BYTES and EXTRA_TOTAL_BYTES; each broadcast copies
     * the request intent's extras when it has one, then sets EXTRA_FROM_URI on top.
     */
    public static final String BROADCAST_PROGRESS =
            PACKAGE_NAME + ".FileDownloader.broadcast.PROGRESS";

    public static final String BROADCAST_DOWNLOADING =
            PACKAGE_NAME + ".FileDownloader.broadcast.DOWNLOADING";

    public static final String BROADCAST_ERROR =
            PACKAGE_NAME + ".FileDownloader.broadcast.ERROR";

    public static final String BROADCAST_DOWNLOADED =
            PACKAGE_NAME + ".FileDownloader.broadcast.DOWNLOADED";

    public static final String BROADCAST_CANCELLED =
            PACKAGE_NAME + ".FileDownloader.broadcast.CANCELLED";

    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in
     * onStartCommand, hence volatile.
     */
    private volatile String currentUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy, cleared at the start of each request, and checked
     * after downloadFile returns.
     */
    private volatile boolean cancelled;
    /** Cancel time stamps of downloads cancelled before they started, by URI. */
    private final Map<String, Long> queuedCancels = new ConcurrentHashMap<>();
    /**
     * Reporter of the current download, replaced for each download so a cancel can flip its flag
     * while the transfer is running.
     */
    ProgressReporter listener;

    /**
     * Resolves the target file, returns it untouched when it exists and overwrite is off, and
     * otherwise broadcasts DOWNLOADING and streams the URL into it. Returns the target on success
     * or skip, and null on null arguments or IOException; in the IOException case an ERROR has
     * already been sent.
     */
    @SuppressWarnings("SameParameterValue")
    private File downloadFile(final String urlSpec, final String to,
                              final String acceptHeader,
                              final Collection<String> unacceptableMimeTypes,
                              final boolean overwriteTarget, Intent intent) {
        if (urlSpec == null) return null;
        if (to == null) return null;

        File target = new File(to);
        // A directory target gets a file name guessed from the URL, so a URL ending in /report.pdf
        // is written as report.pdf inside that directory.
        if (target.isDirectory()) {
            String fileName =
                    URLUtil.guessFileName(urlSpec, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(
                        getString(R.string.unable_to_determine_filename));
            }
            target = new File(target, fileName);
        }

        // An existing file is returned with no DOWNLOADING broadcast, and onHandleIntent still
        // reports it as DOWNLOADED.
        if (!overwriteTarget && target.exists()) return target;

        WifiManager wm;
        wm = (WifiManager)getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = wm.createWifiLock(
                WifiManager.WIFI_MODE_FULL,
                "Mivorio-FileDownloader");
        try {
            if (lock != null) {
                lock.setReferenceCounted(false); // Only need to acquire lock once.
                // A refused acquire is only logged, and the download goes ahead without the lock.
                try {
                    lock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            final String fullPath = target.getAbsolutePath();

            Intent originalIntent = new Intent();
            originalIntent.setAction(BROADCAST_DOWNLOADING);
            originalIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null)
                originalIntent.putExtras(intent.getExtras());
            originalIntent.putExtra(EXTRA_FROM_URI, urlSpec);
            originalIntent.putExtra(EXTRA_TO_PATH, fullPath);
            broadcastManager.sendBroadcast(originalIntent);

            // Built from a copy of the request intent and stored in the field so that
            // onStartCommand and onDestroy can cancel this transfer.
            listener = new ProgressReporter(urlSpec, new Intent(intent));
            ProgressReporter reporter = listener;
            if (urlSpec == null) throw new IllegalArgumentException(
                    "spec cannot be null");
            final HttpURLConnection conn = HttpHelper.openConnection(urlSpec, acceptHeader,
                    null, 30000, 60000);
            if (conn != null) {
                // A response whose content type is in the refused list is turned into an
                // IOException, so it reaches the error broadcast below.
                if (unacceptableMimeTypes != null &&
                        HttpHelper.hasUnacceptableType(conn,
                                unacceptableMimeTypes)) {
                    throw new FileNotFoundException(
                            "Unacceptable content-type.");
                }

                HttpHelper.download(conn, target, reporter);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            broadcastError(urlSpec, ex.getMessage(), intent);
            return null;
        } finally {
            // Runs on every exit path, including the early IOException return.
            if (lock != null && lock.isHeld()) lock.release();
        }
        return target;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        // Flags both the service and the live reporter, so a transfer still running stops being
        // reported and returns true from its next progress callback.
        if (listener != null) listener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long requestedTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // Example: the running download is stamped 100. A cancel stamped 150 or 0 matches
                // it. One stamped 90 does not match and is queued instead.
                boolean stampMatches =
                        requestedTimestamp == 0 ||
                                timestamp == 0 ||
                                requestedTimestamp >= timestamp;
                // A null URI cancels whatever is running; an empty one never matches. The running
                // download reports CANCELLED when it returns, and the queue goes on.
                if (fromUri == null ||
                        (fromUri.length() > 0 &&
                                fromUri.equals(currentUri) &&
                                stampMatches)) {
                    cancelled = true;
                    if (listener != null) listener.cancelled = true;
                } else if (fromUri.length() > 0) {
                    // not running: skipped if still queued when its turn comes
                    queuedCancels.put(fromUri, requestedTimestamp);
                }
            }
        }
        // The superclass queues the intent for onHandleIntent, cancels included.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receivers get the request's own extras back, with EXTRA_FROM_URI and the message set on top.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null)
            intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null)
            intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand; it only passes through the queue.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Reset for each request so a cancel aimed at an earlier download does not carry over.
        cancelled = false;
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        // remove consumes the stored cancel, so it skips at most one queued request for that URI.
        // Example: a cancel stamped 90 skips a request stamped 80 but lets one stamped 120
        // download.
        Long cancelTimestamp = currentUri == null ? null : queuedCancels.remove(currentUri);
        if (cancelTimestamp != null &&
                (cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp)) {
            broadcastCancelled(currentUri, intent);
            return;
        }
        final String to = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptableMimeTypes = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes =
                intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (currentUri == null || to == null) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File result = downloadFile(currentUri, to,
                acceptableMimeTypes, unacceptableMimeTypes, overwrite, intent);

        // Checked before the result, so a cancelled transfer reports CANCELLED even if a file came
        // back.
        if (cancelled) {
            broadcastCancelled(currentUri, intent);
            return;
        }

        // A null result means downloadFile has already broadcast an error or returned on a null
        // argument, so nothing more is sent.
        if (result != null) {
            final String fromUri = currentUri;
            final String toPath = result.getAbsolutePath();
            Intent originalIntent = new Intent();
            originalIntent.setAction(BROADCAST_DOWNLOADED);
            originalIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null)
                originalIntent.putExtras(intent.getExtras());
            originalIntent.putExtra(EXTRA_FROM_URI, fromUri);
            originalIntent.putExtra(EXTRA_TO_PATH, toPath);
            broadcastManager.sendBroadcast(originalIntent);
        }
    }

    /**
     * Relays byte counts as PROGRESS broadcasts and returns its cancel flag from onProgress; the
     * service sets that flag from another thread.
     */
    final class ProgressReporter implements HttpHelper.ProgressListener {
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;
        boolean cancelled;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getBufferSize() {
            // The buffer is 5% of the total but at least 2 MiB. 100,000,000 bytes gives 5,000,000,
            // while 10,000,000 bytes gives 2,097,152, as does 0 before setTotalBytes runs.
            double proportion = 0.05;
            return Math.max((int)(proportion * (double)totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long bytesRead) {
            // Once cancelled, no more progress is broadcast, and true is returned from here on.
            if (!cancelled)
                sendProgressUpdate(fromUri, bytesRead, totalBytes, originalIntent);
            return cancelled;
        }

        private void sendProgressUpdate(String fromUri,
                                        long bytesRead,
                                        long totalBytes,
                                        Intent originalIntent) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PROGRESS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null)
                intent.putExtras(originalIntent.getExtras());
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_PROGRESS_BYTES, bytesRead);
            intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
