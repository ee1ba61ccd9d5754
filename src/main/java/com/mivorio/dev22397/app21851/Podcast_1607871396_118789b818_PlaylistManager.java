/*
 * Loads a playlist file, expands the current playlist into tracks built from string-array
 * resources, and saves playlists, reporting each outcome through local broadcasts. LOAD, EXPAND
 * and SAVE intents are handled one at a time on the IntentService worker thread in onHandleIntent.
 * CANCEL is acted on at once in onStartCommand, which flags the in-progress file and builder and
 * stops the service. The current playlist sits in a static field: a successful load or expansion
 * replaces it, and EXPAND and SAVE read it, so a LOAD has to succeed before either has anything to
 * work on. Each status change is kept in a volatile field and also written to shared preferences,
 * where the static readStatus helpers query it.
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

public class Podcast_1607871396_118789b818_PlaylistManager extends IntentService {

	/**
	 * Name of the shared-preferences file; setStatus writes the status under the key "STATUS" and
	 * readStatus reads the same file and key.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager";
	private static final String BASE_ACTION = "com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.";
	/**
	 * Extra keys use a different prefix from the action strings, so senders must use these
	 * constants rather than building names from getActionPrefix.
	 */
	private static final String EXTRA_BASE = "com.mivorio.dev22397.app21851.PlaylistManager.";
	private static final String BROADCAST_BASE_ACTION = BASE_ACTION + "broadcast.";
	public static final String ACTION_CANCEL = BASE_ACTION + "action.CANCEL";
	public static final String ACTION_LOAD = BASE_ACTION + "action.LOAD";
	public static final String ACTION_EXPAND = BASE_ACTION + "action.EXPAND";
	public static final String ACTION_SAVE = BASE_ACTION + "action.SAVE";
	public static final String PLAYLIST_LOADED_BROADCAST_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_EXPANDED";
	static public final String PLAYLIST_SAVED_BROADCAST_ACTION = BROADCAST_BASE_ACTION + "PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST_ACTION = BROADCAST_BASE_ACTION + "ERROR";

	static public final String EXTRA_FILE_FILES_RES_ID = EXTRA_BASE + "extra.FILES_RES_ID";
	static public final String EXTRA_FILE_TITLES_RES_ID = EXTRA_BASE + "extra.TITLES_RES_ID";
	static public final String EXTRA_FILE_DESCRIPTIONS_RES_ID = EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID";
	static public final String EXTRA_FILE_TRACK_TYPES_RES_ID = EXTRA_BASE + "extra.TRACK_TYPES_RES_ID";
	static public final String EXTRA_FILENAME = EXTRA_BASE + "extra.FILENAME";
	static public final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "extra.MAX_AGE_MILLISECS";
	static public final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "extra.PLAYLIST_ID";
	static public final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING";
	static public final String EXTRA_STATUS = EXTRA_BASE + "extra.STATUS";

	/**
	 * Create "load" intent for PlaylistManager. Use with startService() to Load
	 * a playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Without the max-age extra, onHandleIntent falls back to one day, so a load intent from
		// this helper differs from a bare ACTION_LOAD intent.
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Podcast_1607871396_118789b818_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 skips the age check
		return loadIntent;
	}

	private LocalBroadcastManager m_broadcastManager;
	/**
	 * Static, so it outlives any one service instance in the process; it is written by successful
	 * LOAD and EXPAND and read by EXPAND, SAVE and getCurrentPlaylist.
	 */
	private static Playlist m_CurrentPlaylistFile;
	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile m_playlistFile;
	private volatile Playlist.PlaylistBuilder m_expander;
	private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and checked by LOAD and EXPAND, so a cancel that arrives during
	 * work is seen once that work returns.
	 */
	private volatile boolean m_cancelled; 

	/**
	 * Returns UNKNOWN when the store or the key is absent; the stored string always comes from
	 * saveStatus as a PlaylistStatus name, which is what valueOf expects.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences store = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if ((store != null) && store.contains("STATUS")) {
			result = PlaylistStatus.valueOf(store.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expansion both
	 * helpers return true.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

    static public String getActionPrefix() {
    	return BASE_ACTION;
    }
    
    static Playlist getCurrentPlaylist() {
    	return m_CurrentPlaylistFile;
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	m_CurrentPlaylistFile = playlist;
    }

	public Podcast_1607871396_118789b818_PlaylistManager() {
		super("Podcast_1607871396_118789b818_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a reference to the LocalBroadcastManager
		m_broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	/**
	 * If the service is shut down without stopping first then
	 * mark the current action as cancelled.
	 */
	@Override
	public void onDestroy() {
		// While SAVING, the file state is left alone, so a write in progress is not flagged
		// cancelled; in other states a reading or writing file is marked CANCELLED.
		if (m_status != PlaylistStatus.SAVING) {
			if ((m_playlistFile != null) && (m_playlistFile.isReading() || m_playlistFile.isWriting())) {
				m_playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
		}
		// The builder is cancelled whatever the status, so an expansion stops even if a save
		// follows it.
		if ((m_expander != null) && (m_expander.isRunning()|| m_expander.isPending())) {
			m_expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load Playlist
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day;
				// createLoadIntent always passes 0 instead.
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				// A null filename gives an error broadcast with no filename extra, while an empty
				// one is passed through as "".
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = null;
					// Load the playlist file
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked only after loadPlaylist returns, so a load cancelled
					// part way reports CANCELLED_LOADING even if it produced a playlist;
					// m_expander may be a builder left by an earlier EXPAND in this instance.
					if (m_cancelled || (m_playlistFile != null && m_playlistFile.isCancelled()) 
							|| (m_expander != null && m_expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Broadcast an intent so that anyone interested knows
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist becomes current before the broadcast, so receivers
							// calling getCurrentPlaylist already see it.
							m_CurrentPlaylistFile = playlist;
							broadcastIntent.putExtra(
									EXTRA_FILENAME,
									filename);
							broadcastIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.id);
							m_broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast an intent so that anyone interested knows
						Intent broadcastIntent = new Intent();
						// Here the status is whatever loadPlaylist left, such as STALE, NOT_FOUND
						// or ERROR_LOADING, or LOADING if the file opened cancelled or failed.
						// Receivers read it from EXTRA_STATUS to tell a file needing refresh from
						// a missing one.
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								EXTRA_STATUS,
								m_status.name());
						broadcastIntent.putExtra(
								EXTRA_FILENAME,
								filename);
						m_broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expand Playlist
				setStatus(PlaylistStatus.EXPANDING);
				// The current playlist is read once; if no LOAD has succeeded it is null and the
				// outer else reports ERROR_EXPANDING with no filename or id.
				Playlist playlistFile = m_CurrentPlaylistFile;
				Playlist expandedPlaylist = null;
				String currentPlaylistId = null;
				if (playlistFile != null) {
					currentPlaylistId = playlistFile.id;
					Resources myResources = getResources();
					// Each of the four extras names a string-array resource; the arrays are passed
					// together to addTracks.
					final int filesResourceId = intent.getIntExtra(
							EXTRA_FILE_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(
							EXTRA_FILE_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(
							EXTRA_FILE_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(
							EXTRA_FILE_TRACK_TYPES_RES_ID, 0);
					String filename = 
							intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the extra set to true and a filename other than ""; a null
					// filename passes this test and is then rejected by savePlaylist with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&  
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Expand player-list
					if (m_cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistFile.id);

					} else if ((playlistFile != null) && (myResources != null)) {					
						m_expander = new Playlist.PlaylistBuilder(playlistFile.id, playlistFile.title);
						if (m_expander != null) {
							String[] files = myResources
									.getStringArray(filesResourceId);
							String[] titles = myResources
									.getStringArray(titlesResourceId);
							String[] descriptions = myResources
									.getStringArray(descriptionsResourceId);
							String[] trackTypes = myResources
									.getStringArray(trackTypesResourceId);

							// Header fields are copied from the current playlist so the expanded
							// one keeps its author, link, description and image.
							Playlist.PlaylistBuilder expander = m_expander;
							expander.author = playlistFile.author;
							expander.link = playlistFile.link;
							expander.description = playlistFile.description;
							expander.imageUrl = playlistFile.imageUrl;
							
							expandedPlaylist = expander
									.addTracks(files, titles,
											descriptions,
											trackTypes).build();
						}
					}
					// This avoids a second error broadcast when the early m_cancelled branch has
					// already reported.
					if (m_status == PlaylistStatus.CANCELLED_EXPANDING) {
						// already reported as cancelled above
					} else if ((m_expander != null) && m_expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// AudioService is told about the expansion before the broadcast goes
							// out.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							// Broadcast an intent so that anyone interested knows
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								m_CurrentPlaylistFile = expandedPlaylist;
								broadcastIntent.putExtra(
										EXTRA_PLAYLIST_ID,
										expandedPlaylist.id);
								m_broadcastManager.sendBroadcast(broadcastIntent);
							}
							// The save runs on the same worker thread after the expanded
							// broadcast, taking the status through SAVING to SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// If no playlist is current, savePlaylist reports ERROR_SAVING.
				Playlist playlistFile = m_CurrentPlaylistFile;
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistFile, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Cancel actions in hand.
	 */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches work already running on the worker thread. The CANCEL intent is still queued
			// by super and does nothing in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				// Immediately mark the actions in-hand as being cancelled.
				m_cancelled = true;
				if (m_playlistFile != null) {
					m_playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				if (m_expander != null) {
					m_expander.cancel();
				}
				// Schedule the service for shutdown.
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * A fresh PlaylistFile is stored in m_playlistFile so cancel and onDestroy can flag it while
	 * open or readPlaylist runs.
	 */
	private Playlist loadPlaylist(String filename, 
			long maxAgeMilliSecs) {
		Playlist result = null;
		m_playlistFile =
				new Playlist.PlaylistFile();
		if (m_playlistFile != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// file's age.
				long currentTime = System.currentTimeMillis();
				m_playlistFile.open(this, filename);
				// If open left the file cancelled or failed, nothing is read, the status stays
				// LOADING and null is returned.
				if ((!m_playlistFile.isCancelled()) && (!m_playlistFile.hasFailed())) {
					// Check the file age (to see if a refresh is required)
					long age = currentTime - m_playlistFile.timestamp;
					// Example: maxAge 86,400,000 and a timestamp 90,000,000 ms old give STALE and
					// a null result without reading the body. A future timestamp (age below 0) is
					// also STALE, and a maxAge of 0 or less skips the check.
					if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = 
								m_playlistFile.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// This is caught before IOException, which it extends, so a missing file gets
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * The playlist is wrapped in a new PlaylistFile kept in m_playlistFile; success broadcasts the
	 * saved action and failure sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist,
			String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus( PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			m_playlistFile = new Playlist.PlaylistFile(playlist);
			if (m_playlistFile != null) {
				try {
					m_playlistFile.write(this, filename);
					setStatus( PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus( PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The field is set first so broadcasts read the new value, then the status is persisted for
	 * readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		m_status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences store = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor editor = store.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before setStatus
				// returns and readStatus sees it at once.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the current m_status, so callers set the failure status before calling
	 * this, as each one here does.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, m_status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		m_broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Only the filename is sent; receivers get the playlist itself from getCurrentPlaylist.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		m_broadcastManager.sendBroadcast(broadcastIntent);
	}
}
