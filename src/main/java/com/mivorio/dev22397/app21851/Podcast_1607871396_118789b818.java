/*
 * An Android activity that shows a podcast's episodes in a RecyclerView and keeps them in step
 * with two bound services, one for audio playback and one for the download cache. onStart binds
 * both services and registers local broadcast receivers for cache, playback, ringtone and
 * playlist-manager events; onStop saves state, cancels the cache sync pass, unbinds the services
 * and unregisters the receivers. The shared playlist field is either built from resource arrays or
 * filled by a playlist manager service, whose broadcasts replace it, push it to the audio service
 * and refresh the adapter. CacheSyncTask matches each item's cache state against files on disk and
 * against the audio service's current track. Context menu actions use group ids that also serve as
 * permission request codes.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Implements the track-click and context-menu listener interfaces of TrackListAdapter, and
 * refreshList passes this activity to the adapter's constructor, so row taps and long presses come
 * back to onTrackClick, onCreateTrackContextMenu and onContextItemSelected.
 */
public class
	Podcast_1607871396_118789b818
	extends MivorioActivity
	implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener
{
	/**
	 * Registered in onStart for the two SetRingtoneService result actions and unregistered in
	 * onStop; setAsRingtone starts that service.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!"com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Bound from onStart and from playTrack, unbound in onStop. On connect it takes the service
	 * out of the binder's reference, reconciles the activity's playlist with the service's, starts
	 * a cache sync pass and then runs any pending auto-play.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			audioService = (AudioService) binder.serviceReference.get();
			audioServiceBound = true;

			if (playlist != null && audioService != null)
			{
				Playlist audioServicePlaylist = audioService.getPlaylist();
				// A service without a playlist, or with an empty one, is given the activity's
				// playlist. If the service already holds an equivalent playlist, the activity
				// adopts the service's instance instead, so the activity, adapter and service
				// share one object and its current index and playback state.
				if (audioServicePlaylist == null || audioServicePlaylist.size() == 0)
				{
					// audio service has no playlist yet so give it this one
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
				}
				else if (playlist.isSameAs(audioServicePlaylist))
				{
					// use the audio service's copy of the same playlist
					playlist = audioServicePlaylist;

					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
					// The adapter is repointed at the service's instance too; without this the
					// rows would keep drawing from the playlist object the activity just dropped.
					TrackListAdapter trackListAdapter = (TrackListAdapter)recyclerView.getAdapter();
					if (trackListAdapter != null)
					{
						trackListAdapter.setPlaylist(audioServicePlaylist);
					}
				}

				// sync cache states with the playlist
				cacheSyncTask = new CacheSyncTask();
				// The field is replaced by a fresh task each time; onStop cancels only the task
				// the field holds at that moment.
				if (cacheSyncTask != null)
				{
					cacheSyncTask.execute();
				}

				// autoPlayTrack comes from the launching intent's AutoPlayTrack extra and takes
				// precedence over autoPlayFirst. Both are reset after use so refreshList, which
				// checks the same fields, does not start the track again. For example, an extra of
				// 3 plays index 3 once and the field returns to -1.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					playTrack(0);
					autoPlayFirst = false;
				}
			}

			// Rebuilding the menu lets onPrepareOptionsMenu decide again whether
			// goto_current_track is visible, now that audioService is set.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared here; the audioService reference stays until onDestroy sets
			// it to null.
			audioServiceBound = false;
		}
	};

	/**
	 * Bound with BIND_IMPORTANT in onStart after the cache service has been started. On connect it
	 * selects the cache files, hands the service to the adapter as its cache source and starts a
	 * sync pass; on disconnect the adapter loses the source.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder)service;
			audioCacheService = (AudioCacheService)binder.serviceReference.get();
			cacheServiceBound = true;

			// Selects the shared cache file, then asks for this podcast's own cache file. When the
			// service later broadcasts LOADED for either file name, AudioCacheServiceReceiver runs
			// another sync pass.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.loadIfNotMissing("Podcast_1607871396_118789b818_cache.dat");

			// The playlist is marked as changed on the audio service only when that service is
			// playing this same playlist.
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()))
			{
				audioService.setPlaylistChanged(true);
			}

			// give the list adapter the cache source
			TrackListAdapter trackListAdapter = (TrackListAdapter)recyclerView.getAdapter();
			// The adapter may be created before the cache service connects, in which case
			// refreshList built it with a null cache source; this call supplies it.
			if (trackListAdapter != null)
			{
				trackListAdapter.setCacheSource(audioCacheService);
			}

			// sync all cache items with audio cache service and playlist
			cacheSyncTask = new CacheSyncTask();
			if (cacheSyncTask != null)
			{
				cacheSyncTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			cacheServiceBound = false;
			listSource = null;
			// Removing the cache source keeps rows from querying a service that has disconnected.
			TrackListAdapter trackListAdapter = (TrackListAdapter)recyclerView.getAdapter();
			if (trackListAdapter != null)
			{
				trackListAdapter.setCacheSource((CacheSource)null);
			}
		}
	};

	/**
	 * Background pass over the playlist that corrects cache entries and reports whether any entry
	 * changed. It reads the activity's playlist and audioService fields from the worker thread,
	 * and onPostExecute refreshes the list on the main thread only when something changed.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		public CacheSyncTask()
		{
		}

		/**
		 * Returns true if at least one setPinned or setState call ran or was counted as a change.
		 * A null playlist or a missing cache service gives false with no work done.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean someItemChanged = false;
			// onStop may clear the field on the main thread while this pass runs.
			final AudioCacheService audioCacheService = Podcast_1607871396_118789b818.this.audioCacheService;

			if (playlist != null && audioCacheService != null)
			{
				// The network flag is read once per pass. File existence is checked locally
				// whatever the network state.
				boolean queueNetworkOK = NetworkChecker.canAutoDownload();

				// With the audio service present, the pass also mirrors playback state; without
				// it, the else branch below only checks downloaded files against the disk.
				if (audioService != null)
				{
					// Computed once per pass. If the service is playing another playlist, no item
					// counts as current and every PLAYING or STREAMING entry below is reset to
					// STOPPED.
					boolean isPlayingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// When the service is playing another playlist, items are compared with
					// AudioItem.empty() instead of the service's item.
					AudioItem playlistCurrentAudioItem = isPlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

					// The loop checks isCancelled before each item, so cancel(true) from onStop
					// ends it between items. Null items are skipped.
					int trackCount = playlist.size();
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null)
							continue;
						String uri = audioItem.uri;
						// isCurrentItem is evaluated for every item, including items with no cache
						// entry, because the mirroring step further down does not need a cache
						// entry.
						boolean isCurrentItem = audioItem.isSameAs(playlistCurrentAudioItem);
						if (audioCacheService.hasItem(uri))
						{
							CacheItem cacheItem = audioCacheService.getItem(uri);
							if (cacheItem.pinned)
							{
								// marked as downloaded, so the file has to be there
								boolean fileMissing = !fileExistsInCache(cacheItem.fileName);
								if (fileMissing)
								{
									audioCacheService.setPinned(uri, false);
									someItemChanged = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// file should be marked as downloaded but actual file may be missing
								boolean fileFound = fileExistsInCache(cacheItem.fileName);
								if (fileFound)
								{
									audioCacheService.setPinned(uri, true);
								}
								else
								{
									audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								// Counted as a change in both outcomes: a found file turns a
								// DOWNLOADED entry into a pinned one, and a missing file drops the
								// state to NONE. For example, an entry in state DOWNLOADED whose
								// file is gone from the cache folder ends this pass in state NONE.
								someItemChanged = true;
							}

							// The state comes from the cacheItem fetched before the setPinned or
							// setState calls above.
							CacheItem.CacheState uriState = cacheItem.state;
							// Queued items start downloading only when the network check at the
							// start of the pass allowed it. Items that are not remote, or that are
							// live streams, are never sent to download here.
							if (queueNetworkOK && uriState == CacheItem.CacheState.QUEUED)
							{
								if (audioItem.isRemote())
								{
									if (!audioItem.type.isLiveStream())
									{
										audioCacheService.download(audioItem.uri, false);
									}
								}
							}
							else if (uriState == CacheItem.CacheState.PLAYING || uriState == CacheItem.CacheState.STREAMING)
							{
								// cache thinks this item plays but it is not the current track of this playlist
								if (!isPlayingThisPlaylist || !isCurrentItem)
								{
									// An entry that claims to be playing or streaming but is not
									// the current track of the playing playlist is put back to
									// STOPPED.
									audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
									someItemChanged = true;
								}
							}
						}

						// Copies the audio service's state onto the current item's cache entry. If
						// the service is neither playing nor paused, the entry is left as it is.
						if (isPlayingThisPlaylist && isCurrentItem)
						{
							// mirror the audio service state
							if (audioService.isPlaying())
							{
								if (audioService.isStreaming())
								{
									audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
								}
								else
								{
									audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}
								// While the service keeps playing, this counts as a change on
								// every pass, so every pass during playback ends with a full list
								// refresh.
								someItemChanged = true;
							}
							else if (audioService.isPaused())
							{
								audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
								someItemChanged = true;
							}
						}
					}
				}
				else
				{
					// just check for downloaded files that don't exist
					int trackCount = playlist.size();
					// Same pinned and DOWNLOADED checks as the first branch, with no queue
					// handling and no playback mirroring.
					for (int i = 0; i < trackCount && !isCancelled(); i++)
					{
						AudioItem audioItem = playlist.getItem(i);
						if (audioItem == null)
							continue;
						String uri = audioItem.uri;
						if (audioCacheService.hasItem(uri))
						{
							CacheItem cacheItem = audioCacheService.getItem(uri);
							if (cacheItem.pinned)
							{
								boolean fileMissing = !fileExistsInCache(cacheItem.fileName);
								if (fileMissing)
								{
									audioCacheService.setPinned(uri, false);
									someItemChanged = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								// file should be marked as downloaded but actual file may be missing
								boolean fileFound = fileExistsInCache(cacheItem.fileName);
								if (fileFound)
								{
									audioCacheService.setPinned(uri, true);
								}
								else
								{
									audioCacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								someItemChanged = true;
							}
						}
					}
				}
			}
			else if (playlist != null)
			{
				AudioCacheService cacheService = audioCacheService;
			}

			// This Boolean becomes the argument of onPostExecute.
			return someItemChanged;
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Boolean someItemChanged)
		{
			// refresh if at least one item has changed
			if (!isCancelled() && someItemChanged && recyclerView != null)
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * audioServiceBound is set by the connection callback, while audioServiceStarted is set as
	 * soon as bindService is requested. Together they keep onStart from binding twice while a
	 * connection is pending, and onStop unbinds when either is true.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceStarted = false;

	private AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Same pair of flags as for the audio service, used with cacheServiceConnection; onStop also
	 * sets audioCacheService to null when it unbinds.
	 */
	private boolean cacheServiceBound;
	private boolean cacheServiceStarted;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Most recently started sync pass. onStop cancels it and sets the field to null.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Non-null only when refreshNeeded was true while the menu was built; startRefreshSpinner and
	 * stopRefreshSpinner expand or collapse its action view.
	 */
	private MenuItem refreshMenuItem;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private boolean playlistExpandable;
	private boolean autoPlayFirst;
	private boolean retainingConfig;
	/**
	 * Set when a spinner is asked for before refreshMenuItem exists. onCreateOptionsMenu then
	 * starts the spinner, and the flag survives recreation through the saved bundle.
	 */
	private boolean progressPending;
	/**
	 * Controls whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
	 * playlists and is saved and restored with the bundle.
	 */
	private boolean refreshNeeded;

