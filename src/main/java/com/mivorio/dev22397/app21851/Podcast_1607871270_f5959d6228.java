/*
 * Shows a podcast episode list and drives playback, downloading and caching of its tracks through
 * two bound services, an audio player service and an audio cache service. The playlist is built
 * straight from array resources, or, when it is expandable, a playlist manager service loads,
 * expands and saves it as JSON and reports back through local broadcasts. onStart binds both
 * services and registers four local receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so the service fields are meant for use between those two calls. Row
 * long-presses build a context menu whose action travels as the group id and whose row travels as
 * the item id, and a background task keeps each cache entry's state in line with the disk and the
 * player. Track info dialogs, share text, repeat and shuffle toggles, and setting a track as
 * ringtone, notification or alarm sound (behind write-settings and storage permissions) complete
 * the screen.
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
import android.content.res.AssetFileDescriptor;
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

import com.mivorio.dev22397.app21851.CacheItem.CacheState;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Serves as click listener for its own player buttons, and refreshPlaylistView passes it to
 * TrackListAdapter as the track-click and context-menu listener too.
 */
public class Podcast_1607871270_f5959d6228 extends MivorioActivity
        implements View.OnClickListener,
			TrackListAdapter.TrackClickListener,
			TrackListAdapter.ContextMenuListener
{
    /**
     * Request code for the system write-settings screen; onActivityResult matches it and resumes
     * the sound request that was waiting for that access.
     */
    private static final int RESULT_WRITE_SETTINGS = 50;
    /**
     * The three sound request codes serve as the pending permission group, as the runtime
     * permission request code and as the switch key in handleStoragePermission and
     * onRequestPermissionsResult. They must stay distinct from each other and from
     * RESULT_WRITE_SETTINGS, or a permission answer would be taken for the wrong sound type.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;

    /**
     * Extra holding the playlist index to start, put on the play intents sent to the audio service
     * from createPlayIntent, onClick and playItemAt.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev22397.app21851.extra.TRACK_INDEX";
    /**
     * Key for the row index handed to the episode screen when a row is clicked or
     * go-to-current-track is chosen.
     */
    private static final String EPISODE_TRACK_INDEX = "TRACK_INDEX";
    /**
     * Instance-state keys: onSaveInstanceState writes the track-info dialog fields, the pending
     * info item, the refresh flags and the status line under them, and onCreate reads them back
     * after recreation. The scroll key is written only while the info dialog is showing.
     */
    private static final String LAST_BAD_122_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Keys in this activity's private preferences; saveListPosition writes all three and
     * restoreListPosition reads the first visible row back.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Key under which setRepeatMode stores the enum name of the chosen repeat mode.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Ids of the two managed dialogs; onCreateDialog builds them once and onPrepareDialog fills
	 * them, and for the progress dialog that fill step starts the metadata fetch.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static final String ACTION_PLAY = "com.mivorio.dev22397.app21851.audio.action.PLAY";

	/**
	 * Extras that createPlayIntent packs with the play action: player type, playlist id, the
	 * manager's action prefix, a title and a PendingIntent that loads the saved playlist.
	 */
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev22397.app21851.extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX";
	private static final String EXTRA_TITLE = "com.mivorio.dev22397.app21851.extra.TITLE";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT";

	/**
	 * Context menu actions. Each is used as a menu group id next to the row position as item id,
	 * and onContextItemSelected switches on the group id, so every value in this list must be
	 * unique.
	 */
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_PLAY_TRACK = 15;
	private static final int MENU_DOWNLOAD_AND_PLAY_TRACK = 11;
	private static final int MENU_DOWNLOAD_TRACK = 12;
	private static final int MENU_CANCEL_TRACK_DOWNLOAD = 13;
	private static final int MENU_STREAM_TRACK = 14;
	private static final int MENU_PAUSE_TRACK = 16;
	private static final int MENU_STOP_TRACK = 17;
	private static final int MENU_REWIND_TRACK = 18;
	private static final int MENU_DELETE_CACHED_FILE = 19;

	private static final boolean DEFAULT_SHARE_MENU_ENABLED = true;
	private static final boolean DEFAULT_SHARE_ACTION_ENABLED = true;

	/**
	 * Theme-derived width from ThemeResolver.resolve, -1 until onCreate sets it; it is also passed
	 * to ThemeResolver.getThemeName for the fallback share text.
	 */
	int listWidth = -1;
    /**
     * Sound type (group) and playlist row of a set-as-sound request that is waiting on a
     * permission; -1 means none. They carry the request across the settings screen or the
     * permission prompt and are reset to -1 when the flow ends, whether granted, denied or
     * cancelled.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionItem = -1;

	private int toolbarSwatch;

	private LocalBroadcastManager localBroadcastManager;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

    /**
     * Player service reference taken from the binder in onServiceConnected and cleared in
     * onDestroy; code below checks it for null before calling into it.
     */
    private AudioService audioService;
	/**
	 * playerBinding marks a bind request in flight and playerBound a completed connection; onStart
	 * binds only when both are false so a second bind is not requested on each start.
	 */
	private boolean playerBinding;
    private boolean playerBound;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayerType preferredPlayerType = PlayerType.STREAM;

	/**
	 * Same binding and bound pair for the cache service, checked in onStart and cleared in onStop.
	 */
	private boolean cacheServiceBinding;
	private boolean cacheServiceBound;
	/**
	 * The most recent sync task started by startCacheSync; onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;

    private Toast toast = null;

    private int fileSizeFlags = -536870913;
    private int fileSizeFlagsAlt = -536870913;
    private CacheSource cacheSource;

	/**
	 * Gates for the ringtone, notification and alarm actions; onContextItemSelected does nothing
	 * for those actions while the matching flag is false.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean shareMenuEnabled = DEFAULT_SHARE_MENU_ENABLED;
	private boolean shareActionEnabled = DEFAULT_SHARE_ACTION_ENABLED;

	/**
	 * One checker shared by all instances; isParentReachable asks it with the key "material".
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Track-info dialog state: the text fields onPrepareDialog copies into the dialog, the scroll
	 * offset, the item whose info is being fetched and the task fetching it. All of them are saved
	 * and restored through the instance-state keys above.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackItem;
	InfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose metadata came back null or empty; isNewTrackInfo compares
	 * against it so that stream is not fetched again. Declared volatile so a write made on another
	 * thread by the download callback is visible to the main thread.
	 */
	volatile String lastBadHtml;

	/**
	 * playlistIsExpandable means the list comes from the playlist manager;
	 * startProgressWhenActionReady records a spinner request made before the refresh item existed;
	 * needRefreshAction decides whether the options menu keeps the refresh item.
	 */
	private boolean playlistIsExpandable;
	private boolean startProgressWhenActionReady;
	private boolean autoPlayPending;
    private boolean needRefreshAction;
    private boolean retainingInstance;
    private MenuItem refreshMenuItem;

	/**
	 * Rotation of the default display read in onCreate, left at -1 when no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Last status or error line shown in the title view; saved in onSaveInstanceState and shown
	 * again by onCreate after recreation.
	 */
	private String statusText;

    private Playlist playlist;

	/**
	 * Wraps createPlayIntent in a service PendingIntent that the cache service is given to start
	 * playback after a download. With flags 0 an existing PendingIntent whose request code and
	 * intent match (extras are ignored in that match) is returned unchanged, so callers pass a
	 * fresh id from IdGenerator to keep each row's index and title.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index,
												 String title, int requestCode)
	{
		Intent playIntent = createPlayIntent(context, playlist, index, title);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, playIntent, 0);
		return pendingIntent;
	}

	/**
	 * Builds the explicit ACTION_PLAY intent for the audio service: the track index, player type
	 * 2, the playlist id when there is a playlist, the playlist manager's action prefix, a title
	 * only when it is non-empty, and a PendingIntent that asks the manager to load the saved
	 * playlist JSON.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int index,
										   String title)
	{
		Intent playIntent = new Intent(ACTION_PLAY, null, context, AudioService.class);
		playIntent.putExtra(EXTRA_TRACK_INDEX, index);
		playIntent.putExtra(EXTRA_PLAYER_TYPE, 2);

		if (playlist != null) {
			playIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}

		String action = Podcast_1607871270_f5959d6228_PlaylistManager.getActionPrefix();
		playIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, action);

		if (title != null && !title.isEmpty()) {
			playIntent.putExtra(EXTRA_TITLE, title);
		}

		Intent loadIntent = Podcast_1607871270_f5959d6228_PlaylistManager.createLoadIntent(context, "Podcast_1607871270_f5959d6228_playlist.json");
		// A new id from IdGenerator for each call keeps this load PendingIntent from being matched
		// to one created earlier.
		PendingIntent loadPendingIntent =
			PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0);
		playIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, loadPendingIntent);
		return playIntent;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607871270_f5959d6228_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

    // Bind to audio service and attach the playlist if necessary
    private ServiceConnection playerConnection = new ServiceConnection() {

        // Runs on the main thread when a bind from onStart or playItemAt completes. If the service
        // already holds a non-empty playlist that isSameAs this one, that object replaces this
        // activity's playlist so both share one instance and its current index; if the service
        // holds none, it receives this one. A non-empty but different service playlist is left
        // alone.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // The binder exposes the service through serviceReference; the result of get() is
            // checked for null below before any call is made on it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            playerBound = true;

            // Make sure service and playlist are ready
            if (playlist != null && audioService != null) {

                // Check if service already has a playlist
                Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {

                    // Check if playlists are the same
					if (playlist.isSameAs(servicePlaylist)) {

						playlist = servicePlaylist;
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);

                        // Update the list in case it wasn't set before
						TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}

				} else {

                    // Attach this playlist to service
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
				}

				// The sync task does nothing unless both the playlist and the cache service are
				// available, so it is started from both connection callbacks; whichever connects
				// second gets the useful pass.
				startCacheSync();

                // Check if this was just a request to auto-play
                if (autoPlayTrack >= 0) {
                    // autoPlayTrack comes from the AutoPlayTrack launch extra and is consumed here
                    // once the service exists; for example 3 plays row 3 and resets the field to
                    // -1 so a later reconnect does not replay it.
                    playItemAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playItemAt(0);
                    autoPlayPending = false;
                }
            }

			// Rebuilds the options menu so onPrepareOptionsMenu can show go-to-current-track now
			// that the service is known.
			supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
			// Only the bound flag drops here; audioService keeps its last reference until
			// onDestroy clears it.
			playerBound = false;
        }
    };

	// Bind to audio cache service and attach to track list
	private ServiceConnection cacheConnection = new ServiceConnection() {
		// Runs when the cache service bind from onStart completes: restores the cache files, hands
		// the service to the adapter as its cache source, and starts a sync so row states match
		// the disk and the player.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheServiceBound = true;

			// Restore cache
			String tempCacheFile = "audio_cache.dat";
			// Sets audio_cache.dat as the service's working file and then asks it to load this
			// screen's own cache file through loadIfNotMissing; a LOADED broadcast naming either
			// file makes AudioCacheServiceReceiver sync again.
			audioCacheService.setCurrentFile(tempCacheFile);
			String cacheFile = "Podcast_1607871270_f5959d6228_cache.dat";
			audioCacheService.loadIfNotMissing(cacheFile);

			// If service exists and matches the playlist, mark as auto-start
			if (audioService != null && playlist != null
					&& playlist.isSameAs(audioService.getPlaylist())) {
				audioService.setPlaylistChanged(true);
			}

			// Update service in track list
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(audioCacheService);
			}

			// Synchronize cached items with playlist and UI
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clears cacheSource and the adapter's cache source, but audioCacheService keeps its
			// reference until onStop sets it to null.
			cacheServiceBound = false;
			cacheSource = null;

			// Update service in track list
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(null);
			}
		}
	};

	/**
	 * Yields "podcast_event": "Podcast" lowercased plus the "_event" suffix.
	 */
	private static String activityEventName() {
		return "Podcast".toLowerCase() + "_event";
	}

    /**
     * Builds the long-press menu for one row. Each entry gets its MENU_ constant as group id and
     * listPosition as item id so onContextItemSelected can recover both. Remote tracks with no
     * cached copy get download, cancel, stream, pause, stop and rewind entries chosen from the
     * cache state; other tracks get play, pause, stop, rewind and delete chosen from the
     * playlist's playback state. Track info is added for every valid row, share when enabled.
     */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int listPosition) {

		// Out-of-range rows get no menu at all, which also keeps getItem from being called with a
		// bad index.
		if (playlist == null || !playlist.isValidIndex(listPosition)) return;

		AudioItem item = playlist.getItem(listPosition);

		if (item != null) {

			menu.setHeaderTitle(item.title);
		} else {

			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Without a bound cache service none of the playback entries can be decided, so the menu
		// offers only track info and share.
		if (audioCacheService != null) {

			// downloadable means a remote item that is not a local file and has no cached copy
			// yet; everything else takes the branch further down.
			boolean downloadable =
				(item != null) && item.isRemote() && !item.isLocalFile() &&
				!audioCacheService.isCached(item.uri);

			if (downloadable) {
				if (downloadOptionsEnabled) {
					CacheState resultState = audioCacheService.getState(item.uri);
					// Download entries need a state other than QUEUED, DOWNLOADING, DOWNLOADED or
					// PLAYING; for example NONE or STOPPED allows both entries, while STREAMING
					// allows plain download but not download-and-play.
					boolean canDownload = resultState != CacheState.QUEUED &&
										  resultState != CacheState.DOWNLOADING &&
										  resultState != CacheState.DOWNLOADED &&
										  resultState != CacheState.PLAYING;
					if (canDownload) {

						if (audioCacheService.getState(item.uri) != CacheState.STREAMING) {

							menu.add(MENU_DOWNLOAD_AND_PLAY_TRACK, listPosition, Menu.NONE,
									 R.string.audio_context_menu_download_and_play);
						}

						menu.add(MENU_DOWNLOAD_TRACK, listPosition, Menu.NONE,
								 R.string.audio_context_menu_download);
					}
				}

				// Cancel appears only while the cache service reports DOWNLOADING for this uri.
				boolean canCancel =
					audioCacheService.getState(item.uri) == CacheState.DOWNLOADING;
				if (canCancel) {

					menu.add(MENU_CANCEL_TRACK_DOWNLOAD, listPosition, Menu.NONE,
							 R.string.audio_context_menu_cancel_download);
				}

				CacheState state = audioCacheService.getState(item.uri);
				// Stream is offered in any state other than STREAMING, DOWNLOADING, DOWNLOADED or
				// PLAYING; unlike download, a QUEUED item may still be streamed.
				boolean canPlay = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING &&
						   state != CacheState.DOWNLOADED && state != CacheState.PLAYING);

				if (canPlay) {
					menu.add(MENU_STREAM_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_stream);
				}

				// playingThisOne means the service holds this same playlist and this row is its
				// current index. Pause then needs the service to report actual playback, stop also
				// appears while paused, and rewind needs a position above 0. A row that is not
				// current gets rewind only when the cache service has progress above 0 saved for
				// it.
				boolean playingThisOne = audioService != null &&
										 playlist.isSameAs(audioService.getPlaylist());
				if (!playingThisOne || !playlist.isCurrentIndex(listPosition)) {
					playingThisOne = false;
				}

				boolean isPlaying = playingThisOne;
				if (isPlaying) {
					isPlaying = audioService.isPlaying();
				}

				if (isPlaying) {
					menu.add(MENU_PAUSE_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_pause);
				}

				if (isPlaying || (playingThisOne && audioService.isPaused())) {
					menu.add(MENU_STOP_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_stop);

					if (audioService != null && audioService.getCurrentPosition() > 0) {
						menu.add(MENU_REWIND_TRACK, listPosition, Menu.NONE,
								 R.string.audio_context_menu_rewind);
					}

				} else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(MENU_REWIND_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_rewind);
				}

			} else { // Not downloadable

				// Same current-row test as above, but here the state comes from the playlist's
				// playbackState field, which attachPlaylist copies from the service.
				boolean playingThisOne = audioService != null &&
										 playlist.isSameAs(audioService.getPlaylist());
				if (!playingThisOne || !playlist.isCurrentIndex(listPosition)) {
					playingThisOne = false;
				}

				AudioService.PlaybackState state = playlist.playbackState;
				// Play is shown unless this row is current and Playing, so a paused, preparing or
				// stopped current row still offers it.
				boolean isPlaying = playingThisOne && state == AudioService.PlaybackState.Playing;
				if (!isPlaying) {
					menu.add(MENU_PLAY_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_play);
				}

				if (playingThisOne) {

					// Pause covers Preparing as well as Playing; stop appears in any state except
					// Stopped.
					if (state == AudioService.PlaybackState.Playing ||
						state == AudioService.PlaybackState.Preparing)
					{
						menu.add(MENU_PAUSE_TRACK, listPosition, Menu.NONE,
								 R.string.audio_context_menu_pause);
					}

					if (state != AudioService.PlaybackState.Stopped) {
						menu.add(MENU_STOP_TRACK, listPosition, Menu.NONE,
								 R.string.audio_context_menu_stop);
					}

					if (audioService != null && audioService.getCurrentPosition() > 0) {
						menu.add(MENU_REWIND_TRACK, listPosition, Menu.NONE,
								 R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getProgress(item.uri) > 0) {
					menu.add(MENU_REWIND_TRACK, listPosition, Menu.NONE,
							 R.string.audio_context_menu_rewind);
				}

				// Delete is offered only when the cache service reports a cached copy for this
				// uri.
				if (item != null && audioCacheService.isCached(item.uri)) {
					menu.add(MENU_DELETE_CACHED_FILE, listPosition, Menu.NONE,
							 R.string.audio_context_menu_delete);
				}
			}
		}

		menu.add(MENU_TRACK_INFO, listPosition, Menu.NONE, R.string.audio_context_menu_track_info);

		if (shareMenuEnabled) {
			menu.add(MENU_SHARE, listPosition, Menu.NONE, R.string.audio_context_menu_share);
		}
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Reachability of the parent screen is decided by the shared ParentChecker with the fixed key
	 * "material".
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Handles the return from the system write-settings screen: with access now granted and a
	 * request still pending, the storage-permission check continues for that sound type and row;
	 * without access the pending request is dropped. Every request code is also passed on to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case RESULT_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingPermissionGroup != -1 && pendingPermissionItem != -1) {
						handleStoragePermission(pendingPermissionGroup, pendingPermissionItem);
					}
				} else {
					pendingPermissionGroup = -1;
					pendingPermissionItem = -1;
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {

		super.onBackPressed();
    }

    /**
     * Handles the player buttons. Play, pause and stop send an intent to the bound service and do
     * nothing while it is unbound. Previous and next go through the service only while it plays
     * this playlist; otherwise they move this playlist's own current index and redraw the rows, or
     * toast when there is no playlist. Shuffle and repeat toggle the modes.
     */
    @Override
    public void onClick(View view) {

		if (view == null) return;

		int id = view.getId();

        if (id == R.id.play) {

			if (audioService != null) {
				// The playlist is handed to the service before the play intent so the index sent
				// below refers to this list; with no playlist index 0 is sent.
				audioService.setPlaylist(this.playlist);
				audioService.playerType = 2;
				Intent play = new Intent(audioService.getPlayAction(), null, this,
										 audioService.getClass());
				int index = 0;
				if (this.playlist != null) {
					index = this.playlist.getCurrentIndex();
				}
				play.putExtra(EXTRA_TRACK_INDEX, index);
				play.putExtra(EXTRA_PLAYER_TYPE, 2);
				startService(play);

				activityEventName();
				getActivityTitleForAnalytics();
			}
            return;
        }

        if (id == R.id.pause) {

			if (audioService != null) {
				Intent pause = new Intent(audioService.getPauseAction(), null, this,
										  audioService.getClass());
				startService(pause);
			}
            return;
        }

        if (id == R.id.stop) {
            if (audioService != null) {
                Intent stop = new Intent(audioService.getStopAction(), null, this,
                                         audioService.getClass());
                startService(stop);
            }
            return;
        }

        if (id == R.id.prev)
        {
			if (isPlayingThisPlaylist()) {
				Intent prev = new Intent(audioService.getPreviousAction(), null, this,
										 audioService.getClass());
				startService(prev);
			} else {
				if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
            return;
        }

        if (id == R.id.next)
        {
			if (isPlayingThisPlaylist()) {
				Intent next = new Intent(audioService.getNextAction(), null, this,
										 audioService.getClass());
				startService(next);
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String message = getString(R.string.error_no_playlist);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			}
            return;
        }

        if (id == R.id.indicator_shuffle)
        {
			Playlist.ShuffleMode mode;
			String message;
			// Toggles between SEQUENTIAL and SHUFFLE from currentShuffleMode, which prefers the
			// playlist's mode and then the service's. Without a playlist the toast still appears
			// but no mode is stored.
			if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {

				mode = Playlist.ShuffleMode.SHUFFLE;
				message = getString(R.string.audio_shuffle_is_on);

			} else {

				mode = Playlist.ShuffleMode.SEQUENTIAL;
				message = getString(R.string.audio_shuffle_is_off);
			}

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (playlist != null) {
				playlist.shuffleMode = mode;
			}

			return;
        }

        if (id == R.id.indicator_repeat)
        {
			// Handle repeat mode toggle

			Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the starting
			// point is OFF, so a tap selects ONE_TRACK, which setRepeatMode still sends to the
			// service and saves.
			switch (mode) {

				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
								  getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
								  getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF,
								  getString(R.string.repeat_is_off));
					break;

				default:
					break;
			}

			return;
        }

	}

	/**
	 * Dispatches the choices built by onCreateTrackContextMenu. Item id -1 and unknown groups go
	 * to the superclass; known groups return true even when a guard stops them from acting, so the
	 * menu counts the choice as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent = null;

		// Make sure it's an item in the list itself
		int itemIndex = item.getItemId();
		// onCreateTrackContextMenu stores the action in the group id and the list position in the item id.
		// The switch below is on the group id, and itemIndex is a playlist index.
		if (itemIndex == -1) return super.onContextItemSelected(item);

		switch (item.getGroupId())
		{
			// Track info
			case MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						// Kept for onPrepareDialog, which Android runs when the progress dialog is
						// shown and which starts the fetch for this item.
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// Set ringtone
			case MENU_RINGTONE:
				// Sound actions run only while the matching canSet flag is true. With
				// write-settings access the request goes straight to the storage-permission check;
				// without it a rationale dialog offers the system settings page, and
				// onActivityResult resumes the request on return.
				if (canSetRingtone) {
					if (canWriteSettings()) {
						handleStoragePermission(RINGTONE_REQUEST_CODE, itemIndex);
					} else {
						showWriteSettingsRationale(RINGTONE_REQUEST_CODE, itemIndex);
					}
				}
				break;

			// Set notification sound
			case MENU_NOTIFICATION_SOUND:
				if (canSetNotificationSound) {
					if (canWriteSettings()) {
						handleStoragePermission(NOTIFICATION_REQUEST_CODE, itemIndex);
					} else {
						showWriteSettingsRationale(NOTIFICATION_REQUEST_CODE, itemIndex);
					}
				}
				break;

			// Set alarm sound
			case MENU_ALARM_SOUND:
				if (canSetAlarmSound) {
					if (canWriteSettings()) {
						handleStoragePermission(ALARM_REQUEST_CODE, itemIndex);
					} else {
						showWriteSettingsRationale(ALARM_REQUEST_CODE, itemIndex);
					}
				}
				break;

			// Handle download and play
			case MENU_DOWNLOAD_AND_PLAY_TRACK:

				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemIndex);

					// Only remote, non-live items are downloaded. The PendingIntent carries the
					// play request for this row; it goes to the bound cache service directly, or,
					// when unbound, inside a DOWNLOAD intent with AUTOPLAY true that also starts
					// the service.
					if (audioItem != null && audioItem.isRemote() &&
							!audioItem.type.isLiveStream()) {
						int requestCode = IdGenerator.next();
						PendingIntent pendingIntent =
								createPlayPendingIntent(this, this.playlist, itemIndex,
														audioItem.title, requestCode);

						if (pendingIntent != null) {

							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri, false, true,
														   pendingIntent);
							} else {
								intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
													getApplicationContext(),
													AudioCacheService.class);
								intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
								intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT",
												pendingIntent);
								startService(intent);
							}

							activityEventName();
							getActivityTitleForAnalytics();

						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
										   Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			// Handle download
			case MENU_DOWNLOAD_TRACK:

				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemIndex);

					if (audioItem != null && audioItem.isRemote() &&
							!audioItem.type.isLiveStream()) {

						// Plain download uses the same two paths without a play request, with
						// AUTOPLAY false in the intent form.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.uri, false);

						} else {
							intent =
								new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
										   getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Handle cancel download
			case MENU_CANCEL_TRACK_DOWNLOAD:

				// Cancelling is handled only while the cache service is bound.
				if (this.playlist != null && audioCacheService != null) {

					AudioItem audioItem = this.playlist.getItem(itemIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;

			// Handle play
			case MENU_PLAY_TRACK:
			// Play and stream both go through playItemAt, which resumes from any progress the
			// cache service saved.
			case MENU_STREAM_TRACK:

				playItemAt(itemIndex);
				activityEventName();
				getActivityTitleForAnalytics();
				break;
			
			// Handle delete cached file
			case MENU_DELETE_CACHED_FILE:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(itemIndex);
					if (audioItem != null) {

						// Deletes through the bound service, or otherwise sends a DELETE intent
						// that starts the cache service to do it.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.uri);
						} else {
							intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
												getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
					}
				}
				break;

			// Handle pause
			case MENU_PAUSE_TRACK:

				// Pause applies only when the service holds this playlist and the row is its
				// current track; a choice on any other row is ignored. Stop below uses the same
				// test.
				if (audioService != null && this.playlist != null) {

					boolean playingThisOne =
							this.playlist.isSameAs(audioService.getPlaylist());
					if (playingThisOne && this.playlist.isCurrentIndex(itemIndex)) {

						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						startService(new Intent(audioService.getPauseAction(), null,
												this, audioService.getClass()));
					}
				}
				break;

			// Handle stop
			case MENU_STOP_TRACK:

				if (audioService != null && this.playlist != null) {

					boolean playingThisOne =
							this.playlist.isSameAs(audioService.getPlaylist());
					if (playingThisOne && this.playlist.isCurrentIndex(itemIndex)) {

						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						startService(new Intent(audioService.getStopAction(), null,
												this, audioService.getClass()));
					}
				}
				break;

			// Handle rewind
			case MENU_REWIND_TRACK:

				// Rewind on the current track seeks the player to 0 and clears the saved progress;
				// on any other row it only clears saved progress, which needs the cache service.
				// The whole case requires the audio service to be bound, even for rows that are
				// not playing, and the rows redraw only when something changed.
				boolean updated = false;

				if (audioService != null && this.playlist != null) {

					boolean playingThisOne =
							this.playlist.isSameAs(this.audioService.getPlaylist());
					if (playingThisOne && this.playlist.isCurrentIndex(itemIndex)) {

						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(this.playlist.getUri(itemIndex), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(this.playlist.getUri(itemIndex), 0);
						updated = true;
					}

					if (updated) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Handle share
			case MENU_SHARE:

				// Shares the long-pressed row's text from buildShareText; if that text is empty
				// the fallback names the theme from ThemeResolver.getThemeName.
				if (shareMenuEnabled)
				{
					String shareText = "";

					String message;

					if (this.playlist != null) {

						// Get specific track at the position that was long-clicked
						AudioItem audioItem = this.playlist.getItem(itemIndex);
						if (audioItem != null) {

							// Build the message
							shareText = buildShareText(audioItem);

							// Worked case: an item titled "Ep 2" with uri u gives listening_to
							// applied to "Ep 2 u", so this fallback is skipped.
							if (shareText.length() == 0) {

								String packageName =
									ThemeResolver.getThemeName(this, this.listWidth);
								shareText = getString(R.string.listening_to, packageName);
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);

						} else {
							message = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					} else {
						message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}

					// Start the sharing activity
					if (intent != null) {
						// intent stays null when the item or the playlist was missing, in which
						// case only the toast above appears.
						startActivity(intent);
					}
				}
				break;

			// Ignore any other menu item
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

    /**
     * Sets up the list, restores dialog and refresh state from the bundle, reads an auto-play
     * request on a fresh launch, then obtains the playlist. If the playlist manager is not already
     * loading, an expandable playlist is requested from the saved JSON and a non-expandable one is
     * built at once from the resource arrays; if a load is already running, it is left to finish
     * and its broadcast delivers the list. Service binding waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Initialize event broadcasting
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Use a custom title for Podcast
		setToolbarTitle(R.string.Podcast_1607871270_f5959d6228_activity_title);

		// Hook up RecyclerView
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Resolved once per instance; -1 marks it unset.
		if (this.listWidth == -1) this.listWidth = ThemeResolver.resolve(this);

		// Initialize instance state
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_122_HTML);
			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A saved pending item marks an info fetch that was in progress; it forces an
			// immediate playlist reload further down.
			gettingTrackInfo = pendingTrackItem != null;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			// Shown again at once so an error line survives rotation.
			if (statusText != null) showStatusText(statusText);

			startProgressWhenActionReady =
				savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);

			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);

			playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		Intent intent = getIntent();
		// Launch extras are read only on a fresh start, so a recreated activity does not repeat an
		// auto-play request.
		if (intent != null && savedInstanceState == null) {

			// Check for auto play request
			this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		// autoPlayPending starts false on each creation, so refreshPlaylistView serves only an
		// explicit autoPlayTrack index until something sets the flag.
		this.autoPlayPending = false;

		// Check if the playlist is already loading
		if (!Podcast_1607871270_f5959d6228_PlaylistManager.isLoading(this)) {

			// Figure out if the playlist is expandable
			this.playlistIsExpandable =
				Playlist.isExpandable(this,
									  R.array.Podcast_1607871270_f5959d6228_track_types,
									  R.array.Podcast_1607871270_f5959d6228_track_files);

			// If playlist is expandable, start loading it - otherwise build the track list from resources
			if (this.playlistIsExpandable) {

				this.needRefreshAction = true;

				// One day is 24 × 60 × 60 × 1000 = 86,400,000 ms, sent to the manager as
				// MAX_AGE_MILLISECS; 0 is sent instead when the info dialog was open or being
				// fetched.
				long maxAgeMillis = 24 * 60 * 60 * 1000; // 1 day

				// Update immediately if we started by getting track info
				if (showingTrackInfo || gettingTrackInfo) {

					maxAgeMillis = 0;
				}

				loadPlaylistFile(maxAgeMillis);

			} else {

				// Populate the view from the resources
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				// A non-expandable list is built synchronously from four parallel resource arrays
				// with repeat OFF and the current shuffle mode, then shown at once.
				builder.name = "Podcast_1607871270_f5959d6228/podcast_playlist_40";
				Playlist.PlaylistBuilder resourceBuilder =
					builder.fromResources(this,
										  R.array.Podcast_1607871270_f5959d6228_track_files,
										  R.array.Podcast_1607871270_f5959d6228_track_titles,
										  R.array.Podcast_1607871270_f5959d6228_track_descriptions,
										  R.array.Podcast_1607871270_f5959d6228_track_types);
				resourceBuilder.expandMode = Playlist.ExpandMode.MANUAL;
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228_Episode";
				this.playlist = resourceBuilder.build();

				refreshPlaylistView();
			}

		} else {

			// On a fresh launch during a load the expandable flags are recomputed from resources;
			// after recreation the values read from the bundle above are kept.
			if (savedInstanceState == null) {

				this.needRefreshAction =
					Playlist.isExpandable(this,
										  R.array.Podcast_1607871270_f5959d6228_track_types,
										  R.array.Podcast_1607871270_f5959d6228_track_files);
				this.playlistIsExpandable = this.needRefreshAction;
			}

			// Start the progress - only takes effect if there is an action
			if (Podcast_1607871270_f5959d6228_PlaylistManager.isExpanding(this)) {

				// If the refresh menu item does not exist yet, showRefreshProgress only records
				// the request and onCreateOptionsMenu shows the spinner later.
				showRefreshProgress();
			}
		}
		
		// Set volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

		// Determine display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// displayRotation stays -1 when no default display is returned.
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist JSON, passing the maximum age
	 * in ms. PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts that answer it,
	 * the second by expanding the list from resources.
	 */
	private void loadPlaylistFile(long maxAgeMillis) {

		Intent loadIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.LOAD",
									   null, this, Podcast_1607871270_f5959d6228_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME",
							"Podcast_1607871270_f5959d6228_playlist.json");

		loadIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS",
							maxAgeMillis);

		startService(loadIntent);
	}

	/**
	 * Creates the two managed dialogs once; onPrepareDialog fills them on each show. The info
	 * dialog inflates trackInfoView, which onPrepareDialog and onSaveInstanceState later search
	 * for fields, and closing it by OK or cancel clears showingTrackInfo.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		ProgressDialog progressDialog;

		switch (id) {
			case DIALOG_TRACK_INFO:
				// Inflate the layout
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:

				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the running fetch, forgets the pending
				// item and removes the dialog so the next show builds it anew; nothing happens
				// when no task is stored.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

    /**
     * Inflates the options menu, keeps or removes the share and refresh items, and starts a
     * refresh spinner that was requested before the menu existed. The superclass overload taking
     * the inflater completes the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (this.shareActionEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        if (item != null) {
			        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			        item.setIcon(R.drawable.ic_share_black_24dp);
		        }
	        }
        } else {
	        menu.removeItem(R.id.share);
        }

        // refreshMenuItem is captured for showRefreshProgress and hideRefreshProgress; when
        // refresh is removed it is set to null so those methods only update the flag.
        if (needRefreshAction) {
    	    refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
			    showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

	@Override
	public void onDelayedAdLoad() {

		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

	/**
	 * Cancels any running info fetch and drops the pending item and the player reference before
	 * the superclass tears the activity down.
	 */
	@Override
	public void onDestroy() {
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackItem = null;

		// Drop any references to services
		this.audioService = null;

		super.onDestroy();
	}

	/**
	 * Handles toolbar actions; an action that leaves intent set has it started at the end, and ids
	 * not handled here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		Intent intent = null;

		switch (item.getItemId()) {
			// Opens the episode screen at the service's current index only while the service holds
			// this playlist; the playlist is first given to the manager's setCurrentPlaylist.
			// Otherwise a no_current_track toast appears.
			case R.id.goto_current_track:
				boolean foundTrack = false;
				if (this.playlist != null && this.audioService != null) {
					boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());
					int index = this.playlist.getCurrentIndex();
					if (isPlaying && index != -1) {
						foundTrack = true;

						intent = new Intent(this, Podcast_1607871270_f5959d6228_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(EPISODE_TRACK_INDEX, index);
						Podcast_1607871270_f5959d6228_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}
				if (!foundTrack) {
					String message = getString(R.string.no_current_track);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;

			// The repeat items change mode without a toast and count as handled only when a
			// playlist exists.
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				break;
			}

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				break;
			}

			// Share text prefers the service's now-playing title plus the current item's uri while
			// the service is active; otherwise the playlist's current item through buildShareText;
			// otherwise the theme-name fallback. Example: now-playing "Episode 5" with uri u gives
			// listening_to("Episode 5") followed by a space and u.
			case R.id.share:
			{
				// Default to empty share text
				String shareText = "";

				// Check if service is running
				if (this.audioService != null && this.audioService.isActive()) {
					String trackTitle = this.audioService.getNowPlayingText();

					// Check if an audio item has a title
					if (trackTitle != null && trackTitle.length() > 0 &&
						!trackTitle.equals(getString(R.string.no_track)))
					{
						shareText = getString(R.string.listening_to, trackTitle);
					}

					// Append URL of the current item
					AudioItem currentItem = this.audioService.getCurrentItem();
					if (currentItem != null) {
						if (shareText.length() > 0) {
							shareText += " ";
						}
						shareText += currentItem.uri;
					}
				}
				// If audio is not playing, use the current item in the list if known
				else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {

					// Build the message
					shareText = buildShareText(this.playlist.getCurrentItem());
				}

				// Use a default text if share text is still empty
				if (shareText.length() == 0) {
					String packageName = ThemeResolver.getThemeName(this, this.listWidth);
					shareText = getString(R.string.listening_to, packageName);
				}

				// Run the sharing activity
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);

				handled = true;
				break;
			}

			case R.id.stop:
				if (this.audioService != null) {
					Intent stop = new Intent(this.audioService.getStopAction(), null, this,
											 this.audioService.getClass());
					startService(stop);
				}

				handled = true;
				break;

			// Saves the scroll row before expanding, because refreshPlaylistView scrolls back to
			// the saved row when the new list arrives.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				activityEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;

			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				handled = true;
				break;

			default:
				break;
		}

		if (intent != null) {
			startActivity(intent);
		}

		return handled || super.onOptionsItemSelected(item);
	}

    /**
     * Saves the first visible row and, with a playlist, its playback snapshot each time the
     * activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

	/**
	 * Runs each time a managed dialog is shown. For the info dialog it copies the trackInfo fields
	 * into trackInfoView, hiding each heading, divider and text whose value is null or empty. For
	 * the progress dialog it starts the fetch: live streams through ItemDownloader for server
	 * metadata, assets through AssetLoadTask on the asset's file descriptor, other items through
	 * HttpInfoTask; the callbacks post to the handler to open the info dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		TextView textView;
		ScrollView scrollView;

		switch (id)
		{
			case DIALOG_TRACK_INFO:

				// The fields are copied only while showingTrackInfo is set; the OK and cancel
				// listeners clear it.
				if (showingTrackInfo) {
					View view = this.trackInfoView;
					if (view != null) {

						// Update title
						textView = (TextView) view.findViewById(R.id.title_text);
						if (textView != null) {
							// An empty or null title shows the track_has_no_title string instead
							// of hiding the row, unlike the other fields.
							if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
								textView.setText(this.trackInfoTitle);
							} else {
								String noTitle = getString(R.string.track_has_no_title);
								textView.setText(noTitle);
							}
						}

						// Update artist
						View artistHeading = view.findViewById(R.id.artist_heading);
						View artistLine = view.findViewById(R.id.artist_line);
						textView = (TextView) view.findViewById(R.id.artist_text);
						if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
							if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
							if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(this.trackInfoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (artistHeading != null) artistHeading.setVisibility(View.GONE);
							if (artistLine != null) artistLine.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}

						// Update album
						View albumHeading = view.findViewById(R.id.album_heading);
						View albumLine = view.findViewById(R.id.album_line);
						textView = (TextView) view.findViewById(R.id.album_text);
						if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
							if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
							if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(this.trackInfoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (albumHeading != null) albumHeading.setVisibility(View.GONE);
							if (albumLine != null) albumLine.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}

						// Update year
						View yearHeading = view.findViewById(R.id.year_heading);
						View yearLine = view.findViewById(R.id.year_line);
						textView = (TextView) view.findViewById(R.id.year_text);
						if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
							if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
							if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(this.trackInfoYear);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (yearHeading != null) yearHeading.setVisibility(View.GONE);
							if (yearLine != null) yearLine.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}

						// Update SHOUTcast info
						View shoutcastHeading = view.findViewById(R.id.shoutcast_heading);
						View shoutcastLine = view.findViewById(R.id.shoutcast_line);
						textView = (TextView) view.findViewById(R.id.shoutcast_text);
						if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
							if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
							if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(this.trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						} else {
							if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
							if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}

						// Update description
						View descriptionHeading = view.findViewById(R.id.description_heading);
						View descriptionLine = view.findViewById(R.id.description_line);
						textView = (TextView) view.findViewById(R.id.description_text);
						if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
							if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
							if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
							if (textView != null) {
								textView.setText(this.trackInfoDescription);
								textView.setVisibility(View.VISIBLE);
								scrollView = (ScrollView) view.findViewById(R.id.scrollview);
								if (scrollView != null) {
									final ScrollView sView = scrollView;
									// The scroll is posted to the view's queue instead of applied
									// at once, so it takes effect after the new text is handled;
									// trackInfoScrollY is the offset saved in onSaveInstanceState,
									// or 0 after a fresh fetch.
									sView.post(new Runnable() {
										@Override
										public void run() {
											sView.scrollTo(0, Podcast_1607871270_f5959d6228.this.trackInfoScrollY);
										}
									});
								}
							}
						} else {
							if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
							if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
							if (textView != null) textView.setVisibility(View.GONE);
						}
					}
				}
				break;

			case DIALOG_GETTING_TRACK_INFO:
				if (this.pendingTrackItem != null) {

					final AudioItem audioItem = this.pendingTrackItem;

					// Live streams get their metadata from the server status page
					if (audioItem.type.isLiveStream()) {

						String fileName = audioItem.uri;
						// isNewTrackInfo is false for a uri whose last fetch returned no metadata,
						// so that stream shows its plain info straight away instead of being
						// downloaded again.
						if (isNewTrackInfo(fileName)) {
							this.pendingTrackItem = audioItem;

							ItemDownloader downloader =
									new ItemDownloader(new ItemDownloader.DownloadCallback() {

										@Override
										public void onMetadata(TrackMetadata metadata) {
											// Null or the shared empty metadata records the uri as
											// bad; the info dialog is shown in both cases.
											if (metadata == null || metadata == TrackMetadata.empty()) {
												lastBadHtml = audioItem.uri;
											}
											showTrackInfo(audioItem, metadata);
										}

										@Override
										public void onError(String uri, int code) {
										}
									});

							this.trackInfoTask = downloader;
							downloader.execute(fileName);

						} else {
							showTrackInfo(audioItem, TrackMetadata.empty());
						}

					} else {

						this.pendingTrackItem = audioItem;

						// Runs when the info task finishes: clears the task fields at once and
						// posts the dialog work to the handler so the dialogs are handled on the
						// main thread. The title falls back to the item's own title when the file
						// provides none, and the description comes from the playlist item.
						InfoListener callback = new InfoListener() {
							@Override
							public void onTrackInfo(final TrackInfo info) {
								final String title = info != null ? info.title : null;
								final String artist = info != null ? info.artist : null;
								final String album = info != null ? info.album : null;
								final String year = info != null ? info.year : null;
								trackInfoTask = null;
								pendingTrackItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_GETTING_TRACK_INFO);
											trackInfoTitle = title != null && title.length() > 0
													? title : audioItem.title;
											trackInfoArtist = artist;
											trackInfoAlbum = album;
											trackInfoYear = year;
											trackInfoShoutcast = "";
											trackInfoDescription = audioItem.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(DIALOG_TRACK_INFO);
										}
									});
								}
							}
						};

						if (audioItem.isAsset()) {
							AssetLoadTask task = new AssetLoadTask(callback);
							this.trackInfoTask = task;

							try {
								String path = audioItem.uri;
								// Asset paths are taken relative to the playlist folder when one
								// is set; for example folder "audio" and uri "ep1.mp3" open
								// "audio/ep1.mp3".
								String folder = (this.playlist != null) ? this.playlist.folder : null;
								if (folder != null && !"".equals(folder))
								{
									path = folder + "/" + path;
								}
								task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							} catch (IOException e) {
								e.printStackTrace();
								this.trackInfoTask = null;
								this.pendingTrackItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											showTrackInfo(audioItem, TrackMetadata.empty());
										}
									});
								}
							}
						} else {
							HttpInfoTask task = new HttpInfoTask(callback);
							this.trackInfoTask = task;
							task.execute(audioItem.uri);
						}
					}
				}
				else
				{
					// The pending item may already be gone when the dialog is prepared
					if (this.handler != null) {
						this.handler.post(
								new Runnable() {
									@Override
									public void run() {
										removeDialog(DIALOG_GETTING_TRACK_INFO);
									}
								});
					}
				}
				break;
		}
	}

	/**
	 * Shows go-to-current-track only when the service holds this playlist and the playlist has a
	 * current index; the supportInvalidateOptionsMenu calls after a connect or a playlist load
	 * make this run again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrack != null) {
			boolean showGotoCurrentTrack = false;
			if (this.playlist != null && this.audioService != null) {
				boolean isPlaying = this.playlist.isSameAs(this.audioService.getPlaylist());
				int index = this.playlist.getCurrentIndex();
				if (isPlaying && index != -1) {
					showGotoCurrentTrack = true;
				}
			}
			gotoCurrentTrack.setVisible(showGotoCurrentTrack);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes are the sound groups passed to requestPermissions. On a grant the pending row
	 * is set as the matching sound type; afterwards the pending request is cleared in every case,
	 * including denials and codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
			case RINGTONE_REQUEST_CODE:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					int itemIndex = this.pendingPermissionItem;
					setAsSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_REQUEST_CODE:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					int itemIndex = this.pendingPermissionItem;
					setAsSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_REQUEST_CODE:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					int itemIndex = this.pendingPermissionItem;
					setAsSound(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		this.pendingPermissionGroup = -1;
		this.pendingPermissionItem = -1;
	}

	/**
	 * On return to an expandable list the ad is restarted, then the list is expanded again when
	 * the manager's last status was EXPANDED, or the saved file is reloaded with the one-day limit
	 * of 86,400,000 ms when it was SAVED; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Check if we need to refresh
		if (this.playlistIsExpandable) {

			// Make sure to refresh the ad
			AdManager.restart();

			// Get the current status
			PlaylistStatus status = Podcast_1607871270_f5959d6228_PlaylistManager.readStatus(this);

			// If expanded, expand again
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();

			// If saved, reload the saved file
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    public void onResume() {
	    super.onResume();
    }

	/**
	 * Marks that the instance is being retained across a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

    /**
     * Writes everything onCreate reads back. The scroll offset is measured from the live dialog
     * only while it is showing; otherwise it is not written and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

		if (this.pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, this.pendingTrackItem);
		}

		outState.putString(LAST_BAD_122_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {

			View view = this.trackInfoView;
			if (view != null) {
				View scrollView = view.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}

		outState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.startProgressWhenActionReady);

		outState.putBoolean(NEED_REFRESH_ACTION, this.needRefreshAction);

		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistIsExpandable);

		outState.putString(STATUS_TEXT, this.statusText);
    }

	/**
	 * Binds both services and registers the four local receivers that onStop removes. The cache
	 * service is also started, so unbinding it in onStop alone does not end it; when it is already
	 * bound, its cache files are loaded again instead.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Read on every start so a preference change applies when the user returns.
		preferredPlayerType = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to audio service if not already connected
		if (!playerBound && !playerBinding) {

			// Mark as binding
			playerBinding = true;

			// Connect to audio service
			Intent play = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
			play.putExtra(EXTRA_PLAYER_TYPE, 2);
			bindService(play, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Bind to audio cache service if not already connected
		if (!cacheServiceBound && !cacheServiceBinding) {

			// Mark as binding
			cacheServiceBinding = true;

			Intent intent;
			intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null,
								getApplicationContext(), AudioCacheService.class);
			startService(intent);
			// BIND_IMPORTANT asks the system to treat the service as important as this foreground
			// client while bound.
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE |
						Context.BIND_IMPORTANT);

		// Restore cache if we're coming back
		} else if (cacheServiceBound && audioCacheService != null) {
			String tempCacheFile = "audio_cache.dat";
			audioCacheService.setCurrentFile(tempCacheFile);
			String cacheFile = "Podcast_1607871270_f5959d6228_cache.dat";
			audioCacheService.loadIfNotMissing(cacheFile);
		}

		// Set up cache broadcast listeners
		if (audioCacheServiceReceiver == null) {
			// Each receiver is created only while its field is null, so repeated starts do not
			// register a second copy; onStop unregisters it and sets the field back to null.
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
			}
		}

		// Set up audio service broadcast listeners
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Set up ringtone broadcast listeners
		if (setRingtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Set up playlist manager broadcast listeners
		if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	/**
	 * Undoes onStart in order: saves an expandable playlist unless a save is already running,
	 * cancels the sync task, unbinds the player, detaches the cache source from the adapter,
	 * persists the cache, then unbinds the cache service and unregisters the receivers. saveCache
	 * must run before audioCacheService is set to null below.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// If the playlist is expandable, make sure it gets saved
		if (this.playlistIsExpandable) {
			if (!Podcast_1607871270_f5959d6228_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		// Stop any running cache sync task
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		// Unbind from audio service if connected
		if (playerBound || playerBinding) {

			unbindService(playerConnection);
			playerBound = false;
			playerBinding = false;
		}

        // Detaches the cache source before the cache service is unbound so the rows stop reading
        // from it.
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
	        adapter.setCacheSource(null);
        }

		// Persist cache entries
		AudioCacheService.saveCache(this, this.audioCacheService);

		// Unbind from audio cache service if connected
		if (cacheServiceBound || cacheServiceBinding) {

			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		// Clear broadcast listeners
		if (audioCacheServiceReceiver != null) {

			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null) {

			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {

			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {

			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clean up
		trackTitleView = null;
		// With seekBar null, position broadcasts and progressUpdater stop updating; trackTitleView
		// is found again by showStatusText, and hideRefreshProgress also drops a pending spinner
		// request.
		seekBar = null;
		hideRefreshProgress();
	}

	/**
	 * A background color of -1 is ignored and the previous swatch kept.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
		if (backgroundColor != -1) {
			this.toolbarSwatch = backgroundColor;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Completes a live-stream info fetch: clears the task fields at once, then on the main thread
	 * removes the progress dialog and opens the info dialog filled from the metadata with the
	 * scroll reset to 0.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
	{
		this.trackInfoTask = null;
		this.pendingTrackItem = null;
		if (this.handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfoFields(Podcast_1607871270_f5959d6228.this, item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewTrackInfo(item.uri);
				}
			});
		}
	}

	/**
	 * Applies the mode to the service and the playlist, persists its enum name under REPEAT_MODE,
	 * and shows the message in one reused toast whose text is replaced on each call. A null or
	 * empty message shows nothing.
	 */
	private void setRepeatMode(Playlist.RepeatMode newMode, String message)
	{
		if (this.audioService != null) {
			this.audioService.setRepeatMode(newMode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = newMode;
		}

		SharedPreferences prefs =
			getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity",
								 Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, newMode.name());
				// commit() writes the preference synchronously on the calling thread and returns
				// whether it succeeded.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (!"com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Handles cache service broadcasts on the main thread, as LocalBroadcastManager delivers them:
	 * status changes redraw the rows, deleting a track of this playlist shows a toast, loading
	 * either cache file starts another sync and redraw, and errors carrying a message are toasted.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Any status change redraws every row, since the adapter reads each row's cache state
			// when it is bound.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri =
					intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null) {
					playlist.indexOf(fromUri);
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri =
					intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && playlist != null)
				{
					int index = playlist.indexOf(fromUri);
					if (index != -1) {
						Toast.makeText(Podcast_1607871270_f5959d6228.this,
									   R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}

			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
			{
				// FILENAME names the cache file that was loaded; only the two files set in the
				// cache connection start a sync.
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				if (fromUri != null) {
					if (fromUri.equals("audio_cache.dat") ||
						fromUri.equals("Podcast_1607871270_f5959d6228_cache.dat"))
					{
						startCacheSync();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
			{
				// Nothing to do
			}

			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				String message =
					intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(Podcast_1607871270_f5959d6228.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Receives the playlist manager's results. LOADED and EXPANDED take the manager's current
	 * playlist, set repeat to OFF, keep the current shuffle mode, reconcile it with the service in
	 * attachPlaylist and redraw; LOADED also saves it again. NOT_LOADED falls back to expanding
	 * from resources, and EXPANDED or an ERROR_EXPANDING status hides the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			String  action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// isPlaying is computed before playlist is replaced: it is true when the service
				// is bound and holds either no playlist or one equal to the old list, and only
				// then is the service handed the new list below.
				boolean isPlaying = audioService != null &&
									(audioService.getPlaylist() == null ||
									 audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist parsed = Podcast_1607871270_f5959d6228_PlaylistManager.getCurrentPlaylist();
				if (parsed != null) {

					playlist = parsed;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					attachPlaylist(Podcast_1607871270_f5959d6228.this, playlist);
					refreshPlaylistView();
					savePlaylist();
					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	            expandPlaylist();

            } else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlaying = audioService != null &&
									(audioService.getPlaylist() == null ||
									 audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist parsed = Podcast_1607871270_f5959d6228_PlaylistManager.getCurrentPlaylist();
				if (parsed != null) {

					playlist = parsed;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					attachPlaylist(Podcast_1607871270_f5959d6228.this, playlist);
					refreshPlaylistView();
					if (isPlaying) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
					supportInvalidateOptionsMenu();
				}
	            hideRefreshProgress();

            } else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

	            // Do nothing

	        } else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String parsedStatus =
	                intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
                if (parsedStatus != null)
                {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a status string
                    // that names no constant of the enum.
                    PlaylistStatus status = PlaylistStatus.valueOf(parsedStatus);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
		}
	}

	/**
	 * Reacts to player broadcasts only while the service holds this playlist: state changes redraw
	 * the rows, position updates move the seek bar and the time label, and errors carrying a
	 * message go to the title line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Ignore if we're not currently playing
			if (!isPlayingThisPlaylist()) return;

			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {

				String state = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				int playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

	            RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            if (adapter != null)
	            {
	                adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {

                // Position updates are dropped while seekBar is null, as after onStop.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    showCurrentTime(formatTime(position));
                }

            } else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // Nothing to do
            
			} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
			
			} else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {

				String message =
					intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (message != null) {
					showStatusText(message);
				}
			}
		}
	}

	/**
	 * Precedence: the playlist's own mode, else the service's mode, else SEQUENTIAL when neither
	 * exists.
	 */
	private Playlist.ShuffleMode currentShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	// Start playing the requested item
	private void playItemAt(final int index) {

		// Hold onto the position that was clicked on
		if (this.playlist != null) {
			// The index is stored on the playlist even when nothing can be started below, so the
			// playlist's current row still follows the click.
			this.playlist.setCurrentIndex(index);
		}

		TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		// Nothing plays unless the adapter returns an item at this index and the player service is
		// bound.
		final AudioItem listItem = (adapter != null ? (AudioItem) adapter.getItem(index)
													: null);

		if (listItem != null && this.audioService != null) {

			this.audioService.setPlaylist(this.playlist);
			this.audioService.playerType = 2;
			this.audioService.setPlaylistChanged(true);

			// Set up intent to start this list item
			Intent play = new Intent(this.audioService.getPlayAction(), null, this,
									 this.audioService.getClass());

			// Target the item at the current index
			play.putExtra(EXTRA_TRACK_INDEX, index);

			// Resume from the last saved position if known
			if (audioCacheService != null) {

				// Saved progress from the cache service is sent as SEEK_TO when it is 0 or more; a
				// negative value adds no seek extra.
				int onDiskPosition = audioCacheService.getProgress(listItem.uri);

				if (onDiskPosition >= 0) {

					play.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", onDiskPosition);
				}
			}

			startService(play);
			this.trackTitleView = null;
			// When the player is not bound, the same play intent is used to bind, so
			// onServiceConnected runs once the service is up.
			if (!playerBound) {

				this.playerBinding = true;
				bindService(play, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Gives a newly loaded playlist to the bound service while keeping playback on the same track.
	 * When the service's list fails isSame against this activity's playlist but passes isSameAs
	 * against the new one, the new list's current index is moved to the track the service is
	 * playing; when it fails isSameAs the method returns without changes. The new list also takes
	 * the service's playback state, and a service with no list simply receives this one.
	 */
	private void attachPlaylist(Podcast_1607871270_f5959d6228 context, Playlist playlist) {

		if (context.audioService == null || playlist == null) return;

		Playlist registeredPlaylist = context.audioService.getPlaylist();
		if (registeredPlaylist != null) {

			Playlist.validate();
			if (!registeredPlaylist.isSame(context.playlist)) {

				// Make sure this is the same playlist with updated content
				if (!registeredPlaylist.isSameAs(playlist)) return;

				// Look for matching track in new playlist
				int resultIndex = registeredPlaylist.getCurrentIndex();
				// The registered index is kept only if it points at the item the service is
				// playing; otherwise that item is looked up in the new list, first as an item and
				// then by uri. For example a track that moved from row 2 to row 0 after a refresh
				// is found at 0.
				if (resultIndex == -1 ||
					!AudioItem.areSame(registeredPlaylist.getItem(resultIndex),
									context.audioService.getCurrentItem())) {

					AudioItem maybeItem = context.audioService.getCurrentItem();
					if (maybeItem != null) {

						resultIndex = playlist.indexOf(maybeItem);
						if (resultIndex == -1) {

							resultIndex = playlist.indexOf(maybeItem.uri);
						}
					} else {
						resultIndex = -1;
					}
				}
				// An index of -1 or out of range leaves the new list's current index as it was.
				if (playlist.isValidIndex(resultIndex)) {

					playlist.setCurrentIndex(resultIndex);
				}
			}

			playlist.playbackState = context.audioService.getState();
		}

		context.audioService.setPlaylist(playlist);
		context.audioService.playerType = 2;
	}

	private String formatTime(int time) {
		return TimeFormatter.formatTime(time);
	}

	/**
	 * Cleared in onStop; progressUpdater and the position broadcast skip their work while it is
	 * null.
	 */
	private SeekBar seekBar;

	/**
	 * Stores the text so onSaveInstanceState can keep it and shows it in the title view, which is
	 * looked up on first use.
	 */
	private void showStatusText(String statusText)
	{
		this.statusText = statusText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}
	}

	/**
	 * Looked up lazily by showStatusText and reset to null by playItemAt and onStop so the next
	 * call finds it again.
	 */
	private TextView trackTitleView;

	/**
	 * Time label found on first use by showCurrentTime.
	 */
	private TextView currentTimeView;

	private void showCurrentTime(String currentTime) {

		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Flipped on each run of the timeUpdater runnable, so the time label alternates between
	 * visible and invisible.
	 */
	private boolean blinkVisible = false;

	/**
	 * Created on the thread that constructs the activity, the main thread; info callbacks post
	 * their dialog work here.
	 */
	private final Handler handler = new Handler();

	/**
	 * BlinkController wraps the runnable that toggles the time label's visibility; the toggle does
	 * nothing until currentTimeView has been found.
	 */
	private BlinkController timeUpdater = new BlinkController(
		new Runnable() {
			@Override
			public void run() {
				if (Podcast_1607871270_f5959d6228.this.currentTimeView != null) {
					Podcast_1607871270_f5959d6228.this.currentTimeView.setVisibility(blinkVisible ?
							View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		});

	/**
	 * Row from the AutoPlayTrack launch extra, or -1 for none; onServiceConnected or
	 * refreshPlaylistView consumes it, whichever finds the service first.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Builds "title (artist, album, date) uri" from whichever parts are non-empty and wraps the
	 * result in the listening_to string. Example: title "Ep 4", no artist, album "Show" and date d
	 * give "Ep 4 (Show, " plus the formatted d, then ") " and the uri. Without a title only the
	 * uri is used, and a null item yields the wrapper around an empty string.
	 */
	private String buildShareText(AudioItem item)
	{
		String shareText = "";
		if (item != null) {
			String zTitle = item.title;
			if (zTitle != null && zTitle.length() > 0) {

				// Append track metadata
				String zArtist = item.artist;
				String zAlbum = item.album;
				String zDate = item.date;

				// Find out what pieces are available
				boolean hasArtist = (zArtist != null && zArtist.length() > 0);
				boolean hasAlbum = (zAlbum != null && zAlbum.length() > 0);
				boolean hasDate = (zDate != null && zDate.length() > 0);

				if (hasArtist || hasAlbum || hasDate) {
					zTitle += " (";
					if (hasArtist) {
						zTitle += zArtist;

						if (hasAlbum) {
							zTitle += ", " + zAlbum;
						}

						if (hasDate) {
							// The parsed date is formatted as an abbreviated date without a time,
							// using the DateUtils flags below.
							Date date = DateParser.parse(zDate);
							zTitle += ", " +
									DateUtils.formatDateTime(this, date.getTime(),
															 DateUtils.FORMAT_SHOW_DATE |
															 DateUtils.FORMAT_ABBREV_ALL);
						}

					} else if (hasAlbum) {
						zTitle += zAlbum;

						if (hasDate) {
							Date date = DateParser.parse(zDate);
							zTitle += ", " +
									DateUtils.formatDateTime(this, date.getTime(),
															 DateUtils.FORMAT_SHOW_DATE |
															 DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						Date date = DateParser.parse(zDate);
						zTitle +=
								DateUtils.formatDateTime(this, date.getTime(),
														 DateUtils.FORMAT_SHOW_DATE |
														 DateUtils.FORMAT_ABBREV_ALL);
					}

					zTitle += ")";
				}

				if (zTitle.length() > 0) {
					zTitle += " ";
				}

				shareText = zTitle + item.uri;

			} else {
				String trackUrl = item.uri;
				if (trackUrl != null && trackUrl.length() > 0) {
					shareText = item.uri;
				}
			}
		}

		shareText = getString(R.string.listening_to, shareText);

		return shareText;
	}

	/**
	 * Moves the seek bar to the service's position and updates the time label, then reposts itself
	 * on the seek bar every 1000 ms while the service plays. It stops rescheduling when playback
	 * stops or when the service or seek bar is gone, and a position of -1 shows "0:00".
	 */
	private final Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Make sure the service was created
			if (audioService == null) return;

			if (seekBar == null) return;

			int position = audioService.getCurrentPosition();
			if (position != -1) {
				seekBar.setProgress(position);
				showCurrentTime(formatTime(position));
			} else {
				seekBar.setProgress(position);
				showCurrentTime("0:00");
			}

			// If playing, keep going
			if (audioService.isPlaying()) {
				seekBar.postDelayed(Podcast_1607871270_f5959d6228.this.progressUpdater, 1000L);
			}
		}
	};

	/**
	 * Opens the episode screen for a row, passing the index and handing this playlist to the
	 * manager's setCurrentPlaylist; the launch goes through AdManager.launch with an
	 * ActivityLauncher. Negative positions are ignored.
	 */
	@Override
	public void onTrackClick(int position) {

		if (position < 0) return;

		Intent intent;
		intent = new Intent(this, Podcast_1607871270_f5959d6228_Episode.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EPISODE_TRACK_INDEX, position);
		Podcast_1607871270_f5959d6228_PlaylistManager.setCurrentPlaylist(playlist);

		ActivityLauncher activityLauncher = new ActivityLauncher(this, intent);
		AdManager.launch(this, activityLauncher);
	}

    // Handle refresh button support
    private void showRefreshProgress() {

        // Expands the refresh item's action view when the item exists; otherwise records the
        // request so onCreateOptionsMenu applies it once the item is created.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Collapses the action view if present and drops a pending request in either case.
     */
    private void hideRefreshProgress() {

        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenActionReady = false;
    }

	/**
	 * Writes to the same JSON file that loadPlaylistFile and createPlayIntent load from; the
	 * PLAYLIST_SAVED broadcast that may follow is received and ignored.
	 */
	private void savePlaylist() {

		// Start save service
		Intent save = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.SAVE",
								 null, this, Podcast_1607871270_f5959d6228_PlaylistManager.class);
		save.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME",
					  "Podcast_1607871270_f5959d6228_playlist.json");

		// Make the currently expanded playlist available
		Podcast_1607871270_f5959d6228_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

    /**
     * Asks the manager to build the playlist from the four resource arrays using a template built
     * from the settings below, then save the result to the JSON file. The spinner shown at the end
     * is hidden again by PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {

        Intent expand = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.EXPAND",
                                   null, getApplicationContext(),
                                   Podcast_1607871270_f5959d6228_PlaylistManager.class);

        // The template uses the same name, expand mode, repeat mode and episode class as the
        // resource playlist built in onCreate, so both paths describe the list the same way.
        Playlist.PlaylistBuilder templateBuilder = new Playlist.PlaylistBuilder(this);
        templateBuilder.name = "Podcast_1607871270_f5959d6228/podcast_playlist_40";
        templateBuilder.expandMode = Playlist.ExpandMode.MANUAL;
        templateBuilder.shuffleMode = currentShuffleMode();
        templateBuilder.repeatMode = Playlist.RepeatMode.OFF;
        templateBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228_Episode";

        // Set class field for parent receiver and start expansion
        Podcast_1607871270_f5959d6228_PlaylistManager.setCurrentPlaylist(templateBuilder.build());
        expand.putExtra(
	        "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID",
	        R.array.Podcast_1607871270_f5959d6228_track_files);
        expand.putExtra(
	        "com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID",
	        R.array.Podcast_1607871270_f5959d6228_track_titles);
        expand.putExtra(
	        "com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	        R.array.Podcast_1607871270_f5959d6228_track_descriptions);
        expand.putExtra(
	        "com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	        R.array.Podcast_1607871270_f5959d6228_track_types);
        expand.putExtra(
	        "com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME",
	        "Podcast_1607871270_f5959d6228_playlist.json");
        expand.putExtra(
			"com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			true);

        startService(expand);

        // Disable the action
        showRefreshProgress();
    }

	/**
	 * Attaches the adapter on the first call, or gives the existing adapter the current playlist
	 * and cache source, then scrolls back to the saved row and serves any pending auto-play
	 * request.
	 */
	private void refreshPlaylistView()
	{
		if (this.recyclerView == null) return;

		if (this.recyclerView.getAdapter() == null) {

			this.recyclerView.setAdapter(
					new TrackListAdapter(this, this, this,
										 this.playlist,
										 this.audioCacheService,
										 R.layout.podcast_list_row_podcast_1607871270_f5959d6228));
		} else {
			TrackListAdapter adapter =
				(TrackListAdapter) this.recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);

				// Attach cache source after a playlist is set
				if (this.audioCacheService != null) {
					adapter.setCacheSource(this.audioCacheService);
				}
			}
		}

		// Restore last position in case it changed
		restoreListPosition();

		// Handle a pending auto-play request
		if (this.playlist != null && this.audioService != null) {

			if (this.autoPlayTrack >= 0) {

				boolean playingThisOne =
						this.playlist.isSameAs(this.audioService.getPlaylist());
				// A pending auto-play starts only if the service is stopped, or paused on another
				// playlist; active playback is never interrupted. The request is consumed either
				// way.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingThisOne)) {
					playItemAt(this.autoPlayTrack);
				}
				this.autoPlayTrack = -1;

			}
			else
			{
				if (!this.autoPlayPending) return;

				boolean playingThisOne =
						this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !playingThisOne)) {
					playItemAt(0);
				}
			}
			this.autoPlayPending = false;
		}
	}

	/**
	 * Scrolls to the row saved by saveListPosition, or to row 0 when none was saved.
	 */
	private void restoreListPosition() {

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt(PREF_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

    /**
     * Stores the first fully visible row, using 0 when RecyclerView reports -1 because no row is
     * fully visible, and with a playlist also its playback state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
	        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
	        if (index == -1) {
		        index = 0;
	        }
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
		        SharedPreferences.Editor editor = prefs.edit();
		        if (editor != null) {
			        editor.putInt(PREF_LIST_INDEX, index);
			        if (playlist != null) {
				        editor.putString(PREF_PLAYER_STATE, playlist.playbackState.name());
				        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
			        }
			        editor.commit();
		        }
	        }
        }
    }

    /**
     * Fills the info fields for a live stream. With real metadata the title gains the stream title
     * after a blank line, for example "Radio" and "Song" give "Radio", two line separators, then
     * "Song", and the stream section lists status, current and unique listeners, peak, maximum and
     * bitrate one per line. Artist, album and year are set empty so their rows hide.
     */
    private static void fillTrackInfoFields(Podcast_1607871270_f5959d6228 activity,
	                                        AudioItem item,
	                                        TrackMetadata metadata)
	{
		String title;
		String y1 = "";
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String eol = System.getProperty("line.separator");
			String separator = eol;
			title = metadata.getStreamTitle().length() > 0
					? item.title + separator + separator + metadata.getStreamTitle()
					: item.title;
			// A metadata status of 0 reads as offline and any other value as online.
			String statusText =
				metadata.status != 0 ? activity.getString(R.string.metadata_status_online)
									 : activity.getString(R.string.metadata_status_offline);
			y1 = statusText + eol + activity.getString(R.string.metadata_current_listeners,
													   metadata.currentListeners,
													   metadata.uniqueListeners) + eol +
				 activity.getString(R.string.metadata_peak_listeners, metadata.peakListeners) + eol +
				 activity.getString(R.string.metadata_max_listeners, metadata.maxListeners) + eol +
				 activity.getString(R.string.metadata_bitrate, metadata.bitrate);
		} else {
			title = item.title;
		}
		activity.trackInfoTitle = title;
		activity.trackInfoShoutcast = y1;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.description;
	}

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument; the
     * cancel listener handles back-press and outside touches.
     */
    private void showPermissionDialog(String promptText,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener)
    {
	    new AlertDialog.Builder(this)
			    .setMessage(promptText)
			    .setPositiveButton(android.R.string.ok, clickListener)
			    .setNegativeButton(android.R.string.cancel, clickListener)
			    .setOnCancelListener(cancelListener)
			    .create()
			    .show();
    }

    /**
     * Remembers the request, then offers to open the system write-settings page for this package;
     * onActivityResult picks up RESULT_WRITE_SETTINGS. Cancel, dismissal or any other button
     * clears the pending request.
     */
    private void showWriteSettingsRationale(final int group, final int item) {

        this.pendingPermissionGroup = group;
        this.pendingPermissionItem = item;

        String promptText = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));
                        startActivityForResult(intent, RESULT_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;

                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionItem = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
        };

        showPermissionDialog(promptText, clickListener, cancelListener);
    }

	/**
	 * On OK requests WRITE_EXTERNAL_STORAGE with the pending group as request code, which
	 * onRequestPermissionsResult maps back to a sound type; any other outcome clears the pending
	 * request. handleStoragePermission sets pendingPermissionGroup before this runs.
	 */
	private void showStoragePermissionRationale() {

		String promptText = getString(R.string.file_save_permission_request);

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

					case DialogInterface.BUTTON_POSITIVE:
						ActivityCompat.requestPermissions(Podcast_1607871270_f5959d6228.this,
														  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														  pendingPermissionGroup);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;

					default:
						pendingPermissionGroup = -1;
						pendingPermissionItem = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionGroup = -1;
				pendingPermissionItem = -1;
			}
		};

		showPermissionDialog(promptText, clickListener, cancelListener);
	}

	/**
	 * Settings.System.canWrite exists from API 23; earlier versions return true without a check.
	 */
	private boolean canWriteSettings() {

		boolean result = true;
		if (Build.VERSION.SDK_INT >= 23) {

			result = android.provider.Settings.System.canWrite(this);
		}

		return result;
	}

	/**
	 * Returns true when no TelephonyManager is available or the device reports a phone type other
	 * than PHONE_TYPE_NONE; setAsSound uses it only for ringtones.
	 */
	private boolean isWifiConnected() {

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {

		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True only while the player is known and holds a playlist that isSameAs this one; it guards
	 * previous, next and every audio broadcast.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Maps a RingtoneManager type to its label string for messages; any other type throws, for
	 * example 7 gives "Invalid type: 7".
	 */
	private String repeatTypeLabel(int type) {

		int labelId;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				labelId = R.string.alarm_sound;
				break;

			case RingtoneManager.TYPE_RINGTONE:
				labelId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				labelId = R.string.notification_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(labelId);
	}

	// Set item as ringtone, notification or alarm sound
	private void setAsSound(int itemIndex, int type) {

		// Checks run in order: external storage mounted, playlist present, row valid, not a live
		// stream, then isWifiConnected for ringtones only; the first failure shows a toast naming
		// the problem. On success SetRingtoneService receives the item, the playlist folder and
		// the type.
		if (isExternalStorageMounted()) {

			AudioItem audioItem = null;
			if (this.playlist != null) {

				if (this.playlist.isValidIndex(itemIndex)) {
					audioItem = playlist.getItem(itemIndex);
				}

				if (audioItem != null) {

					if (audioItem.type.isLiveStream()) {

						String message = getString(R.string.unable_to_set_live_stream, repeatTypeLabel(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {

						if (isWifiConnected() || type != RingtoneManager.TYPE_RINGTONE) {

							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
							intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);

						} else {

							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					}
				} else {

					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} else {

				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {

			String message = getString(R.string.unable_to_set_no_external_storage, repeatTypeLabel(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Remembers the request; when WRITE_EXTERNAL_STORAGE is missing it shows a rationale or asks
     * directly with the group as request code, leaving the pending fields for
     * onRequestPermissionsResult. With the permission already held it sets the sound at once and
     * clears the request; an unknown group is just cleared.
     */
    private void handleStoragePermission(final int group, final int item) {

        this.pendingPermissionGroup = group;
        this.pendingPermissionItem = item;

        if (ContextCompat.checkSelfPermission(this,
                                              Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showStoragePermissionRationale();
            } else {
                ActivityCompat.requestPermissions(this,
                                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  group);
            }
            return;
        }

        switch (group) {
			case RINGTONE_REQUEST_CODE:
				setAsSound(item, RingtoneManager.TYPE_RINGTONE);
                break;

			case NOTIFICATION_REQUEST_CODE:
				setAsSound(item, RingtoneManager.TYPE_NOTIFICATION);
                break;

			case ALARM_REQUEST_CODE:
				setAsSound(item, RingtoneManager.TYPE_ALARM);
                break;

			default:
				break;
        }

        this.pendingPermissionGroup = -1;
        this.pendingPermissionItem = -1;
    }

	// Check if the media file is already in cache
	private boolean isCachedFileAvailable(Podcast_1607871270_f5959d6228 context, String originalUrl) {

		// True when the cache service is bound, the name is non-empty and the path that
		// getFilePath maps it to exists on disk; the sync task passes a cache entry's fileName
		// here.
		final AudioCacheService cacheService = context.audioCacheService;
		return cacheService != null && originalUrl != null && originalUrl.length() > 0
				&& new File(cacheService.getFilePath(originalUrl)).exists();
	}

	/**
	 * False for null or for the uri last recorded as having no metadata; for example after a
	 * failed fetch of uri u, opening info for u again skips the download.
	 */
	private boolean isNewTrackInfo(String html) {
		return html != null && !html.equals(this.lastBadHtml);
	}

	/**
	 * Starts a new task on each call and keeps only the newest in cacheSyncTask; tasks started
	 * with execute run one after another on AsyncTask's serial executor from API 11 on.
	 */
	private void startCacheSync() {

		this.cacheSyncTask = new CacheSyncTask();
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.execute(new Void[0]);
		}
	}

	// Synchronize the cache state of all playlist items in the background
	final class CacheSyncTask extends AsyncTask {

		public CacheSyncTask() {

		}

		@Override
		protected void onCancelled() {

		}

		/**
		 * Brings the cache entry of each playlist item in line with the disk and the player off
		 * the main thread and returns whether anything changed, so onPostExecute redraws only
		 * then. Without both a playlist and the cache service it returns false at once.
		 */
		@Override
		protected Object doInBackground(Object[] params) {

			boolean result = false;
			// Read once into a local so the loop keeps one service reference even if onStop sets
			// the field to null during the pass.
			final AudioCacheService audioCacheService = Podcast_1607871270_f5959d6228.this.audioCacheService;
			if (playlist != null && audioCacheService != null) {

				// Decides whether QUEUED entries are sent to download during this pass.
				boolean autoDownload = NetworkChecker.canAutoDownload();

				if (audioService != null) {

					boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
					AudioItem currentItem;
					if (playingThisPlaylist) {
						currentItem = audioService.getCurrentItem();
					} else {
						// When the service is playing another list, rows are compared against the
						// empty item instead of the service's current item.
						currentItem = AudioItem.empty();
					}

					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); ++i) {

						AudioItem item = playlist.getItem(i);
						if (item != null) {

							String uri = item.uri;
							boolean currentlyPlaying = item.isSameAs(currentItem);

							if (audioCacheService.hasItem(uri)) {

								CacheItem cacheItem = audioCacheService.getItem(uri);
								// A pinned entry stays pinned only when the file exists on disk;
								// otherwise it is unpinned.
								if (cacheItem.pinned) {
									boolean keepPinned = isCachedFileAvailable(
											Podcast_1607871270_f5959d6228.this, cacheItem.fileName);
									if (!keepPinned) {
										audioCacheService.setPinned(uri, false);
										result = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									boolean replaceLocal = isCachedFileAvailable(
											Podcast_1607871270_f5959d6228.this, cacheItem.fileName);
									if (replaceLocal) {
										audioCacheService.setPinned(uri, true);
									} else {
										audioCacheService.setState(uri, CacheState.NONE);
									}
									result = true;
								}

								CacheState state = cacheItem.state;

								// QUEUED entries start downloading when autoDownload allows and
								// the item is remote and not live; PLAYING or STREAMING entries
								// that are not this playlist's current track are marked STOPPED.
								if (autoDownload && state == CacheState.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										audioCacheService.download(item.uri, false);
									}
								} else if ((state == CacheState.PLAYING ||
											state == CacheState.STREAMING) &&
										   (!playingThisPlaylist || !currentlyPlaying))
								{
									audioCacheService.setState(uri, CacheState.STOPPED);
									result = true;
								}
							}

							// The current track's state follows the player: STREAMING or PLAYING
							// while it plays, PAUSED while paused; other player states leave the
							// entry as it is.
							if (playingThisPlaylist && currentlyPlaying) {

								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										audioCacheService.setState(uri, CacheState.STREAMING);
									} else {
										audioCacheService.setState(uri, CacheState.PLAYING);
									}
									result = true;
								} else if (audioService.isPaused()) {
									audioCacheService.setState(uri, CacheState.PAUSED);
									result = true;
								}
							}
						}
					}
				} else {

					// Without a player only the pin and DOWNLOADED checks run; an entry counts as
					// changed whenever it is unpinned, pinned or reset, and skipped entries leave
					// result as it was.
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); ++i) {

						AudioItem item = playlist.getItem(i);
						if (item != null) {

							String uri = item.uri;
							if (audioCacheService.hasItem(uri)) {

								CacheItem cacheItem = audioCacheService.getItem(uri);
								if (cacheItem.pinned) {

									if (isCachedFileAvailable(
											Podcast_1607871270_f5959d6228.this, cacheItem.fileName)) {
										continue;
									}

									audioCacheService.setPinned(uri, false);

								} else {

									if (cacheItem.state != CacheState.DOWNLOADED) {
										continue;
									}

									if (isCachedFileAvailable(
											Podcast_1607871270_f5959d6228.this, cacheItem.fileName)) {
										audioCacheService.setPinned(uri, true);
									} else {
										audioCacheService.setState(uri, CacheState.NONE);
									}
								}
								result = true;
							}
						}
					}
				}
			} else if (playlist != null) {
				AudioCacheService service = audioCacheService;
			}

			return Boolean.valueOf(result);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Skipped when the task was cancelled, as onStop does; the rows redraw only when the
			// pass changed something.
			Boolean refresh = (Boolean) result;
			if (!isCancelled() && refresh.booleanValue() && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Static, so shared by every instance; while false, onCreateTrackContextMenu leaves out both
	 * download entries.
	 */
	private static boolean downloadOptionsEnabled = true;
}
