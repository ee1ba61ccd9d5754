/*
 * Runs playlist work on an IntentService worker thread: ACTION_LOAD reads a playlist file and
 * checks its age, ACTION_EXPAND rebuilds the current playlist with tracks from string-array
 * resources, and ACTION_SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so the static is*
 * helpers can report progress to other components. Results go out as local broadcasts. A loaded or
 * expanded playlist also becomes the static currentPlaylist and is handed to AudioService.
 * ACTION_CANCEL takes effect in onStartCommand, on the main thread, by setting flags that the
 * worker thread checks.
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

public class Podcast940_PlaylistManager extends IntentService {

	private static final String PACKAGE_PREFIX = "com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app21851.PlaylistManager.";
	/**
	 * Name of the private preferences file that holds the last status under the key STATUS.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev22397.app21851.Podcast940.PlaylistManager";

	// actions
	public static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	// broadcasts
	public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";

	// extras
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Shared by every service instance and by callers of the static getter and setter; replaced
	 * after a successful load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written by the worker thread and read by broadcastError and onDestroy, so it is volatile to
	 * keep threads in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These two are volatile because onStartCommand and onDestroy, on the main thread, cancel
	 * whatever loader or expander the worker thread last assigned.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	/**
	 * Set only by onStartCommand when a cancel request arrives.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Podcast940_PlaylistManager() {
		super("Podcast940_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so the file loads however old it is;
	 * without this extra, onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Podcast940_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, setting STALE, NOT_FOUND or
	 * ERROR_LOADING. If open is cancelled or fails without throwing, the status is left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistFile();
		if(playlistLoader == null) return null;

		try {
			long currentTime = System.currentTimeMillis();
			playlistLoader.open(this, filename);
			if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				long age = currentTime - playlistLoader.timestamp;
				// Example: with the one-day limit of 86,400,000 ms, a file stamped 3,600,000 ms
				// ago is FRESH. A timestamp in the future gives a negative age, which counts as
				// STALE unless maxAge is 0 or less.
				if(maxAge <= 0 || age >= 0 && age <= maxAge) {
					result = playlistLoader.readPlaylist(this);

					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
			return result;

		} catch(FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

	/**
	 * Reads the status that setStatus stored, or UNKNOWN when nothing has been stored yet. The
	 * stored name must match a PlaylistStatus constant, or valueOf throws.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING. An IOException
	 * from write does the same, after its trace is printed.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean result = false;

		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistFile(playlist);
			if(playlistLoader == null) return;
			try {
				playlistLoader.write(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!result) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so loadStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefEditor = prefs.edit();
			if(prefEditor != null) {
				prefEditor.putString(key, status.name());
				prefEditor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers must set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		// EXPANDING counts as loading as well.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		// EXPANDING counts as saving too.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, so it must be set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left alone, so a write in progress is not marked cancelled.
		if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
		if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) return;

		final String action = intent.getAction();
		if(ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day (86,400,000 ms) when the extra is missing; createLoadIntent
			// passes 0 instead.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist result = loadPlaylist(filename, maxAge);
			// A cancel from the service flag, the loader or the expander all lead to
			// CANCELLED_LOADING below.
			if(!cancelled) {
				if(!(playlistLoader != null && playlistLoader.isCancelled()) && !(playlistExpander != null && playlistExpander.isCancelled())) {
					if(result != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = result;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(loadedIntent);
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
					return;
				}
			}
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
			return;

		} else if(ACTION_EXPAND.equals(action)) {
			Playlist result = null;
			setStatus(PlaylistStatus.EXPANDING);
			// The static field is read once into a local, so a concurrent setCurrentPlaylist
			// cannot swap it during the expand.
			Playlist playlist = currentPlaylist;
			if(playlist != null) {
				String playlistId = playlist.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
				boolean savePlayist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A cancel that arrived earlier skips the build. result then stays null, so the
				// code below also sets ERROR_EXPANDING and sends a second error broadcast.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
				} else if(playlist != null) {
					Resources resources = getResources();
					if(resources != null) {
						playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
						if(playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							Playlist.PlaylistBuilder builder = playlistExpander;
							builder.author = playlist.author;
							builder.description = playlist.description;
							builder.copyright = playlist.copyright;
							builder.imageUrl = playlist.imageUrl;
							result = builder.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				if(status == PlaylistStatus.CANCELLED_EXPANDING) {
					// already reported as cancelled above
				} else if(playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(result != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist; currentPlaylist
					// switches to result just below.
					AudioService.onPlaylistExpanded(result);
					if(result != null) {
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = result;
						intent2.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcastManager.sendBroadcast(intent2);
					}
					// The save runs after the broadcast, on the same worker thread, and moves the
					// status on to SAVED or ERROR_SAVING.
					if(savePlayist) savePlaylist(result, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;
			}
			// Reached only when there is no current playlist to expand.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		} else if(ACTION_SAVE.equals(action)) {
			// If currentPlaylist is null or the filename is empty, savePlaylist replaces this with
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			return;
		} else if(ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService queues intents for a single worker thread, so a cancel would otherwise
		// wait behind the running job. Acting here, on the main thread, lets the running job see
		// the flags.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(playlistLoader != null) playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
			if(playlistExpander != null) playlistExpander.cancel();
			// stopSelf ends the service, and onDestroy then runs its own cancellation checks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