	/**
	 * The playlist shared with the adapter, the audio service and the playlist manager. The audio
	 * connection callback and PlaylistManagerReceiver replace it; onCreate sets it only for
	 * playlists that cannot be expanded.
	 */
	private Playlist playlist;

	/**
	 * -1 means not yet resolved; onCreate resolves it before the theme name is used as a fallback
	 * share text.
	 */
	int themeColor = -1;

	private CacheSource listSource;

	/**
	 * Text shown by the track info dialog (id 2), filled by showTrackInfo and saved and restored
	 * around activity recreation so an open dialog comes back with the same text and scroll
	 * offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * The info load started by onPrepareDialog for dialog 3. It is cancelled by the progress
	 * dialog's cancel listener and by onDestroy.
	 */
	InfoTask trackInfoTask;
	/**
	 * Compared with an item's uri in isNewHtml to decide whether a live stream's info is fetched;
	 * saved in the bundle under LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * True while dialog 2 is open; both of its close paths clear it, and onCreate passes a load
	 * age of 0 instead of one day when it is set.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;

	/**
	 * Precedence: the playlist's own mode, then the audio service's mode, then SEQUENTIAL when
	 * neither exists. The shuffle toggle in onClick and the playlist builders all take their mode
	 * from here.
	 */
	private Playlist.ShuffleMode getPlayOrder()
	{
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances; isParentReachable asks it about this activity with the string
	 * "material".
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	private TextView titleView;
	private String statusText;
	private SeekBar seekBar;
	private TextView currentTimeView;

	private int toolbarSwatch;

	/**
	 * Pending ringtone request: the context-menu group (1 ringtone, 2 notification, 3 alarm) and
	 * the playlist position. They must survive the trip to the system settings screen or the
	 * permission dialog, and -1 in either means nothing is pending.
	 */
	private int permissionGroup = -1;
	private int permissionItemId = -1;

	/**
	 * Replaced in onStart by the default play mode read from PodcastPreferences.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created on first use by setRepeatMode and reused, so quick repeat taps replace the message
	 * shown instead of queuing several toasts.
	 */
	private Toast toast = null;

	private int sentinelA = -536870913;
	private int sentinelB = -536870913;

	private boolean showShareOption = true;

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607871396_118789b818_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Request code 50 is the one ensureWriteSettingsPermission uses when it opens the write
	 * settings screen. If the user granted access there, the remembered request continues with the
	 * storage permission check; otherwise it is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// returning from the write settings screen
			case 50:
				if (canWriteSettings())
				{
					if (permissionGroup != -1 && permissionItemId != -1)
					{
						ensureStoragePermission(permissionGroup, permissionItemId);
					}
				}
				else
				{
					permissionGroup = -1;
					permissionItemId = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons by view id; a null view is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null)
			return;
		switch (view.getId())
		{
			case R.id.play:
				if (audioService != null)
				{
					// The play button hands the activity's playlist to the service and starts it
					// at the playlist's current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
				break;

			case R.id.pause:
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.prev:
				// When the service is playing this playlist, the service moves to the previous
				// track. Otherwise only the local index moves and the rows redraw, so the next
				// play starts from the new index.
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.next:
				if (isPlayingCurrentPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.indicator_shuffle:
				Playlist.ShuffleMode shuffleMode;
				// Flips between the two modes: SEQUENTIAL becomes SHUFFLE, and any other mode
				// becomes SEQUENTIAL. The new mode is stored only on the activity's playlist and
				// not on the service.
				if (getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
				}
				else
				{
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
				}
				if (playlist != null)
				{
					playlist.shuffleMode = shuffleMode;
				}
				break;

			case R.id.indicator_repeat:
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist the mode
				// is treated as OFF, so the first tap chooses ONE_TRACK.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
			break;
		}
	}

	/**
	 * Applies the mode to the service and the playlist when each exists, saves it, and shows the
	 * message only when it is non-empty. The options menu passes null, so its repeat items change
	 * the mode without a toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		// Saves the enum name under REPEAT_MODE; commit writes synchronously on the calling
		// thread.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());

				editor.commit();
			}
		}

		if (repeatMessage != null && repeatMessage.length() > 0)
		{
			if (repeatMessage != null && repeatMessage.length() > 0)
			{
				// One Toast object is reused, and setText swaps the message of a toast that is
				// already showing.
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(repeatMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Each item's id is a playlist position and its group id is the action, matching what
	 * onCreateTrackContextMenu adds. An id of -1 and any unknown group go to the base class.
	 * Groups 1 to 3 are also the request codes handled in onRequestPermissionsResult.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = item.getItemId();
		if (position == -1)
		{
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId())
		{
			// set as ringtone
			case 1:
				// Acts only when ringtoneEnabled is true. With write-settings access it goes on to
				// the storage permission check; without it, it asks for write-settings access
				// first and continues from onActivityResult.
				if (ringtoneEnabled)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(1, position);
					}
					else
					{
						ensureWriteSettingsPermission(1, position);
					}
				}
				break;

			// set as notification
			case 2:
				if (notificationEnabled)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(2, position);
					}
					else
					{
						ensureWriteSettingsPermission(2, position);
					}
				}
				break;

			// set as alarm
			case 3:
				if (alarmEnabled)
				{
					if (canWriteSettings())
					{
						ensureStoragePermission(3, position);
					}
					else
					{
						ensureWriteSettingsPermission(3, position);
					}
				}
				break;

			// share item text
			case 4:
				Intent share = null;
				// Builds a plain-text ACTION_SEND from the item's formatted text. The activity is
				// started only when an intent was built, and a missing playlist or item shows a
				// toast instead.
				if (shareEnabled)
				{
					if (playlist != null)
					{
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null)
						{
							String shareString = formatTrackText(playlistItem);
							if (shareString.length() == 0)
							{
								shareString = getString(R.string.listening_to, ThemeResolver.getThemeName(this, themeColor));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, shareString);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null)
					{
						startActivity(share);
					}
				}
				break;

			// track info
			case 6:
				// Stores the item and opens the progress dialog; onPrepareDialog for id 3 reads
				// trackInfoItem and starts the matching info load.
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null)
					{
						trackInfoItem = playlistItem;
						showDialog(3);
					}
				}
				break;

			// download item and play when done
			case 11:
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null && playlistItem.isRemote() && !playlistItem.type.isLiveStream())
					{
						// A fresh request code keeps this PendingIntent separate from earlier
						// ones, because PendingIntents with equal intents and request codes are
						// shared by the system.
						int requestCode = IdGenerator.next();
						PendingIntent playIntent = createPlayPendingIntent(this, playlist, position, playlistItem.title, requestCode);
						if (playIntent != null)
						{
							// With the cache service bound, the download is requested directly.
							// Otherwise an explicit DOWNLOAD intent carries the uri, the autoplay
							// flag and the play PendingIntent, so the cache service can start
							// playback when the file is ready.
							if (audioCacheService != null)
							{
								audioCacheService.download(playlistItem.uri, false, true, playIntent);
							}
							else
							{
								Intent downloadAndPlayIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadAndPlayIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", playlistItem.uri);
								downloadAndPlayIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
								downloadAndPlayIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", playIntent);
								startService(downloadAndPlayIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// download item
			case 12:
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null && playlistItem.isRemote() && !playlistItem.type.isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.download(playlistItem.uri, false);
						}
						else
						{
							Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", playlistItem.uri);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;

			// cancel download
			case 13:
				// Cancelling needs the bound cache service; if it is not connected, nothing
				// happens.
				if (playlist != null && audioCacheService != null)
				{
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null)
					{
						audioCacheService.cancelDownload(playlistItem.uri);
					}
				}
				break;

			// stream or play
			case 14:
			// Streaming and playing both go through playTrack; whether the file is local or remote
			// is left to the audio service.
			case 15:
				playTrack(position);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			// pause
			case 16:
				// Pause applies only when this position is the current index of the playlist the
				// service is playing. Selecting another row does nothing.
				if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			// stop
			case 17:
				if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
				{
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// rewind
			case 18:
				// For the playing track the service seeks to 0 and the saved progress is cleared.
				// For any other track only the saved progress is cleared, so a later playTrack
				// passes SEEK_TO 0 instead of the old offset.
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
					{
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}

					// The rows redraw only when something was reset; this does not happen when the
					// cache service is missing and the track is not the current one.
					if (changed)
					{
						RecyclerView.Adapter adapter3 = recyclerView.getAdapter();
						if (adapter3 != null)
						{
							adapter3.notifyDataSetChanged();
						}
					}
				}
				break;

			// delete downloaded file
			case 19:
				// Deletes through the bound cache service, or through an explicit DELETE intent
				// that starts the service when it is not bound.
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(position);
					if (playlistItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteCachedFile(playlistItem.uri);
						}
						else
						{
							Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", playlistItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Sets up the list, restores saved state, reads the launch extras and obtains a playlist,
	 * either by asking the manager to load or expand it, or by building it at once from resource
	 * arrays.
	 */
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607871396_118789b818_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// make sure we have theme color first
		if (themeColor == -1)
		{
			themeColor = ThemeResolver.resolve(this);
		}

		boolean restoringTrackInfo;
		// A non-null state means the activity is being recreated, so the track info text, status
		// text, spinner flags and expandable flag come from the bundle instead of being computed
		// again.
		if (state != null)
		{
			// restoring from a configuration change
			restoringTrackInfo = state.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = state.getString("LastBad7Html");
			// A saved in-flight request also counts as restoring track info, so the playlist load
			// below passes 0 instead of the one-day age.
			trackInfoItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				restoringTrackInfo = true;
			}
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			statusText = state.getString("StatusText");

			if (statusText != null)
			{
				setStatusText(statusText);
			}

			progressPending = state.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		Intent extraInfo = getIntent();
		// Launch extras are read only on a fresh start, so a rotation does not repeat an auto-play
		// request that was already handled.
		if (extraInfo != null && state == null)
		{
			autoPlayTrack = extraInfo.getIntExtra("AutoPlayTrack", -1);
			boolean fromNotification = extraInfo.getBooleanExtra("fromNotification", false);
		}

		// autoPlayFirst starts false here, so auto-play from this launch comes from autoPlayTrack.
		boolean autoPlayFirstTime = false;
		autoPlayFirst = autoPlayFirstTime;
		// If the playlist manager is busy loading, this branch is skipped, and the PLAYLIST_LOADED
		// broadcast received after onStart fills the playlist instead.
		if (!Podcast_1607871396_118789b818_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871396_118789b818_track_types, R.array.Podcast_1607871396_118789b818_track_files);
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// 86400000L is 24 × 60 × 60 × 1000 milliseconds, one day. While the info dialog is
				// open or being restored, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			else
			{
				// A playlist that cannot be expanded is built at once from the four resource
				// arrays. It starts with repeat OFF, manual expansion and the detail activity
				// class used when a track is opened.
				Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
				playlistBuilder.name = "Podcast_1607871396_118789b818/podcast_playlist_41";
				Playlist.PlaylistBuilder resourceBuilder = playlistBuilder
					.fromResources(this, R.array.Podcast_1607871396_118789b818_track_files, R.array.Podcast_1607871396_118789b818_track_titles, R.array.Podcast_1607871396_118789b818_track_descriptions, R.array.Podcast_1607871396_118789b818_track_types);
				resourceBuilder.expandMode = Playlist.ExpandMode.MANUAL;
				// playlist is still null here, so this takes the service's mode if the service is
				// already connected, and SEQUENTIAL otherwise.
				resourceBuilder.shuffleMode = getPlayOrder();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818_Episode";
				playlist = resourceBuilder.build();

				refreshList();
			}
		}
		else
		{
			// On a fresh start the expandable and refresh flags are worked out from the resources;
			// after recreation the restored bundle values are kept.
			if (state == null)
			{
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871396_118789b818_track_types, R.array.Podcast_1607871396_118789b818_track_files);
			}

			// A manager that is still expanding started before this instance existed, so the
			// spinner is resumed; PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
			if (Podcast_1607871396_118789b818_PlaylistManager.isExpanding(this))
			{
				startRefreshSpinner();
			}
		}

