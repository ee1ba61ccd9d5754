/*
 * Shows one podcast playlist as a list and lets the user play, stream, download, delete, share and
 * inspect each track. Two bound services do the work: AudioService plays the audio and
 * AudioCacheService tracks downloads. The playlist is either built at once from string-array
 * resources or, when expandable, loaded, expanded and saved by Podcast940_PlaylistManager. The
 * manager hands the result back through its static current playlist and a local broadcast that
 * PlaylistManagerReceiver applies. onStart binds both services and registers four local receivers,
 * and onStop saves state and undoes all of it, so service references and receivers live only
 * between those two calls. Whenever a service connects or the cache file loads, a background
 * CacheSyncTask pass matches each item's cache state with the files on disk and with the player,
 * then redraws the list.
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

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Implements the adapter's listener interfaces so TrackListAdapter, which receives this activity
 * in setupAdapter, can report row taps to onTrackClick and build long-press menus through
 * onCreateTrackContextMenu.
 */
public class Podcast940 extends MivorioActivity
	implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {

	/**
	 * Ids for the managed showDialog, onCreateDialog and onPrepareDialog mechanism. The info
	 * dialog is shown only after the progress dialog has fetched the track's metadata.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume a
	 * ringtone request that was waiting for that permission.
	 */
	private static final int SETTINGS_REQUEST = 50;

	// Context menu groups; the first three are also used as permission request codes.
	private static final int SET_RINGTONE_GROUP_ID = 1;
	private static final int SET_NOTIFICATION_GROUP_ID = 2;
	private static final int SET_ALARM_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;
	/**
	 * Each value is the group id of a context-menu item, while the item id carries the track
	 * index; onContextItemSelected switches on the group to pick the action.
	 */
	private static final int DOWNLOAD_AND_PLAY_GROUP_ID = 11;
	private static final int DOWNLOAD_GROUP_ID = 12;
	private static final int STOP_DOWNLOADING_GROUP_ID = 13;
	private static final int STREAM_PLAY_GROUP_ID = 14;
	private static final int PLAY_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int REWIND_GROUP_ID = 18;
	private static final int DELETE_GROUP_ID = 19;
	/**
	 * Every menu.add passes this same order value, so items appear in the order they are added.
	 */
	private static final int MENU_ITEM_ID_FIRST_IN_CATEGORY = 0;

    /**
     * Static, so it applies to every instance; when false the context menu offers neither download
     * nor download-and-play.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Used only by isParentReachable to test whether the parent screen can be reached with the
     * "material" argument.
     */
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

    /**
     * Last text put in the track title view, kept even when the view is missing, and saved and
     * restored so an error message survives recreation.
     */
    private String statusText;
    private AudioService audioService;
	/**
	 * The receiver fields are non-null only while registered, between onStart and onStop;
	 * onStart's null checks keep a receiver from being registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	/**
	 * Set as soon as onStart starts and binds the cache service, before the connection arrives, so
	 * a repeated onStart does not bind again; onStop clears it.
	 */
	private boolean cacheServiceStarted;
    private AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the most recently started sync pass so that onStop can cancel it.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Contents of the track info dialog, kept in fields so onPrepareDialog can fill a recreated
     * dialog and onSaveInstanceState can persist them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; set before the progress dialog is shown, cleared when the
     * fetch ends or is cancelled, and saved with the instance state.
     */
    AudioItem gettingTrackItem;
    /**
     * The running metadata fetch; cancelled by the progress dialog's cancel listener and by
     * onDestroy.
     */
    InfoTask trackInfoTask;
    /**
     * URI that isNewHtml compares against. Volatile, so a value written on one thread is seen by
     * the others.
     */
    volatile String lastBadHtml;
    /**
     * True when the resources describe a playlist that must go through the playlist manager
     * instead of being built directly; it picks the onCreate path and enables the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
	private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * True when the refresh spinner was asked for before the options menu existed;
     * onCreateOptionsMenu starts it then, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible; cleared by its OK button or by
     * cancelling it, and read by onPrepareDialog and onSaveInstanceState.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
	private CacheSource cacheSource;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView trackTitleView;
    private int toolbarSwatch;
    /**
     * -1 means not yet resolved. onCreate resolves it once, and share text uses its theme name
     * when no track description is available.
     */
    int themeColor = -1;
    /**
     * A ringtone request kept across the permission and settings round trips: the type is a
     * ringtone group id and the item is a track index, with -1 meaning nothing pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionItem = -1;
    /**
     * Overwritten in onStart from the default play mode preference.
     */
    private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Reused by setRepeatMode so quick repeated taps replace the text of one toast instead of
	 * queueing new ones.
	 */
	private Toast toast = null;
	private int pendingFlagsX = -536870913;
	private int pendingFlagsY = -536870913;
	private boolean serviceBound = false;
	/**
	 * True from the moment a bind to the audio service is requested until onStop. Together with
	 * serviceBound it keeps onStart from binding again while a bind is still pending, and tells
	 * onStop to unbind.
	 */
	private boolean serviceStarting = false;
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	/**
	 * Controls both whether the share item appears in the track context menu and whether its
	 * selection is acted on.
	 */
	private boolean shareInMenu = true;
	/**
	 * Decides whether the options menu keeps share as an always-shown action or removes it.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * Visibility that blinkRunner applies next; it flips on every run.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, the UI thread, so runnables posted to it do
	 * their view work there, after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 for none. onServiceConnected
	 * or setupAdapter consumes it once, whichever first finds both the playlist and the service,
	 * and resets it to -1.
	 */
	private int autoPlayTrack = -1;

    /**
     * On connect, takes the service object from the binder and reconciles playlists. A service
     * with no playlist, or an empty one, adopts this activity's list. A service already holding an
     * equivalent list keeps its own object, and the activity and adapter switch to it so both
     * share one current index and state. A service holding some other list is left alone.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    // Service hasn't been playing,
                    // so just set its playlist to this.
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                    audioService.setPlaylistChanged(true);
                } else if (playlist.isSameAs(serviceList)) {
                    // Service has been playing this playlist,
                    // but the activity might have been restarted
                    // and we may have a different playlist object
                    // than what is being used by the service.
                    playlist = serviceList;
                    audioService.playerType = 2;
                    audioService.setPlaylistChanged(true);
                    // The adapter must follow the switch, or its rows would keep showing the
                    // discarded copy's current track.
                    TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }

                // A pass runs whenever both the playlist and the service exist, so stored cache
                // states catch up with what the service now reports.
                cacheSyncTask = new CacheSyncTask();
                if (cacheSyncTask != null) {
                    cacheSyncTask.execute();
                }

                // autoPlayTrack takes precedence over autoPlayPending.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Rebuilds the menu so onPrepareOptionsMenu checks goto_current_track again now that a
            // service exists.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy sets it
            // to null.
            serviceBound = false;
        }
    };
    
    /**
     * On connect, names the cache file to use and loads this activity's cache file through
     * loadIfNotMissing. It tells the player its list changed when that list is this one, and gives
     * the cache to the adapter so rows can show download state. It then starts a sync pass.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadIfNotMissing("Podcast940_cache.dat");
            if (audioService != null && playlist != null) {
                if (playlist.isSameAs(audioService.getPlaylist())) {
                    audioService.setPlaylistChanged(true);
                }
            }
            TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setCacheSource(cacheService);
            }
            cacheSyncTask = new CacheSyncTask();
            if (cacheSyncTask != null) {
                cacheSyncTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // cacheService itself is kept; onStop is where it becomes null.
            cacheServiceBound = false;
	        cacheSource = null;
	        TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
	        if (adapter != null) {
		        adapter.setCacheSource(null);
	        }
        }
    };

	/**
	 * Each time BlinkController runs it, the current time label is shown or hidden in turn;
	 * nothing happens until that label has been looked up.
	 */
	private BlinkController blinkRunner = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = ! blinkVisible;
			}
		}
	});

	/**
	 * Copies the player's position onto the seek bar and time label. While the player reports it
	 * is playing, the updater posts itself again one second later through the seek bar, so it
	 * stops on its own after a pause or stop. A position of -1 goes to the seek bar unchanged but
	 * is shown as 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(Podcast940.this.progressUpdater, 1000L);
					}
				}
			}
		}
	};

	/*
	 Brings the cache state of each playlist item in line with the
	 files on disk and with what the audio service is playing.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Runs off the UI thread and returns true when any cache entry changed, which makes
		 * onPostExecute redraw the list. With a player bound it also starts queued downloads and
		 * brings playing states in line. Without a player it only matches download flags with the
		 * files on disk.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean changed = false;
			// A local copy, so the whole pass works with one service even if onStop sets the field
			// to null meanwhile.
			final AudioCacheService cacheService = Podcast940.this.cacheService;
			// Without both a playlist and a cache there is nothing to check, so the result is "no
			// change".
			if (playlist == null || cacheService == null) {
				if (playlist != null && cacheService == null) {
					changed = false;
				} else {
					changed = false;
				}
			} else {
                // The network check is read once per pass, so every item in one pass sees the
                // same value.
                boolean meteredOk = NetworkChecker.canAutoDownload();
				if (audioService != null) {
					// When the player holds another list, every item is compared with an empty
					// item instead of the player's current track.
					boolean playlistIsCurrent = playlist.isSameAs(audioService.getPlaylist());
					AudioItem currentAudio = playlistIsCurrent ? audioService.getCurrentItem() : AudioItem.empty();
					int playlistSize = playlist.size();
					// Checking isCancelled in the loop condition lets onStop's cancel(true) end
					// the pass between items.
					for (int i = 0; i < playlistSize && ! isCancelled(); i++) {
						AudioItem audio = playlist.getItem(i);
						if (audio != null) {
							String from = audio.uri;
							boolean isCurrent = audio.isSameAs(currentAudio);
							if (cacheService.hasItem(from)) {
								CacheItem item = cacheService.getItem(from);
								// Pinned entries stay pinned only while their file exists. An
								// unpinned DOWNLOADED entry becomes pinned if its file exists, and
								// is reset to NONE if not; either way it counts as a change.
								if (item.pinned) {
									// A downloaded entry stays downloaded only while its file
									// exists. Otherwise the flag is cleared.
									if (! isCachedFilePresent(item.fileName)) {
										// File was deleted.
										cacheService.setPinned(from, false);
										changed = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									if (isCachedFilePresent(item.fileName)) {
										cacheService.setPinned(from, true);
									} else {
										// File was deleted.
										cacheService.setState(from, CacheItem.CacheState.NONE);
									}
									changed = true;
								}

								// Uses the state held in the item fetched before the updates
								// above.
								CacheItem.CacheState state = item.state;

								// Queued items start downloading only when NetworkChecker allows
								// automatic downloads, and only if they are remote and not live
								// streams.
								if (meteredOk && state == CacheItem.CacheState.QUEUED) {
									if (audio.isRemote() && ! audio.type.isLiveStream()) {
										cacheService.download(audio.uri, false);
									}
								} else if ((state == CacheItem.CacheState.PLAYING
										|| state == CacheItem.CacheState.STREAMING)
										&& (! playlistIsCurrent || ! isCurrent)) {
									cacheService.setState(from, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}

							// Mirror the audio service's state on the current item.
							if (playlistIsCurrent && isCurrent) {
								// The state stays null when the player is neither playing nor
								// paused, for example stopped, which leaves the stored state
								// untouched.
								CacheItem.CacheState state = null;
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										state = CacheItem.CacheState.STREAMING;
									} else {
										state = CacheItem.CacheState.PLAYING;
									}
								} else if (audioService.isPaused()) {
									state = CacheItem.CacheState.PAUSED;
								}
								if (state != null) {
									cacheService.setState(from, state);
									changed = true;
								}
							}
						}
					}
				} else {
					// With no player, only the file checks of the branch above apply. Each
					// continue skips an entry that needs no update, so changed is set only after a
					// pin or state update.
					int playlistSize = playlist.size();
					for (int i = 0; i < playlistSize && ! isCancelled(); i++) {
						AudioItem audio = playlist.getItem(i);
						if (audio != null) {
							String from = audio.uri;
							if (cacheService.hasItem(from)) {
								CacheItem item = cacheService.getItem(from);
								if (item.pinned) {
									if (isCachedFilePresent(item.fileName)) {
										continue;
									}
									cacheService.setPinned(from, false);
								} else {
									if (item.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (isCachedFilePresent(item.fileName)) {
										cacheService.setPinned(from, true);
									} else {
										cacheService.setState(from, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Results of a cancelled pass are dropped, and the list is redrawn only when something
			// actually changed.
			if (! isCancelled() && result && recyclerView != null) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Drops every player broadcast unless the player holds this activity's playlist, so another
	 * list's playback never moves this seek bar or redraws this list.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (! isPlayingThisPlaylist()) {
                return;
            }
			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing position extra counts as 0.
					int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					// Player errors replace the title text and, through setTrackTitle, are kept in
					// statusText so they survive recreation.
					setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Handles cache-service broadcasts. Status changes redraw the list, and the deletion of a file
	 * in this playlist shows a toast. A finished load of either cache file starts a new sync pass,
	 * and errors that carry text are toasted.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String downloadedFile = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (downloadedFile != null && downloadedFile.length() > 0) {
					if (playlist != null) {
						playlist.indexOf(downloadedFile);
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				String deletedFile = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (deletedFile != null && deletedFile.length() > 0) {
					if (playlist != null && playlist.indexOf(deletedFile) != -1) {
						// The toast appears only for files that belong to this playlist; deletions
						// elsewhere pass silently.
						Toast.makeText(Podcast940.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				// Only the two cache file names used by this activity trigger a new pass; loads of
				// other files are ignored.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast940_cache.dat"))) {
					cacheSyncTask = new CacheSyncTask();
                    if (cacheSyncTask != null) {
                        cacheSyncTask.execute();
                    }
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
                
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(Podcast940.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Sets up the list and restores the dialog and status fields. On a fresh start it reads the
	 * autoplay index, then decides how the playlist arrives: built at once, requested from the
	 * manager, or left to a load already running. Services are bound later, in onStart.
	 */
	@Override // Activity
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast940_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
        // Resolved once; a value already set is kept.
        if (themeColor == -1) {
            themeColor = ThemeResolver.resolve(this);
        }

        // Set when track info should be shown once the playlist is loaded.
        boolean needTrackInfo;
        // Example: saved state that has GettingTrackInfo but ShowingTrackInfo false still sets
        // needTrackInfo to true, which makes the load below use a maximum age of 0.
        if (savedInstanceState != null) {
			needTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				needTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			needTrackInfo = false;
		}

		Intent intent = getIntent();
		// The autoplay extra is read only on a fresh start; after recreation it is not read again,
		// so rotating the screen does not restart playback.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

        // If no load is running, an expandable playlist is requested from the manager and a fixed
        // one is built from the resource arrays at once. If a load is already running, only the
        // flags and the spinner are set, and a later PLAYLIST_LOADED or PLAYLIST_EXPANDED
        // broadcast delivers the list.
        if (! Podcast940_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast940_track_types, R.array.Podcast940_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 1000*60*60*24 = 86,400,000 ms (one day) when no track info is
                // involved, and 0 when the info dialog is shown or pending.
                loadPlaylist(! showingTrackInfo && ! needTrackInfo ? 1000 * 60 * 60 * 24 : 0);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Podcast940/podcast_playlist_36";
                Playlist.PlaylistBuilder loaded = builder.fromResources(this, R.array.Podcast940_track_files,
                        R.array.Podcast940_track_titles, R.array.Podcast940_track_descriptions,
                        R.array.Podcast940_track_types);
                loaded.expandMode = Playlist.ExpandMode.MANUAL;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = Playlist.RepeatMode.OFF;
                loaded.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast940_Episode";
                playlist = loaded.build();
                // A built playlist gets its adapter at once, because no manager broadcast will
                // arrive for it.
                setupAdapter();
            }
        } else {
            // After recreation the saved flags are kept; on a fresh start they are worked out
            // again from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast940_track_types, R.array.Podcast940_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast940_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

		// Hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);

		AdManager.loadContentAds();

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

    /**
     * Asks Podcast940_PlaylistManager to read the saved playlist JSON, passing maxAgeMillis in the
     * MAX_AGE_MILLISECS extra. The result comes back as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.action.LOAD", null, this,
                Podcast940_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast940_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override // MivorioActivity
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds each managed dialog once per id; its content is filled in onPrepareDialog, which runs
     * on every showDialog.
     */
    @Override // Activity
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
                // Keeps the inflated view so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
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
				ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the fetch and discards the dialog with
				// removeDialog, so the next request builds and prepares a new one.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackItem = null;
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

	@Override // Activity
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
	
		// When enabled, share is pinned as an always-visible action with its icon; otherwise it is
		// removed.
		if (shareMenuEnabled) {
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

		// refreshMenuItem points at a live item only when refresh is offered, which is what
		// showRefreshSpinner checks; a spinner asked for earlier starts here.
		if (! needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		} else {
			refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshSpinner();
            }
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Returns true for handled items; anything that returns false falls through to the base class.
	 */
	@Override // Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        Intent intent;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // The episode screen opens only when the player holds this playlist and it has a
                // current index. setCurrentPlaylist hands the list over, since the intent carries
                // only the index.
                if (playlist != null && audioService != null) {
                    boolean audioServicePlaylistIsThis = playlist.isSameAs(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (audioServicePlaylistIsThis && currentTrackIndex != -1) {
                        intent = new Intent(this,Podcast940_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast940_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Podcast940.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast940.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.refresh:
                // The list position is saved first so setupAdapter can restore it when the
                // expanded list arrives.
                saveListState();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            case R.id.share:
                {
                    String trackDescription = "";
                    AudioItem trackItem = null;
                    if (audioService != null && audioService.isActive()) {
                        String nowPlaying = audioService.getNowPlayingText();
                        if (nowPlaying != null && nowPlaying.length() > 0 && ! nowPlaying.equals(getString(R.string.no_track))) {
                            trackDescription = getString(R.string.listening_to, nowPlaying);
                        }
                        trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            if (trackDescription.length() > 0) {
                                trackDescription += " ";
                            }
                            trackDescription += trackItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        trackDescription = describeTrack(playlist.getCurrentItem());
                    }
                    if (trackDescription.length() == 0) {
                        trackDescription = getString(R.string.listening_to, ThemeResolver.getThemeName(this, themeColor));
                    }
                    Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                    txtIntent.setType("text/plain");
                    txtIntent.putExtra (android.content.Intent.EXTRA_TEXT, trackDescription);
                    startActivity(txtIntent);
                }
                break;
            case R.id.shuffle_mode_on:
                // Both shuffle entries return false, so the base class handles them.
                result = false;
                break;
            case R.id.shuffle_mode_off:
                result = false;
                break;
            case R.id.preferences:
                intent = new Intent(this,PodcastPreferences.class);
                startActivity(intent);
                break;
            default:
                result = false;
                break;
        }
        return result || super.onOptionsItemSelected(item);
    }
	
	/**
	 * Fills the info dialog from the fields, showing artist, album, year, stream info and
	 * description each with its heading and divider only when the value is non-empty. For the
	 * progress dialog it starts the fetch that suits the item's kind.
	 */
	@Override //Activity
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Does nothing if the dialog was already dismissed or its view does not exist yet.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title falls back to track_has_no_title.
					textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after layout, once the description's
						// height is known; the value comes from saved state or is 0.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Three ways to fetch. A live stream goes through ItemDownloader unless isNewHtml
            // rejects its URI. An asset goes through AssetLoadTask on a descriptor opened from the
            // playlist folder. Anything else goes through HttpInfoTask. Every path ends in
            // showTrackInfo.
            final AudioItem item = gettingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A null URI, or one equal to lastBadHtml, skips the network and shows the
                    // item without metadata.
                    if (isNewHtml(item.uri)) {
                        gettingTrackItem = item;
                        ItemDownloader.DownloadCallback callback = new ItemDownloader.DownloadCallback() {
                            @Override
                            public void onError(String uri, int code) {
                              // The null metadata that follows a failure is handled in onMetadata.
                            }

                            @Override
                            public void onMetadata(TrackMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }
                        };
                        ItemDownloader itemDownloader = new ItemDownloader(callback);
                        trackInfoTask = itemDownloader;
                        itemDownloader.execute(item.uri);
                    } else {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    gettingTrackItem = item;
                    ItemDownloader.DownloadCallback callback = new ItemDownloader.DownloadCallback() {
                        @Override
                        public void onError(String uri, int code) {
                          // The null metadata that follows a failure is handled in onMetadata.
                        }

                        @Override
                        public void onMetadata(TrackMetadata metadata) {
                            showTrackInfo(item, metadata);
                        }
                    };
                    if (item.isAsset()) {
                        AssetLoadTask asyncOpenFdTask = new AssetLoadTask(callback);
                        trackInfoTask = asyncOpenFdTask;
                        try {
                            String assetPath = item.uri;
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder leaves the URI as it is.
                            String folder = (playlist != null) ? playlist.folder : null;
                            if (folder != null && ! "".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            asyncOpenFdTask.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                // The removal and display are posted so they run after
                                // onPrepareDialog has returned instead of inside it.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        showTrackInfo(item, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        HttpInfoTask itemDownloader = new HttpInfoTask(callback);
                        trackInfoTask = itemDownloader;
                        itemDownloader.execute(item.uri);
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
	}
	
	/**
	 * goto_current_track is visible only under the same test that onOptionsItemSelected applies
	 * before opening the episode screen.
	 */
	@Override // Activity
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean visible = false;
			if (playlist != null && audioService != null) {
				boolean audioServicePlaylistIsThis = playlist.isSameAs(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				if (audioServicePlaylistIsThis && currentTrackIndex != -1) {
					visible = true;
				}
			}
			item.setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Clears the task and item references at once, then posts all dialog and field work to the
	 * handler's thread. It builds the title and stream info from the metadata, shows the info
	 * dialog, and removes the progress dialog.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		trackInfoTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastInfo;
                    // Null, or the shared TrackMetadata.empty() object (compared by reference),
                    // means there is no metadata.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        String lineSep = System.getProperty("line.separator");
                        if (metadata.getStreamTitle().length() > 0) {
                            // Example: title "Show" and stream title "Song" give "Show", a blank
                            // line, then "Song".
                            trackInfoTitle = item.title + lineSep + lineSep + metadata.getStreamTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Five lines: online or offline from status != 0, current and unique
                        // listeners, peak, maximum, and bitrate.
                        shoutcastInfo = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep
                            + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSep
                            + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSep
                            + getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSep
                            + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                     }
                    trackInfoShoutcast = shoutcastInfo;
                    // These three are always empty here, so onPrepareDialog hides their sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
			});
		}
	}

	/**
	 * Sets the playlist's current index and looks up the row item through the adapter, so nothing
	 * plays before setupAdapter. It then gives this playlist to the player and sends a play intent
	 * for that index, adding the resume position stored in the cache.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
        }
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		AudioItem trackItem;
		if (adapter == null) {
			trackItem = null;
		} else {
			trackItem = (AudioItem)((TrackListAdapter)adapter).getItem(position);
		}
		if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = 2;
            audioService.setPlaylistChanged(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", position);
            if (cacheService != null) {
                int seekTo = cacheService.getProgress(trackItem.uri);
                // A stored progress of 0 is sent too; negative values are left out.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
                }
            }
			startService(intent);
			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			// Binds after starting when not yet bound; the connection callback then runs autoplay
			// and the sync pass.
			if (! serviceBound) {
				serviceStarting = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Looks the title view up only once and keeps the text in statusText either way, so onCreate
	 * can apply it again after recreation.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Applies the mode to the player and the playlist, and stores its enum name under REPEAT_MODE
	 * in a private preferences file. A toast appears only when text is given; the options-menu
	 * paths pass null and stay silent.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
		if (text != null && text.length() > 0) {
            if (text != null && text.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(text);
                    toast.show();
                }
            }
		}
	}
	
	/**
	 * Both buttons share one listener, which tells them apart by its which argument; the cancel
	 * listener covers the back key or a tap outside.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}
	
	/**
	 * Wraps the play intent so that AudioService can be started later, for instance by the cache
	 * once a download ends; callers pass IdGenerator.next() as the request code.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String trackTitle, int requestCode) {
		Intent intent = createPlayIntent(context, playlist, trackIndex, trackTitle);
		PendingIntent pending = PendingIntent.getService(context, requestCode, intent, 0);
		return pending;
	}

    /**
     * Builds a complete play request: track index, playlist id and manager prefix, an optional
     * title, and a nested PendingIntent that runs the manager's load intent for the playlist file.
     * Null or empty titles are left out.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String trackTitle) {
        Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX", Podcast940_PlaylistManager.getPackagePrefix());
        if (trackTitle != null && ! trackTitle.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", trackTitle);
        }
        Intent loadIntent = Podcast940_PlaylistManager.createLoadIntent(context, "Podcast940_playlist.json");
        // A request code from IdGenerator.next() keeps this PendingIntent apart from earlier ones
        // for an equal intent, since PendingIntent matching ignores extras.
        PendingIntent loadPending = PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0);
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", loadPending);
        return intent;
    }

    private static String getAnalyticsEvent() {
        // Always gives "podcast_event".
        String result = "Podcast".toLowerCase() + "_event";
        return result;
    }

	/**
	 * Sets the manager's current playlist to a fresh one built only from this activity's name and
	 * modes. It then asks the manager to expand it from the four resource arrays and save it to
	 * the JSON file. PLAYLIST_EXPANDED later delivers the list and hides the spinner started here.
	 */
	private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast940_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Podcast940/podcast_playlist_36";
        builder.expandMode = Playlist.ExpandMode.MANUAL;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = Playlist.RepeatMode.OFF;
        builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast940_Episode";
        Podcast940_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast940_track_files);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast940_track_titles);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast940_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast940_track_types);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast940_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist and, when
     * bound, its cache source. It then restores the scroll position and consumes any autoplay
     * request.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            TrackListAdapter trackAdapter =
                    new TrackListAdapter(this, this, this, playlist, cacheService,
                            R.layout.podcast_list_row_podcast940);
            recyclerView.setAdapter(trackAdapter);
        } else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheSource(cacheService);
                }
            }
        }
        restoreScrollPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean audioServicePlaylistIsThis = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts if the player is stopped, or is
                // paused on a different list. Example: paused on this same list means no autoplay,
                // but the index is still consumed.
                if (audioService.isStopped() || audioService.isPaused() && ! audioServicePlaylistIsThis) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean audioServicePlaylistIsThis = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && ! audioServicePlaylistIsThis) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, the return skips the reset below.
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * The order is the playlist's mode, then the player's, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
		return result;
	}

    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // The default of 0 scrolls to the top when nothing was saved.
            int currentTrack = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(currentTrack);
            }
        }
    }

    /**
     * Stores the first fully visible row, with -1 (no row fully visible) stored as 0, plus the
     * playlist's playback state name and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingThisPlaylist() {
        // True whenever the player holds an equivalent list, whether or not it is actually
        // playing.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Expands the refresh item's action view as a progress indicator.
     */
    private void showRefreshSpinner() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            // The menu isn't ready yet; start once it is created.
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Also clears the pending flag, so a later menu creation does not start the spinner again.
        startProgressWhenReady = false;
    }

    /**
     * Ignores negative indexes; hands the playlist over through the manager's static field and
     * opens the episode screen through AdManager.launch.
     */
    @Override // TrackClickListener
	public void onTrackClick(int index) {
        if (index < 0) {
            return;
        }
        Intent intent = new Intent(this, Podcast940_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", index);
        Podcast940_PlaylistManager.setCurrentPlaylist(playlist);
        AdManager.launch(this, new ActivityLauncher(this, intent));
    }

    /**
     * Builds "title (album, artist, date) uri", leaving out missing parts. Example: title "Ep 1"
     * and artist "Host" only give "Ep 1 (Host) " plus the URI. Without a title the URI alone is
     * used, and a null item gives empty text; the result is always wrapped in listening_to.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.date;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    Date date;
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            date = DateParser.parse(year);
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date in the device's format.
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            date = DateParser.parse(year);
                            title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        date = DateParser.parse(year);
                        title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                text = (title.length() > 0 ? title + " " : title) + item.uri;
            } else {
                String fromUrl = item.uri;
                if (fromUrl != null && fromUrl.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

	/**
	 * Fills the long-press menu for one row. Which items appear depends on whether the track is
	 * remote and not yet cached, on its cache state, and on whether it is the player's current
	 * track.
	 */
	@Override // ContextMenuListener
    public void onCreateTrackContextMenu(ContextMenu menu, int trackId) {
		// An invalid index produces an empty menu.
		if (playlist == null || ! playlist.isValidIndex(trackId)) {
			return;
		}
		AudioItem trackItem = playlist.getItem(trackId);
        if (trackItem != null) {
            menu.setHeaderTitle(trackItem.title);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        boolean currentListIsPlaying;
		if (cacheService != null) {
            // Remote tracks not yet cached: download, cancel, stream and playback items.
            if (trackItem != null && trackItem.isRemote() && ! trackItem.isLocalFile() && ! cacheService.isCached(trackItem.uri)) {
                if (downloadOptionsEnabled && cacheService != null && isCacheable(cacheService.getState(trackItem.uri))) {
                    // Download-and-play is hidden while the track is already streaming.
                    if (cacheService.getState(trackItem.uri) != CacheItem.CacheState.STREAMING) {
                        menu.add(DOWNLOAD_AND_PLAY_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_download_and_play);
                    }
                    menu.add(DOWNLOAD_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_download);
                }
                if (isDownloading(trackItem.uri)) {
                    menu.add(STOP_DOWNLOADING_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_cancel_download);
                }
                if (cacheService != null && isStreamCacheable(cacheService.getState(trackItem.uri))) {
                    menu.add(STREAM_PLAY_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_stream);
                }
                // For the current track, pause appears only while playing. Stop appears while
                // playing or paused, with rewind only past position 0. When the player is idle,
                // rewind appears only if the cache holds progress.
                currentListIsPlaying = isPlayingThisPlaylist() && playlist.isCurrentIndex(trackId);
                if (currentListIsPlaying) {
                    if (audioService.isPlaying()) {
                        menu.add(PAUSE_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_pause);
                    }
                    if (audioService.isPlaying() || audioService.isPaused()) {
                        menu.add(STOP_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(REWIND_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getProgress(trackItem.uri) > 0) {
                        menu.add(REWIND_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (cacheService.getProgress(trackItem.uri) > 0) {
                        menu.add(REWIND_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_rewind);
                    }
                }
            } else {
                // Local or cached tracks: play appears unless this is the current track and the
                // state is Playing.
                currentListIsPlaying = isPlayingThisPlaylist() && playlist.isCurrentIndex(trackId);
                AudioService.PlaybackState state = playlist.playbackState;
                if (! currentListIsPlaying || state != AudioService.PlaybackState.Playing) {
                    menu.add(PLAY_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_play);
                }
                if (currentListIsPlaying) {
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        menu.add(PAUSE_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        menu.add(STOP_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_stop);
                    }
                    if (audioService != null && audioService.getCurrentPosition() > 0) {
                        menu.add(REWIND_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_rewind);
                    }
                } else {
                    if (cacheService.getProgress(trackItem.uri) > 0) {
                        menu.add(REWIND_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_rewind);
                    }
                }
                if (trackItem != null && cacheService.isCached(trackItem.uri)) {
                    menu.add(DELETE_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_delete);
                }
            }
		}
		// Track info always appears and share only when shareInMenu is set; with no bound cache
		// these are the only items.
		menu.add(TRACK_INFO_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_track_info);
		if (shareInMenu) {
			menu.add(SHARE_GROUP_ID, trackId, MENU_ITEM_ID_FIRST_IN_CATEGORY, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id carries the track index and the group id picks the action. Service requests
	 * collected in pendingIntent are started once after the switch.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int trackId = item.getItemId();
		if (trackId == -1) {
			// Items with id -1 did not come from a track menu and are left to the base class.
			return super.onContextItemSelected(item);
		}
        boolean currentListIsPlaying = false;
        boolean changed = false;
        boolean logEvent = false;
		Intent pendingIntent = null;
		switch (item.getGroupId()) {
			case SET_RINGTONE_GROUP_ID:
				// Ringtone steps: with write-settings permission granted, go on to the storage
				// check; otherwise send the user to the system settings page and resume in
				// onActivityResult.
				if (canSetRingtone) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_RINGTONE_GROUP_ID, trackId);
					} else {
						requestSettingsPermission(SET_RINGTONE_GROUP_ID, trackId);
					}
				}
				break;
			case SET_NOTIFICATION_GROUP_ID:
				if (canSetNotification) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_NOTIFICATION_GROUP_ID, trackId);
					} else {
						requestSettingsPermission(SET_NOTIFICATION_GROUP_ID, trackId);
					}
				}
				break;
			case SET_ALARM_GROUP_ID:
				if (canSetAlarm) {
					if (canWriteSettings()) {
						checkStoragePermission(SET_ALARM_GROUP_ID, trackId);
					} else {
						requestSettingsPermission(SET_ALARM_GROUP_ID, trackId);
					}
				}
				break;
			case SHARE_GROUP_ID:
                if (shareInMenu) {
                    Intent shareIntent = null;
                    String trackDescription = "";
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackId);
                        if (trackItem != null) {
                            trackDescription = describeTrack(trackItem);
                            if (trackDescription.length() == 0) {
                                trackDescription = getString(R.string.listening_to, ThemeResolver.getThemeName(this, themeColor));
                            }
                            Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
                            txtIntent.setType("text/plain");
                            txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                            shareIntent = txtIntent;
                        } else {
                            Toast.makeText(Podcast940.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Podcast940.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
			case TRACK_INFO_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackId);
					if (audioItem != null) {
						gettingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case PLAY_GROUP_ID:
			case STREAM_PLAY_GROUP_ID:
				// Play and stream both go through playTrack with the same index.
				playTrack(trackId);
				logEvent = true;
				break;
			case PAUSE_GROUP_ID:
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the current track of this playlist; for any other
					// row nothing happens.
					currentListIsPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId);
                    if (currentListIsPlaying) {
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        pendingIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    }
				}
				break;
			case STOP_GROUP_ID: {
				if (audioService != null && playlist != null) {
					currentListIsPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId);
                    if (currentListIsPlaying) {
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        pendingIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    }
				}
				break;
            }
			case REWIND_GROUP_ID:
				if (audioService != null && playlist != null) {
					// Example: rewinding the current track seeks the player to 0 and clears stored
					// progress; rewinding another row clears only its stored progress. In both
					// cases the list is redrawn.
					currentListIsPlaying = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackId);
                    if (currentListIsPlaying) {
                        audioService.playerType = 2;
                        audioService.setPlaylistChanged(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackId), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(trackId), 0);
                        changed = true;
                    }
                    if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_GROUP_ID:
                if (playlist == null) {
                    break;
                }
                AudioItem item2 = playlist.getItem(trackId);
                if (item2 == null) {
                    break;
                }
                // Deletes through the bound cache when there is one; otherwise a DELETE intent is
                // sent to the cache service.
                if (cacheService != null) {
                    cacheService.deleteCachedFile(item2.uri);
                } else {
                    pendingIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item2.uri);
                }
                break;
            case DOWNLOAD_AND_PLAY_GROUP_ID:
                AudioItem audioItem;
                if (playlist != null) {
                    audioItem = playlist.getItem(trackId);
                    if (audioItem != null && audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
                        // The play PendingIntent is given to the cache so playback can start once
                        // the download finishes; the unbound path sends it in the AUTOPLAY_INTENT
                        // extra.
                        PendingIntent pIntent = createPlayPendingIntent(this, playlist, trackId, audioItem.title, IdGenerator.next());
                        if (pIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pIntent);
                            } else {
                                pendingIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
                                pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
                                pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", pIntent);
                            }
                            logEvent = true;
                        } else {
                            Toast.makeText(Podcast940.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case DOWNLOAD_GROUP_ID:
                if (playlist != null) {
                    audioItem = playlist.getItem(trackId);
                    if (audioItem != null && audioItem.isRemote() && ! audioItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri, false);
                        } else {
                            pendingIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
                            pendingIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                        }
                    }
                }
                break;
            case STOP_DOWNLOADING_GROUP_ID:
                // Cancelling works only while the cache is bound.
                if (playlist != null && cacheService != null) {
                    audioItem = playlist.getItem(trackId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
	    }

        // Sent here so every branch that filled pendingIntent shares one startService call.
        if (pendingIntent != null) {
			startService(pendingIntent);
		}
        if (logEvent) {
			getAnalyticsEvent();
			getActivityTitleForAnalytics();
		}
		return result;
	}

	/**
	 * Handles the transport and mode buttons; play, pause and stop do nothing until the player is
	 * bound.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Starts at the playlist's current index, or at 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					startService(intent);
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the player holds this list it moves tracks itself; otherwise only the local
				// cursor moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL. The
				// new mode is stored on the playlist only.
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
				}
				if (playlist != null) {
					playlist.shuffleMode = shuffleMode;
				}
			} else if (id == R.id.indicator_repeat) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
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
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override // Activity
    protected void onRestart() {
    	super.onRestart();

        // For expandable lists, an EXPANDED status expands again and a SAVED status reloads with a
        // one-day maximum age.
        if (playlistExpandable) {
            AdManager.restart();
            PlaylistStatus status = Podcast940_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

	@Override // Activity
	public void onStart() {
		super.onStart();

        playerType = PodcastPreferences.getDefaultPlayMode(this);

		// This only binds; BIND_AUTO_CREATE creates the service if needed, and playTrack starts it
		// later.
		if (! serviceBound && ! serviceStarting) {
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, with BIND_IMPORTANT. If it is already
		// bound, the cache files are set and loaded again instead.
		if (! cacheServiceBound && ! cacheServiceStarted) {
			cacheServiceStarted = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null) {
			cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadIfNotMissing("Podcast940_cache.dat");
		}
		
		// Registered with LocalBroadcastManager, so only broadcasts from this process arrive.
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheServiceReceiver = new AudioCacheServiceReceiver();
	        if (cacheServiceReceiver != null) {
	        	localBroadcastManager.registerReceiver(cacheServiceReceiver, filter);
	        }
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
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

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver();
	        if (ringtoneReceiver != null) {
	        	localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
	        }
		}

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
	}
	
	/**
	 * The order matters here: save the playlist, cancel the sync pass, unbind the player, detach
	 * the cache from the adapter, and save the cache while the reference is still set. Only then
	 * is the cache unbound and set to null. Last, the receivers are unregistered and view
	 * references dropped.
	 */
	@Override
    public void onStop() {
		super.onStop();
        // Skips saving while the manager is already saving.
        if (playlistExpandable && ! Podcast940_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
		if (serviceBound || serviceStarting) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
		}
        TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setCacheSource(null);
        }

        // Must run before cacheService is set to null below.
        AudioCacheService.saveCache(this, cacheService);

		if (cacheServiceBound || cacheServiceStarted) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
			cacheService = null;
		}
		
		if (cacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

		// Dropped so later callbacks look the views up again.
		trackTitleView = null;
		seekBar = null;

        hideRefreshSpinner();
	}
	
	@Override // Activity
	public void onDestroy() {
		// Stops a metadata fetch that would otherwise post back into a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Below API 23 the write-settings permission needs no check, so this returns true.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * A missing telephony manager counts as having telephony, so only a definite PHONE_TYPE_NONE
	 * blocks ringtones.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns false for a null or empty name or an unbound cache; otherwise it checks the path
	 * that the cache service builds.
	 */
	private boolean isCachedFilePresent(String fileName) {
		final AudioCacheService cacheService = this.cacheService;
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Records the pending request. If storage permission is missing, it shows the rationale or
	 * asks at once, using the type as request code. If it is granted, it applies the sound right
	 * away and clears the pending values.
	 */
	private void checkStoragePermission(int type, int item) {
		pendingPermissionType = type;
		pendingPermissionItem = item;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// The field carries the same type recorded above, so
										// onRequestPermissionsResult can map the code back.
										ActivityCompat.requestPermissions(Podcast940.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionType);
										break;
									default:
										pendingPermissionType = -1;
										pendingPermissionItem = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingPermissionType = -1;
								pendingPermissionItem = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
			}
		} else {
			switch (type) {
				case SET_RINGTONE_GROUP_ID:
					setAsRingtone(item, RingtoneManager.TYPE_RINGTONE);
					break;
				case SET_NOTIFICATION_GROUP_ID:
					setAsRingtone(item, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case SET_ALARM_GROUP_ID:
					setAsRingtone(item, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingPermissionType = -1;
			pendingPermissionItem = -1;
		}
	}

	/**
	 * Records the request and asks the user first; OK opens the settings page, and any other
	 * button or cancelling clears the pending values.
	 */
	private void requestSettingsPermission(int type, int item) {
		pendingPermissionType = type;
		pendingPermissionItem = item;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The "package:" URI opens the settings page for this package.
							intent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));
							startActivityForResult(intent, SETTINGS_REQUEST);
							break;
						default:
							pendingPermissionType = -1;
							pendingPermissionItem = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingPermissionType = -1;
					pendingPermissionItem = -1;
				}
			});
	}

	/**
	 * Needs mounted external storage, a valid index and an item that is not a live stream; the
	 * ringtone type also needs telephony, while notification and alarm sounds do not.
	 * SetRingtoneService does the work.
	 */
	private void setAsRingtone(int item, int type) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(item)) {
					audioItem = playlist.getItem(item);
		        }
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any type other than the three ringtone types throws IllegalArgumentException; placing the
	 * default first does not change switch matching.
	 */
	private String getRingtoneTypeName(int type) {
		int stringId;
		switch (type) {
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			case RingtoneManager.TYPE_RINGTONE:
				stringId = R.string.ringtone; break;
			case RingtoneManager.TYPE_NOTIFICATION:
				stringId = R.string.notification_sound; break;
			case RingtoneManager.TYPE_ALARM:
				stringId = R.string.alarm_sound; break;
		}
		return getString(stringId);
	}

    // True when the item may still be offered for download.
    private static boolean isCacheable(CacheItem.CacheState state) {
        // Unlike isStreamCacheable, QUEUED blocks this while STREAMING does not, so a track being
        // streamed can still be offered for download.
        return state != CacheItem.CacheState.QUEUED &&
                state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED &&
                state != CacheItem.CacheState.PLAYING;
    }

    // True when the item may still be offered for streaming.
    private boolean isStreamCacheable(CacheItem.CacheState state) {
        // Among the states used here, NONE, STOPPED, PAUSED and QUEUED pass.
        return state != CacheItem.CacheState.STREAMING &&
                state != CacheItem.CacheState.DOWNLOADING &&
                state != CacheItem.CacheState.DOWNLOADED &&
                state != CacheItem.CacheState.PLAYING;
    }

    private boolean isDownloading(String uri) {
        // False when the cache is unbound.
        boolean result = cacheService != null && cacheService.getState(uri) == CacheItem.CacheState.DOWNLOADING;
        return result;
    }

    /**
     * Applies manager results. A loaded or expanded list replaces this one and keeps the player's
     * position when it holds an equivalent list. A missing saved list leads to expansion, and an
     * expansion error hides the spinner.
     */
    public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Example: a player with no list still counts as holding this one, while a missing
                // player does not.
                boolean audioServicePlaylistIsThis = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && ! audioService.getPlaylist().isSameAs(playlist)) {
                    audioServicePlaylistIsThis = false;
                }
                // Each delivered list has its repeat mode reset to OFF and its shuffle mode
                // carried over from the current one.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast940_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The do/while(false) lets break skip the rest. When the player's list matches
                    // by isSameAs but not by isSame, the current index is recovered: from the
                    // player's own index if it still points at its current item, otherwise by
                    // finding that item in the new list, first by item and then by URI.
                    do {
                        if (audioService == null || playlist == null) {
                            break;
                        }
                        Playlist activePlaylist = audioService.getPlaylist();
                        if (activePlaylist != null) {
                            Playlist.validate();
                            if (! activePlaylist.isSame(playlist)) {
                                if (! activePlaylist.isSameAs(playlist)) {
                                    break;
                                }
                                int currentTrack = activePlaylist.getCurrentIndex();
                                if (currentTrack == -1 || ! AudioItem.areSame(activePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                                    AudioItem currentTrackItem = audioService.getCurrentItem();
                                    if (currentTrackItem != null) {
                                        currentTrack = playlist.indexOf(currentTrackItem);
                                        if (currentTrack == -1) {
                                            // Fall back to matching by uri.
                                            currentTrack = playlist.indexOf(currentTrackItem.uri);
                                        }
                                    } else {
                                        currentTrack = -1;
                                    }
                                }
                                if (playlist.isValidIndex(currentTrack)) {
                                    playlist.setCurrentIndex(currentTrack);
                                }
                            }
                            playlist.playbackState = audioService.getState();
                        }
                        // Reached when the player has no list or an equivalent one; a different
                        // list breaks out before this.
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } while (false);
                    setupAdapter();
                    // Only the load path saves again; the expand request already asked the manager
                    // to save after expanding.
                    Podcast940.this.savePlaylist();
                    if (audioServicePlaylistIsThis) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean audioServicePlaylistIsThis = true;
                if (audioService == null
                        || audioService.getPlaylist() != null && ! audioService.getPlaylist().isSameAs(playlist)) {
                    audioServicePlaylistIsThis = false;
                }
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Podcast940_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    do {
                        if (audioService == null || playlist == null) {
                            break;
                        }
                        Playlist activePlaylist = audioService.getPlaylist();
                        if (activePlaylist != null) {
                            Playlist.validate();
                            if (! activePlaylist.isSame(playlist)) {
                                if (! activePlaylist.isSameAs(playlist)) {
                                    break;
                                }
                                int currentTrack = activePlaylist.getCurrentIndex();
                                if (currentTrack == -1 || ! AudioItem.areSame(activePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                                    AudioItem currentTrackItem = audioService.getCurrentItem();
                                    if (currentTrackItem != null) {
                                        currentTrack = playlist.indexOf(currentTrackItem);
                                        if (currentTrack == -1) {
                                            // Fall back to matching by uri.
                                            currentTrack = playlist.indexOf(currentTrackItem.uri);
                                        }
                                    } else {
                                        currentTrack = -1;
                                    }
                                }
                                if (playlist.isValidIndex(currentTrack)) {
                                    playlist.setCurrentIndex(currentTrack);
                                }
                            }
                            playlist.playbackState = audioService.getState();
                        }
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    } while (false);
                    setupAdapter();
                    if (audioServicePlaylistIsThis) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                    supportInvalidateOptionsMenu();
                }

                // Hidden even when no playlist came back.
                hideRefreshSpinner();
            } else if ("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

	public class SetRingtoneReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

    /**
     * The intent carries only the file name; the playlist itself goes through the static
     * setCurrentPlaylist, which runs before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast940.PlaylistManager.action.SAVE", null, this,
                Podcast940_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast940_playlist.json");
        Podcast940_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	/**
	 * Saves the dialog, status and menu flags. The scroll offset is written only while the info
	 * dialog is showing; otherwise the key is absent and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (gettingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Example: with lastBadHtml null, any non-null URI counts as new; a null URI never does.
	 */
	private boolean isNewHtml(String html) {
        boolean result = html != null && ! html.equals(lastBadHtml);
        return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the list position on every pause so the next setupAdapter can restore it.
	 */
	@Override
	public void onPause() {
		super.onPause();
        saveListState();
		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * -1 means no swatch and keeps the previous colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
		if (swatchColor != -1) {
			toolbarSwatch = swatchColor;
		}
	}

    @Override // MivorioActivity
    protected String getActivityTitleForAnalytics() {
        String result = getString(R.string.Podcast940_activity_title);
        return result;
    }

    @Override // MivorioActivity
    protected String getActivityTypeForAnalytics() {
        String result = "Podcast";
        return result;
    }

    @Override // MivorioActivity
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override // MivorioActivity
    public String[] getParentClassNamesArray() {
        // The parent screens come from the activity_000_classes string array.
        String[] resArray = getResources().getStringArray(R.array.activity_000_classes);
        return resArray;
    }

	@Override // MivorioActivity
	protected boolean isParentReachable() {
		boolean result = themeHelper.isReachable(this, "material");
		return result;
	}
	
	@Override // MivorioActivity
	protected boolean isDetailActivity() {
		return false;
	}

    @Override // MivorioActivity
    protected boolean isToolbarEnabled() {
        return true;
    }

	/**
	 * Request codes equal the ringtone group ids. A code counts as granted only if the first
	 * result is granted, and the pending values are cleared whatever the outcome.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case SET_RINGTONE_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingPermissionItem, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionType = -1;
		pendingPermissionItem = -1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs on return from the write-settings screen. With permission now granted and both
		// pending values set, it goes on to the storage check; otherwise the request is dropped.
		if (requestCode == SETTINGS_REQUEST) {
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingPermissionItem != -1) {
					checkStoragePermission(pendingPermissionType, pendingPermissionItem);
				}
			} else {
				pendingPermissionType = -1;
				pendingPermissionItem = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
