package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService that can load/save, expand, or cancel loading, expanding, and saving of Playlists upon receiving Intents.
 */
public class Podcast_1607871196_2fe44d0c15_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.mivorio.dev22397.app21851";
    private static final String CLASS_NAME = "Podcast_1607871196_2fe44d0c15";
    /** Constant for accessing user preferences */
    public static final String PREFS_NAME = PACKAGE_NAME + "." + CLASS_NAME + ".PlaylistManager";

    /** keys for broadcasts */

    private static final String KEY_PREFIX = PACKAGE_NAME + "." + CLASS_NAME + ".";
    private static final String ACTION_LOAD = KEY_PREFIX + "PlaylistManager.action.LOAD";
    protected static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_LOADED = KEY_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = KEY_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_EXPAND = KEY_PREFIX + "PlaylistManager.action.EXPAND";
    protected static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String BROADCAST_PLAYLIST_EXPANDED = KEY_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String ACTION_SAVE = KEY_PREFIX + "PlaylistManager.action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = KEY_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL = KEY_PREFIX + "PlaylistManager.action.CANCEL";
    private static final String BROADCAST_ERROR = KEY_PREFIX + "PlaylistManager.broadcast.ERROR";
    private static final String KEY_STATUS = "STATUS";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which still fits in an int.
     */
    private static final int NUM_MILLISECS_IN_DAY = 1000 * 60 * 60 * 24;
    private static final long MIN_LOADABLE_AGE_MILLISECS = 0L;
    /**
     * Default maximum age used when a load intent carries no EXTRA_MAX_AGE_MILLISECS extra.
     */
    private static final long MAX_LOADABLE_AGE_MILLISECS = NUM_MILLISECS_IN_DAY;

    /**
     * Prefix shared by all action and broadcast names. Extras use PACKAGE_NAME without CLASS_NAME,
     * so their keys differ from this prefix.
     */
    public static String getKeyPrefix() {
        return KEY_PREFIX + "PlaylistManager.";
    }

    /**
     * This helper method creates an intent to cause the PlaylistManager Service to load the playlist from 
     * a file with the specified name with a max age of 0L - which disables age checking.
     *
     * @param context existing context that the application is available from
     * @param filename the file name where the playlist is saved
     * @return An intent configured so that you just need to call context.startService on it to load a playlist.
     */
    static Intent buildLoadIntent(Context context, final String filename) {
        Intent loadIntent = 
                new Intent(ACTION_LOAD, null, context, Podcast_1607871196_2fe44d0c15_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the staleness check, because loadPlaylist only compares ages when maxAge
        // is positive.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, MIN_LOADABLE_AGE_MILLISECS);
        return loadIntent;
    }

    /**
     * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
     * reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the loaded or expanded playlist outlives this service instance and stays
     * reachable through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    private volatile Playlist.PlaylistFile loader = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled = false;

    /**
     * Creates the service with the name of its worker thread.
     */
    public Podcast_1607871196_2fe44d0c15_PlaylistManager() {
        super("Podcast_1607871196_2fe44d0c15_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the writer created in savePlaylist, so it is not marked
        // cancelled here.
        if (status != PlaylistStatus.SAVING) {
            // Stop an unfinished load
            if ((loader != null) && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistFile.FileState.CANCELLED; 
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) { 
            // Stop an unfinished expansion
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle intents containing actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, files older than one day count as stale.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_LOADABLE_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist template = loadPlaylist(filename, maxAge);
                    // A cancel can arrive while loadPlaylist runs. It is checked before the null
                    // test so that a cancelled load reports an error, not PLAYLIST_NOT_LOADED.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (template == null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        if (template != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only after a successful load.
                            currentPlaylist = template;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, template.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever playlist was last loaded, set or expanded. Null
                // means there is nothing to expand.
                final Playlist template = currentPlaylist;
                if (template == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist expansion = null;
                    final String templateId = template.id;
                    // All four ids must name string-array resources. A missing extra yields 0,
                    // which Resources.getStringArray rejects with Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean shouldSaveExpansion = 
                            (!"".equals(saveFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                    } else if (template != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expansion keeps the template's id and name. The next lines copy
                            // the rest of its metadata.
                            expander = new Playlist.PlaylistBuilder(template.id, template.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = template.author;
                                expander.category = template.category;
                                expander.description = template.description;
                                expander.imageUrl = template.imageUrl;
                                expansion = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expansion may have been cancelled meanwhile
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported as cancelled above
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templateId);
                    } else if (expansion != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expansion);
                        if (expansion != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expansion replaces the template as current, so a later EXPAND
                            // starts from the expanded playlist.
                            currentPlaylist = expansion;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving happens after the expansion broadcast. Its result is reported
                        // separately as PLAYLIST_SAVED or ERROR.
                        if (shouldSaveExpansion) {
                            savePlaylist(expansion, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, templateId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current. A null playlist or an empty filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Override onStartCommand to handle cancellation requests
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onStartCommand runs at once on the main thread.
            // onHandleIntent would only reach it after the running intent finishes.
            if (ACTION_CANCEL.equals(action)) {
                // Never cleared, so the flag stays set for the rest of this service instance.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.FileState.CANCELLED; 
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued by IntentService. onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Call to save the specified playlist.  If OK, broadcast success, if not set status to ERROR_SAVING and broadcast error.
     * @param playlist the playlist to save
     * @param filename the filename to save the playlist to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the loader field so that a cancel from onStartCommand or onDestroy can reach
            // the write.
            loader = new Playlist.PlaylistFile(playlist);
            try {
                if (loader == null) {
                    return; 
                }
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Broadcast the success saving a playlist.
     * @param filename the filename the playlist was saved to
     */
    private void broadcastPlaylistSaved(String filename) {
        // Broadcast Intent to indicate playlist was saved
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast an error message.  If the filename and/ or playlistId is not null add it to the appropriately named extra for the broadcast.
     * @param filename a filename, or null if none
     * @param playlistId a playlist id, or null if none
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which stage failed or was cancelled.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Call to attempt to load a playlist from the specified filename.  Return the Playlist if successful and set the current status to FRESH.
     * If the maxAge is positive and the last modified date of the playlist file is not within it then return
     * null and set the current status to STALE.  If the playlist file was not found, return null and set the status to NOT_FOUND.  If it was found but
     * something else went wrong while reading it, return null and set the status to ERROR_LOADING.
     * @param filename the filename to load the playlist from
     * @param maxAge the maximum age of the playlist file before it should be regarded as stale.
     * @return the loaded result Playlist if the file was loaded successfully, or null if not.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistFile();
        try {
            if (loader == null) { 
                return null;
            }
            // The time is taken before opening, so the time spent opening does not count toward
            // the age.
            final long now = System.currentTimeMillis();
            loader.open(this, filename);
            // A cancelled or failed open returns null without reading or changing the status.
            if (loader.isCancelled() || loader.hasFailed()) {
                return null;
            }
            // Example: if the file was modified 25 hours ago, age = 90,000,000. With maxAge =
            // 86,400,000 the result is STALE and null. A negative age, meaning a modification time
            // in the future, is also treated as stale.
            final long age = (now - loader.timestamp);
            if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                setStatus(PlaylistStatus.STALE);
            } else {
                result = loader.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(result);
            }
        } catch (FileNotFoundException e) {
            result = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Set the current playlist status to the specified value
     * @param newStatus the new current playlist status
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persisted so that other components can read the status through readStatus without a
        // reference to this service.
        putStatus(KEY_STATUS, newStatus);
    }

    /**
     * Static helper method to read the last status from User preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                // valueOf throws IllegalArgumentException for any stored string that is not a
                // current PlaylistStatus name, so renaming a constant breaks previously stored
                // values.
                result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Save a status with the specified key.
     * @param key the unique identifier for the status
     * @param status the PlaylistStatus to save
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new status as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Getter for the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static helper method to determine if the playlist is currently expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // This reads the persisted status, so it reflects the last status any instance stored.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Static helper method to determine if the playlist is currently loading or expanding
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as both loading and saving. See isSaving.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static helper method to determine if the playlist is currently saving or expanding
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static helper to set the currently loaded playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
