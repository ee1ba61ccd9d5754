/*
 * Lists podcast episodes in a RecyclerView and drives their playback, downloads and ringtone use
 * through two bound services: AudioService for playback and AudioCacheService for cached files.
 * onStart binds both services and registers four local broadcast receivers, and onStop reverses
 * this and clears cacheService. When Playlist.isExpandable reports true, the playlist comes from
 * Podcast810_PlaylistManager through LOAD, EXPAND and SAVE intents, with results arriving in
 * PlaylistManagerReceiver; otherwise it is built directly from string-array resources. Per-track
 * actions go through a context menu whose group ids onContextItemSelected decodes. CacheSyncTask
 * reconciles cache entries with files on disk and with the service's current track, then redraws
 * the list if anything changed.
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
 * The activity implements the adapter's row-click and context-menu callbacks itself, so
 * TrackListAdapter calls back into onTrackClick and onCreateTrackContextMenu with a row position.
 */
public class Podcast810 extends MivorioActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {

	/**
	 * Request codes passed to ActivityCompat.requestPermissions and the keys of the switch in
	 * saveWithPermission. onRequestPermissionsResult maps each code back to
	 * RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private static final int PERMISSION_RINGTONE = 1;
	private static final int PERMISSION_NOTIFICATION = 2;
	private static final int PERMISSION_ALARM = 3;

	/**
	 * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog. A
	 * track-info request first shows PROGRESS_DIALOG, and showTrackInfo replaces it with
	 * INFO_DIALOG once the metadata arrives.
	 */
	protected static final int INFO_DIALOG = 2;
	protected static final int PROGRESS_DIALOG = 3;

	/**
	 * Static, so it is shared by every instance. The download and download-and-play context
	 * entries are added only while it is true.
	 */
	private static boolean downloadAllowed = true;

	/**
	 * Shared by all instances. isParentReachable asks it whether the parent activity can be
	 * reached, using the "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * -1 means not yet resolved, and onCreate replaces it with ThemeResolver.resolve. Both share
	 * paths pass it to ThemeResolver.getThemeName to get fallback text when no track description
	 * exists.
	 */
	int defaultColor = -1;

	/**
	 * Last text shown in the track title view. It is saved in onSaveInstanceState and reapplied
	 * through setStatusText when the activity is recreated.
	 */
	private String statusText;

	/**
	 * Track a ringtone request while a permission dialog or the system settings screen is open,
	 * with -1 meaning nothing pending. pendingPermissionIndex holds a PERMISSION_* code, and
	 * pendingRingtoneType holds the playlist position rather than a RingtoneManager type. Every
	 * exit path resets both, cancel included.
	 */
	private int pendingPermissionIndex = -1;
	private int pendingRingtoneType = -1;

	/**
	 * Taken from the binder in serviceConnection. It is null until connected and is cleared in
	 * onDestroy, so each use checks it first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	InfoTask metadataTask;
	private CacheSyncTask syncTask;

	private Playlist playlist;

	/**
	 * Overwritten in every onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * setRepeatMode creates one Toast lazily and then only replaces its text, so quick repeated
	 * mode changes reuse a single toast instead of queueing several.
	 */
	private Toast toast = null;

	/**
	 * Both progress paths, AudioServiceReceiver's POSITION_CHANGED branch and progressUpdater,
	 * skip their work while progressBar is null; onStop clears it.
	 */
	private SeekBar progressBar;
	private TextView titleView;
	private TextView currentTimeView;

	private int lastSeekPosition = -536870913;
	private int lastDuration = -536870913;

	/**
	 * URI of the last live stream whose metadata request failed. isNewBadHtml compares against it,
	 * so PROGRESS_DIALOG skips a second download for the same stream. It is saved under
	 * "LastBad7Html" so it survives recreation.
	 */
	volatile String lastBadHtml;

	/**
	 * serviceBinding is set just before bindService, and serviceBound once the connection arrives.
	 * onStart binds only when both are false, and onStop unbinds when either is true, so a bind
	 * that is still in flight is also undone.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private View infoView;
	/**
	 * Gate the ringtone, notification and alarm context items (groups 1 to 3) in
	 * onContextItemSelected. While a flag is false, selecting its item is consumed and nothing
	 * happens.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	/**
	 * shareEnabled controls both adding and handling the per-track share entry (group 4).
	 * shareMenuVisible decides whether the toolbar share action is kept or removed in
	 * onCreateOptionsMenu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;

	/**
	 * Records that refresh progress was requested before refreshItem existed. initRefreshAction
	 * replays it once the menu is built, and onSaveInstanceState keeps it across recreation.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshItem;

	/**
	 * initialRotation is captured at the end of onCreate. retainedConfig is true from
	 * onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private int initialRotation = -1;
	private boolean retainedConfig;

	/**
	 * Created with no Looper argument while the activity is being constructed, so it posts to the
	 * main thread. The metadata callbacks use it to touch dialogs and toasts.
	 */
	private final Handler handler = new Handler();

	/**
	 * autoPlayTrack comes from the AutoPlayTrack extra on first creation, and -1 means none. It is
	 * consumed by whichever of onServiceConnected or refreshTrackList first has both a playlist
	 * and the service. autoPlayPending asks for track 0 instead, but onCreate sets it to false.
	 */
	private int autoPlayTrack = -1;
	private boolean autoPlayPending;

