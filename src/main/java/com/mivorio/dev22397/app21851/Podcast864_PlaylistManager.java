/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action. Each step writes its PlaylistStatus to the volatile
 * field and to shared preferences under STATUS_KEY, so the static isLoading, isSaving and
 * isExpanding checks can read it from any context. Results go out as local broadcasts carrying the
 * file name, the playlist id or the status name. The static loadedPlaylist links the actions: load
 * and expand store it, and expand and save read it, so they need a playlist loaded earlier or set
 * through setLoadedPlaylist. A cancel intent is acted on in onStartCommand on the main thread,
 * where it flags the current file handler and builder.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists in the background.
 * Progress is reported through local broadcasts and a status kept in shared preferences.
 */
public class Podcast864_PlaylistManager extends IntentService {
    /**
     * These private action names select the branch in onHandleIntent; createLoadIntent is the only
     * factory method in this class that builds one of them.
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev22397.app21851.Podcast864.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev22397.app21851.Podcast864.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev22397.app21851.Podcast864.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev22397.app21851.Podcast864.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions share the prefix from getActionPrefix; the loaded broadcast carries
     * EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
     */
    public final static String ACTION_PLAYLIST_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_LOADED";
    private final static String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_NOT_LOADED";
    private final static String ACTION_PLAYLIST_SAVED = getActionPrefix()
            + "broadcast.PLAYLIST_SAVED";
    private final static String ACTION_PLAYLIST_EXPANDED = getActionPrefix()
            + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent by broadcastError with EXTRA_STATUS holding the status set just before, so receivers
     * can tell cancellation from failure.
     */
    public final static String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    public final static String EXTRA_FILENAME = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_STATUS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS";
    /**
     * Used by load only: a positive value marks an older cache file, or one stamped in the future,
     * as stale, and zero or a negative value turns the age check off.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Resource ids of the string arrays used when expanding a playlist.
     */
    public final static String EXTRA_FILES_RES_ID =
        "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID =
        "com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID =
        "com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Each id is read with a default of 0 and passed to Resources.getStringArray, and the four
     * arrays go to the builder together.
     */
    public final static String EXTRA_TRACK_TYPES_RES_ID =
        "com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Kept in step with the stored preference by setStatus; it is volatile because onDestroy reads
     * it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Obtained in onCreate and used for every broadcast, so the broadcasts stay inside the app's
     * process.
     */
    private LocalBroadcastManager boss;
    /**
     * The preferences file name is the action prefix without its trailing dot.
     */
    private static final String PREFS_NAME = 
            getActionPrefix().substring(0, getActionPrefix().length()-1);
    /** The playlist most recently loaded or expanded **/
    private static Playlist loadedPlaylist = null;
    /** The file handler of the current load or save **/
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Builder for the current expand; onStartCommand and onDestroy cancel it from the main thread,
     * hence volatile.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by onStartCommand on a cancel intent, and nothing in this class resets it, so a
     * load or expand handled later by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast864_PlaylistManager() {
        super("Podcast864_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist from the given file.
     * @param filePath
     *      The path for its cache file
     */
     static Intent createLoadIntent(Context context, String filePath) {
        // The component is set explicitly, so this service receives the intent; the data Uri is
        // null.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Podcast864_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filePath);
        // Zero turns off the staleness check in loadPlaylist, so any readable cache file is
        // accepted however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist from the given file. Returns null if it is missing, older
     * than maxAgeMillis (when that is positive) or could not be read.
     */
    private Playlist loadPlaylist(String filePath, long maxAgeMillis) {
        // The handler is stored in the field before opening, so a cancel that arrives meanwhile
        // can mark it cancelled.
        playlistFile = new Playlist.PlaylistFile();
        Playlist playlist = null;
        if (playlistFile != null) {
            try {
                // The time is taken before open, so the file's age is measured from the moment the
                // load started.
                long currTime = System.currentTimeMillis();
                playlistFile.open(this, filePath);
                // If open was cancelled or failed, no status is set here and null is returned,
                // which leaves LOADING stored; the caller then checks for cancellation.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long ageInMillis = currTime - playlistFile.timestamp;
                    // Example: with maxAgeMillis 3600000, a timestamp 5000000 ms old gives STALE
                    // and null; a timestamp ahead of currTime gives a negative age, which is also
                    // STALE.
                    if ((maxAgeMillis > 0) && ((ageInMillis < 0) || (ageInMillis > maxAgeMillis))){
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before the caller broadcasts
                        // ACTION_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file counts as NOT_FOUND rather than an error, and the caller reports
                // it through ACTION_PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Read errors also end up in ACTION_PLAYLIST_NOT_LOADED, with ERROR_LOADING as the
                // status.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the value written by putStatus and returns UNKNOWN when nothing is stored;
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS_KEY))) {
            String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }
    /**
     * This prefix also builds PREFS_NAME and the broadcast action names, so changing it moves the
     * preferences file.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app21851.Podcast864.PlaylistManager.";
    }
    /**
     * Lets other code set the source playlist that expand and save read.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist p, String filePath) {
        // A null playlist, a null path or an empty path skips writing and falls through to
        // ERROR_SAVING with an error broadcast.
        if ((p != null) && (filePath != null) && (!"".equals(filePath))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistFile(p);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filePath);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filePath);
                    // Returning here keeps the error status and the broadcast below for the
                    // failure paths only.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an IOException as well as on bad arguments; the error broadcast carries
        // the path but no playlist id.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * Each change is committed to preferences before the method returns, so the static readers see
     * it even from another component.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    /**
     * Announces a successful write, with the path in EXTRA_FILENAME.
     */
    private void broadcastSaved(String filePath) {
        Intent i = new Intent();
        i.setAction(ACTION_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filePath);
        boss.sendBroadcast(i);
    }

    /**
     * The single preference key, which holds the name of the status enum constant.
     */
    private static final String STATUS_KEY = "STATUS";
    /**
     * commit writes synchronously, unlike apply, so the value is stored before the worker thread
     * moves to its next step.
     */
    private void putStatus(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(name, value.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Either extra is left out when its argument is null, so receivers must allow for both to be
     * missing.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filePath != null) {
            i.putExtra(EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        boss.sendBroadcast(i);
    }

    /**
     * Returns the playlist last loaded or expanded, or null if there is none.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns whether the stored status says a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, as well as LOADING.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns whether the stored status says a playlist is being saved or expanded.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) ||
                ((status == PlaylistStatus.EXPANDING)));
    }

    /**
     * The broadcast manager has to exist before onHandleIntent runs, since every branch can
     * broadcast.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        boss = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A write still running while the status is SAVING is left to finish; a read, or a write
        // under another status, is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
            if (playlistFile.isReading() || playlistFile.isWriting()) {
                playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        // The builder is cancelled only while it is running or pending.
        if ((expander != null) && 
                (expander.isRunning() || expander.isPending())) {
           expander.cancel();
        }
       super.onDestroy();
    }

    @Override
     protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time, in the order they arrive.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String serializedFileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, i.e. 24 hours, when the extra is absent. createLoadIntent
                // always sets it to 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty name skips reading and reports ERROR_LOADING.
                if ((serializedFileName != null) && (!"".equals(serializedFileName))) {
                    Playlist playlist = loadPlaylist(serializedFileName, maxAgeMillis);
                    // Cancellation is checked after loadPlaylist returns, so even a playlist read
                    // successfully is dropped if a cancel came in meanwhile; a builder left
                    // cancelled by an earlier expand also counts.
                    if (cancelled || 
                            ((playlistFile != null) && playlistFile.isCancelled()) || 
                            ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(serializedFileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is updated before the broadcast goes out, so
                            // receivers that call getLoadedPlaylist get this playlist.
                            loadedPlaylist = playlist;
                            i.putExtra(EXTRA_FILENAME, serializedFileName);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            boss.sendBroadcast(i);
                        }
                    } else {
                        // Sent for NOT_FOUND, STALE, ERROR_LOADING, or LOADING left over from a
                        // failed open; EXTRA_STATUS tells these cases apart.
                        Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, serializedFileName);
                        boss.sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(serializedFileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored at once, so isLoading, isSaving and isExpanding all report
                // true while the build runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the playlist in the static field; if there is none,
                // it ends with ERROR_EXPANDING and an error broadcast with neither id.
                Playlist sourcePlaylist = loadedPlaylist;
                String playlistId;
                Playlist expandedPlaylist = null;
                boolean save = false;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                    int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String serializedFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag to be set and a file name other than the empty string.
                    save = !"".equals(serializedFileName) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                    } else if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                String[] items = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] typeNames = res.getStringArray(typesResId);
                                expander.author = sourcePlaylist.author;
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                expander.link = sourcePlaylist.link;
                                expander.copyright = sourcePlaylist.copyright;
                                // The arrays go to addTracks in the order files, titles,
                                // descriptions, types.
                                expandedPlaylist = expander.addTracks(items, titles, descriptions, typeNames).build();
                            }
                        }
                    }
                    // When cancellation happened before the build, expandedPlaylist stays null and
                    // the code below goes on to store ERROR_EXPANDING; a builder cancelled during
                    // the build returns here instead.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported as cancelled above
                    } else if ((expander!= null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // The order is EXPANDED, then AudioService, then the broadcast, then an
                        // optional save that moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // This replaces the source playlist, so a later save or expand works
                            // on the expanded one.
                            loadedPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            boss.sendBroadcast(i);
                        }
                        if (save) {
                            savePlaylist(expandedPlaylist, serializedFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; if no playlist is loaded, the result is
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String serializedFileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, serializedFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand 
            }
        }
    }
    
    /**
     * Runs on the main thread for each start, before the intent is queued, so a cancel reaches the
     * load or expand the worker is running now.
     */
    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The cancel intent is still passed on to super, which queues it for onHandleIntent,
            // and there it does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