		/*
		** Hardware volume buttons affect media stream
		*/
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

		// get initial rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getRotation returns one of the Surface rotation constants; initialRotation stays -1 if
		// no display is returned.
		if (display != null)
		{
			initialRotation = display.getRotation();
		}
	}

	/** Forgets the running info task and its item, so onSaveInstanceState stops saving the request. */
	void clearTrackInfoRequest()
	{
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** Called once the track info fields are filled: the info dialog opens at its top. */
	void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	/** Called when the track info dialog is about to be shown. */
	void onTrackInfoReady()
	{
		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Clears the pending request at once, then posts the UI work to the main-thread handler: the
	 * progress dialog is removed, the info fields are filled and dialog 2 is shown. Works for both
	 * the live-stream metadata path and the file info path.
	 */
	void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeDialog(3);
					// empty() is compared by reference, so only that exact object counts as no
					// metadata.
					if (trackMetadata != null && trackMetadata != TrackMetadata.empty())
					{
						String line_sep = System.getProperty("line.separator");
						String metaData;
						// With a stream title, the title text becomes the item title, a blank
						// line, and the stream title; for example "Show", blank line, "Song X".
						// Without one, it is just the item title.
						if (trackMetadata.getStreamTitle().length() > 0)
						{
							metaData = audioItem.title + line_sep + line_sep + trackMetadata.getStreamTitle();
						}
						else
						{
							metaData = audioItem.title;
						}
						trackInfoTitle = metaData;
						// Five lines: online or offline status chosen by a non-zero status,
						// current and unique listeners, peak, maximum, then bitrate, each taken
						// from its string resource.
						trackInfoShoutcast = getString(trackMetadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
							+ line_sep + getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners)
							+ line_sep + getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners)
							+ line_sep + getString(R.string.metadata_max_listeners, trackMetadata.maxListeners)
							+ line_sep + getString(R.string.metadata_bitrate, trackMetadata.bitrate);
					}
					else
					{
						trackInfoTitle = audioItem.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;

					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(2);

					isNewHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * True for a non-null uri that differs from lastBadHtml; null gives false. onPrepareDialog
	 * uses it to choose between fetching live stream metadata and showing empty metadata.
	 */
	private boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Stores the text so onSaveInstanceState keeps it, and looks the title view up once; playTrack
	 * and onStop reset the view field so the next call looks it up again.
	 */
	private void setStatusText(String text)
	{
		statusText = text;
		if (titleView == null)
		{
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(text);
		}
	}

	/**
	 * These four flags gate the ringtone, notification, alarm and share context actions; the menu
	 * and the handlers both check them.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * Before Android M there is no separate write-settings grant, so true is returned.
	 */
	private boolean canWriteSettings()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	/**
	 * A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE makes setAsRingtone
	 * refuse the ringtone type.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Reads the field once into a local, since the sync task calls this from a worker thread. A
	 * null or empty file name gives false, so a pinned entry without a file name is unpinned by
	 * the sync pass.
	 */
	private boolean fileExistsInCache(String fileName)
	{
		AudioCacheService cacheService = audioCacheService;
		return cacheService != null && fileName != null && fileName.length() > 0
			&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Remembers the request, then asks the user. OK opens the system write-settings screen with
	 * request code 50, handled in onActivityResult; Cancel, any other button, or dismissing the
	 * dialog clears the request.
	 */
	private void ensureWriteSettingsPermission(int group, final int itemid)
	{
		permissionGroup = group;
		permissionItemId = itemid;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					switch (i)
					{
						case DialogInterface.BUTTON_POSITIVE:
							Intent permissionIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							// The package uri limits the settings screen to this app's own entry.
							permissionIntent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));
							startActivityForResult(permissionIntent, 50);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
						default:
							permissionGroup = -1;
							permissionItemId = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					permissionGroup = -1;
					permissionItemId = -1;
				}
			}
		);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the button constant it receives.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
	{
		(new AlertDialog.Builder(this))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, clickListener)
			.setNegativeButton(android.R.string.cancel, clickListener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * If storage permission is already granted, the ringtone is set at once and the request is
	 * cleared. Otherwise the permission is requested, after a rationale dialog when the system
	 * asks for one, with the group number as request code.
	 */
	private void ensureStoragePermission(int group, final int itemid)
	{
		permissionGroup = group;
		permissionItemId = itemid;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							switch (i)
							{
								case DialogInterface.BUTTON_POSITIVE:
									// permissionGroup is used as the request code, so it arrives
									// as 1, 2 or 3 in onRequestPermissionsResult.
									ActivityCompat.requestPermissions(Podcast_1607871396_118789b818.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionGroup);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
								default:
									permissionGroup = -1;
									permissionItemId = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialogInterface)
						{
							permissionGroup = -1;
							permissionItemId = -1;
						}
					}
				);
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, group);
			}
		}
		else
		{
			switch (group)
			{
				case 1:
					setAsRingtone(itemid, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(itemid, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(itemid, RingtoneManager.TYPE_ALARM);
					break;
			}

			permissionGroup = -1;
			permissionItemId = -1;
		}
	}

	/**
	 * The result does not carry the playlist position, so it comes from permissionItemId. The
	 * pending request is cleared after every result, including codes passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(permissionItemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(permissionItemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsRingtone(permissionItemId, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		permissionGroup = -1;
		permissionItemId = -1;
	}

	/**
	 * Checks in order, each showing a toast and returning on failure: storage mounted, playlist
	 * present, valid item, not a live stream, and telephony for the ringtone type. It then hands
	 * the item, playlist folder and type to SetRingtoneService.
	 */
	private void setAsRingtone(final int position, int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// isValidIndex is checked first, so an out-of-range position shows the item error instead
		// of reaching getItem.
		final AudioItem playlistItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (playlistItem == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlistItem.type.isLiveStream())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		// Only the ringtone type needs a phone radio; notification and alarm sounds are allowed on
		// devices without telephony.
		if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
		setRingtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", playlistItem);
		setRingtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		setRingtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(setRingtoneIntent);
	}

	/**
	 * Moves the playlist's current index, takes the item from the adapter, pushes the playlist to
	 * the service and starts it with the track index and a resume offset. It also binds the
	 * service if that has not happened yet.
	 */
	private void playTrack(int position)
	{
		// make sure current playlist is set to latest
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}

		// get item to play
		AudioItem playlistItem = null;
		// The item comes from the adapter, not the playlist, so with no adapter yet nothing plays
		// even though the index has already moved.
		TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
		if (adapter != null)
		{
			playlistItem = (AudioItem) adapter.getItem(position);
		}

		if (playlistItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setPlaylistChanged(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", position);
			if (audioCacheService != null)
			{
				// resume from the saved position
				int startPos = audioCacheService.getProgress(playlistItem.uri);
				// Zero passes the check, so a rewound track sends SEEK_TO 0; a negative value
				// means no saved progress and adds no extra.
				if (startPos >= 0)
				{
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", startPos);
				}
			}
			startService(playIntent);

			// Clearing the cached view makes the next setStatusText look it up again.
			titleView = null;

			// starting to play so let's make sure audio service is bound
			if (!audioServiceBound)
			{
				audioServiceStarted = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private int autoPlayTrack = -1;

	/**
	 * Asks the manager service to load the saved playlist file if it is no older than
	 * maxAgeMillis. The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
	 * PlaylistManagerReceiver, and not-loaded leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		final Intent loadPlaylistIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.action.LOAD", null, this, Podcast_1607871396_118789b818_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871396_118789b818_playlist.json");
		loadPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}

	/**
	 * Moves the audio service onto a new playlist while keeping its current track. If the service
	 * holds a playlist that fails isSame against the activity's playlist and is not isSameAs the
	 * new one either, the method returns without touching the service.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.validate();
				if (!servicePlaylist.isSame(playlist))
				{
					if (!servicePlaylist.isSameAs(newPlaylist))
					{
						return;
					}
					// carry the service's current track over to the new playlist
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is used only if it points at the item the service is
					// actually playing. Otherwise the item is searched in the new playlist, by
					// item first and then by uri. For example, a track that moved from index 4 to
					// 6 after a refresh is found at 6.
					if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem()))
					{
						AudioItem savedAudioItem = audioService.getCurrentItem();
						if (savedAudioItem != null)
						{
							currentIndex = newPlaylist.indexOf(savedAudioItem);
							if (currentIndex == -1)
							{
								currentIndex = newPlaylist.indexOf(savedAudioItem.uri);
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// If no valid index was found (for example -1), the new playlist keeps its own
					// current index.
					if (newPlaylist.isValidIndex(currentIndex))
					{
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copying the service state means onCreateTrackContextMenu, which reads
				// playlist.playbackState, offers pause and stop to match the service.
				newPlaylist.playbackState = audioService.getState();
			}
			// When the service had no playlist, it gets the new one directly without any index
			// carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * Handles results from the playlist manager service. LOADED and EXPANDED replace the
	 * activity's playlist and sync it to the audio service; NOT_LOADED starts an expansion; an
	 * expanding error stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the field is replaced, so it compares the service with the old
				// playlist.
				boolean startPlayingAfterLoad = audioService != null
					&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Read before the assignment below, so the old playlist's shuffle mode carries
				// over to the loaded one, while repeat is always reset to OFF.
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				Playlist newPlaylist = Podcast_1607871396_118789b818_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null)
				{
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// make sure audio service playlist is same as this playlist
					syncServicePlaylist(playlist);

					// refresh list with new playlist
					refreshList();

					// save new playlist
					savePlaylist();

					if (startPlayingAfterLoad)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Nothing could be loaded, so the list is built again from the resource arrays and
				// saved by the manager after expanding.
				expandPlaylist();
			}
			else if ("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean startPlayingAfterLoad = audioService != null
					&& (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = getPlayOrder();
				Playlist expandedPlaylist = Podcast_1607871396_118789b818_PlaylistManager.getCurrentPlaylist();

				boolean canResume = expandedPlaylist != null;
				if (canResume)
				{
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// make sure audio service playlist is same as this playlist
					syncServicePlaylist(playlist);

					// refresh list with new playlist
					refreshList();

					if (startPlayingAfterLoad)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				// The spinner stops even when the expansion gave no playlist.
				stopRefreshSpinner();
			}
			else if ("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The status extra is converted with valueOf, so a value that is not a
				// PlaylistStatus name throws IllegalArgumentException; only ERROR_EXPANDING leads
				// to any action.
				String playlistErrorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
				if (playlistErrorMessage != null)
				{
					switch (PlaylistStatus.valueOf(playlistErrorMessage))
					{
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	private boolean isPlayingCurrentPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Playback broadcasts are ignored unless the service is playing this activity's playlist.
	 * STATE_CHANGED redraws the rows, POSITION_CHANGED moves the seek bar and time text, and ERROR
	 * shows its message as status text.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!isPlayingCurrentPlaylist())
			{
				return;
			}

			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// A missing position extra gives 0, which also resets the time text to the
					// start.
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null)
					{
						currentTimeView.setText(TimeFormatter.formatTime(seekPosition));
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setStatusText(errorMessage);
				}
			}
		}
	}

	private ProgressUpdater progressUpdater = new ProgressUpdater();

	/**
	 * Updates the seek bar and time from the service, then posts itself again after 1000 ms while
	 * the service is playing; the chain ends once playback stops or seekBar is null.
	 */
	private class ProgressUpdater implements Runnable
	{
		@Override
		public void run()
		{
			if (audioService != null && seekBar != null)
			{
				int currentProgress = audioService.getCurrentPosition();
				if (currentProgress != -1)
				{
					seekBar.setProgress(currentProgress);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					if (currentTimeView != null)
					{
						currentTimeView.setText(TimeFormatter.formatTime(currentProgress));
					}
				}
				else
				{
					// A position of -1 means none is known: the bar receives -1 and the time text
					// shows 0:00.
					seekBar.setProgress(currentProgress);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}
					if (currentTimeView != null)
					{
						currentTimeView.setText("0:00");
					}
				}
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	}

	private int initialRotation = -1;

	/**
	 * Each run toggles the time view's visibility and then flips the flag, so starting from false
	 * the first run hides the view and the second shows it again.
	 */
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private boolean blinkVisible = false;

	// this handler is for updating UI
	private final Handler handler = new Handler();

	/**
	 * Cache broadcasts: status changes redraw the rows, a LOADED broadcast for either cache file
	 * starts a sync pass and redraws, DELETED shows a toast for items in this playlist, and ERROR
	 * shows non-empty messages.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// The adapter reads cache states when it binds rows, so redrawing all rows picks up
			// the new state.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (playlist != null)
					{
						playlist.indexOf(uri);
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action))
			{
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (uri != null && uri.length() > 0)
				{
					if (playlist != null && playlist.indexOf(uri) != -1)
					{
						Toast.makeText(Podcast_1607871396_118789b818.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
			{
				// Only this podcast's two cache files trigger a pass; loads of other files are
				// ignored.
				String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				if (filename != null)
				{
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607871396_118789b818_cache.dat"))
					{
						cacheSyncTask = new CacheSyncTask();
						if (cacheSyncTask != null)
						{
							cacheSyncTask.execute();
						}

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (errorString != null && errorString.length() > 0)
				{
					Toast.makeText(Podcast_1607871396_118789b818.this, errorString, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * cancel(true) may interrupt a running info load; the item is cleared so nothing refers to it
	 * after destruction.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Id 2 is the track info dialog and id 3 is the progress dialog shown while info loads;
		// other ids go to the base class.
		Dialog dialog;
		switch (id)
		{
			// track info
			case 2:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill its views and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								showingTrackInfo = false;
							}
						}
					)
					.setOnCancelListener(new Dialog.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface arg0)
							{
								showingTrackInfo = false;
							}
						}
					)
					.create();
			}
			break;

			// getting track info
			case 3:
			{
				dialog = new ProgressDialog(this);
				ProgressDialog pd = (ProgressDialog) dialog;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog stops the load, clears the request and removes
				// the dialog, so the next showDialog(3) creates it again and starts a new load.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						InfoTask task = trackInfoTask;
						if (task != null)
						{
							task.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;

							removeDialog(3);
						}
					}
				});
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * For id 2 it fills the info views from the trackInfo fields; for id 3 it starts the load
	 * whose result later opens dialog 2 through showTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
			{
				// Each section (artist, album, year, stream status, description) is shown only
				// when its text is non-empty, with its heading, divider line and text made visible
				// or hidden together.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null)
					{
						String info = trackInfoTitle;
						// A null or empty title shows the track_has_no_title string instead.
						if (info == null || info.length() == 0)
						{
							info = getString(R.string.track_has_no_title);
						}
						titleTextView.setText(info);
					}

					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeadingView != null)
						{
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null)
						{
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeadingView != null)
						{
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null)
						{
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeadingView != null)
						{
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null)
						{
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeadingView != null)
						{
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null)
						{
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// restore the saved scroll position once laid out
								Runnable fixScrollPosition = new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								};
								// trackInfoScrollY is 0 for a newly shown item (set by
								// showTrackInfo) and is the saved offset after recreation.
								scrollView.post(fixScrollPosition);
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null)
						{
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null)
						{
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null)
						{
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

			// Live streams are checked with isNewHtml first; other items use AssetLoadTask for
			// bundled assets and HttpInfoTask for everything else. Each task is stored in
			// trackInfoTask so it can be cancelled.
			case 3:
			{
				final AudioItem trackItem = trackInfoItem;
				if (trackItem != null)
				{
					if (trackItem.type.isLiveStream())
					{
						// When isNewHtml is false, no fetch is made and the dialog shows the
						// item's own title and description with empty metadata.
						if (this.isNewHtml(trackItem.uri))
						{
							trackInfoItem = trackItem;
							ItemDownloader.DownloadCallback callback = new Podcast_1607871396_118789b818$15(this, trackItem);
							ItemDownloader infoTask = new ItemDownloader(callback);
							trackInfoTask = infoTask;
							infoTask.execute(trackItem.uri);
						}
						else
						{
							TrackMetadata metadata = TrackMetadata.empty();
							showTrackInfo(trackItem, metadata);
						}
					}
					else
					{
						trackInfoItem = trackItem;
						InfoListener callback = new Podcast_1607871396_118789b818$16(this, trackItem);
						// An asset is opened from the playlist's folder. For example, folder
						// "audio" and uri "ep1.mp3" give "audio/ep1.mp3", while a null or empty
						// folder uses the uri alone.
						if (trackItem.isAsset())
						{
							AssetLoadTask assetLoadTask = new AssetLoadTask(callback);
							trackInfoTask = assetLoadTask;
							try
							{
								String filename = trackItem.uri;
								String folder = (playlist != null) ? playlist.folder : null;
								String filepath = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
								assetLoadTask.execute(getAssets().openFd(filepath));
							}
							catch (IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null)
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											showTrackInfo(trackItem, TrackMetadata.empty());
										}
									});
								}
							}
						}
						else
						{
							HttpInfoTask httpInfoTask = new HttpInfoTask(callback);
							trackInfoTask = httpInfoTask;
							httpInfoTask.execute(trackItem.uri);
						}
					}
				}
				else if (handler != null)
				{
					// With no item to load, for example after a cancel, the progress dialog is
					// removed in a posted runnable after this prepare call returns.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							removeDialog(3);
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * The share item is shown as an action with an icon when showShareOption is true and removed
	 * otherwise; the refresh item is kept only when refreshNeeded is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareOption)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareMenuItem != null)
				{
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// This is where a spinner that was requested before the menu existed (progressPending)
		// finally starts.
		if (refreshNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// start spinner if it was requested but no action bar item was available
			if (progressPending)
			{
				startRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

	/**
	 * Items that were not handled here fall through to the base class; the repeat items count as
	 * handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				if (playlist != null && audioService != null)
				{
					boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					int currentPlaylistIndex = playlist.getCurrentIndex();
					// Same condition that onPrepareOptionsMenu uses for visibility: the service is
					// playing this playlist and it has a current index.
					if (isCurrentPlaylist && currentPlaylistIndex != -1)
					{
						Intent episodeIntent = new Intent(this, Podcast_1607871396_118789b818_Episode.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra("TRACK_INDEX", currentPlaylistIndex);

						// The playlist is published through the manager's setCurrentPlaylist
						// before the episode screen starts with TRACK_INDEX.
						Podcast_1607871396_118789b818_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(episodeIntent);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			handled = true;
			break;

			case R.id.refresh:
			{
				// The list position is saved first, so the redrawn list can scroll back to it when
				// the expanded playlist arrives.
				saveListState();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
			}
			handled = true;
			break;

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode;
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
			break;

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode;
				shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			}
			break;

			// Passing null as the message changes the mode without showing a toast.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.share:
				String shareText = "";
				// When the service is active, the share text is the now-playing title (unless it
				// is the no_track placeholder) followed by the current item's uri. For example,
				// title T and uri U give listening_to(T) + " " + U.
				if (audioService != null && audioService.isActive())
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
					{
						shareText = getString(R.string.listening_to, title);
					}

					AudioItem currentSongItem = audioService.getCurrentItem();
					if (currentSongItem != null)
					{
						if (shareText.length() > 0)
						{
							shareText += " ";
						}
						shareText += currentSongItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					shareText = formatTrackText(playlist.getCurrentItem());
				}

				// With nothing to share, the text names the resolved theme instead.
				if (shareText.length() == 0)
				{
					shareText = getString(R.string.listening_to, ThemeResolver.getThemeName(this, themeColor));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(intent);
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.preferences:
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);
				handled = true;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving the list position in onPause means it is stored before the activity may be stopped or
	 * destroyed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * goto_current_track is visible only while the service is playing this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem currentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackMenuItem != null)
		{
			boolean visible = false;
			if (playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentPlaylistIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && currentPlaylistIndex != -1)
				{
					visible = true;
				}
			}

			currentTrackMenuItem.setVisible(visible);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause sets the flag
	 * back to false.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// Saved only while an info load is pending, so onCreate can tell that a request was in
		// progress.
		if (trackInfoItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		bundle.putString("LastBad7Html", lastBadHtml);

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the bundle
		// gets no TrackInfoScrollY and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);

		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service, starts and binds the cache service, and registers the four local
	 * receivers. Each receiver is registered only while its field is null, which matches onStop
	 * setting each field back to null after unregistering.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// bind audio service if not already started
		if (!audioServiceBound && !audioServiceStarted)
		{
			// The audio service is only bound here, with BIND_AUTO_CREATE, whereas the cache
			// service below is also started so it keeps running after onStop unbinds it.
			audioServiceStarted = true;

			Intent i = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// start cache service if not already started
		if (!cacheServiceBound && !cacheServiceStarted)
		{
			cacheServiceStarted = true;

			Intent cacheIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService != null)
		{
			// With the cache service still bound from before, the cache files are selected and
			// loaded again without rebinding.
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.loadIfNotMissing("Podcast_1607871396_118789b818_cache.dat");
		}

		// One filter holds all seven cache actions, so a single receiver handles every cache
		// broadcast.
		if (audioCacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
			{
				broadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	/**
	 * Runs only for expandable playlists: an EXPANDED status expands again, a SAVED status reloads
	 * the file with the one-day age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			AdManager.restart();

			// The status is read from the manager so the activity can pick up work that finished
			// while it was stopped.
			PlaylistStatus playlistStatus = Podcast_1607871396_118789b818_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Teardown order: save the playlist, cancel the sync pass, unbind audio, remove the adapter's
	 * cache source, save the cache, unbind the cache service, unregister the receivers, drop the
	 * cached views and stop the spinner.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable)
		{
			// No save is started while the manager is still saving.
			if (!Podcast_1607871396_118789b818_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}

		// The pass is cancelled here, but a worker already running keeps its own copy of the cache
		// service reference taken at its start.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (audioServiceBound || audioServiceStarted)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceStarted = false;
		}

		TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
		if (adapter != null)
		{
			adapter.setCacheSource((CacheSource)null);
		}

		// The cache is saved while the field still holds the service; the unbind block below then
		// sets it to null.
		AudioCacheService.saveCache(this, audioCacheService);

		if (cacheServiceBound || cacheServiceStarted)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;

			audioCacheService = null;
		}

		if (audioCacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		titleView = null;

		seekBar = null;

		stopRefreshSpinner();
	}

	/**
	 * A swatch of -1 is ignored, so the previous toolbar swatch is kept.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatch, int i)
	{
		if (swatch != -1)
		{
			toolbarSwatch = swatch;
		}
	}

	/**
	 * The manager reads the playlist from the static setter, so it has to be set before the SAVE
	 * intent starts; the result arrives as PLAYLIST_SAVED.
	 */
	private void savePlaylist()
	{
		final Intent savePlaylistIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.action.SAVE", null, this, Podcast_1607871396_118789b818_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871396_118789b818_playlist.json");
		Podcast_1607871396_118789b818_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Text is the title, optional details in parentheses, then the uri, all wrapped in the
	 * listening_to string. A title-less item gives just its uri, and a null item or empty uri
	 * gives an empty text passed into the same string.
	 */
	private String formatTrackText(AudioItem audioItem)
	{
		String trackText = "";
		if (audioItem != null)
		{
			String title = audioItem.title;
			if (title != null && title.length() > 0)
			{
				String artist = audioItem.artist;
				boolean hasArtist = artist != null && artist.length() > 0;
				String album = audioItem.album;
				boolean hasAlbum = album != null && album.length() > 0;
				String date = audioItem.date;
				boolean hasDate = date != null && date.length() > 0;
				// Detail forms: with an artist, "Title (Artist, Album, Date)" leaving out the
				// missing parts. Without an artist, "Title (Album, Date)" or "Title (Date)". With
				// none of the three, the parentheses are left out.
				if (hasArtist || hasAlbum || hasDate)
				{
					String details = title + " (";

					if (hasArtist)
					{
						details += artist;
						if (hasAlbum)
						{
							details += ", " + album;
						}
						if (hasDate)
						{
							// The date text is parsed by DateParser and shown as an abbreviated
							// date with no time of day.
							Date postedDate = DateParser.parse(date);
							details += ", " + DateUtils.formatDateTime(this, postedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (!hasAlbum)
					{
						if (hasDate)
						{
							Date postedDate = DateParser.parse(date);
							details += DateUtils.formatDateTime(this, postedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else
					{
						details += album;
						if (hasDate)
						{
							Date postedDate = DateParser.parse(date);
							details += ", " + DateUtils.formatDateTime(this, postedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}

					title = details + ")";
				}
				// Example: title "Ep 1", artist "A", no album, no date gives "Ep 1 (A) " followed
				// by the uri.
				trackText = (title.length() > 0 ? title + " " : title) + audioItem.uri;
			}
			else
			{
				String uri = audioItem.uri;
				if (uri != null && uri.length() > 0)
				{
					trackText = audioItem.uri;
				}
			}
		}

		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Negative indexes are ignored. The playlist is published through the manager before the
	 * episode screen opens with TRACK_INDEX, and the launch goes through AdManager.launch.
	 */
	@Override
	public void onTrackClick(int index)
	{
		if (index < 0)
		{
			return;
		}

		final Intent episodeIntent = new Intent(this, Podcast_1607871396_118789b818_Episode.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			.putExtra("TRACK_INDEX", index);

		Podcast_1607871396_118789b818_PlaylistManager.setCurrentPlaylist(playlist);
		AdManager.launch(
			this,
			new ActivityLauncher(this, episodeIntent)
		);
	}

	/**
	 * Builds the long-press menu for one row. Each item uses a group id handled in
	 * onContextItemSelected and the row position as its item id. Track info and, when enabled,
	 * share are added for every valid position.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem playlistItem = playlist.getItem(position);
			if (playlistItem != null)
			{
				menu.setHeaderTitle(playlistItem.title);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null)
			{
				// Remote items that are not cached get download, stream and cancel choices; local
				// or cached items get play, pause, stop, rewind and delete.
				if (playlistItem != null && playlistItem.isRemote() && !playlistItem.isLocalFile() && !audioCacheService.isCached(playlistItem.uri))
				{
					// remote file that is not downloaded yet
					if (downloadEnabled)
					{
						CacheItem.CacheState cacheStatus;
						// Downloading is offered unless the entry is already QUEUED, DOWNLOADING,
						// DOWNLOADED or PLAYING; a STREAMING entry still gets the plain download
						// item.
						boolean canDownload = audioCacheService != null
							&& (cacheStatus = audioCacheService.getState(playlistItem.uri)) != CacheItem.CacheState.QUEUED
							&& cacheStatus != CacheItem.CacheState.DOWNLOADING
							&& cacheStatus != CacheItem.CacheState.DOWNLOADED
							&& cacheStatus != CacheItem.CacheState.PLAYING;
						if (canDownload)
						{
							// Download-and-play is left out while the item is streaming, since it
							// is already being played.
							if (audioCacheService.getState(playlistItem.uri) != CacheItem.CacheState.STREAMING)
							{
								menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, position, 0, R.string.audio_context_menu_download);
						}
					}

					if (audioCacheService != null && audioCacheService.getState(playlistItem.uri) == CacheItem.CacheState.DOWNLOADING)
					{
						menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
					}

					CacheItem.CacheState streamStatus;
					// Streaming is offered unless the entry is STREAMING, DOWNLOADING, DOWNLOADED
					// or PLAYING.
					boolean canStream = audioCacheService != null
						&& (streamStatus = audioCacheService.getState(playlistItem.uri)) != CacheItem.CacheState.STREAMING
						&& streamStatus != CacheItem.CacheState.DOWNLOADING
						&& streamStatus != CacheItem.CacheState.DOWNLOADED
						&& streamStatus != CacheItem.CacheState.PLAYING;
					if (canStream)
					{
						menu.add(14, position, 0, R.string.audio_context_menu_stream);
					}

					// The row is the current track only if the service is playing this playlist
					// and this position is its current index.
					boolean isCurrentTrack =
						(audioService != null && playlist.isSameAs(audioService.getPlaylist()))
						&& playlist.isCurrentIndex(position);

					if (isCurrentTrack && audioService.isPlaying())
					{
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, position, 0, R.string.audio_context_menu_stop);

						// only allow rewind if not at beginning of playback
						if (audioService != null && audioService.getCurrentPosition() > 0)
						{
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(playlistItem.uri) > 0)
					{
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					boolean isCurrentTrack =
						(audioService != null && playlist.isSameAs(audioService.getPlaylist()))
						&& playlist.isCurrentIndex(position);
					// This branch uses the playlist's stored playbackState, which
					// syncServicePlaylist copies from the service, instead of asking the service
					// directly.
					AudioService.PlaybackState playbackState = playlist.playbackState;

					// Play is offered for every row except the current track while it is playing.
					if (!isCurrentTrack || playbackState != AudioService.PlaybackState.Playing)
					{
						menu.add(15, position, 0, R.string.audio_context_menu_play);
					}

					if (isCurrentTrack)
					{
						if (playbackState == AudioService.PlaybackState.Playing ||
							playbackState == AudioService.PlaybackState.Preparing)
						{
							menu.add(16, position, 0, R.string.audio_context_menu_pause);
						}

						// don't allow stopping if already stopped
						if (playbackState != AudioService.PlaybackState.Stopped)
						{
							menu.add(17, position, 0, R.string.audio_context_menu_stop);
						}

						// only allow rewind if not at beginning of playback
						if (audioService != null && audioService.getCurrentPosition() > 0)
						{
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(playlistItem.uri) > 0)
					{
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}

					// delete is offered for downloaded files
					if (playlistItem != null && audioCacheService.isCached(playlistItem.uri))
					{
						// Delete is offered only for items the cache service reports as cached.
						menu.add(19, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Added last, after any cache actions, so track info and share appear at the bottom of
			// the menu.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			if (shareEnabled)
			{
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Publishes a new empty playlist with the current play order, then asks the manager to fill it
	 * from the four resource arrays and save it to the playlist file afterwards. The outcome
	 * arrives as PLAYLIST_EXPANDED or an ERROR broadcast.
	 */
	private void expandPlaylist()
	{
		Intent expandPlaylistIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607871396_118789b818_PlaylistManager.class);
		Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
		playlistBuilder.name = "Podcast_1607871396_118789b818/podcast_playlist_41";
		playlistBuilder.expandMode = Playlist.ExpandMode.MANUAL;
		playlistBuilder.shuffleMode = getPlayOrder();
		playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
		playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818_Episode";
		// The manager reads this published playlist when it handles the EXPAND intent, so it has
		// to be set before startService.
		Podcast_1607871396_118789b818_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607871396_118789b818_track_files);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607871396_118789b818_track_titles);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607871396_118789b818_track_descriptions);
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607871396_118789b818_track_types);

		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871396_118789b818_playlist.json");
		expandPlaylistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandPlaylistIntent);

		startRefreshSpinner();
	}

	/**
	 * Expands the refresh item's action view when the item exists; otherwise progressPending makes
	 * onCreateOptionsMenu start it later.
	 */
	private void startRefreshSpinner()
	{
		boolean pending;
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else
		{
			// no action bar item yet, start once the menu is created
			pending = true;
		}
		progressPending = pending;
	}

	/**
	 * progressPending is cleared whether or not an item existed, so a spinner that was never
	 * started will not start later.
	 */
	private void stopRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	/**
	 * Creates the adapter on first use or repoints it at the current playlist and cache source,
	 * restores the scroll position, and consumes a pending auto-play once the service is
	 * connected.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
		{
			// just return if view was not created yet
			return;
		}

		TrackListAdapter trackListAdapter = (TrackListAdapter)recyclerView.getAdapter();
		if (trackListAdapter == null)
		{
			recyclerView.setAdapter(
				new TrackListAdapter(
					this,
					this,
					this,
					playlist,
					audioCacheService,
					R.layout.podcast_list_row_podcast_1607871396_118789b818
				)
			);
		}
		else
		{
			TrackListAdapter adapter2 = trackListAdapter;
			if (adapter2 != null)
			{
				adapter2.setPlaylist(playlist);
				if (audioCacheService != null)
				{
					adapter2.setCacheSource(audioCacheService);
				}
			}
		}

		restoreListPosition();

		if (playlist != null)
		{
			if (audioService != null)
			{
				if (autoPlayTrack >= 0)
				{
					boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// Auto-play only takes over a service that is stopped, or paused on another
					// playlist. A service that is playing, or paused on this playlist, is left
					// alone, but the request is still cleared.
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
				}
				else if (autoPlayFirst)
				{
					boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
					{
						// force auto-play
						playTrack(0);
					}
				}

				autoPlayFirst = false;
			}
		}
	}

	/**
	 * Scrolls to the listIndex saved in the activity's private preferences, or to 0 if none was
	 * saved.
	 */
	private void restoreListPosition()
	{
		int listPosition = 0;

		// get last listIndex from preferences
		SharedPreferences listPreferences = getPreferences(MODE_PRIVATE);
		if (listPreferences != null)
		{
			listPosition = listPreferences.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listPosition);
			}
		}
	}

	/**
	 * Saves the first fully visible row, with the player state and current track, to the
	 * activity's private preferences.
	 */
	private void saveListState()
	{
		if (layoutManager != null)
		{
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, for example with an empty list, so 0 is saved
			// instead.
			if (listIndex == -1)
			{
				listIndex = 0;
			}

			// save current listIndex to preferences
			SharedPreferences listPreferences = getPreferences(MODE_PRIVATE);
			if (listPreferences != null)
			{
				SharedPreferences.Editor editor = listPreferences.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);

					if (playlist != null)
					{
						// Stored by enum name, so the value reflects the playlist's state as last
						// set by syncServicePlaylist.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	/**
	 * Wraps the play intent for a service start; the caller supplies a fresh request code from
	 * IdGenerator.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int position, String title, int requestCode)
	{
		return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, position, title), 0);
	}

	/**
	 * The intent carries the track index, player type 2 (the value used for
	 * audioService.playerType in every assignment in this class), the playlist id, the manager's
	 * action prefix and an optional title.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int position, String title)
	{
		Intent playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", position);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
		if (playlist != null)
		{
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
		}
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607871396_118789b818_PlaylistManager.getActionPrefix());
		// An empty or null title is not added to the intent.
		if (title != null && !title.isEmpty())
		{
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", title);
		}
		// lets the audio service reload the playlist when needed
		Intent loadPlaylistIntent = Podcast_1607871396_118789b818_PlaylistManager.createLoadIntent(context, "Podcast_1607871396_118789b818_playlist.json");
		// Each call takes a new id, so each play intent carries its own load PendingIntent instead
		// of sharing one.
		PendingIntent loadPendingIntent = PendingIntent.getService(context, IdGenerator.next(), loadPlaylistIntent, 0);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return playIntent;
	}

	/**
	 * Maps the three RingtoneManager types to their names. Any other value throws
	 * IllegalArgumentException; setAsRingtone only receives the three types from its callers here.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		int stringId;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				stringId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_ALARM:
				stringId = R.string.alarm_sound;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				stringId = R.string.notification_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(stringId);
	}

	/**
	 * Lower-casing "Podcast" gives the string podcast_event.
	 */
	private static String getEventName()
	{
		return "Podcast".toLowerCase() + "_event";
	}
}