	/**
	 * On connect, either hands this activity's playlist to the service or adopts the service's
	 * copy. An empty service takes the local playlist. An equivalent one replaces the local
	 * object, so the activity and the service then share one instance with its current index and
	 * state.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder holds the service through serviceReference. get() may return null, so the
			// playlist handling below is skipped in that case.
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			if (playlist != null && audioService != null) {
				// A missing or empty service playlist means nothing else is loaded, so this
				// activity's playlist is installed and flagged as changed.
				final Playlist oldPlaylist = audioService.getPlaylist();
				if (oldPlaylist == null || oldPlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
				} else {
					// When the service already holds an equivalent playlist, the service's
					// instance is kept and the adapter is pointed at it, so the list reads the
					// object the service updates. A different playlist in the service is left
					// alone.
					if (playlist.isSameAs(oldPlaylist)) {
						playlist = oldPlaylist;
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(oldPlaylist);
						}
					}
				}

				// Reconciliation runs again now that the service's current item can be compared
				// with the cache.
				syncTask = new CacheSyncTask();
				if (syncTask != null) {
					syncTask.execute();
				}

				// Pending auto-play is honoured here because playTrackAt sends nothing without
				// audioService. An explicit track index takes precedence over the start-at-0
				// request.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}

			// Rebuilds the options menu so onPrepareOptionsMenu recomputes goto_current_track with
			// the service present.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared here; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	private boolean cacheBinding;
	private boolean cacheBound;
	private AudioCacheServiceReceiver cacheReceiver;
	private CacheSource cacheSource;
	private ServiceConnection cacheConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference
					.get();
			cacheBound = true;

			// Selects the shared cache file, then calls loadIfNotMissing with the Podcast810 file.
			// AudioCacheServiceReceiver's LOADED branch matches both names to start another sync.
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadIfNotMissing("Podcast810_cache.dat");
			// The service's playlist is flagged as changed only when it is this activity's
			// playlist.
			if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
				audioService.setPlaylistChanged(true);
			}

			// The adapter may not exist yet while the playlist is still loading. In that case
			// refreshTrackList passes cacheService to the adapter when it creates it.
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource(cacheService);
			}
			syncTask = new CacheSyncTask();
			if (syncTask != null) {
				syncTask.execute();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the adapter's cache source stops rows from querying a disconnected service.
			cacheBound = false;
			cacheSource = null;
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setCacheSource((CacheSource) null);
			}
		}
	};

	/**
	 * True while INFO_DIALOG is visible. It is cleared by the dialog's OK button or by cancelling,
	 * saved across recreation, and makes onCreate request the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private boolean blinkVisible = false;
	/**
	 * Each tick toggles currentTimeView, with blinkVisible holding the visibility for the next
	 * tick. Because blinkVisible starts false, the first tick hides the label and the second shows
	 * it.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable() {

		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ?
						View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Persists the first fully visible row as listIndex, plus the playlist's playback state name
	 * and current index, into the activity's private preferences. restoreScrollPosition reads
	 * listIndex back. Nothing is written while layoutManager is null.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int playlistPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION is returned when no row is fully visible, for example on an empty list.
			// Storing 0 instead keeps the later scrollToPosition index non-negative.
			if (playlistPosition == RecyclerView.NO_POSITION) {
				playlistPosition = 0;
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", playlistPosition);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the values are stored before onPause
					// returns.
					editor.commit();
				}
			}
		}
	}

	/**
	 * True only when the service is connected and its playlist isSameAs this one.
	 * AudioServiceReceiver and the prev/next buttons depend on it.
	 */
	private boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			final Playlist currentPlaylist = audioService.getPlaylist();
			if (playlist.isSameAs(currentPlaylist)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Before API 23 the write-settings access is granted at install time, so true is returned.
	 * From M onward, Settings.System.canWrite decides.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Returns true when no TelephonyManager is available or when the phone type is anything other
	 * than PHONE_TYPE_NONE. setAsRingtone refuses a phone ringtone only when this returns false.
	 */
	private boolean n() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * True only when external storage is mounted read-write. MEDIA_MOUNTED_READ_ONLY and every
	 * other state fail the check.
	 */
	private static boolean o() {
		final String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Applies the pending ringtone right away when WRITE_EXTERNAL_STORAGE is already granted.
	 * Otherwise it requests the permission with index as the request code, first showing a
	 * rationale dialog when the platform asks for one. The pending fields stay set across the
	 * asynchronous request and are cleared only after a direct apply or a refusal.
	 */
	private void saveWithPermission(final int index, final int position) {
		pendingPermissionIndex = index;
		pendingRingtoneType = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final DialogInterface.OnClickListener positiveListener = (dialog, which) -> {

					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// pendingPermissionIndex doubles as the request code, so
							// onRequestPermissionsResult can map it back to a ringtone type.
							ActivityCompat.requestPermissions(Podcast810.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingPermissionIndex);
							break;
						// showPermissionDialog gives both buttons this listener, so the negative
						// button ends up here and drops the pending request.
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingPermissionIndex = -1;
							pendingRingtoneType = -1;
							break;
					}
				};

				final DialogInterface.OnCancelListener cancelListener = dialog -> {
					pendingPermissionIndex = -1;
					pendingRingtoneType = -1;
				};

				showPermissionDialog(getString(R.string.file_save_permission_request),
						positiveListener, cancelListener);
				return;
			}
			// Returns without clearing the pending fields, because onRequestPermissionsResult
			// still needs pendingRingtoneType and resets both afterwards.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, index);
			return;
		}

