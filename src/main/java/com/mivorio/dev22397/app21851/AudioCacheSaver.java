/*
 * Saves one registered map per request on the IntentService worker thread. The map is looked up by
 * file name and serialized with writeMap, and the outcome is broadcast with the request's extras
 * copied on. buildNotification is shared with AudioCacheUpdater for its own foreground start.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the map registered with AudioCacheService under FILENAME to that file in internal
 * storage and broadcasts SAVED, or ERROR when there is no such map or writing fails. Started as a
 * foreground service.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Made foreground before the request is queued for the worker, so the save runs with the
        // notification already shown.
        startForeground(R.id.audio_cache_saver_notification, buildNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getMap(filename);
        // ERROR stands unless the write completes, which also covers a file name that no map is
        // registered under.
        String result = "com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.ERROR";
        if (map != null) {
            try {
                writeMap(this, filename, map);
                result = "com.mivorio.dev22397.app21851.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent resultIntent = new Intent(result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    static void writeMap(Context context, String filename, AudioCacheMap map) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file, and the stream is closed even
        // when writing fails.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, MODE_PRIVATE));
        try {
            out.writeObject(map);
        } finally {
            out.close();
        }
    }

    /**
     * The notification of a foreground save, on AudioCacheService's channel.
     */
    static Notification buildNotification(Context context) {
        // setShowWhen(false) leaves the time off, so the title is the only text shown.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setShowWhen(false)
                .build();
    }
}
