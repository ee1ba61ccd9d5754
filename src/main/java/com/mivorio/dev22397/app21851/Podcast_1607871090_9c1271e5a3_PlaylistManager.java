/*
 * Runs playlist jobs on the IntentService worker thread: it loads a playlist file, expands the
 * current playlist from string-array resources, and saves it back to a file. Every status change
 * is stored both in a field and in private SharedPreferences, so the static readStatus and is
 * helpers let other components check progress without binding. Results go out as local broadcasts.
 * A loaded or expanded playlist becomes the static current playlist that later expand and save
 * jobs read, so an expand needs a prior load or a setCurrentPlaylist call. Cancel requests are
 * caught in onStartCommand on the main thread, which is why the shared job fields are volatile.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607871090_9c1271e5a3_PlaylistManager extends IntentService {

    /**
     * Incoming actions; each starts with getActionPrefix() followed by "action.".
     */
    public static final String ACTION_LOAD = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.CANCEL";

    /**
     * Outgoing local broadcast actions; each starts with getActionPrefix() followed by
     * "broadcast.".
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, without the Podcast segment, so they do
     * not start with getActionPrefix().
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so the playlist set by one job outlives this service instance and is shared with
	 * every caller of getCurrentPlaylist; it is written from the worker thread without locking.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * setStatus is its only writer.
	 */
	private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Set by a cancel intent and never cleared, so after one cancel every later load or expand job
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    
    /**
     * Holds whichever file job ran last, a reader from loadPlaylist or a writer from savePlaylist,
     * so that cancel and onDestroy reach the one in progress.
     */
    private volatile Playlist.PlaylistFile loader;

    /**
     * Builder from the latest expand job; it is kept after that job ends, so a later load also
     * checks whether it was cancelled.
     */
    private volatile Playlist.PlaylistBuilder expander;
    
    /**
     * Created in onCreate, which runs before any intent is handled, so every broadcast helper can
     * use it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    
    public Podcast_1607871090_9c1271e5a3_PlaylistManager() {
        super("Podcast_1607871090_9c1271e5a3_PlaylistManager");
    }

    /**
     * Returns the parsed playlist only when the file opened and is fresh enough; otherwise it
     * returns null and leaves the reason in status: STALE, NOT_FOUND, ERROR_LOADING, or still
     * LOADING when the loader was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long fileMaxAge) {
		Playlist p = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
                // Taken before open() so the time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of zero or less turns the age check off, and a timestamp in the
                    // future also counts as stale. With the default of 86400000 ms, a file written
                    // 90000000 ms ago gives 90000000 > 86400000, so status becomes STALE and null
                    // is returned.
                    if (fileMaxAge > 0 && (age < 0 || age > fileMaxAge)) {
                        setStatus(STALE);
                    } else {
                        p = loader.readPlaylist(this);
                        setStatus(FRESH);
                        // The audio service is told about the playlist here, before onHandleIntent
                        // makes it current and broadcasts it.
                        AudioService.onPlaylistLoaded(p);
                    }
				}
			} catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
                setStatus(ERROR_LOADING);
			}
		}
		return p;
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing, files older than one day (86400000 ms) count as
                // stale; createLoadIntent sends 0 to accept any age.
                final long fileMaxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, fileMaxAge);
                    // A cancel can show up through the flag, the loader state or an expander left
                    // from an earlier expand; any of them turns the result into CANCELLED_LOADING,
                    // even if a playlist was read.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            setCurrentPlaylist(playlist);
                            broadcastPlaylistLoaded(playlist, filename);
                        } else {
                            // The not-loaded broadcast carries the status set by loadPlaylist, so
                            // receivers can tell a stale file from a missing or unreadable one.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // Expanding builds on the static current playlist; with none set, the job ends
                // with ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
                final Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    // Each resource id defaults to 0 when its extra is absent; the four arrays are
                    // passed to addTracks together.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs the flag and a filename other than the empty
                    // string; a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                    } else if (source != null) {
                        Resources rs = getResources();
                        if (rs != null) {
                            expander = new Playlist.PlaylistBuilder(source.id, source.title);
                            if(expander != null) {
                                String[] files = rs.getStringArray(filesId);
                                String[] titles = rs.getStringArray(titlesId);
                                String[] descriptions = rs.getStringArray(descriptionsId);
                                String[] trackTypes = rs.getStringArray(trackTypesId);
                                // The new playlist keeps the source's id, title, category, folder,
                                // link and image URL, and gets its tracks from the resource
                                // arrays.
                                expander.category = source.category;
                                expander.folder = source.folder;
                                expander.link = source.link;
                                expander.imageUrl = source.imageUrl;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (status == CANCELLED_EXPANDING) {
                        // already reported as cancelled above
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // On success the order is: status EXPANDED, audio service notified,
                        // playlist made current and broadcast, then the optional save, which moves
                        // status on to SAVED or ERROR_SAVING.
                        setStatus(EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            setCurrentPlaylist(playlist);
                            broadcastPlaylistExpanded(playlist);
                        }
                        if (doSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread as soon as the intent arrives, while a job
            // may still be running on the worker thread, so cancellation is applied here instead
            // of waiting in the queue.
            if (ACTION_CANCEL.equals(action)) {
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
        // Every intent, cancel included, is still handed on to the IntentService queue.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes through a new PlaylistFile stored in loader, so cancel and onDestroy can reach the
     * write. Success sends the saved broadcast and returns early; a null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

	/**
	 * Keeps the field and the stored copy in step; the stored copy is what readStatus and the
	 * static is helpers see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		// playlist must be non-null here, since its id is read.
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status name so receivers learn why loading produced no playlist.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String id) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and id are added only when known, so receivers must allow either extra to be
        // missing.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	private SharedPreferences getPreferences() {
		// This preferences name must match the one in readStatus, or status written here would not
		// be seen there.
		return getSharedPreferences("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager", Context.MODE_PRIVATE);
	}
	
	private void putStatus(String name, PlaylistStatus p) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(name, p.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the next step or broadcast runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored value is turned back into the
	 * enum by name, which valueOf requires to match a constant exactly.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
																			"com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", UNKNOWN.name()));
		}
		return status;
	}

    /**
     * Equals the shared start of every ACTION_ constant here; the EXTRA_ keys do not begin with
     * it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.";
    }
    
	/**
	 * Max age 0 turns off the staleness check in loadPlaylist, so an existing file loads whatever
	 * its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast_1607871090_9c1271e5a3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * These checks read the stored status, not the field, so they work from any component holding
	 * a ContextWrapper, whether or not a service instance is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == LOADING || status == EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == SAVING || status == EXPANDING;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
        Podcast_1607871090_9c1271e5a3_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status == SAVING) {
            // a running save is not interrupted
        } else if (loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        // The expander is cancelled whether or not a save is running.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
