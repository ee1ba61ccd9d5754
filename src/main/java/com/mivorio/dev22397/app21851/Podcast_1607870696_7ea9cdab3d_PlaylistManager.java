/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, reporting each
 * outcome by local broadcast and recording a status string in shared preferences so other
 * components can poll it through the static helpers. Load opens a stored file, treats it as stale
 * when older than a maximum age, and on success hands it to AudioService and makes it the static
 * current playlist. Expand rebuilds that current playlist from four parallel string-array
 * resources, keeps its metadata, then notifies AudioService, broadcasts, and can save the result.
 * Cancel intents are caught in onStartCommand on the main thread, so they reach work that is
 * already running.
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

public class Podcast_1607870696_7ea9cdab3d_PlaylistManager extends IntentService {
	// action names
	private static final String ACTION_PREFIX = "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// broadcast action names
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";	
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	// extra names
	private static final String EXTRA_PREFIX = "com.mivorio.dev22397.app21851.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; 
	
	// preferences
	private static final String PREFERENCES_NAME = "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";
	
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. It is used only when a load
	 * intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
		
	// object fields
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read or act
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand sets this, and it only ever sets it to true; the load and expand paths
	 * on the worker thread check it.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the file being read or written so that cancel and onDestroy can set its state to
	 * CANCELLED while the work is in progress.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	
	/**
	 * Static, so it outlives any one service instance. It is set by the loaded and expanded
	 * broadcasts and by setCurrentPlaylist, and it is the input to both expand and save.
	 */
	private static Playlist currentPlaylist;
	
	public Podcast_1607870696_7ea9cdab3d_PlaylistManager() {
		super("Podcast_1607870696_7ea9cdab3d_PlaylistManager"); 
	}	
 	
