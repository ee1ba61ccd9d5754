/*
 * Runs each request on the IntentService worker thread. onHandleIntent reads the track, folder and
 * sound type, then checks the WRITE_SETTINGS grant. addSound then opens the source with open,
 * copies it with copy and registers it in the media store. The returned content URI becomes the
 * system default for that type, and broadcast reports the outcome to local receivers. Every
 * failure ends in the single BROADCAST_ERROR action: a missing track, a refused insert or a thrown
 * exception.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound: the track is copied into the public
 * Ringtones, Notifications or Alarms folder, added to the media store as that kind of sound and
 * made the default for it. Answers with a RINGTONE_SET or ERROR local broadcast. The screens ask
 * for the WRITE_SETTINGS and storage permissions before they start it.
 */
public class SetRingtoneService extends IntentService {

    private static final String PACKAGE_NAME = "com.mivorio.dev22397.app21851";

    public static final String EXTRA_AUDIO_ITEM = PACKAGE_NAME + ".SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = PACKAGE_NAME + ".SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = PACKAGE_NAME + ".SetRingtoneService.RINGTONE_TYPE";

    /**
     * These actions carry no extras, so receivers learn the outcome from the action alone.
     */
    public static final String BROADCAST_RINGTONE_SET = PACKAGE_NAME + ".SetRingtoneService.RINGTONE_SET";
    public static final String BROADCAST_ERROR = PACKAGE_NAME + ".SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService may be handed a null intent; there is then nothing to set and nothing
        // is reported.
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra means ringtone, so an intent with only the track sets the phone
        // ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Without WRITE_SETTINGS the default sound cannot be changed.
        if (item == null || (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this))) {
            broadcast(BROADCAST_ERROR);
            return;
        }
        try {
            Uri soundUri = addSound(item, folder, type);
            if (soundUri == null) {
                broadcast(BROADCAST_ERROR);
                return;
            }
            // type passes through unchanged, so one value chooses the folder and flags in addSound
            // and also the default changed here.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
            broadcast(BROADCAST_RINGTONE_SET);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR);
        }
    }

    /**
     * Copies the track into the media store as a sound of the given type, under its own file name
     * in the public Ringtones, Notifications or Alarms folder. From API 29 on the media store
     * writes the file; before that it is written to external storage and then added.
     */
    private Uri addSound(AudioItem item, String folder, int type) throws IOException {
        String directory;
        // Example: TYPE_ALARM picks DIRECTORY_ALARMS. Any other type apart from notification,
        // including an unknown value, falls to Ringtones.
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            directory = Environment.DIRECTORY_ALARMS;
        } else {
            directory = Environment.DIRECTORY_RINGTONES;
        }
        // The file name is the last path segment of the track URI, e.g. "a/b/tone.mp3" gives
        // "tone.mp3". Its extension "mp3" is then looked up for the MIME type, and a name with no
        // known extension falls back to audio/mpeg.
        String name = Uri.parse(item.uri).getLastPathSegment();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, (item.title != null && item.title.length() > 0) ? item.title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
        // Only the flag matching type is true, and IS_MUSIC is false for every type.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            // On API 29+ the row is inserted first and the file is then written through its
            // content URI; RELATIVE_PATH places it in the chosen public folder.
            Uri soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (soundUri != null) {
                // The copy runs only when the insert succeeded; a null URI is returned as is, and
                // the caller reports it as an error.
                copy(open(item, folder), getContentResolver().openOutputStream(soundUri));
            }
            return soundUri;
        }
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // If the folder cannot be created, the failure shows up as an IOException from
        // FileOutputStream.
        dir.mkdirs();
        File file = new File(dir, name);
        copy(open(item, folder), new FileOutputStream(file));
        // The file is written before the insert, so the DATA path already names a complete file
        // when the media store registers it.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Assets are read from "folder/uri" (the uri alone for an empty folder), remote tracks from the
     * network and anything else as a local file path or file: URI.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Example: folder "sounds" and uri "bell.ogg" open the asset "sounds/bell.ogg".
            return getAssets().open((folder == null || folder.length() == 0) ? item.uri : folder + "/" + item.uri);
        } else if (item.isRemote()) {
            return new URL(item.uri).openStream();
        }
        // A file: URI is reduced to its path; a plain path is used as given.
        return new FileInputStream(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
    }

    /**
     * Closes both streams whatever happens, so callers hand over ownership of both and must not
     * close them themselves.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        // A receiver's filter must contain every category of the intent, so receivers must
        // register with CATEGORY_DEFAULT to get these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
