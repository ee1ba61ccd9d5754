/*
 * Keeps an in-memory audio cache map for the selected cache file, starts downloads, saves and
 * loads through separate services, and reports every outcome as a local broadcast. Callers reach
 * it through onStartCommand actions or a bound instance; download, setCurrentFile and loadFile
 * start FileDownloader, AudioCacheSaver, AudioCacheLoader or AudioCacheUpdater, whose results
 * return as local broadcasts to four inner receivers registered in onCreate and unregistered in
 * onDestroy. Those receivers update currentMap, the pending-download set and the foreground
 * notification, then rebroadcast under AudioCache actions. Shared state includes currentFile and
 * currentMap, the savingFile and loadingFile duplicate guards, the lastChangeTime versus
 * lastSaveTime dirty check, and a static filename-to-map registry. onCreate must run before
 * anything broadcasts, since it sets localBroadcastManager.
 */
package com.mivorio.dev22397.app21851;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as a CacheSource whose query methods forward to currentMap and fall back to neutral
 * defaults when no map is present.
 */
public class AudioCacheService extends Service implements CacheSource {
    /**
     * An empty name means no cache file has been chosen yet; setCurrentFile then selects with copy
     * enabled, so entries gathered before the first selection are merged rather than dropped.
     */
    private String currentFile = "";
    /**
     * Name of the save currently in flight. startSave refuses a second request for the same name,
     * and the saver receiver ignores results for any other name. It is reset to an empty string
     * when a result arrives, in onCreate and in onDestroy.
     */
    private String savingFile;
    /**
     * Name of the plain (non-merge) load in flight; loadFile uses it to skip duplicate requests,
     * and the loader receiver only reports cancel or error for a matching name.
     */
    private String loadingFile;
    /**
     * A load to run once the current save reports back; each saver outcome starts it when it is
     * non-empty and then clears it.
     */
    private String pendingLoadFile = "";
    /**
     * Receives deletion outcomes from the map: success is rebroadcast as DELETED, and failure
     * becomes an ERROR whose message names the target path.
     */
    private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDelete(String from, String to, boolean deleted) {
            if (deleted) {
                broadcastDeleted(from, to);
            } else {
                broadcastErrorWithMessage(from, getString(R.string.unable_to_delete_file, to));
            }
        }
    };
    /**
     * Created at field initialisation, before onCreate, with the default capacity; onCreate
     * attaches the status listener to it.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteCallback);
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private long lastSaveTime; // time of the last completed save
    private long lastChangeTime; // time of the last change to the cache, compared with lastSaveTime to decide if a save is needed
    private long saveStartTime; // time the save in savingFile was started
    private CacheSource.StatusListener statusListener;
	LocalBroadcastManager localBroadcastManager;
    /**
     * Counts showNotification calls not yet matched by onDownloadFinished; when it reaches zero
     * the service leaves the foreground.
     */
    private int activeDownloads;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * URLs this service started or saw start downloading. It is created lazily and set back to
     * null when emptied, so null and empty mean the same thing to isPending.
     */
    private Set<String> pendingDownloads;
    /**
     * Every state change in the current map marks the cache dirty, rebroadcasts STATUS_CHANGE with
     * the enum name, and then forwards to the external listener if one is set.
     */
    private CacheSource.StatusListener cacheListener = new CacheSource.StatusListener() {
        @Override
        public void onStatusChanged(String file, CacheItem.CacheState state) {
            updateChangeTime();
            broadcastStatusChange(state.name(), file);
            if (statusListener != null) {
                statusListener.onStatusChanged(file, state);
            }
        }
    };

    static int getDefaultCapacity() {
        return 1024;
    }

    /**
     * Each call bumps the counter and reposts under the same id, so several concurrent downloads
     * share a single foreground notification.
     */
    private void showNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * With a live instance the save happens directly, and saveCurrent only saves if the cache is
     * dirty. Without one, a SAVE_CACHE intent carrying ONLY_IF_CHANGED is started so the service
     * applies the same check; the application context keeps the intent independent of the caller's
     * lifetime.
     */
    static void saveCache(Context context, AudioCacheService service) {
        if (service != null) {
            service.saveCurrent();
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.SAVE_CACHE", null, context.getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev22397.app21851.extra.ONLY_IF_CHANGED", true);
            context.startService(saveIntent);
        }
    }

    private void updateChangeTime() {
        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Hands a completed download that belongs to a different cache file to AudioCacheUpdater. All
     * extras of the original broadcast are copied first, so autoplay data travels along, and then
     * filename, key and path are set explicitly. Any null or empty argument drops the request.
     */
    private void sendSetDownloaded(String currentFile, String url, String localPath, Intent intent) {
        if (currentFile == null || currentFile.isEmpty() || url == null || url.isEmpty() ||
                localPath == null || localPath.isEmpty()) {
            return;
        }
        Intent setDownloadedIntent = new Intent("com.mivorio.dev22397.app21851.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
        if (intent != null) {
            setDownloadedIntent.putExtras(intent.getExtras());
        }
        setDownloadedIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUDIO_CACHE_FILENAME", currentFile);
        setDownloadedIntent.putExtra("com.mivorio.dev22397.app21851.extra.KEY", url);
        setDownloadedIntent.putExtra("com.mivorio.dev22397.app21851.extra.PATH", localPath);
        ContextCompat.startForegroundService(this, setDownloadedIntent);
    }

    /**
     * Static registry shared by every instance and by static callers; created lazily by
     * registerMap, so getMap returns null until the first registration.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * A non-null map is stored or replaced under the name, a null map removes the entry, and an
     * empty or null name is ignored.
     */
    public static void registerMap(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }
        if (cacheMaps == null) {
            return;
        }
        if (map != null) {
            cacheMaps.put(filename, map);
        } else {
            cacheMaps.remove(filename);
        }
    }

    /**
     * Persists a "notfound_" flag per filename in the "AudioCacheService" preferences;
     * loadIfNotMissing reads it to skip merge loads for files known to be absent. apply writes
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean("notfound_" + filename, true);
        editor.apply();
    }

    /**
     * The saver intent carries only the filename, so the map is registered under that name first.
     * A request whose name equals savingFile returns until a saver result clears it. A different
     * name replaces savingFile, so results for the earlier save are then ignored by the receiver.
     */
    private void startSave(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0 || map == null) {
            return;
        }
        if (filename.equals(savingFile)) {
            return;
        }
        Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        registerMap(filename, map);
        saveIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", filename);
        savingFile = filename;
        // Recorded before the service starts; markSaved later copies it into lastSaveTime.
        saveStartTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, saveIntent);
    }

    /**
     * If no map is registered for the name, a fresh empty map becomes current, is registered, and
     * an asynchronous load is started; its LOADED result calls back here with copy set. If a map
     * exists, it is wired to this service's listeners and, when copy is set and it differs from
     * the current map, receives the current entries before replacing it.
     */
    private void selectFile(String filename, boolean copy) {
        AudioCacheMap map = getMap(filename);
        if (map == null) {
            currentMap = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteCallback);
            currentMap.statusListener = cacheListener;
            registerMap(filename, currentMap);
            loadFile(filename);
        } else {
            map.deleteListener = deleteCallback;
            map.statusListener = cacheListener;
            if (copy && currentMap != null && map != currentMap) {
                map.mergeFrom(currentMap);
            }
            currentMap = map;
        }
        // Set after the map switch in both branches, so currentFile and currentMap change
        // together.
        currentFile = filename;
    }

    /**
     * Handles MERGE_AND_DELETE loads. It returns false for an empty name, the current file, or a
     * name without a registered map. Otherwise the current entries are merged into the loaded map,
     * which becomes current and is re-registered under currentFile so later saves of the current
     * file write the merged result.
     */
    private boolean mergeFile(String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(currentFile)) {
            return false;
        }
        AudioCacheMap map = getMap(filename);
        if (map == null) {
            return false;
        }
        if (map != null) {
            map.deleteListener = deleteCallback;
            map.statusListener = cacheListener;
            if (map != currentMap && currentMap != null) {
                map.mergeFrom(currentMap);
            }
            currentMap = map;
            registerMap(currentFile, currentMap);
        }
        // delete file and mark not found so it won't be loaded again
        // delete is done in background so don't need to wait on it
        File loadFileObj = getFileStreamPath(filename);
        String loadFilePath = loadFileObj.getAbsolutePath();
        if (loadFileObj.exists()) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onDelete(boolean deleted) {
                    // result is not used
                }
            }).execute(loadFilePath);
        }
        // Flagging the file and dropping its registry entry keep it from being merged a second
        // time.
        markNotFound(this, filename);
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            cacheMaps.remove(filename);
        }
        return true;
    }

    /**
     * Returns null for an empty name, before any registration, or when nothing is stored under the
     * name.
     */
    public static AudioCacheMap getMap(String file) {
        if (file == null || file.length() <= 0 || cacheMaps == null) {
            return null;
        }
        AudioCacheMap map = cacheMaps.get(file);
        return map;
    }

    /**
     * Only the current file and map are saved, and only while lastChangeTime is newer than
     * lastSaveTime.
     */
    private void saveCurrent() {
        // save cache if it has changed
        if (!hasChanged()) {
            return;
        }
        long saveTime = System.currentTimeMillis();
        startSave(currentFile, currentMap);
    }

    /**
     * Uses the save's start time rather than its finish time, so changes made while the save ran
     * stay pending. Example: save starts at 100, a change lands at 150, SAVED arrives at 200;
     * lastSaveTime becomes 100, 150 > 100, and hasChanged stays true.
     */
    private void markSaved() {
        lastSaveTime = saveStartTime;
    }

    /**
     * Returns the text after the last '/', trying '\\' only when no '/' exists. For example,
     * "a/b/c.mp3" gives "c.mp3", "dir\\x.mp3" gives "x.mp3", a bare "x.mp3" is returned unchanged,
     * and "a/" gives an empty string.
     */
    private static String getFileName(String uri) {
        if (uri == null) {
            return "";
        }
        int lastSlash = uri.lastIndexOf('/');
        if (lastSlash < 0) {
            lastSlash = uri.lastIndexOf('\\');
        }
        if (lastSlash < 0) {
            return uri;
        } else {
            return uri.substring(lastSlash + 1);
        }
    }

    /**
     * Tells local listeners that a URL now has a file at the given path; used for both
     * current-file downloads and updater-reported ones.
     */
    final void broadcastDownloaded(String url, String to) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", url);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.TO_PATH", to);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    /**
     * Always saves currentMap, registering it under whatever name is given, even when that name is
     * not currentFile.
     */
    private void saveFile(String filename) {
        startSave(filename, currentMap);
    }

    private boolean hasChanged() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * All three saver outcomes clear savingFile and then run any deferred load. Only SAVED calls
     * markSaved, so after a cancel or error the cache stays dirty and the next saveCurrent tries
     * again. Results for names other than savingFile are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (file == null || !file.equals(savingFile)) {
                    return;
                }
                markSaved();
                // send broadcast
                Intent savedIntent = new Intent();
                savedIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", file);
                localBroadcastManager.sendBroadcast(savedIntent);
                // clear
                savingFile = "";
                // run any load that was deferred until the save finished
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadFile(pendingLoadFile);
                    pendingLoadFile = "";
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (file == null || !file.equals(savingFile)) {
                    return;
                }
                // Rebroadcasts under this service's CANCELLED action with the file name, the same
                // action the loader receiver uses.
                broadcastCancelled(file);
                savingFile = "";
                // run any load that was deferred until the save finished
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadFile(pendingLoadFile);
                    pendingLoadFile = "";
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (file == null || !file.equals(savingFile)) {
                    return;
                }
                // send broadcast
                broadcastGenericError();
                // clear
                savingFile = "";
                // run any load that was deferred until the save finished
                if (pendingLoadFile != null && pendingLoadFile.length() > 0) {
                    loadFile(pendingLoadFile);
                    pendingLoadFile = "";
                }
            }
        }
    }

    private void broadcastAlreadyInCache(String url, String to) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", url);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.TO_PATH", to);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    /**
     * ERROR carries a human-readable message plus the URI it concerns; deletion failures and
     * downloader errors with text use this form.
     */
    final void broadcastErrorWithMessage(String uri, String errorMessage) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE", errorMessage);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    final void broadcastGenericError() {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // leave message and uri blank so a generic message is displayed
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILE", "");
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    /**
     * Sent after a plain load is applied or a merge load succeeds.
     */
    final void broadcastLoaded(String filename) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    final void broadcastCancelled(String filename) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    /**
     * The status travels as the CacheState enum name, so receivers can map it back with valueOf.
     */
    private void broadcastStatusChange(String status, String uri) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.STATUS", status);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    final void broadcastDeleted(String from, String to) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", from);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.TO_PATH", to);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }

    /**
     * Lazily creates the shared builder for the download notification
     * @return
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        // The builder is shared and its setters persist across calls: a progress bar set from a
        // PROGRESS broadcast stays on it when download later resets only the content text. The
        // channel id matches the channel created in onCreate.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Tracks downloader broadcasts and acts only when the broadcast names currentFile or the URL
     * already has an entry in the current map. This lets downloads started for the current file
     * update it even without a prior entry.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String audioCacheFilename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = audioCacheFilename != null && audioCacheFilename.equals(currentFile);
            if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String downloadingUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (downloadingUrl != null && downloadingUrl.length() > 0) {
                    // The DOWNLOADING check is a separate if, but its action cannot also match the
                    // chain that follows, so at most one branch runs.
                    if (isCurrentFile || currentMap.hasItem(downloadingUrl)) {
                        // if downloading for current file listener can download even when not in cache
                        String localPath = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.TO_PATH");
                        currentMap.setState(downloadingUrl, CacheItem.CacheState.DOWNLOADING);
                        // Recording the URL here lets a later DOWNLOADED, CANCELLED or ERROR count
                        // it as managed, even if the download was started elsewhere.
                        addPending(downloadingUrl);
                        broadcastDownloading(downloadingUrl, localPath);
                    }
                }
            }
            if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String localUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (localUrl != null && localUrl.length() > 0) {
                    if (isCurrentFile || currentMap.hasItem(localUrl)) {
                        // if downloaded for current file listener can download even when not in cache
                        String localPath = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.TO_PATH");
                        currentMap.setPinned(localUrl, true);
                        currentMap.setState(localUrl, CacheItem.CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignored
                                }
                            }
                        }
                        // Computed before removePending, because removing the URL would make
                        // isPending false.
                        boolean managed = isCurrentFile || isPending(localUrl);
                        removePending(localUrl);
                        broadcastDownloaded(localUrl, localPath);
                        if (managed) {
                            // Only managed completions decrement the counter that keeps the
                            // foreground notification up.
                            onDownloadFinished();
                        }
                    }
                    // download was started for another cache file, let the updater record it there
                    if (!isCurrentFile) {
                        // When the URL is also in the current map, both this branch and the one
                        // above run: the current map is updated and the updater records the file
                        // in its own cache.
                        String localPath = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.TO_PATH");
                        sendSetDownloaded(audioCacheFilename, localUrl, localPath, intent);
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String progressUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (progressUri != null && progressUri.length() > 0) {
                    if (isCurrentFile || currentMap.hasItem(progressUri)) {
                        // download size
                        long bytesDownloaded = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0L);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0L);
                        String localPath = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.TO_PATH");
                        String fileName = (localPath != null) ? getFileName(localPath) : "";
                        // update notification with download progress
                        NotificationCompat.Builder builder = getNotificationBuilder()
                                .setContentText(fileName)
                                .setProgress((int) totalBytes, (int) bytesDownloaded, false); // false is for indeterminateProgress
                        Notification notification = builder.build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
                // download canceled
                String localUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (localUrl != null && localUrl.length() > 0) {
                    if (isCurrentFile || currentMap.hasItem(localUrl)) {
                        // Cancellation only sets state; nothing is rebroadcast for it here.
                        currentMap.setState(localUrl, CacheItem.CacheState.CANCELLED);
                        // file was queued or downloading so this may be managed and completes the download
                        boolean managed = isCurrentFile || isPending(localUrl);
                        removePending(localUrl);
                        if (managed) {
                            onDownloadFinished();
                        }
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
                String errorUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (errorUrl != null && errorUrl.length() > 0) {
                    if (isCurrentFile || currentMap.hasItem(errorUrl)) {
                        // The ERROR state is set before the broadcast, so listeners that query
                        // state on receipt see it.
                        currentMap.setState(errorUrl, CacheItem.CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastErrorWithMessage(errorUrl, errorMessage);
                        } else {
                            // no message from the downloader, send the generic error
                            broadcastGenericError();
                        }
                        // file was queued or downloading so this may be managed and completes the download
                        boolean managed = isCurrentFile || isPending(errorUrl);
                        removePending(errorUrl);
                        if (managed) {
                            onDownloadFinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * ArraySet keeps the set compact for the small number of concurrent downloads; adding a
     * duplicate URL has no effect.
     */
    private void addPending(String id) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(id);
    }

    private void removePending(String id) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(id);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * False for a null id or an empty set, and it never throws.
     */
    final boolean isPending(String id) {
        return pendingDownloads != null && id != null && pendingDownloads.contains(id);
    }

    /**
     * Example: two downloads shown make the counter 2; the first finish leaves 1 and stays in the
     * foreground; the second gives 0, saves if dirty and removes the notification. DOWNLOADING
     * broadcasts add pending URLs without raising the counter, so finishes can exceed it; the
     * clamp turns -1 back into 0 and runs the save and stop again.
     */
    private void onDownloadFinished() {
        activeDownloads--;
        // clamp at zero, save and leave the foreground once no download is active
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveCurrent();
            stopForeground(true);
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		// The binder wraps this instance so bound clients call its public methods directly.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

        // Must come first: every receiver registration below and every broadcast helper use it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkChecker.init(this);
        AudioCacheMap.setDirectory(getExternalFilesDir(Environment.DIRECTORY_PODCASTS));

        // create notification channel
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26. The low-importance, silent, badge-free,
        // lock-screen-hidden channel suits a progress-only notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // set up cache
        if (currentMap == null || currentMap == AudioCacheMap.EMPTY_MAP) {
            currentMap = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), deleteCallback);
        }
        currentMap.statusListener = cacheListener;

        // register broadcast listener to update cache and notification when download completes
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // register broadcast listener to chain calls after AudioCacheSaver intent completes
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Starting with an empty savingFile lets the first startSave proceed.
                savingFile = "";
            }
        }

        // register broadcast listener to chain calls after AudioCacheLoader has loaded map
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFile = "";
            }
        }

        // register broadcast listener to update cache status
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
	}

    /**
     * Handles results for downloads recorded into other cache files via SET_DOWNLOADED. SAVED
     * fires any autoplay intent and always rebroadcasts DOWNLOADED, but only a pending key also
     * ends a managed download. CANCELLED and ERROR only release pending keys.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.KEY");
                if (key != null && key.length() > 0) {
                    String localPath = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.PATH");
                    if (intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignored
                            }
                        }
                    }
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, localPath);
                        onDownloadFinished();
                    } else {
                        broadcastDownloaded(key, localPath);
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    @Override
	public void onDestroy() {
        // Receivers are removed before saving, so no outcome arrives at a service being torn down.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFile here means the same-name guard in startSave cannot block the
            // final save below.
            savingFile = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCurrent();
        // The map may stay in the static registry after this instance is gone, so its listeners
        // are detached to stop callbacks into this service.
        if (currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteListener = null;
        }
        currentMap = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY indicates service should be started for a purpose and shouldn't remain running if no intents to process
        String action = intent.getAction();
        // START and SET_ITEM do nothing beyond creating or keeping the service alive.
        if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.START")) {
			// nothing to do
		} else if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.SAVE_CACHE")) {
            // if filename exists use that, otherwise use currentFile
            String filenameCache = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
            // If both the extra and currentFile are empty, the name stays empty or null and
            // startSave returns without saving.
            if (filenameCache == null || filenameCache.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filenameCache = currentFile;
                }
            }
            // Defaults to false, so an explicit SAVE_CACHE without the extra saves even an
            // unchanged cache.
            boolean onlyChanged = intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.ONLY_IF_CHANGED", false);
            // only save changes if cache has changed (if requested)
            if (!onlyChanged || hasChanged()) {
                // save cache
                saveFile(filenameCache);
            }
        } else if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.LOAD_CACHE")) {
            // if filename does not exist use currentFile
            String filenameCache = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
            if (filenameCache == null || filenameCache.length() == 0) {
                if (currentFile != null && currentFile.length() > 0) {
                    filenameCache = currentFile;
                }
            }
            // load cache
            loadFile(filenameCache);
        } else if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD")) {
            String fileUrl = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
            // provide pending intent to start playback after download completes
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT");
            // The extras map one-to-one onto download's parameters; a missing OVERWRITE or
            // AUTOPLAY defaults to false.
            download(fileUrl, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.mivorio.dev22397.app21851.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

    /**
     * Switching to the same file does nothing. The first selection merges pre-selection entries
     * into the found map. Otherwise the outgoing map is registered and saved unconditionally under
     * its own name, and the new file is selected without copying, keeping the two caches separate.
     */
    public void setCurrentFile(String file) {
        // don't do anything if not a valid filename
        if (file.length() <= 0) {
            return;
        }
        // save current file if needed
        if (currentMap != null) {
            // don't overwrite current map with that map or save when they are equal
            if (file.equals(currentFile)) {
                return;
            }
            if (currentFile == null || currentFile.length() <= 0) {
                selectFile(file, true);
                return;
            }
            // register and save the outgoing map before switching
            registerMap(currentFile, currentMap);
            saveFile(currentFile);
        }
        // build new map if not found
        selectFile(file, false);
    }

    /**
     * Starts a merge load unless the file was flagged not found or is already current. Its result
     * goes through mergeFile rather than selectFile. loadingFile is not set here, so repeated
     * calls are not deduplicated.
     */
    public void loadIfNotMissing(String file) {
        if (file.length() <= 0) {
            return;
        }
        boolean notFound = false;
        if (file.length() > 0) {
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + file, false);
            }
        }
        if (!notFound && !file.equals(currentFile)) {
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", file);
            loadIntent.putExtra("com.mivorio.dev22397.app21851.extra.MERGE_AND_DELETE", true);
            startService(loadIntent);
        }
    }

    /**
     * loadingFile is set before the service starts, so a second call for the same name in the
     * meantime returns early.
     */
    final void loadFile(String file) {
        if (file == null || file.length() <= 0 || file.equals(loadingFile)) {
            return;
        }
        Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FILENAME", file);
        loadingFile = file;
        startService(loadIntent);
        if (file.equals(pendingLoadFile)) {
            pendingLoadFile = "";
        }
    }

    /**
     * Plain LOADED results apply only if the file is still current; a result for a file the user
     * has already switched away from is ignored. Merge results are applied regardless of
     * loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (file == null || file.length() <= 0) {
                    return;
                }
                if (intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.MERGE_AND_DELETE", false)) {
                    // don't check if match for previous file, it doesn't matter here
                    if (mergeFile(file)) {
                        // Marks the cache dirty so the merged entries are written on the next
                        // save.
                        updateChangeTime();
                        broadcastLoaded(file);
                    }
                } else if (file.equals(currentFile)) {
                    selectFile(file, true);
                    if (file.equals(pendingLoadFile)) {
                        pendingLoadFile = "";
                    }
                    updateChangeTime();
                    broadcastLoaded(file);
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (file != null && file.equals(loadingFile)) {
                    broadcastCancelled(file);
                    loadingFile = "";
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.MERGE_AND_DELETE", false)) {
                    // mark not found regardless of whether currentFile has been set
                    markNotFound(AudioCacheService.this, file);
                } else {
                    if (file != null && file.equals(loadingFile)) {
                        // send generic error message
                        broadcastGenericError();
                        loadingFile = "";
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                // Errors from merge loads are ignored, so a failed background merge shows no
                // message.
                if (!intent.getBooleanExtra("com.mivorio.dev22397.app21851.extra.MERGE_AND_DELETE", false)) {
                    if (file != null && file.equals(loadingFile)) {
                        // send generic error message
                        broadcastGenericError();
                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Each mutator and query below forwards to currentMap, which is null only after onDestroy. In
     * that case writes are dropped and queries return empty or neutral values.
     */
    public void setPinned(String uri, boolean pinned) {
        if (currentMap != null) {
            currentMap.setPinned(uri, pinned);
        }
    }

    public void setProgressState(String uri, int percent, CacheItem.CacheState state) {
        if (currentMap != null) {
            currentMap.setProgressState(uri, percent, state);
        }
    }

    public void setProgress(String uri, int percent) {
        if (currentMap != null) {
            currentMap.setProgress(uri, percent);
        }
    }

    public void setState(String uri, CacheItem.CacheState state) {
        if (currentMap != null) {
            currentMap.setState(uri, state);
        }
    }

    /**
     * CacheItem.empty() lets callers read fields without a null check.
     */
    public CacheItem getItem(String uri) {
        if (currentMap != null) {
            return currentMap.getItem(uri);
        }
        return CacheItem.empty();
    }

    public boolean hasItem(String uri) {
        if (currentMap != null) {
            return currentMap.hasItem(uri);
        }
        return false;
    }

    public boolean isCached(String uri) {
        if (currentMap != null) {
            return currentMap.isCached(uri);
        }
        return false;
    }

    @Override
    public CacheItem.CacheState getState(String uri) {
        if (currentMap != null) {
            return currentMap.getState(uri);
        }
        // NONE reports an unknown item once the map is gone.
        return CacheItem.CacheState.NONE;
    }

    public String getFilePath(String uri) {
        if (currentMap != null) {
            return currentMap.getFilePath(uri);
        }
        return "";
    }

    public String getCacheKey(String uri) {
        if (currentMap != null) {
            return currentMap.getCacheKey(uri);
        }
        return "";
    }

    public String getCacheDirectory() {
        if (currentMap != null) {
            return currentMap.getDirectory();
        }
        return "";
    }

    /**
     * Download file from url to cache directory without overwriting a cached copy.
     * @param url
     * @param autoplay
     */
    public boolean download(String url, boolean autoplay) {
        // No PendingIntent is passed, so even with autoplay true there is no intent for the
        // DOWNLOADED handler to fire.
        return download(url, false, autoplay, null);
    }

    /**
     * Download file from url to cache directory. If overwrite is true then download will be
     * retrieved from url even if already cached.
     * @param raw
     * @param overwrite
     */
    public boolean download(String raw, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // if already downloading don't start over
        if (isPending(raw)) {
            return true;
        }
        if (currentMap != null && raw != null && raw.length() > 0) {
            if (!overwrite && currentMap.isCached(raw)) {
                // file is cached and still on disk, no download needed
                String localPath = currentMap.getFilePath(raw);
                if (new File(localPath).exists()) {
                    currentMap.setState(raw, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(raw, localPath);
                    return true;
                }
            }
            // check if network is available
            if (NetworkChecker.isAvailable()) {
                // Enters the foreground before the downloader starts, raising the counter that
                // onDownloadFinished later lowers.
                showNotification(getNotificationBuilder().setContentText("").build());
                currentMap.setState(raw, CacheItem.CacheState.QUEUED);
                File file = new File(currentMap.getDirectory());
                file.mkdirs();
                // The allocated path is stored in the map before the intent reads it back, so the
                // map and the downloader agree on the target file.
                String localPath = currentMap.allocatePath(raw);
                currentMap.setFilePath(raw, localPath);
                // create intent to start service
                Intent fileIntent = new Intent(this, FileDownloader.class);
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", raw);
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.TO_PATH", currentMap.getFilePath(raw));
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.ACCEPT_HEADER", "audio/*");
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", autoplay);
                // Lets the receiver decide whether the result belongs to the current file or must
                // go to the updater after the user has switched files.
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUDIO_CACHE_FILENAME", currentFile);
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                fileIntent.putExtra("com.mivorio.dev22397.app21851.extra.OVERWRITE", overwrite);
                // reject html responses
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                fileIntent.putStringArrayListExtra("com.mivorio.dev22397.app21851.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(fileIntent);
                // add uri to downloading set
                addPending(raw);
                // return true because download will happen
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel download for file if in the queue or in progress
     * @param raw
     */
    public void cancelDownload(String raw) {
        if (currentMap != null) {
            // validate
            if (raw != null && raw.length() > 0) {
                CacheItem.CacheState itemState = currentMap.getState(raw);
                if (itemState == CacheItem.CacheState.QUEUED || itemState == CacheItem.CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", raw);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.TIMESTAMP", System.currentTimeMillis());
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.AUDIO_CACHE_FILENAME", currentFile);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true whenever the item is cached, even when its path is empty and nothing is done.
     * Deletion of an existing file is asynchronous: success unpins the item, sets it READY and
     * broadcasts DELETED, while failure broadcasts an error. An already-missing file is unpinned
     * and reset immediately, without a broadcast.
     */
    public boolean deleteCachedFile(String raw) {
        if (currentMap != null) {
            // validate
            if (raw != null && raw.length() > 0 && currentMap.isCached(raw)) {
                String localPath = currentMap.getFilePath(raw);
                if (localPath != null && localPath.length() > 0) {
                    if (new File(localPath).exists()) {
                        new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public void onDelete(boolean deleted) {
                                if (deleted) {
                                    currentMap.setPinned(raw, false);
                                    currentMap.setState(raw, CacheItem.CacheState.READY);
                                    broadcastDeleted(raw, localPath);
                                } else {
                                    broadcastErrorWithMessage(raw, getString(R.string.unable_to_delete_file, localPath));
                                }
                            }
                        }).execute(localPath);
                    } else {
                        currentMap.setPinned(raw, false);
                        currentMap.setState(raw, CacheItem.CacheState.READY);
                    }
                }
                // file was in cache, the delete result is reported by the callback
                return true;
            } else {
                // file is not cached so no changes should occur
                return false;
            }
        }
        return false;
    }

    @Override
    public int getProgress(String uri) {
        if (currentMap != null) {
            return currentMap.getProgress(uri);
        }
        // -1 distinguishes no map from a real progress value.
        return -1;
    }

    /**
     * Rebroadcast from the DOWNLOADING handler with the target path, letting listeners show which
     * file is in progress.
     */
    private void broadcastDownloading(String downloadingUri, String downloadingPath) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", downloadingUri);
        downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.TO_PATH", downloadingPath);
        localBroadcastManager.sendBroadcast(downloadIntent);
    }
}
