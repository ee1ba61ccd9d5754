/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, with
 * the intent action choosing the job. Each job records its progress as a PlaylistStatus in the
 * status field and in private shared preferences. Other components can poll that value through
 * readStatus, isLoading, isExpanding and isSaving. Each job reports its outcome as a local
 * broadcast. A successful load or expand replaces the static loadedPlaylist, and a later expand or
 * save works on that playlist, so those jobs need a prior load or a call to setLoadedPlaylist. A
 * cancel intent is handled on the calling thread in onStartCommand, so it can flag the running
 * file job or expander while the worker is busy.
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

public class Podcast810_PlaylistManager
extends IntentService {

	public static final String ACTION_LOAD = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.LOAD";

	public static final String EXTRA_FILENAME = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum accepted file age in milliseconds: zero or less accepts any age, and when the extra
	 * is absent onHandleIntent uses 86400000 ms (24 hours).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String ACTION_EXPAND = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.EXPAND";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only when EXTRA_FILENAME is not the empty string; the save then goes to that filename.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String ACTION_SAVE = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.CANCEL";

	/**
	 * Carries the PlaylistStatus constant name in not-loaded and error broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.ERROR";

	/**
	 * Preference key under which setStatus stores the status name and readStatus reads it back.
	 */
	private static final String OPTIONS_KEY = "STATUS";

	/**
	 * Static, so it outlives the service instance and is seen by every later intent and by
	 * getLoadedPlaylist callers in the same process.
	 */
	private static Playlist loadedPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by a cancel intent and never cleared in this class, so any load or expand that this
	 * instance handles afterwards reports a cancelled status.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Podcast810_PlaylistManager()
	{
		super("Podcast810_PlaylistManager");
	}

	public static String getPrefix()
	{
		return "com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.";
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Podcast810_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean isLoading(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preference file name is the prefix without its trailing dot, the same name
		// persistStatus writes to, so this read sees what setStatus stored; with no stored key the
		// result is UNKNOWN.
		final SharedPreferences preferences = contextWrapper.getSharedPreferences(getPrefix().substring(0, getPrefix().length()-1), MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains(OPTIONS_KEY))
			{
				// Enum valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(preferences.getString(OPTIONS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING also counts as saving because an expand can end with a save in the same
		// intent.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; other unfinished reads or writes are flagged
		// cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isReading() || loader.isWriting())
				{
					loader.state = Playlist.PlaylistFile.FileState.CANCELLED; // Stop an unfinished file operation.
				}
			}
		}
		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so this flags a
			// job that onHandleIntent is running right now; the queued cancel intent later matches
			// no action there.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			String filename;
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is missing; createLoadIntent
				// always passes 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !("".equals(filename)))
				{
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after the load returns: a cancel flag, a cancelled loader or an
					// expander cancelled earlier all turn the result into CANCELLED_LOADING, even
					// when a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							final Intent replyIntent = new Intent();
							replyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							replyIntent.putExtra(EXTRA_FILENAME, filename);
							replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(replyIntent);
						}
						else
						{
							final Intent replyIntent = new Intent();
							replyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status name is whatever loadPlaylist last set, e.g. STALE for a
							// file older than maxAge or NOT_FOUND when it is missing.
							replyIntent.putExtra(EXTRA_STATUS, status.name());
							replyIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(replyIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist loadedPlaylist = getLoadedPlaylist();
				if (loadedPlaylist != null)
				{
					// Captured up front so the error broadcasts below always carry the id of the
					// playlist that was being expanded.
					final String originalId = loadedPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean savePlaylist = false;
					// A null filename passes this test, so the save flag is still read and
					// savePlaylist then ends in ERROR_SAVING.
					if (!("".equals(filename)))
					{
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist expandedPlaylist = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
					}
					else if (loadedPlaylist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							// The builder starts from the loaded playlist's id, title, author,
							// image, description and link, and it adds tracks from four parallel
							// string-array resources.
							expander = new Playlist.PlaylistBuilder(loadedPlaylist.id, loadedPlaylist.title);
							if (expander != null)
							{
								final String[] filenames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] types = resources.getStringArray(trackTypesResId);
								expander.author = loadedPlaylist.author;
								expander.imageUrl = loadedPlaylist.imageUrl;
								expander.description = loadedPlaylist.description;
								expander.link = loadedPlaylist.link;
								expandedPlaylist = expander.addTracks(filenames, titles, descriptions, types).build();
							}
						}
					}
					// Skips a second error broadcast when cancellation was already reported before
					// building.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// already reported as cancelled above
					}
					else if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);

							// AudioService is told about the expanded playlist before listeners
							// receive the broadcast.
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null)
							{
								final Intent replyIntent = new Intent();
								replyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The class qualifier is needed because the local loadedPlaylist
								// shadows the static field here.
								Podcast810_PlaylistManager.loadedPlaylist = expandedPlaylist;
								replyIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(replyIntent);
							}

							if (savePlaylist)
							{
								// Runs within the same intent, so the status moves from EXPANDED
								// to SAVING and then to SAVED or ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalId);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static playlist currently is; a null playlist or filename
				// ends in ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Writes the playlist through a new PlaylistFile and sets SAVED with a saved broadcast on
	 * success. A null playlist, a null or empty filename, or an IOException leaves ok false, which
	 * sets ERROR_SAVING and broadcasts an error.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		boolean ok = false;
		if (playlist != null)
		{
			if (filename != null)
			{
				if (!("".equals(filename)))
				{
					setStatus(PlaylistStatus.SAVING);
					// Kept in the field so a cancel intent or onDestroy can flag this write.
					loader = new Playlist.PlaylistFile(playlist);
					if (loader != null)
					{
						try
						{
							loader.write(this, filename);
							ok = true;
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
						if (ok)
						{
							setStatus(PlaylistStatus.SAVED);
							broadcastPlaylistSaved(filename);
						}
					}
				}
			}
		}
		if (!ok)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Opens the file and reads it only if it was not cancelled, has not failed and is within
	 * maxAge. It sets FRESH, STALE, NOT_FOUND or ERROR_LOADING and returns null in every case
	 * where nothing was read.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null)
		{
			try
			{
				// Taken before open so that the age is measured from when loading started, not
				// from after the open finished.
				final long loadStartTime = System.currentTimeMillis();
				loader.open(this, filename);
				final long fileAge = loadStartTime - loader.timestamp;
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					// Example: with maxAge 86400000, a timestamp two hours old gives fileAge
					// 7200000 and is read; a timestamp in the future gives a negative age and is
					// STALE unless maxAge is 0 or less.
					if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) // Bail if it's too old.
					{
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						// Leave playlist as null.
						setStatus(PlaylistStatus.STALE);
					}
				}
				// Otherwise leave playlist as null.
			}
			catch (FileNotFoundException fnfe)
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				// Leave playlist as null.
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Updates the in-memory status used in broadcasts and persists it for other components that
	 * poll readStatus.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		persistStatus(OPTIONS_KEY, newStatus);
	}

	private void persistStatus(final String key, final PlaylistStatus newStatus)
	{
		final SharedPreferences preferences = getSharedPreferences(getPrefix().substring(0, getPrefix().length()-1), MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus call made right after this sees the
				// new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent replyIntent = new Intent();
		replyIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		replyIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(replyIntent);
	}

	/**
	 * The status name is always included; the filename and the playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(final String filename, final String id)
	{
		final Intent replyIntent = new Intent();
		replyIntent.setAction(BROADCAST_ERROR);
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		replyIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			replyIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null)
		{
			replyIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(replyIntent);
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
}
