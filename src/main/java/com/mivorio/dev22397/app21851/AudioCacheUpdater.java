/*
 * Updates a cache file's map whether or not that map is loaded. A registered map is changed in
 * place; otherwise the file is read, or a new map is begun, and the result is written back without
 * being registered.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records a download that finished for a cache file other than the current one.
 * The map of AUDIO_CACHE_FILENAME (the registered one, else the file, else a new map) gets KEY
 * pinned and DOWNLOADED at PATH and is written back. Broadcasts SAVED or ERROR with the extras of
 * the request (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT). Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.buildNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.KEY");
        String path = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.PATH");
        String result = "com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getMap(filename);
            // A map read from the file has no listeners, so the setters below notify nobody, while
            // a registered map's status listener hears of them.
            if (map == null) {
                try {
                    map = AudioCacheLoader.readMap(this, filename);
                } catch (FileNotFoundException e) {
                    // A missing file starts an empty map with the default capacity; any other read
                    // failure ends in ERROR.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
                }
            }
            // The path is set before pinning, so the entry made by setFilePath already names its
            // file when the pin change is reported.
            map.setFilePath(key, path);
            map.setPinned(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            // Written even for a registered map, so the file matches it at once.
            AudioCacheSaver.writeMap(this, filename, map);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            result = "com.mivorio.dev22397.app21851.AudioCacheUpdater.broadcast.ERROR";
        }
        Intent resultIntent = new Intent(result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