		// index is expected to be a PERMISSION_* code. Any other value does nothing but still
		// clears the pending state.
		switch (index) {
			case PERMISSION_RINGTONE:
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_NOTIFICATION:
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_ALARM:
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}
		pendingPermissionIndex = -1;
		pendingRingtoneType = -1;
	}

	/**
	 * Explains the need for the permission and, on OK, opens the system write-settings screen with
	 * request code 50. onActivityResult then re-checks canWriteSettings and continues with
	 * saveWithPermission, which may still ask for storage permission.
	 */
	private void requestWriteSettingsPermission(final int index, final int type) {
		pendingPermissionIndex = index;
		pendingRingtoneType = type;

		final DialogInterface.OnClickListener positiveListener = (dialog, which) -> {

			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The package: URI limits the settings screen to this app's own entry.
					intent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingPermissionIndex = -1;
					pendingRingtoneType = -1;
					break;
			}
		};

		final DialogInterface.OnCancelListener cancelListener = dialog -> {
			pendingPermissionIndex = -1;
			pendingRingtoneType = -1;
		};

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				positiveListener, cancelListener);
	}

	/**
	 * Both buttons share okListener, which therefore has to switch on the button id.
	 * cancelListener covers the back key and touches outside the dialog, which fire no button
	 * callback.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
		final android.support.v7.app.AlertDialog.Builder builder;
		builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.setOnCancelListener(cancelListener);
		builder.create().show();
	}


	/**
	 * Checks in turn for mounted storage, a playlist, a valid index and an item, and any failure
	 * ends in a long toast. Live streams are refused for all three types, and a phone ringtone is
	 * refused when n() is false. Otherwise it passes the item, the playlist folder and the type to
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {

		if (o()) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and falls through to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					} else if (!n() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					// The outcome arrives later as SetRingtoneService's RINGTONE_SET or ERROR
					// broadcast.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other type throws IllegalArgumentException, so
	 * callers pass only the three TYPE_ constants handled here.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int id;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(id);
	}

	/**
	 * Moves the playlist's current index, hands the whole playlist to the service, and sends a
	 * play intent for the position, adding SEEK_TO when the cache holds a resume point. If the
	 * adapter has no item at the position or the service is not connected, nothing is sent,
	 * although the index has already moved.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		AudioItem clickedItem = null;
		if (adapter != null) {
			clickedItem = (AudioItem) adapter.getItem(position);
		}
		if (clickedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setPlaylistChanged(true);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", position);
				if (cacheService != null) {
					// A negative progress value means no saved point, and 0 or more is sent
					// unchanged. For example, a stored 90000 is sent as SEEK_TO 90000, while -1
					// adds no extra.
					int resumeFrom = cacheService.getProgress(clickedItem.uri);
					if (resumeFrom >= 0) {
						playIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", resumeFrom);
					}
				}
				startService(playIntent);
				// With titleView cleared, the next setStatusText call looks the view up again.
				titleView = null;
				// If not yet bound, binding with the same intent lets onServiceConnected complete
				// the setup.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Wraps createPlayIntent in a service PendingIntent that the cache service can fire when a
	 * download completes. A fresh requestCode per call keeps separate downloads from matching, and
	 * so overwriting, one another's PendingIntent.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int playlistPosition, String notificationTitle, int requestCode) {
		return PendingIntent.getService(context, requestCode,
				createPlayIntent(context, playlist, playlistPosition, notificationTitle),
				0);
	}

	/**
	 * Builds a self-contained play request for AudioService: track index, player type, playlist
	 * id, manager prefix and an optional title. It also attaches a PendingIntent that asks
	 * Podcast810_PlaylistManager to load Podcast810_playlist.json. A null playlist only drops the
	 * id extra.
	 */
	private static Intent createPlayIntent(Context context, Playlist playlist, int playlistPosition, String notificationTitle) {
		final Intent playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null,
				context, AudioService.class);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", playlistPosition);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
		if (playlist != null) {
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
		}
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX",
				Podcast810_PlaylistManager.getPrefix());
		if (notificationTitle != null && !notificationTitle.isEmpty()) {
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", notificationTitle);
		}
		final Intent loadIntent = Podcast810_PlaylistManager.createLoadIntent(context, "Podcast810_playlist.json");
		// IdGenerator.next gives each load PendingIntent its own request code, so each one keeps
		// its own intent.
		final PendingIntent loadPendingIntent =
				PendingIntent.getService(context, IdGenerator.next(),
						loadIntent, 0);
		playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
		return playIntent;
	}

	/**
	 * Builds share text in the form "title (artist, album, date) uri", wrapped in the listening_to
	 * string. For example, title Ep1 with album Show and a date but no artist gives "Ep1 (Show,
	 * <formatted date>) <uri>". An untitled item contributes only its URI, and a null item an
	 * empty string.
	 */
	private String describeItem(AudioItem item) {
		String msg = "";
		if (item != null) {
			msg = item.title;
			if (msg != null && msg.length() > 0) {
				final String artist = item.artist;
				final String album = item.album;
				final String year = item.date;

				final boolean artistValid = artist != null && artist.length() > 0;
				final boolean albumValid = album != null && album.length() > 0;
				final boolean yearValid = year != null && year.length() > 0;

				// The parentheses appear only when at least one of artist, album or date is
				// non-empty. The artist branch appends album and date after commas, the album
				// branch appends the date, and otherwise the date stands alone.
				if (artistValid || albumValid || yearValid) {
					msg += " (";
					if (artistValid) {
						msg += artist;
						if (albumValid) {
							msg += ", " + album;
						}
						if (yearValid) {
							// The parsed Date goes straight to formatDateTime, which shows an
							// abbreviated date without a time.
							final Date date = DateParser.parse(year);
							msg += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (albumValid) {
						msg += album;
						if (yearValid) {
							final Date date = DateParser.parse(year);
							msg += ", " + DateUtils.formatDateTime(this, date.getTime(),
									DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (yearValid) {
						final Date date = DateParser.parse(year);
						msg += DateUtils.formatDateTime(this, date.getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					msg += ")";
				}
				// msg holds at least the non-empty title here, so the space before the URI is
				// always added.
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.uri;
			} else {
				final String url = item.uri;
				if (url != null && url.length() > 0) {
					msg = item.uri;
				} else {
					msg = "";
				}
			}
		}
		msg = getString(R.string.listening_to, msg);
		return msg;
	}

    @Override
    public void onTrackClick(int clickedIndex) {
	    // A row tap opens the episode screen instead of playing. The current playlist is published
	    // through Podcast810_PlaylistManager.setLoadedPlaylist for that screen, and AdManager
	    // performs the launch. Negative indices are ignored.
	    if (clickedIndex < 0) {
		    return;
	    }

	    Intent intent = new Intent(this, Podcast810_Episode.class);
	    // CLEAR_TOP brings forward an episode activity already in the task and clears the
	    // activities above it, instead of stacking another.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("TRACK_INDEX", clickedIndex);
	    Podcast810_PlaylistManager.setLoadedPlaylist(playlist);
	    AdManager.launch(this, new ActivityLauncher(this, intent));
    }

    @Override
	public void onCreateTrackContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		final AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// active means this row is the current track of the playlist the service is playing.
		// Pause, stop and rewind all depend on it.
		boolean isCurrentPlaylist = audioService != null
				&& playlist.isSameAs(audioService.getPlaylist());
		boolean active = isCurrentPlaylist
				&& playlist.isCurrentIndex(position);
		// playbackState is read from the playlist object, which syncPlaylist keeps in step with
		// the service.
		AudioService.PlaybackState itemState = playlist.playbackState;


		// Without a bound cache service, only the info and share entries are offered.
		if (cacheService != null) {
			// A remote item not yet cached gets the download, stream and control layout. Local or
			// already cached items get the play, pause, stop, rewind and delete layout in the else
			// branch.
			final boolean canDownload = item != null && item.isRemote() && !item.isLocalFile()
					&& !cacheService.isCached(item.uri);

			if (canDownload) {
				if (downloadAllowed) {
					final boolean canStartDownload;
					final String uri = item.uri;
					CacheItem.CacheState state;
					if (cacheService == null) {
						canStartDownload = false;
					} else if ((state = cacheService.getState(uri)) == CacheItem.CacheState.QUEUED
							|| state == CacheItem.CacheState.DOWNLOADING
							|| state == CacheItem.CacheState.DOWNLOADED
							|| state == CacheItem.CacheState.PLAYING) {
						canStartDownload = false;
					} else {
						canStartDownload = true;
					}
					if (canStartDownload) {
						if (cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
							menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, position, 0, R.string.audio_context_menu_download);
					}
				}

				boolean canCancel;
				final String uri = item.uri;
				if (cacheService != null && cacheService.getState(uri) == CacheItem.CacheState.DOWNLOADING) {
					canCancel = true;
				} else {
					canCancel = false;
				}
				if (canCancel) {
					menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
				}

				// Stream is offered only when the URI has none of the streaming, downloading,
				// downloaded or playing states.
				boolean canStream;
				if (cacheService != null) {
					final CacheItem.CacheState state;
					final String uri1 = item.uri;
					if ((state = cacheService.getState(uri1)) == CacheItem.CacheState.STREAMING
							|| state == CacheItem.CacheState.DOWNLOADING
							|| state == CacheItem.CacheState.DOWNLOADED
							|| state == CacheItem.CacheState.PLAYING) {
						canStream = false;
					} else {
						canStream = true;
					}
				} else {
					canStream = false;
				}
				if (canStream) {
					menu.add(14, position, 0, R.string.audio_context_menu_stream);
				}

				// For uncached remote items, pause and stop depend on the service's own isPlaying
				// and isPaused rather than on playlist.playbackState.
				if (active && audioService.isPlaying()) {
					menu.add(16, position, 0, R.string.audio_context_menu_pause);
				}
				if (active && (audioService.isPlaying()
						|| audioService.isPaused())) {
					menu.add(17, position, 0, R.string.audio_context_menu_stop);
					if (audioService != null
							&& audioService.getCurrentPosition() > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else if (cacheService.getProgress(item.uri) > 0) {
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}

			} else {
				// Play is offered unless this row is both active and playing. Pause is offered
				// while it is playing or preparing, and stop in any state except Stopped.
				if (!active || itemState != AudioService.PlaybackState.Playing) {
					menu.add(15, position, 0, R.string.audio_context_menu_play);
				}
				if (active) {
					if (itemState == AudioService.PlaybackState.Playing
							|| itemState == AudioService.PlaybackState.Preparing) {
						menu.add(16, position, 0, R.string.audio_context_menu_pause);
					}
					if (itemState != AudioService.PlaybackState.Stopped) {
						menu.add(17, position, 0, R.string.audio_context_menu_stop);
					}
					if (audioService != null
							&& audioService.getCurrentPosition() > 0) {
						menu.add(18, position, 0, R.string.audio_context_menu_rewind);
					}
				} else if (cacheService.getProgress(item.uri) > 0) {
					menu.add(18, position, 0, R.string.audio_context_menu_rewind);
				}
				// Delete appears only for items whose file is in the cache.
				if (item != null && cacheService.isCached(item.uri)) {
					menu.add(19, position, 0, R.string.audio_context_menu_delete);
				}
			}
		}

		// Info and share are added for every valid row, whether or not the cache service is bound.
		menu.add(6, position, 0, R.string.audio_context_menu_track_info);

		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast810_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Podcast";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Delegates to the shared parentChecker with the "material" key.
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
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 50:
				if (canWriteSettings()) {
					// The ringtone request continues only if both pending values survived.
					// saveWithPermission may still prompt for the storage permission.
					if (pendingPermissionIndex != -1 && pendingRingtoneType != -1) {
						saveWithPermission(pendingPermissionIndex, pendingRingtoneType);
					}
				} else {
					pendingPermissionIndex = -1;
					pendingRingtoneType = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes the playlist's current index, or index 0 when there is no
					// playlist.
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					startService(playIntent);

					eventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle:
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from
				// currentShuffleMode. Only the local playlist's mode changes; the service is not
				// told.
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					shuffleMode = Playlist.ShuffleMode.SHUFFLE;
					Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
				} else {
					shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
					Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
				}
				if (playlist != null) {
					playlist.shuffleMode = shuffleMode;
				}
				break;
			case R.id.indicator_repeat:
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A null
				// playlist counts as OFF, so the first tap then selects ONE_TRACK, and
				// setRepeatMode still updates the service and preferences.
				Playlist.RepeatMode repeatMode = playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
				switch (repeatMode) {
					case ALL_TRACKS:
						repeatMode = Playlist.RepeatMode.OFF;
						setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
						break;
					case ONE_TRACK:
						repeatMode = Playlist.RepeatMode.ALL_TRACKS;
						setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
						break;
					case OFF:
						repeatMode = Playlist.RepeatMode.ONE_TRACK;
						setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
						break;
					default:
						break;
				}
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();
		// An item id of -1 carries no row position, so the base class handles it.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		boolean consumed;
		switch (item.getGroupId()) {
			// Groups 1 to 3 first need write-settings access on M and later, then the storage
			// permission. Both routes keep the position in pendingRingtoneType until the ringtone
			// is applied.
			case 1: {
				if (ringtoneAllowed) {
					if (canWriteSettings()) {
						saveWithPermission(PERMISSION_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_RINGTONE, position);
					}
				}
				consumed = true;
			}
			break;
			case 2: {
				if (notificationAllowed) {
					if (canWriteSettings()) {
						saveWithPermission(PERMISSION_NOTIFICATION, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_NOTIFICATION, position);
					}
				}
				consumed = true;
			}
			break;
			case 3: {
				if (alarmAllowed) {
					if (canWriteSettings()) {
						saveWithPermission(PERMISSION_ALARM, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_ALARM, position);
					}
				}
				consumed = true;
			}
			break;
			case 4: {
				// Shares describeItem text, falling back to the theme name when that text is
				// empty. A missing playlist or item shows an error toast instead of the share
				// chooser.
				if (shareEnabled) {
					String msg = "";

					int messageId = -1;
					if (playlist != null) {
						AudioItem selectedItem = null;
						selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							msg = describeItem(selectedItem);
							if (msg.length() == 0) {
								final String colorName = ThemeResolver.getThemeName(this, defaultColor);
								msg = getString(R.string.listening_to, colorName);
							}
						} else {
							messageId = R.string.error_could_not_get_selected_item;
						}
					} else {
						messageId = R.string.error_no_playlist;
					}
					if (messageId != -1) {
						Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_TEXT, msg);
						startActivity(i);
					}
				}
				consumed = true;
			}
			break;
			// Stores the item and shows PROGRESS_DIALOG. onPrepareDialog then starts the metadata
			// task for pendingTrackInfoItem.
			case 6: {
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						pendingTrackInfoItem = selectedItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				consumed = true;
			}
			break;
			// Download and play. The completion PendingIntent restarts playback at this position
			// with the item's title. With the cache service bound the call is direct; otherwise
			// the same request is sent as a DOWNLOAD intent with AUTOPLAY true.
			case 11: {
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
						int requestCode = IdGenerator.next();
						PendingIntent onComplete = createPlayPendingIntent(this, playlist, position,
								selectedItem.title, requestCode);
						if (onComplete != null) {
							if (cacheService != null) {
								cacheService.download(selectedItem.uri, false, true, onComplete);
							} else {
								Intent downloadIntent =
										new Intent(
												"com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(),
												AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI",
										selectedItem.uri);
								downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT",
										onComplete);
								startService(downloadIntent);
							}
							eventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				consumed = true;
			}
			break;
			// Plain download without autoplay. Live streams and local items are skipped silently.
			case 12: {
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(selectedItem.uri, false);
						} else {
							Intent downloadIntent =
									new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(),
											AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI",
									selectedItem.uri);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				consumed = true;
			}
			break;
			case 13: {
				if (playlist != null && cacheService != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.uri);
					}
				}
				consumed = true;
			}
			break;
			case 14:
			// Stream and play both go through playTrackAt.
			case 15: {
				playTrackAt(position);
				eventName();
				getActivityTitleForAnalytics();
				consumed = true;
			}
			break;
			// Pause, like stop below, acts only when the row is the service's current track in
			// this playlist; otherwise nothing is sent.
			case 16: {
				final boolean isCurrent;
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					isCurrent = true;
				} else {
					isCurrent = false;
				}
				if (isCurrent) {
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				consumed = true;
			}
			break;
			case 17: {
				final boolean isCurrent;
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					isCurrent = true;
				} else {
					isCurrent = false;
				}

				if (isCurrent) {
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
			}
			break;
			case 18: {
				// For the playing row, seeks the service to 0 and clears the cached resume point.
				// For any other row, only the resume point is cleared. Either way the list is
				// redrawn so rows reflect the cleared progress.
				if (audioService != null && playlist != null) {
					final boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);

					boolean refreshList = false;
					if (isCurrent) {
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);

						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						refreshList = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						refreshList = true;
					}
					if (refreshList) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				consumed = true;
			}
			break;
			case 19: {
				// Deletes directly when the cache service is bound, and sends a DELETE intent
				// otherwise. The DELETED broadcast later produces the toast.
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedItem.uri);
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI",
									selectedItem.uri);
							startService(deleteIntent);
						}
					}
				}
				consumed = true;
			}
			break;
			default:
				consumed = super.onContextItemSelected(item);
				break;
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast810_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (defaultColor == -1) {
			defaultColor = ThemeResolver.resolve(this);
		}
		boolean retrievingTrackInfo = false;
		// Restores the track-info dialog fields so onPrepareDialog can redraw INFO_DIALOG after
		// rotation. A saved pendingTrackInfoItem means a metadata request was in flight.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			retrievingTrackInfo = pendingTrackInfoItem != null;

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// AutoPlayTrack is read only on first creation, so a recreated activity does not start the
		// track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		final boolean loading = Podcast810_PlaylistManager.isLoading(this);
		if (!loading) {
			final int typesId = R.array.Podcast810_track_types;
			final int trackFilesId = R.array.Podcast810_track_files;

			playlistExpandable = Playlist.isExpandable(this, typesId, trackFilesId);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passed as MAX_AGE_MILLISECS: 0 while track info is shown or being fetched,
				// otherwise 86,400,000 ms, which is 24 hours.
				final long maxAge;
				if (showingTrackInfo || retrievingTrackInfo) {
					maxAge = 0L;
				} else {
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			} else {
				int builderResourcesId = R.array.Podcast810_track_files;
				int builderTitlesId = R.array.Podcast810_track_titles;
				int builderDescriptionsId = R.array.Podcast810_track_descriptions;
				int builderTypesId = R.array.Podcast810_track_types;
				// Static playlist built from the four resource arrays, with manual expansion,
				// repeat OFF and the current shuffle mode.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Podcast810/podcast_playlist_33";
				Playlist.PlaylistBuilder tracksBuilder = builder.fromResources(this, builderResourcesId,
						builderTitlesId, builderDescriptionsId,
						builderTypesId);
				tracksBuilder.expandMode = Playlist.ExpandMode.MANUAL;
				tracksBuilder.shuffleMode = currentShuffleMode();
				tracksBuilder.repeatMode = Playlist.RepeatMode.OFF;
				tracksBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast810_Episode";
				playlist = tracksBuilder.build();
				refreshTrackList();
			}
		} else {
			// While loading, the expandable flag is recomputed only on first creation; a recreated
			// activity already restored it from the bundle.
			if (savedInstanceState == null) {
				final int typesId = R.array.Podcast810_track_types;
				final int trackFilesId = R.array.Podcast810_track_files;
				playlistExpandable = Playlist.isExpandable(this, typesId, trackFilesId);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast810_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			initialRotation = display.getRotation();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case INFO_DIALOG: {
				LayoutInflater factory = LayoutInflater.from(this);
				infoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(infoView)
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
			}
			break;
			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cleans up only when a task exists. removeDialog discards the dialog so
						// the next request builds a fresh one.
						if (metadataTask != null) {
							metadataTask.cancel(true);
							metadataTask = null;
							pendingTrackInfoItem = null;
							removeDialog(PROGRESS_DIALOG);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		MenuItem shareItem = null;
		// When shareMenuVisible is true the share action is pinned to the toolbar with its icon;
		// when false it is removed from the menu.
		if (shareMenuVisible) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// initRefreshAction may remove the refresh item or replay a progress display that was
		// requested earlier.
		initRefreshAction(menu);
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

	/**
	 * Callback for the metadata tasks started in onPrepareDialog. Success goes to showTrackInfo. A
	 * failed live stream still opens the dialog with empty metadata, while other failures close
	 * the progress dialog and show a toast on the main thread.
	 */
	private ItemDownloader.DownloadCallback getPlaylistMetadataCallback(final AudioItem item) {
		return new ItemDownloader.DownloadCallback() {
			@Override
			public void onMetadata(TrackMetadata metadata) {
				showTrackInfo(item, metadata);
			}

			@Override
			public void onError(String uri, int code) {
				if (item.type.isLiveStream()) {
					// remember the stream page that failed so it is not requested again
					lastBadHtml = item.uri;
					showTrackInfo(item, TrackMetadata.empty());
					return;
				}
				// The pending state is cleared before posting, so a recreation in between does not
				// restart this request.
				metadataTask = null;
				pendingTrackInfoItem = null;
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeDialog(PROGRESS_DIALOG);
							String message = describeItem(item);
							final Toast toast = Toast.makeText(Podcast810.this,
									getString(R.string.metadata_could_not_get_track_info,
											message), Toast.LENGTH_LONG);
							if (toast != null) {
								toast.show();
							}
						}
					});
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		Intent nextIntent;
		switch (item.getItemId()) {
			case R.id.preferences: {
				nextIntent = new Intent(this, PodcastPreferences.class);
				startActivity(nextIntent);
			}
			break;

			case R.id.goto_current_track: {
				// Opens the episode screen at the current index only when the service plays this
				// playlist and an index is set; otherwise it shows a no_current_track toast.
				boolean enabled = false;
				int currentPosition = -1;
				if (playlist != null && audioService != null) {
					enabled = true;
					boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					currentPosition = playlist.getCurrentIndex();

					if (!isCurrentPlaylist || currentPosition == -1) {
						enabled = false;
					}
				}
				if (enabled) {
					final Intent intent = new Intent(this, Podcast810_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentPosition);
					Podcast810_PlaylistManager.setLoadedPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.shuffle_mode_on: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
				consumed = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
				consumed = false;
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					consumed = false;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					consumed = false;
				}
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					consumed = false;
				}
			}
			break;
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			case R.id.share: {
				// The share text prefers the service's now-playing text and current URI while the
				// service is active. Next comes describeItem for the local current track, and last
				// the theme name.
				String msg = "";
				if (audioService != null && audioService.isActive()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 &&
							!title.equals(getString(R.string.no_track))) {
						msg = getString(R.string.listening_to, title);
					}

					AudioItem item1 = audioService.getCurrentItem();
					if (item1 != null) {
						if (msg.length() > 0) {
							msg += " ";
						}
						msg += item1.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					msg = describeItem(playlist.getCurrentItem());
				}
				if (msg.length() == 0) {
					msg = getString(R.string.listening_to,
							ThemeResolver.getThemeName(this, defaultColor));
				}

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(i);
			}
			break;
			case R.id.refresh: {
				// Saves scroll and playback state, then re-expands the playlist from resources.
				// The result arrives as PLAYLIST_EXPANDED.
				savePlaybackState();
				loadPlaylistFromResources();
				eventName();
				getActivityTitleForAnalytics();
				break;
			}
			default:
				consumed = false;
		}

		return consumed || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on each pause keeps listIndex current for restoreScrollPosition on the next
		// refreshTrackList.
		savePlaybackState();

		retainedConfig = false;
	}

	/**
	 * Contents of INFO_DIALOG. showTrackInfo fills them and onPrepareDialog reads them, and all of
	 * them are saved in onSaveInstanceState so the dialog survives recreation.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	int infoScrollY;
	/**
	 * The item whose metadata is being fetched. It is non-null from the info menu choice until
	 * showTrackInfo, an error or a cancel clears it.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Background pass over the playlist that reconciles cache entries. Pinned entries whose file
	 * is gone are unpinned. DOWNLOADED entries are pinned or reset to NONE depending on the file.
	 * Queued items start downloading when auto-download is allowed. With the service connected,
	 * stale PLAYING or STREAMING marks become STOPPED and the current item takes the service's
	 * state. The return value tells onPostExecute whether to redraw.
	 */
	final class CacheSyncTask extends AsyncTask {

		public CacheSyncTask() { }

		@Override
		protected final Object doInBackground(Object[] params) {
			boolean doUpdate = false;
			// The fields are read into locals once, so later changes to them by the activity do
			// not affect this pass.
			final Playlist playlist = Podcast810.this.playlist;
			final AudioCacheService cacheService = Podcast810.this.cacheService;
			final AudioService audioService = Podcast810.this.audioService;
			if (playlist != null && cacheService != null) {
				final boolean canDownload;
				canDownload = NetworkChecker.canAutoDownload();

				final AudioItem current;
				final int playlistLast;
				final boolean isCurrentPlaylist;
				if (audioService != null) {
					isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// Outside the service's playlist, current is AudioItem.empty(), so isSameAs
					// marks no item as current.
					current = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
					playlistLast = playlist.size();
					// isCancelled is checked for each item, so cancel(true) from onStop ends the
					// loop early.
					for (int i = 0; i < playlistLast && !isCancelled(); ++i) {
						final AudioItem item;
						if ((item = playlist.getItem(i)) == null) {
							continue;
						}
						final String uri = item.uri;
						final boolean isCurrentItem = item.isSameAs(current);

						if (cacheService.hasItem(uri)) {
							final CacheItem cacheItem = cacheService.getItem(uri);
							if (cacheItem.pinned) {
								final boolean isValid;
								// A cached entry stays valid only while it has a non-empty file name
								// whose file exists under getFilePath(). In every other case its cached
								// flag is cleared.
								if (cacheService == null || cacheItem.fileName == null
										|| cacheItem.fileName.length() == 0
										|| !new File(
										cacheService.getFilePath(cacheItem.fileName))
										.exists()) {
									isValid = false;
								} else {
									isValid = true;
								}
								if (!isValid) {
									cacheService.setPinned(uri, false);
									doUpdate = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								final boolean isValid;
								if (cacheService == null || cacheItem.fileName == null
										|| cacheItem.fileName.length() == 0
										|| !new File(
										cacheService.getFilePath(cacheItem.fileName))
										.exists()) {
									isValid = false;
								} else {
									isValid = true;
								}
								if (isValid) {
									cacheService.setPinned(uri, true);
								} else {
									cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								doUpdate = true;
							}

							final CacheItem.CacheState state = cacheItem.state;
							// Queued downloads resume only when NetworkChecker allows
							// auto-download, and never for live streams or local items.
							if (canDownload && state == CacheItem.CacheState.QUEUED) {
								if (item.isRemote() && !item.type.isLiveStream()) {
									cacheService.download(item.uri, false);
								}
							} else if (state == CacheItem.CacheState.PLAYING
									|| state == CacheItem.CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything other than the service's
								// current item is stale and becomes STOPPED.
								if (!isCurrentPlaylist || !isCurrentItem) {
									cacheService.setState(uri, CacheItem.CacheState.STOPPED);
									doUpdate = true;
								}
							}
						}

						// The current item's cache state follows the service. A stopped service
						// leaves it unchanged.
						if (isCurrentPlaylist && isCurrentItem) {
							if (audioService.isPlaying()) {
								if (audioService.isStreaming()) {
									cacheService.setState(uri, CacheItem.CacheState.STREAMING);
								} else {
									cacheService.setState(uri, CacheItem.CacheState.PLAYING);
								}
								doUpdate = true;
							} else if (audioService.isPaused()) {
								cacheService.setState(uri, CacheItem.CacheState.PAUSED);
								doUpdate = true;
							}
						}
					}
				} else {
					// Without the service, only file validity is checked; play-related states are
					// left as they are.
					playlistLast = playlist.size();
					for (int i = 0; i < playlistLast && !isCancelled(); ++i) {
						final AudioItem item;
						if ((item = playlist.getItem(i)) == null) {
							continue;
						}
						final String uri = item.uri;

						if (cacheService.hasItem(uri)) {
							final CacheItem cacheItem = cacheService.getItem(uri);
							if (cacheItem.pinned) {
								final boolean isValid;
								if (cacheService == null || cacheItem.fileName == null
										|| cacheItem.fileName.length() == 0
										|| !new File(cacheService.getFilePath(cacheItem.fileName))
										.exists()) {
									isValid = false;
								} else {
									isValid = true;
								}
								if (!isValid) {
									cacheService.setPinned(uri, false);
									doUpdate = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								final boolean isValid;
								if (cacheService == null || cacheItem.fileName == null
										|| cacheItem.fileName.length() == 0
										|| !new File(cacheService.getFilePath(cacheItem.fileName))
										.exists()) {
									isValid = false;
								} else {
									isValid = true;
								}
								if (isValid) {
									cacheService.setPinned(uri, true);
								} else {
									cacheService.setState(uri, CacheItem.CacheState.NONE);
								}
								doUpdate = true;
							}
						}
					}
				}
			}
			return doUpdate;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			final Boolean doUpdate = (Boolean) result;
			if (!isCancelled() && doUpdate) {
				if (recyclerView != null) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case INFO_DIALOG: {
				if (showingTrackInfo && infoView != null) {
					TextView textView;
					textView = (TextView) infoView.findViewById(R.id.title_text);
					if (textView != null) {
						final CharSequence title;
						// An empty or null title falls back to track_has_no_title.
						if (infoTitle != null && infoTitle.length() > 0) {
							title = infoTitle;
						} else {
							title = getString(R.string.track_has_no_title);
						}
						textView.setText(title);
					}

					View artistHeading = infoView.findViewById(R.id.artist_heading);
					View artistLine = infoView.findViewById(R.id.artist_line);
					textView = (TextView) infoView.findViewById(R.id.artist_text);
					if (infoArtist != null && infoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(infoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View albumHeading = infoView.findViewById(R.id.album_heading);
					View albumLine = infoView.findViewById(R.id.album_line);
					textView = (TextView) infoView.findViewById(R.id.album_text);
					if (infoAlbum != null && infoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(infoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View yearHeading = infoView.findViewById(R.id.year_heading);
					View yearLine = infoView.findViewById(R.id.year_line);
					textView = (TextView) infoView.findViewById(R.id.year_text);
					if (infoYear != null && infoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(infoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
					if (infoShoutcast != null && infoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(infoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = infoView.findViewById(R.id.description_heading);
					View descriptionLine = infoView.findViewById(R.id.description_line);
					textView = (TextView) infoView.findViewById(R.id.description_text);
					if (infoDescription != null && infoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(infoDescription);
							textView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) infoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs after the new description is laid out.
								// ScrollView clamps scrollTo to its child's current size, so
								// scrolling earlier would lose the saved offset.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, infoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
			case PROGRESS_DIALOG: {
				// Live streams use ItemDownloader unless this URI is the one that last failed, in
				// which case the dialog opens with empty metadata. Assets are read through
				// AssetLoadTask and everything else through HttpInfoTask.
				final AudioItem item = pendingTrackInfoItem;
				if (item != null) {
					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.uri)) {
							pendingTrackInfoItem = item;
							ItemDownloader.DownloadCallback callback =
									getPlaylistMetadataCallback(item);
							ItemDownloader downloader = new ItemDownloader(callback);
							metadataTask = downloader;
							downloader.execute(item.uri);
						} else {
							showTrackInfo(item, TrackMetadata.empty());
						}
					} else {
						pendingTrackInfoItem = item;
						final ItemDownloader.DownloadCallback callback =
								getPlaylistMetadataCallback(item);
						if (!item.isAsset()) {
							HttpInfoTask httpTask = new HttpInfoTask(callback);
							metadataTask = httpTask;
							httpTask.execute(item.uri);
						} else {
							AssetLoadTask assetTask = new AssetLoadTask(callback);
							metadataTask = assetTask;
							try {
								String assetName = item.uri;
								// An asset is looked up under the playlist folder when one is set.
								// For example, folder audio and uri ep1.mp3 open audio/ep1.mp3.
								if (playlist != null && playlist.folder != null
										&& !"".equals(playlist.folder)) {
									assetName = playlist.folder + "/" + assetName;
								}
								final AssetFileDescriptor descriptor = getAssets().openFd(assetName);
								assetTask.execute(new AssetFileDescriptor[]{descriptor});
							} catch (IOException e) {
								e.printStackTrace();
								metadataTask = null;
								pendingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(PROGRESS_DIALOG);
											String message = "";
											final AudioItem audioItem = item;
											if (audioItem != null) {
												message = describeItem(audioItem);
											}
											final Toast toast = Toast.makeText(Podcast810.this,
													getString(R.string.metadata_could_not_get_track_info,
															message), Toast.LENGTH_LONG);
											if (toast != null) {
												toast.show();
											}
										}
									});
								}
							}
						}
					}
				} else {
					// With no pending item, for example after a cancel, the dialog closes with an
					// error toast.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(PROGRESS_DIALOG);
								final Toast toast = Toast.makeText(Podcast810.this,
										getString(R.string.error_no_playlist),
										Toast.LENGTH_LONG);
								if (toast != null) {
									toast.show();
								}
							}
						});
					}
				}
			}
			break;
		}
	}

	/**
	 * True for a non-null URL that differs from the last failed live stream. A null URL never
	 * counts as new.
	 */
	private boolean isNewBadHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showGotoTrackItem = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			boolean isCurrentPlaylist = playlist != null && audioService != null
					&& playlist.isSameAs(audioService.getPlaylist());
			if (isCurrentPlaylist) {
				final int trackIndex = playlist.getCurrentIndex();
				if (trackIndex != -1) {
					showGotoTrackItem = true;
				}
			}
			item.setVisible(showGotoTrackItem);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PERMISSION_NOTIFICATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case PERMISSION_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingPermissionIndex = -1;
		pendingRingtoneType = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning to an expandable playlist, the manager's status decides the action.
		// EXPANDED triggers a new expansion from resources, and SAVED a load that accepts data up
		// to 86,400,000 ms old.
		if (playlistExpandable) {
			AdManager.restart();
			final PlaylistStatus status = Podcast810_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				loadPlaylistFromResources();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is visible. Otherwise no offset is saved
		// and onCreate falls back to 0.
		if (showingTrackInfo && infoView != null) {
			final View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			final Intent cacheIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			// The cache service is started as well as bound, so unbinding it in onStop does not by
			// itself stop the service.
			startService(cacheIntent);
			bindService(cacheIntent, cacheConnection,
					Context.BIND_AUTO_CREATE
							| Context.BIND_IMPORTANT);
		} else if (cacheBound && cacheService != null) {
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadIfNotMissing("Podcast810_cache.dat");
		}

		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast810_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection); // disconnect service
			serviceBound = false;
			serviceBinding = false;
		}
		TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			adapter.setCacheSource((CacheSource) null);
		}
		// saveCache runs before cacheService is set to null below.
		AudioCacheService.saveCache(this, cacheService);
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}


		titleView = null;
		progressBar = null;
		hideRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int defaultColor) {
		// A swatch of -1 means none was found, and the previous toolbarColor is kept.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
		}
	}

	@Override
	protected void onUserLeaveHint() { }

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private int toolbarColor;

	private static String eventName() {
		return "Podcast".toLowerCase() + "_event";
	}

	private boolean playlistExpandable;
	/**
	 * Publishes a playlist carrying only this screen's name and modes to
	 * Podcast810_PlaylistManager. It then asks the manager to EXPAND the four track arrays into it
	 * and save the result to Podcast810_playlist.json. Progress stays visible until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	private void loadPlaylistFromResources() {
		final Intent expandIntent = new Intent(
				"com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast810_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Podcast810/podcast_playlist_33";
		builder.expandMode = Playlist.ExpandMode.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast810_Episode";
		Playlist newPlaylist = builder.build();
		Podcast810_PlaylistManager.setLoadedPlaylist(newPlaylist);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID",
				R.array.Podcast810_track_files);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Podcast810_track_titles);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Podcast810_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Podcast810_track_types);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast810_playlist.json");
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		showRefreshProgress();
	}

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private boolean needRefreshAction;
	/**
	 * Only an expandable playlist keeps the refresh item. Keeping refreshItem lets
	 * showRefreshProgress expand its action view later.
	 */
	private void initRefreshAction(Menu menu) {
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
	}
	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist and
	 * cache, then restores the saved scroll. After that it performs any pending auto-play once
	 * both the playlist and the service are available.
	 */
	private void refreshTrackList() {
		if (recyclerView == null) {
			return;
		}

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter == null) {
			TrackListAdapter.TrackClickListener listener = this;
			TrackListAdapter.ContextMenuListener menuListener = this;
			final int itemLayout = R.layout.podcast_list_row_podcast810;
			adapter = new TrackListAdapter(this, listener, menuListener, playlist, cacheService,
					itemLayout);
			recyclerView.setAdapter(adapter);
		} else {
			TrackListAdapter trackListAdapter = (TrackListAdapter) adapter;
			if (trackListAdapter != null) {
				trackListAdapter.setPlaylist(playlist);
				if (cacheService != null) {
					trackListAdapter.setCacheSource(cacheService);
				}
			}
		}
		restoreScrollPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentTrack =
						playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as stopped, or paused on a different
				// playlist. Auto-play therefore does not interrupt this playlist's paused track or
				// anything that is playing.
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentTrack) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentTrack) {
					playTrackAt(0);
				}
			} else {
				// With nothing pending, return before autoPlayPending is touched.
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Prefers the local playlist's mode, then the service's, and finally SEQUENTIAL.
	 */
	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					mode = audioService.getShuffleMode();
				} else {
					mode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Scrolls to the listIndex saved by savePlaybackState, or to 0 when none is stored.
	 */
	private void restoreScrollPosition() {
		int position = 0;
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			position = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Publishes the playlist to the manager and asks it to SAVE to Podcast810_playlist.json.
	 * PLAYLIST_SAVED needs no handling here.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.SAVE", null,
				this, Podcast810_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast810_playlist.json");
		Podcast810_PlaylistManager.setLoadedPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Asks the manager to LOAD the JSON playlist if it is no older than maxAge milliseconds. The
	 * answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls back to expanding
	 * from resources.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.action.LOAD", null,
				this, Podcast810_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast810_playlist.json");
		loadIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * On LOADED and EXPANDED, adopts the manager's playlist: repeat is reset to OFF, the shuffle
	 * mode is kept, the service is synced and the list redrawn. LOADED also saves the playlist
	 * again, and EXPANDED ends the refresh progress. NOT_LOADED falls back to expansion, and an
	 * ERROR with ERROR_EXPANDING hides progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// syncService is decided before playlist is replaced. The service is handed the
				// new playlist only if it held none or held an equivalent of the old one.
				boolean syncService = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Podcast810_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
					refreshTrackList();
					savePlaylist();

					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				loadPlaylistFromResources();
			} else if ("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean syncService = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();
				Playlist loadedPlaylist = Podcast810_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlaylist(playlist);
					refreshTrackList();
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
				hideRefreshProgress();
			} else if ("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.Podcast810.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
				if (status != null) {
					// Enum.valueOf throws for a status name that PlaylistStatus does not define.
					PlaylistStatus statusId = PlaylistStatus.valueOf(status);
					switch (statusId) {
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
	 * Carries the service's position into target before giving target to the service. When the
	 * service holds a different but equivalent playlist, the index comes from the service's
	 * playlist. If that index does not match the playing item, target is searched by item and then
	 * by URI. target also takes the service's playback state.
	 */
	private void syncPlaylist(Playlist target) {
		if (audioService == null) {
			return;
		}

		if (target == null) {
			return;
		}

		final Playlist currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null) {
			Playlist.validate();
			// isSame is checked against the field playlist, and isSameAs against target. If the
			// service's playlist is not equivalent to target, the method returns early and the
			// service keeps its own playlist.
			if (!currentPlaylist.isSame(playlist)) {
				if (!currentPlaylist.isSameAs(target)) {
					return;
				}
				int currentTrackIndex = currentPlaylist.getCurrentIndex();
				if (currentTrackIndex == -1 ||
						!AudioItem.areSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
					final AudioItem currentItem;
					currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						currentTrackIndex = target.indexOf(currentItem);
						if (currentTrackIndex == -1) {
							currentTrackIndex = target.indexOf(currentItem.uri);
						}
					} else {
						currentTrackIndex = -1;
					}
				}
				// An index of -1 or one out of range leaves target's current index unchanged.
				if (target.isValidIndex(currentTrackIndex)) {
					target.setCurrentIndex(currentTrackIndex);
				}
			}
			target.playbackState = audioService.getState();
		}

		audioService.setPlaylist(target);
		audioService.playerType = 2;
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String msg = "";
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null) {
					playlist.indexOf(uri);
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && playlist != null
						&& playlist.indexOf(uri) != -1) {
					Toast.makeText(Podcast810.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals(
						"Podcast810_cache.dat"))) {
					syncTask = new CacheSyncTask();
					if (syncTask != null) {
						syncTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				msg = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (msg != null && msg.length() > 0) {
					Toast.makeText(Podcast810.this, msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Before the menu exists, the request is remembered in refreshInProgress and replayed by
	 * initRefreshAction.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	private void hideRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshInProgress = false;
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in
	 * the SoundBoardActivity preferences. A null or empty msg skips the toast, which the menu
	 * paths rely on.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		final SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void setStatusText(String statusText) {
		this.statusText = statusText;

		// Looks up the title view lazily. playTrackAt and onStop clear titleView, which forces a
		// fresh lookup on the next call.
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(statusText);
		}
	}

	/**
	 * Clears the pending fetch, then on the main thread replaces the progress dialog with
	 * INFO_DIALOG. Real metadata puts the stream title under the item title and builds the
	 * infoShoutcast lines. TrackMetadata.empty() yields just the item title. Artist, album and
	 * year are always blanked, so those sections stay hidden.
	 */
	private void showTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		metadataTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(PROGRESS_DIALOG);
					String shoutcastInfo = "";
					// Compared by reference with TrackMetadata.empty(); any other metadata object
					// takes the detailed branch.
					if (metadata != null && metadata != TrackMetadata.empty()) {
						final String separator = System.getProperty("line.separator");
						if (metadata.getStreamTitle().length() > 0) {
							infoTitle = item.title + separator + separator + metadata
									.getStreamTitle();
						} else {
							infoTitle = item.title;
						}
						int hostStatus;
						// Any non-zero status counts as online. The remaining lines list current and unique
						// listeners, peak, maximum and bitrate, separated by the platform
						// line separator.
						if (metadata.status != 0) {
							hostStatus = R.string.metadata_status_online;
						} else {
							hostStatus = R.string.metadata_status_offline;
						}
						shoutcastInfo = getString(hostStatus) + separator;
						shoutcastInfo += getString(R.string.metadata_current_listeners,
								metadata.currentListeners, metadata.uniqueListeners) + separator;

						shoutcastInfo += getString(R.string.metadata_peak_listeners,
								metadata.peakListeners) + separator;

						shoutcastInfo += getString(R.string.metadata_max_listeners,
								metadata.maxListeners)
								+ separator;
						shoutcastInfo += getString(R.string.metadata_bitrate, metadata.bitrate);
					} else {
						infoTitle = item.title;
					}
					infoShoutcast = shoutcastInfo;
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
					infoScrollY = 0;

					showingTrackInfo = true;
					showDialog(INFO_DIALOG);

					isNewBadHtml(item.uri);
				}
			});
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!isPlayingThisPlaylist()) {
				return;
			}

			String msg = "";
			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
				if (progressBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
					progressBar.setProgress(position);
					if (currentTimeView == null) {
						currentTimeView = (TextView)
								findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						// TimeFormatter.formatTime turns the SEEK_POSITION value into the label
						// text.
						currentTimeView.setText(TimeFormatter.formatTime(position));
					}
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
				msg = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
				if (msg != null) {
					setStatusText(msg);
				}
			}
		}
	}

	/**
	 * Copies the service position into progressBar and the time label, showing 0:00 when the
	 * position is -1. It reschedules itself every 1000 ms while playing, and stops rescheduling
	 * once playback stops, progressBar is null or the service is gone.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (audioService != null) {
				if (progressBar != null) {
					final int position = audioService
							.getCurrentPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						if (currentTimeView == null) {
							currentTimeView = (TextView)
									findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							String pos = TimeFormatter.formatTime(position);
							currentTimeView.setText(pos);
						}
					} else {
						// -1 is passed through to setProgress, and the SeekBar clamps it to its
						// minimum of 0.
						progressBar.setProgress(position);
						if (currentTimeView == null) {
							currentTimeView = (TextView)
									findViewById(R.id.time_current);
						}
						if (currentTimeView != null) {
							currentTimeView.setText("0:00");
						}
					}
					if ((audioService.isPlaying())) {
						progressBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
}
