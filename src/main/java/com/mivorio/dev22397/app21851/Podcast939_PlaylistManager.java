/*
 * Runs playlist work one request at a time on the IntentService worker thread: it loads a playlist
 * file, expands the current playlist with tracks from string-array resources, and saves it to a
 * file. Each step records a PlaylistStatus in a volatile field and in private SharedPreferences,
 * so static helpers can report progress from any Context. Results go out as local broadcasts named
 * from getActionPrefix(); error and not-loaded broadcasts carry the status name, so setStatus must
 * run before they are sent. The playlist lives in a static field that expand reads as its source,
 * and CANCEL is acted on in onStartCommand.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast939_PlaylistManager extends IntentService {
    /**
     * Broadcast suffixes are appended to getActionPrefix(). The extra keys are read from incoming
     * intents and also written to outgoing broadcasts. Private members of this nested class are
     * still reachable from the enclosing service.
     */
    public static class Constants {
        private static final String BROADCAST_ERROR = "broadcast.ERROR";
        private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
        private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
        private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
        private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
        private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        private static final String EXTRA_FILENAME = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME";
        private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID";
        private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS";
        private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID";
        private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        private static final String EXTRA_STATUS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS";
        private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID";
        private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        /**
         * These are the preference file and key that hold the last status as an enum name;
         * getStatus and putStatus must use the same pair.
         */
        private static final String PREFS_NAME = "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager";
        private static final String PREFS_STATUS = "STATUS";

        private Constants() {
        }
    }

    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.SAVE";
    /**
     * Shared by every instance in the process. Load and expand replace it on the worker thread,
     * and expand reads it as the playlist to extend.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set only by a CANCEL intent in onStartCommand, and nothing in this class clears it, so any
     * later load or expand handled by this instance also reports cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * These are written by the worker thread in onHandleIntent and read or cancelled from the main
     * thread in onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast939_PlaylistManager() {
        super("Podcast939_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip its freshness check, so the file is read whatever its
     * timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent launchIntent = new Intent(ACTION_LOAD, null, context, Podcast939_PlaylistManager.class);
        launchIntent.putExtra(Constants.EXTRA_FILENAME, filename);
        launchIntent.putExtra(Constants.EXTRA_MAX_AGE_MILLISECS, 0L);
        return launchIntent;
    }

    /**
     * Returns the playlist only when the file opens and is fresh enough; in that case it also sets
     * FRESH and hands the playlist to AudioService. Every other outcome returns null. Cancelled or
     * failed opens return without touching the status, so the caller still sees LOADING unless it
     * detects the cancellation itself.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.playlistFile = new Playlist.PlaylistFile();
        if (this.playlistFile != null) {
            try {
                Playlist playlist;
                long currentTime = System.currentTimeMillis();
                this.playlistFile.open(this, filename);
                if (this.playlistFile.isCancelled()) {
                    return null;
                }
                if (this.playlistFile.hasFailed()) {
                    return null;
                }
                // Example: with maxAgeMillis 86,400,000, a file stamped 3,600,000 ms ago gives an
                // age of 3,600,000 and is read. A timestamp in the future gives a negative age and
                // counts as STALE, and a max of 0 or less accepts any age.
                long age = currentTime - this.playlistFile.timestamp;
                if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                    playlist = this.playlistFile.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before onHandleIntent stores it in
                    // currentPlaylist.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                setStatus(PlaylistStatus.STALE);
                playlist = null;
                return playlist;
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from ERROR_LOADING, and that status
                // name travels in the not-loaded broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Returns the status last committed by any instance, or UNKNOWN if none was ever stored. The
     * value is parsed with valueOf, so a stored name that matches no PlaylistStatus constant
     * throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings == null || !settings.contains(Constants.PREFS_STATUS)) {
            return result;
        }
        return PlaylistStatus.valueOf(settings.getString(Constants.PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * A full broadcast action is this prefix plus a Constants suffix, for example the prefix
     * followed by broadcast.PLAYLIST_SAVED. Every broadcast also adds the DEFAULT category, so a
     * receiver's filter must list that category as well as the action.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success it sets SAVED and sends a saved broadcast. It sets ERROR_SAVING and sends an
     * error broadcast when the playlist is null, the filename is null or empty, or the write
     * throws IOException; a null filename is left out of that broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String filenameToSave) {
        if (playlistToSave == null || filenameToSave == null || "".equals(filenameToSave)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filenameToSave, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.playlistFile = new Playlist.PlaylistFile(playlistToSave);
        if (this.playlistFile != null) {
            try {
                this.playlistFile.write(this, filenameToSave);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filenameToSave);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filenameToSave, null);
            }
        }
    }

    /**
     * Every status change goes to the field, which this instance's broadcasts read, and to
     * preferences, which the static queries read.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus(Constants.PREFS_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistIntent = new Intent();
        playlistIntent.setAction(getActionPrefix() + Constants.BROADCAST_PLAYLIST_SAVED);
        playlistIntent.addCategory("android.intent.category.DEFAULT");
        playlistIntent.putExtra(Constants.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(playlistIntent);
    }

    /**
     * commit() writes synchronously, so the status is stored before the caller continues. If the
     * preferences or editor is null, the write is skipped without notice.
     */
    private void putStatus(String key, PlaylistStatus newValue) {
        SharedPreferences.Editor editor;
        SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
        } else {
            editor = null;
        }
        if (editor != null) {
            editor.putString(key, newValue.name());
            editor.commit();
        }
    }

    /**
     * The status name comes from the current field value, so callers set the failure status first.
     * The filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(getActionPrefix() + Constants.BROADCAST_ERROR);
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra(Constants.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            errorIntent.putExtra(Constants.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read preferences, not the field, so they answer from any ContextWrapper with
     * the last committed status and need no instance of this service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStatus(context);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * @implements android.app.Service#onCreate()
     */
    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Every result path sends through this manager, so it must exist before onHandleIntent
        // runs.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * @implements android.app.Service#onDestroy()
     */
    @Override // android.app.Service
    public void onDestroy() {
        // During a save the file is not flagged. Otherwise a read or write still in progress is
        // marked CANCELLED so the worker thread can see it.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistFile == null)) {
            if (this.playlistFile.isReading() || this.playlistFile.isWriting()) {
                this.playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        // A builder that is still running or waiting is cancelled as well.
        if (this.playlistBuilder != null) {
            if (this.playlistBuilder.isRunning() || this.playlistBuilder.isPending()) {
                this.playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * @implements android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        String playlistId;
        if (intent != null) {
            // Each action runs to completion before the next queued intent is handled, so a CANCEL
            // only reaches this method after onStartCommand has already acted on it.
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Constants.EXTRA_FILENAME);
                // The default of 86,400,000 ms (24 hours) applies only when the extra is absent;
                // createLoadIntent always supplies 0.
                long maxSecs = intent.getLongExtra(Constants.EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty filename fails before any file is opened. A null name is left
                // out of the error broadcast, but an empty one is included.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxSecs);
                // Cancellation is checked before the result, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist came back.
                if (this.cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) || (this.playlistBuilder != null && this.playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(getActionPrefix() + Constants.BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(Constants.EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(Constants.EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                } else if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(getActionPrefix() + Constants.BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The loaded playlist becomes the source for later EXPAND and SAVE requests.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(Constants.EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The source id is captured now so later error broadcasts can name it even if
                // currentPlaylist changes meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                } else {
                    playlistId = null;
                }
                // Each resource id defaults to 0 when its extra is absent. All four arrays are
                // read and passed together to addTracks.
                int filesResId = intent.getIntExtra(Constants.EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(Constants.EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(Constants.EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(Constants.EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(Constants.EXTRA_FILENAME);
                // Saving needs the flag and a non-empty filename. A null filename passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(Constants.EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder takes id and title from the source, and the other metadata
                        // fields are copied before addTracks runs. The expanded playlist therefore
                        // keeps the source's metadata and gains the resource tracks.
                        this.playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                        if (this.playlistBuilder != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] tracktypes = res.getStringArray(trackTypesResId);
                            this.playlistBuilder.description = sourcePlaylist.description;
                            this.playlistBuilder.link = sourcePlaylist.link;
                            this.playlistBuilder.author = sourcePlaylist.author;
                            this.playlistBuilder.imageUrl = sourcePlaylist.imageUrl;
                            expandedPlaylist = this.playlistBuilder.addTracks(files, titles, descriptions, tracktypes).build();
                        }
                    }
                }
                if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // already reported as cancelled above
                } else if (this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist; currentPlaylist is replaced
                    // only afterwards.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(getActionPrefix() + Constants.BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is replaced before the broadcast is sent, so receivers
                        // that call getCurrentPlaylist see the expanded playlist.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(Constants.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // When a save follows, savePlaylist moves the status on to SAVING and then
                    // SAVED or ERROR_SAVING, so EXPANDED is not the final stored status.
                    if (shouldSave) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // Reached when Resources was null or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist checks the playlist and filename itself, so a missing current
                // playlist ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(Constants.EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * @implements android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, whereas onHandleIntent would
        // only see CANCEL after the current job finished. Cancelling here lets the running file or
        // builder see the flag mid-task.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
            if (this.playlistBuilder != null) {
                this.playlistBuilder.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
