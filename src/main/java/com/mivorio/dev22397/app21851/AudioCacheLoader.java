/*
 * Works on the IntentService worker thread, one request at a time. readMap deserializes the file,
 * and onHandleIntent registers the result and picks the broadcast action by how reading ended. The
 * result intent carries every extra of the request, so a receiver can tell which file and which
 * merge request it answers.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the cache file named by FILENAME from internal storage, registers the map under that
 * name with AudioCacheService.registerMap and broadcasts LOADED, FILE_NOT_FOUND or ERROR with the
 * extras of the request (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
        String result;
        try {
            AudioCacheService.registerMap(filename, readMap(this, filename));
            result = "com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.LOADED";
        } catch (FileNotFoundException e) {
            // Caught before IOException, its superclass, so a file that was never written is told
            // apart from one that cannot be read.
            result = "com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            result = "com.mivorio.dev22397.app21851.AudioCacheLoader.broadcast.ERROR";
        }
        Intent resultIntent = new Intent(result);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * Throws ClassCastException when the file holds some other object; the stream is closed even
     * then.
     */
    static AudioCacheMap readMap(Context context, String filename) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
        try {
            return (AudioCacheMap) in.readObject();
        } finally {
            in.close();
        }
    }
}