	///////////////////////////////////////////////////////////////////////////
	// lifecycle methods
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every broadcast method sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);			
	}
	
	/**
	 * A running save is left to finish so the file is not cut off halfway. A running read, or any
	 * other write, is marked cancelled, and an expander that is running or pending is cancelled.
	 */
	@Override
	public void onDestroy() {
		// post a cancellation if there's an IO task running
		// except if a file is being saved - in that case finish saving.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
				playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
		}
		if (playlistExpander != null && 
			(playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();			
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This runs on the main thread while onHandleIntent may still be busy, so the flags
			// are set at once rather than after the queue drains. The intent is still passed to
			// super, so it also reaches onHandleIntent, which does nothing with it.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				// make sure the service is stopped.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// load the playlist
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// When the extra is missing the default is one day. createLoadIntent always sends
				// 0, and loadPlaylist treats 0 as no age limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
											DEFAULT_MAX_AGE_MILLISECS);

				Playlist playlist = null;
				// A null or empty filename skips the read and reports ERROR_LOADING with an error
				// broadcast.
				if (filename != null && !"".equals(filename)) {
					// The result is null when the file is stale, not found, failed or cancelled.
					// The not-loaded broadcast then carries the status name so receivers can tell
					// these cases apart.
					playlist = loadPlaylist(filename, maxAge);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;					
				}

				// if cancelled, don't do anything
				if (cancelled || 
					(playlistFile != null && playlistFile.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
					// Any one of the three cancel signals is enough: the service flag, the file's
					// state, or the expander's state.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// broadcast to all listeners that the action has completed

				if (playlist != null) {
					// if the playlist has loaded, send a broadcast indicating this.					
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					// if the playlist has not loaded, send a broadcast indicating this.
					broadcastPlaylistNotLoaded(filename);					
				}				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Expansion starts from the static current playlist, so a load or
				// setCurrentPlaylist must have run first. Without one it reports ERROR_EXPANDING.
				Playlist expandedPlaylist = currentPlaylist;
				if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = expandedPlaylist.id;
				// If an extra is missing its resource id is 0, and that 0 is passed straight to
				// getStringArray.
				int fileListResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titleListResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionListResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int tracktypeListResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag to be true and a filename that is not "". A null filename
				// passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
				boolean savePlaylist = !"".equals(saveFileName) &&
									   intent.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// A cancel that arrived before the build is reported here once. The status check
				// further down then returns so it is not reported again.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandedPlaylist.id);
				} else if (expandedPlaylist != null) {
					// get the resources needed to expand to parallel arrays.				
					Resources resources = getResources();
					if (resources != null) {
						// expand the playlist.
						playlistExpander = new Playlist.PlaylistBuilder(expandedPlaylist.id, 
														 expandedPlaylist.title);
						if (playlistExpander != null) {
							String[] fileList = resources.getStringArray(fileListResId);
							String[] titleList = resources.getStringArray(titleListResId);
							String[] descriptionList = resources.getStringArray(descriptionListResId);
							String[] tracktypeList = resources.getStringArray(tracktypeListResId);
							
							// copy all metadata from last playlist to new one
							playlistExpander.link = expandedPlaylist.link;
							playlistExpander.author = expandedPlaylist.author;
							playlistExpander.description = expandedPlaylist.description;
							playlistExpander.imageUrl = expandedPlaylist.imageUrl;
							
							// addTracks gets the four arrays as parallel lists, one entry per
							// track at the same index in each.
							playlist = playlistExpander.
											   addTracks(fileList, titleList, descriptionList,  
												 tracktypeList).build();
						}
					}
				}
				
				// if cancelled, don't do anything
				if (status == PlaylistStatus.CANCELLED_EXPANDING) {
					// already reported as cancelled above
					return;
				}
				// This catches a cancel that arrived during the build, from a cancel intent or
				// from onDestroy.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);					
					return;
				}

				if (playlist != null) {
					// The order matters. AudioService gets the playlist first, then the broadcast
					// makes it the current playlist, and only after that is the optional save
					// done.
					setStatus(PlaylistStatus.EXPANDED);
					
					// This passes the newly built playlist.
					AudioService.onPlaylistExpanded(playlist);
					
					if (playlist != null) {
						// send a broadcast indicating that the expanded playlist is ready.
						broadcastPlaylistExpanded(playlist);
					}
						
					if (savePlaylist) {
						// save the expanded playlist.
						savePlaylist(playlist, saveFileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);					
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the write so that onDestroy lets the write finish. The
				// playlist saved is the static current one.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);				
			}
			else if (ACTION_CANCEL.equals(action)) {
				// there are no more intents to handle, so most likely the service
				// will be destroyed, which will result in the save operation to finish
			}
		}
	}
	
	// load the given playlist
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Example: with maxAge 86,400,000 and a timestamp written 100,000,000 ms ago, the age is
		// greater than maxAge, so the status becomes STALE and null is returned. A timestamp in
		// the future gives a negative age, which is also stale. A maxAge of 0 or less always reads
		// the file.
		Playlist playlist = null;
		long now = 0;
		long lastModified = 0;
		long age = 0;
		
		// It is kept in the field rather than a local so that a cancel can reach the file during
		// open and read.
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				now = System.currentTimeMillis();
				
				// read the stored playlist's timestamp.
				playlistFile.open(this, filename);
				
				// open can leave the file cancelled or failed without throwing. Then nothing is
				// read and the status stays LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {					
					// check if the existing playlist is too old.
					lastModified = playlistFile.timestamp;
					
					age = now - lastModified;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);						
					}				
					else {
						playlist = playlistFile.readPlaylist(this);
						
						// cache it in the service.
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent
						// broadcasts it and makes it the current playlist.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);						
			}
		}

		return playlist;
	}
	
	// save the given playlist
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips the write and ends in
		// ERROR_SAVING, with an error broadcast carrying the filename.
		boolean saved = false;
		if ( playlist != null && filename != null && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new Playlist.PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.write(this, filename);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);			
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);	
			broadcastError(filename, null);
		}
	}
	
	// broadcasting
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent playlistLoadedIntent = new Intent();
		playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The current playlist is set before the send, so receivers that call getCurrentPlaylist
		// see the new playlist.
		currentPlaylist = playlist;
		
		playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(playlistLoadedIntent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is taken when the broadcast is sent, so it is the status set last on the
		// load path.
		notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
		notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(notLoadedIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent playlistExpandedIntent = new Intent();
		playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		currentPlaylist = playlist;
		
		playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(playlistExpandedIntent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Receivers get the failure status by name. The filename and the playlist id are added
		// only when they are not null.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	// manage status
	
	private void setStatus(PlaylistStatus newStatus) {
		// The value is kept in the volatile field and is also written to preferences, so static
		// readers in other components see it.
		status = newStatus;
		saveStatus(PREFERENCE_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = null;
		
		preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null ) {
				editor.putString(key, value.name());					
				// commit writes synchronously. That blocks only the worker thread, and the value
				// is stored before the next step runs.
				editor.commit();
			}
		}	
	}
		
	/**
	 * Returns UNKNOWN when the key has never been stored. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		final String key = PREFERENCE_STATUS;
		PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;
		PlaylistStatus value = defaultValue;		
        SharedPreferences preferences = null;
        
		preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {	    
			if (preferences.contains(key)) {
				value = PlaylistStatus.valueOf(preferences.getString(key, defaultValue.name()));					
			}
		}
		
		return value;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Intent createLoadIntent(Context context, String fileName) {
		Intent loadIntent = new Intent(ACTION_LOAD,
			null, context, Podcast_1607870696_7ea9cdab3d_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName); 
		// A max age of 0 turns off the staleness check, so the stored file is read no matter how
		// old it is.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;	
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus value = readStatus(contextWrapper);
		// Counts EXPANDING as well as LOADING, because both are building a playlist.
		return (value == PlaylistStatus.LOADING) || (value == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast_1607870696_7ea9cdab3d_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus value = readStatus(contextWrapper);
		// Counts EXPANDING as well as SAVING, because an expand can end in a save.
		return (value == PlaylistStatus.SAVING) || (value == PlaylistStatus.EXPANDING); 
	}	

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus value = readStatus(contextWrapper);
		return (value == PlaylistStatus.EXPANDING);
	}	
}
