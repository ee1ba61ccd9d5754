/*
 * Shows one podcast's track list and drives playback, downloads and ringtone setting for it by
 * talking to three services: an audio playback service and an audio cache service, both bound
 * while the activity is started, and a playlist manager service reached only through intents. A
 * playlist either comes straight from resource arrays in onCreate or arrives later through a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED local broadcast; it is then synced with the playback
 * service and handed to the list adapter. Each cache binding, playback binding or cache load
 * starts a background CacheRefreshTask that brings the cache records in line with the files on
 * disk and the player's state. Menus and buttons turn user actions into service intents, and
 * onStop saves, cancels, unbinds and unregisters what onStart set up.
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
 * Implements the adapter's click and context-menu callbacks so the track list reports taps and
 * long presses back here, and View.OnClickListener for the player control buttons.
 */
public class Podcast_1607871196_2fe44d0c15 extends MivorioActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener
{
	/**
	 * Name of the saved playlist file; the same name goes into the playlist manager's load, expand
	 * and save intents and into the load PendingIntent given to the playback service.
	 */
	private static final String PLAYLIST_FILE = "Podcast_1607871196_2fe44d0c15_playlist.json";
	/**
	 * Cache record file the cache service loads on bind and on each later start; a LOADED
	 * broadcast naming it, or "audio_cache.dat", restarts the cache refresh.
	 */
	private static final String CACHE_FILE = "Podcast_1607871196_2fe44d0c15_cache.dat";
	/**
	 * Returned as the analytics activity type and lowercased into the event name, so
	 * analyticsEventName yields "podcast_event".
	 */
	private static final String ACTIVITY_TYPE = "Podcast";

	/**
	 * One Toast reused by setRepeatMode, so quick repeated taps on the repeat button replace the
	 * text instead of queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * Changed only by onToolbarSwatchReady, and only for colors other than -1.
	 */
	private int toolbarColor;

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog: TRACK_INFO_ACTION is
	 * the spinner shown while track info is fetched, SHOW_TRACK_INFO the dialog that holds the
	 * result.
	 */
	private static final int SHOW_TRACK_INFO		= 2;
	private static final int TRACK_INFO_ACTION		= 3;

	/**
	 * Context menu group ids; each menu item's own id is the track index, so onContextItemSelected
	 * switches on the group and reads the track from the item id. Group values must stay distinct
	 * from one another.
	 */
	private static final int CONTEXT_GROUP_PLAY = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_DOWNLOADED = 14;

	private static final int CONTEXT_PLAY = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_REWIND = 18;

	private static final int CONTEXT_DELETE = 19;

	/**
	 * The ringtone, notification and alarm groups double as permission request codes:
	 * saveWithPermissionCheck passes the group as the code and onRequestPermissionsResult switches
	 * on it.
	 */
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_GROUP_SHOW_INFO = 6;

	private int unusedFlagsA = ~0x20000000;
	private int unusedFlagsB = ~0x20000000;

	/**
	 * Static, so it applies to every instance; when false the download entries are left out of the
	 * track context menu.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Shared by all instances; isParentReachable asks it with the "material" key.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Taken from the binder in onServiceConnected; onServiceDisconnected leaves it set and
	 * onDestroy clears it, so a null check on it does not tell whether the binding is live.
	 */
	private AudioService audioService;
	/**
	 * audioBound turns true in the connection callback, audioBindingStarted as soon as bindService
	 * is called; onStart binds only when both are false, and onStop unbinds when either is true,
	 * so a binding still in progress is released too.
	 */
	private boolean audioBound = false;
	private boolean audioBindingStarted = false;
	/**
	 * Read from preferences in onStart; the intents and service fields set in this class use the
	 * literal player type 2 instead.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private AudioCacheService cacheService;
	/**
	 * Same pair of flags as for the playback service, for the cache service binding.
	 */
	private boolean cacheBound;
	private boolean cacheBindingStarted;

	/**
	 * The list the adapter shows. It may be swapped for the service's own instance on connect, or
	 * for the manager's playlist on a load or expand broadcast.
	 */
	private Playlist playlist;
	/**
	 * Cleared when the cache service disconnects.
	 */
	private CacheSource cacheStatus;

	/**
	 * Ringtone group and track index waiting on a permission answer; -1 in both means nothing is
	 * pending. They are set before a dialog or request goes out and reset on every answer, cancel
	 * or denial.
	 */
	private int pendingPermissionType = -1;
	private int pendingPermissionTrack = -1;

	/**
	 * Each flag must be true for the matching ringtone, notification or alarm context-menu case to
	 * go on; they start false.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	private boolean showShareAction = true;	// true if the track context menu offers sharing
	private boolean showShareInMenu = true;	// true if we are showing the share action in the options menu

	/**
	 * Looked up lazily and set back to null in playTrack and onStop, so the next setStatusText
	 * finds the view again.
	 */
	private TextView titleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	/**
	 * Last status shown in the title view; saved in onSaveInstanceState and shown again in
	 * onCreate.
	 */
	private String statusText;
	/**
	 * Flipped by the blink runnable on each run, so the time view alternates between hidden and
	 * shown.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it touch views and
	 * dialogs on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	// These are set in onCreate and persisted through different instances
	boolean showingTrackInfo;
	/**
	 * Text fields shown by the track info dialog. showTrackInfo fills them, onPrepareDialog
	 * renders them and the bundle carries them across a recreate; a null or empty field hides its
	 * section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, read from the live dialog on save and applied after
	 * layout in onPrepareDialog.
	 */
	int trackInfoScrollY;

	/**
	 * Item whose info is being fetched; non-null while a fetch runs, saved under
	 * "GettingTrackInfo", and when restored in onCreate it counts as restoring track info.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running fetch; cancelled when the spinner dialog is cancelled and in onDestroy.
	 */
	InfoTask trackInfoTask;

	/**
	 * Compared against a stream's uri in isNewBadHtml; volatile makes a write from one thread
	 * visible to reads on another. Saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * -1 until ThemeResolver sets it in onCreate; share text falls back to the theme name derived
	 * from it.
	 */
	private int defaultColor = -1;

	/**
	 * Each receiver is created and registered in onStart only while null, then unregistered and
	 * nulled in onStop, so a start and stop cycle registers each one exactly once.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private LocalBroadcastManager localBroadcast;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Holds only the newest refresh task; each bind or cache LOADED broadcast replaces it, and
	 * onStop cancels whatever it holds.
	 */
	private CacheRefreshTask cacheRefreshTask;

	/**
	 * True when the resource arrays describe a playlist the manager must expand; it chooses load
	 * or expand over building from resources and keeps the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * Auto-play requests: autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra,
	 * -1 meaning none. Both are consumed once, in onServiceConnected or in setupAdapter, whichever
	 * first finds both a playlist and a service.
	 */
	private boolean autoPlayFirst;
	private int autoPlayTrack = -1;

	// Keep track of media when orientation changes
	private boolean retainingInstance;

	// Views
	protected RecyclerView recyclerView;
	/**
	 * Also used to save and restore the first fully visible row.
	 */
	protected LinearLayoutManager layoutManager;

	// Menu items that we need to access directly
	private MenuItem refreshMenuItem;

	/**
	 * startProgressWhenReady records a spinner request made before the refresh menu item existed,
	 * which onCreateOptionsMenu then honours; needRefreshAction decides whether that item stays in
	 * the menu. Both survive recreation through the bundle.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	// View that we pass to the alert dialog
	private View trackInfoView;

	/**
	 * Service connection used to talk to the audio service.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		// Runs when the playback binding completes. If this activity already has a playlist, an
		// empty service gets ours, while a service holding an equivalent playlist keeps its
		// instance, which this activity and the adapter then adopt. After that a cache refresh
		// starts and a pending auto-play request is served, since playTrack needs the service.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();

			audioBound = true;
			// Keep the current playlist, but use the service's state
			if (
				(playlist != null) &&
				(audioService != null)
			) {
				Playlist servicePlaylist = audioService.getPlaylist();

				// An empty service list is treated the same as no list, so the service is handed
				// ours either way.
				if ( (servicePlaylist == null) || (servicePlaylist.size() == 0) )	// If the service has no playlist set it to our current playlist
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
				}
				else if (playlist.isSameAs(servicePlaylist))
				{
					// From here on the activity, the adapter and the service all hold one and the
					// same playlist object.
					playlist = servicePlaylist;
					audioService.playerType = 2;
					audioService.setPlaylistChanged(true);

					TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// Start any background tasks after the service is bound.
				cacheRefreshTask = new CacheRefreshTask();

				if (cacheRefreshTask != null) {
					cacheRefreshTask.execute();
				}

				// A specific track wins over autoPlayFirst, and both are cleared so the request
				// runs once. If the playlist was still null at connect time, the request waits for
				// setupAdapter instead.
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

			// Rebuilds the options menu so onPrepareOptionsMenu recomputes the go-to-current-track
			// item now that the service is present.
			supportInvalidateOptionsMenu();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag changes; audioService keeps its reference.
			audioBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		// Runs when the cache binding completes: it selects the cache file and loads the saved
		// records, nudges the playback service if it holds this playlist, gives the adapter the
		// cache as its source and starts a refresh.
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;

			// The same two calls are repeated by onStart whenever the service is already bound.
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadIfNotMissing(CACHE_FILE);

			if (audioService != null)
			{
				if ( (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) )
				{
					audioService.setPlaylistChanged(true);
				}
			}

			TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCacheSource(cacheService);
			}

			// Start any background tasks after the service is bound.
			cacheRefreshTask = new CacheRefreshTask();

			if (cacheRefreshTask != null) {
				cacheRefreshTask.execute();
			}
		}

		// On disconnect the adapter loses its cache source so rows stop reading from it;
		// cacheService itself stays set until onStop.
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheStatus = null;

			TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setCacheSource((CacheSource)null);
			}
		}
	};

	/**
	 * Toggles the visibility of the current time display.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable()
		{
			// blinkVisible starts false and is flipped after use, so the first run hides the time
			// view and the next one shows it again.
			@Override
			public final void run()
			{
				if (currentTimeView != null)
				{
					currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
					blinkVisible = !blinkVisible;
				}
			}
		}
	);

	/**
	 * Updates the progress bar during playback.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		// Copies the service position into the seek bar and time label, then reposts itself one
		// second later while the service is playing. Once playback stops the chain ends and
		// something must post it again. A position of -1 means none is known, and the label then
		// reads 0:00.
		@Override
		public final void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					int seekPosition = audioService.getCurrentPosition();

					if ( seekPosition != -1 )
					{
						seekBar.setProgress(seekPosition);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView)findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText(Podcast_1607871196_2fe44d0c15.formatTime(seekPosition));
						}
					}
					else
					{
						// -1 is passed on as is; ProgressBar clamps progress to its range, so the
						// bar shows its start.
						seekBar.setProgress(seekPosition);

						if (currentTimeView == null)
						{
							currentTimeView = (TextView)findViewById(R.id.time_current);
						}

						if (currentTimeView != null)
						{
							currentTimeView.setText("0:00");
						}
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Creates a pending intent that starts playback of the given track.
	 * @param context The context.
	 * @param requestCode Should be unique so you can cancel the intent later
	 * @return The pending intent.
	 */
	static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode)
	{
		// With flags 0, a PendingIntent equal to an existing one (same request code and intent,
		// extras ignored) comes back unchanged with the old extras, which is why each caller must
		// pass its own request code.
		Intent intent = buildPlayIntent(context, playlist, trackIndex, title);

		return PendingIntent.getService(context, requestCode, intent, 0);
	}

	/**
	 * Builds the service intent that plays trackIndex. Besides the index and player type it
	 * carries the playlist id when a playlist exists, the manager's key prefix, the title when
	 * non-empty, and a PendingIntent that starts the playlist manager's load of PLAYLIST_FILE, so
	 * the service holds its own way to request that load.
	 */
	private static Intent buildPlayIntent(Context context, Playlist playlist, int trackIndex, String title)
	{
		Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);

		intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);

		if (playlist != null)
		{
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
		}

		intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607871196_2fe44d0c15_PlaylistManager.getKeyPrefix());

		if ( (title != null) && !title.isEmpty() )
		{
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", title);
		}

		Intent loadIntent = Podcast_1607871196_2fe44d0c15_PlaylistManager.buildLoadIntent(context, PLAYLIST_FILE);
		// A fresh id for every build keeps this load PendingIntent from matching one made earlier
		// and reusing its old extras.
		int requestCode = IdGenerator.next();

		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, loadIntent, 0);

		intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

		return intent;
	}

	/**
	 * Builds share text as listening_to wrapped around a description. With a title, the
	 * description is the title, then any of artist, album and date in parentheses joined by
	 * commas, then a space and the uri; without a title, only the uri. For title "Intro", no
	 * artist, album "Talk" and no date it is "Intro (Talk) " followed by the uri. A null item, or
	 * one with neither title nor uri, gives listening_to around an empty string.
	 */
	private String describeTrack(AudioItem item)
	{
		String trackDescription = "";

		if (item != null)
		{
			String title = item.title;

			if (( title != null ) && ( title.length() > 0 ))
			{
				String artist = item.artist;
				String album = item.album;
				String date = item.date;
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveDate = (date != null) && (date.length() > 0);

				// Parentheses are added only when at least one extra field exists, so a bare title
				// becomes the title, a space and the uri.
				if ( haveArtist || haveAlbum || haveDate )
				{
					String exactDescription = title + " (";

					if (haveArtist)
					{
						exactDescription += artist;

						if (haveAlbum)
						{
							exactDescription += ", " + album;
						}

						if (haveDate)
						{
							// Dates go through DateParser and are printed by DateUtils as an
							// abbreviated date without a time.
							Date dateObject = DateParser.parse(date);
							exactDescription += ", " + DateUtils.formatDateTime(Podcast_1607871196_2fe44d0c15.this, dateObject.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveAlbum)
					{
						exactDescription += album;

						if (haveDate)
						{
							Date dateObject = DateParser.parse(date);
							exactDescription += ", " + DateUtils.formatDateTime(Podcast_1607871196_2fe44d0c15.this, dateObject.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (haveDate)
					{
						Date dateObject = DateParser.parse(date);
						exactDescription += DateUtils.formatDateTime(Podcast_1607871196_2fe44d0c15.this, dateObject.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					exactDescription += ")";
					title = exactDescription;
				}

				if (title.length() > 0)
					trackDescription += title + " ";

				trackDescription += item.uri;
			}
			else
			{
				String uri = item.uri;

				if ( (uri != null) && (uri.length() > 0) )
				{
					trackDescription += item.uri;
				}
			}
		}

		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Runs a ringtone action once external storage may be written. The group and track are stored
	 * first so the permission answer can finish the job. Without the permission it asks for it,
	 * through an explanation dialog when the system says a rationale should be shown, using the
	 * group as request code; with it, the group is mapped to a RingtoneManager type and the
	 * pending values are cleared.
	 */
	private void saveWithPermissionCheck(int ringtoneGroup, int track)
	{
		pendingPermissionType = ringtoneGroup;
		pendingPermissionTrack = track;

		// This is for writing external storage. If we don't have permission request it, otherwise go ahead
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showPermissionDialog(getString(R.string.file_save_permission_request), new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							// The request code is the pending group, so onRequestPermissionsResult
							// can tell which ringtone type to set.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Podcast_1607871196_2fe44d0c15.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingPermissionType);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							// Any answer other than OK, and the cancel listener below, drop the
							// pending request.
							default:
								pendingPermissionType = -1;
								pendingPermissionTrack = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
					}
				});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					ringtoneGroup);
			}
		}
		else
		{
			// Groups other than the three ringtone ones do nothing here but still clear the
			// pending values below.
			switch (ringtoneGroup)
			{
				case CONTEXT_GROUP_RINGTONE:
					setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
					break;

				case CONTEXT_GROUP_NOTIFICATION:
					setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case CONTEXT_GROUP_ALARM:
					setAsRingtone(track, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingPermissionType = -1;
			pendingPermissionTrack = -1;
		}
	}

	/**
	 * Asks the playlist manager to load PLAYLIST_FILE, passing maxAgeMillis as the
	 * MAX_AGE_MILLISECS extra. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the second one starts an expand.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent playlistIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.action.LOAD", null, this, Podcast_1607871196_2fe44d0c15_PlaylistManager.class);

		playlistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		playlistIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(playlistIntent);
	}

	/** Forgets the running info task and its item, so onSaveInstanceState stops saving the request. */
	void clearTrackInfoRequest()
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;
	}

	/** Called once the track info fields are filled: the info dialog opens at its top. */
	void prepareTrackInfoDialog()
	{
		trackInfoScrollY = 0;
	}

	/** Called when the track info dialog is about to be shown. */
	void onTrackInfoReady()
	{
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Shows the info dialog for item, using stream metadata when present. The request fields are
	 * cleared at once so a state save no longer records a fetch; the rest is posted to the handler
	 * so the dialog calls run on the main thread.
	 */
	void showTrackInfo(final AudioItem item, final TrackMetadata metadata)
	{
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					// Closes the fetch spinner before the result dialog opens.
					removeDialog(TRACK_INFO_ACTION);

					String metadataText;

					// The empty marker is compared by reference, so only null or the very instance
					// returned by TrackMetadata.empty() counts as no metadata.
					if ( (metadata == null) || (metadata == TrackMetadata.empty()) )
					{
						trackInfoTitle = item.title;
						metadataText = "";
					}
					else
					{
						String lineSeparator = System.getProperty("line.separator");

						String titlePart = metadata.getStreamTitle();

						if (titlePart.length() > 0)
						{
							// With a stream title the header becomes the item title, a blank line,
							// then the stream title; otherwise it is just the item title.
							titlePart = item.title + lineSeparator + lineSeparator + metadata.getStreamTitle();
						}
						else
						{
							titlePart = item.title;
						}

						trackInfoTitle = titlePart;

						// The metadata text has five lines: online or offline by a non-zero
						// status, current and unique listeners, peak, maximum and bitrate, with a
						// line separator after each but the last.
						String status = getString( metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + lineSeparator;

						String currentListeners = getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + lineSeparator;
						String peakListeners = getString(R.string.metadata_peak_listeners, metadata.peakListeners) + lineSeparator;
						String maxListeners = getString(R.string.metadata_max_listeners, metadata.maxListeners) + lineSeparator;
						String bitrate = getString(R.string.metadata_bitrate, metadata.bitrate);

						metadataText = status + currentListeners + peakListeners + maxListeners + bitrate;
					}

					trackInfoShoutcast = metadataText;
					// Artist, album and year are emptied so onPrepareDialog hides those sections;
					// only title, metadata and description show.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// showDialog leads to onPrepareDialog, which copies the fields just set into
					// the dialog view.
					showDialog(SHOW_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist, stores its name under REPEAT_MODE in
	 * a shared preferences file, and shows statusMessage as a toast only when it is non-empty. The
	 * options-menu items pass null, so only the repeat button shows a toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String statusMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		SharedPreferences pref = getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);

		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();

			if (edit != null)
			{
				edit.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously, so the mode is stored before the method returns.
				edit.commit();
			}
		}

		if ( (statusMessage != null) && (statusMessage.length() > 0) )
		{
			if ( (statusMessage != null) && (statusMessage.length() > 0) )
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null)
				{
					toast.setText(statusMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument.
	 */
	private void showPermissionDialog(String message, android.content.DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel)
	{
		AlertDialog dialog = new AlertDialog.Builder(this).
			setMessage(message).
			setPositiveButton(android.R.string.ok, listener).
			setNegativeButton(android.R.string.cancel, listener).
			setOnCancelListener(cancel).
			create();

		dialog.show();
	}

	/**
	 * True for a non-null url that differs from lastBadHtml; while lastBadHtml is null any
	 * non-null url counts as new.
	 */
	private boolean isNewBadHtml(String pageUrl)
	{
		return (pageUrl != null) && !pageUrl.equals(lastBadHtml);
	}

	/**
	 * Stores the pending ringtone request and asks the user to open the system screen where this
	 * package may be allowed to modify system settings. The result returns to onActivityResult
	 * with request code 50, which resumes the request if access was given.
	 */
	private void requestWriteSettings(int settingsType, int track)
	{
		pendingPermissionType = settingsType;
		pendingPermissionTrack = track;

		// Ask the user to allow this app to modify the system settings
		showPermissionDialog(getString(R.string.write_settings_permission_request), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + "com.mivorio.dev22397.app21851"));
						startActivityForResult(intent, 50);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingPermissionType = -1;
						pendingPermissionTrack = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		});
	}

	private void setStatusText(String status)
	{
		statusText = status;

		if (titleView == null)
			titleView = (TextView)findViewById(R.id.track_title);

		if (titleView != null)
			titleView.setText(status);
	}

	/**
	 * Hands activePlaylist to the playback service after carrying the service's state over. When
	 * the service holds a different but equivalent instance, the current index comes from the
	 * service: its own index if the track there is the one playing, else the position of the
	 * playing item in activePlaylist, searched by item and then by uri. Example: the service at
	 * index 3 but playing an item now at 5 in a freshly loaded list gives index 5. A
	 * non-equivalent service playlist makes the method return without touching the service.
	 */
	private void syncPlaylistWithService(Playlist activePlaylist)
	{
		if ( (audioService != null) && (activePlaylist != null) )
		{
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null)
			{
				Playlist.validate();

				// At both call sites this.playlist already is activePlaylist, so this asks whether
				// the service holds that same instance.
				if (!servicePlaylist.isSame(this.playlist))
				{
					if (!servicePlaylist.isSameAs(activePlaylist))
					{
						return;
					}

					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					int activePlaylistIndex = -1;

					if (servicePlaylistIndex != -1)
					{
						AudioItem trackItem = servicePlaylist.getItem(servicePlaylistIndex);
						AudioItem currentItem = audioService.getCurrentItem();

						if (AudioItem.areSame(trackItem, currentItem))
						{
							activePlaylistIndex = servicePlaylistIndex;
						}
					}

					if (activePlaylistIndex == -1)
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							activePlaylistIndex = activePlaylist.indexOf(currentItem);

							if (activePlaylistIndex == -1)
							{
								activePlaylistIndex = activePlaylist.indexOf(currentItem.uri);
							}
						}
					}

					// An index of -1 or one out of range leaves the active playlist's current
					// index unchanged.
					if (activePlaylist.isValidIndex(activePlaylistIndex))
					{
						activePlaylist.setCurrentIndex(activePlaylistIndex);
					}
				}

				// The playback state is copied even when the service already holds this instance.
				activePlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(activePlaylist);
			audioService.playerType = 2;
		}
	}

	/**
	 * A record counts as cached only when its key is non-empty and the file at the service's path
	 * for it exists; this touches the disk and is called from the refresh task's worker thread.
	 */
	private static boolean isCachedFile(AudioCacheService cacheService, String cacheKey)
	{
		return (cacheService != null) &&
			(cacheKey != null) &&
			(cacheKey.length() > 0) &&
			(new File(cacheService.getFilePath(cacheKey)).exists());
	}

	private static String formatTime(int milliseconds)
	{
		return TimeFormatter.formatTime(milliseconds);
	}

	/**
	 * Starts playback of the track at index. The playlist's current index is set first even if
	 * nothing plays. Playback needs both an adapter item and a service: the service gets the
	 * playlist, then a play intent with the index and, when the cache holds a saved position of 0
	 * or more, SEEK_TO so playback resumes there.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
		AudioItem item;

		if (adapter != null)
		{
			item = (AudioItem)adapter.getItem(index);
		}
		else
		{
			item = null;
		}

		if ( (item != null) && (audioService != null) )
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setPlaylistChanged(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", index);

			// Resume from the saved position
			if (cacheService != null)
			{
				int progress = cacheService.getProgress(item.uri);

				if (progress >= 0)
				{
					intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", progress);
				}
			}

			// If not yet bound, the same intent is used to bind, and audioBindingStarted keeps
			// onStart from binding a second time.
			startService(intent);
			titleView = null;

			if (!audioBound)
			{
				audioBindingStarted = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Checks in order that external storage is mounted, the playlist and item exist, the item is
	 * not a live stream and, for the ringtone type only, the device has telephony; each failure
	 * shows its own toast. On success SetRingtoneService gets the item, the playlist folder and
	 * the type, and its result actions reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(int track, int ringtoneType)
	{
		if ( isExternalStorageMounted() )
		{
			AudioItem item = null;

			if (playlist != null)
			{
				if (playlist.isValidIndex(track))
				{
					item = playlist.getItem(track);
				}

				if (item != null)
				{
					if (item.type.isLiveStream())
					{
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if ( !isPhoneCapable() && ( ringtoneType == RingtoneManager.TYPE_RINGTONE ) )
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

						ringtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						ringtoneIntent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(ringtoneIntent);
					}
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
		}
		else
		{
			String typeName = ringtoneTypeName(ringtoneType);
			String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeName);

			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; every caller here passes one of the three
	 * handled types, and any other value throws.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		int resId;

		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;

			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(resId);
	}

	/**
	 * Gives "podcast_event" from ACTIVITY_TYPE "Podcast".
	 */
	static private String analyticsEventName()
	{
		return ACTIVITY_TYPE.toLowerCase() + "_event";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return ACTIVITY_TYPE;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast_1607871196_2fe44d0c15_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * Asks the playlist manager to expand the playlist and save it afterwards.
	 */
	private void expandPlaylist()
	{
		// Sends the playlist manager a template playlist plus the four track resource arrays so it
		// can expand them, save the result to PLAYLIST_FILE and answer. PLAYLIST_EXPANDED, or an
		// ERROR with status ERROR_EXPANDING, stops the spinner started at the end.
		Intent expandIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607871196_2fe44d0c15_PlaylistManager.class);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Podcast_1607871196_2fe44d0c15/podcast_playlist_39";
		builder.expandMode = Playlist.ExpandMode.MANUAL;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15_Episode";

		// The template is stored on the manager class before the intent is sent, since the intent
		// itself carries only resource ids and the file name.
		Podcast_1607871196_2fe44d0c15_PlaylistManager.setCurrentPlaylist(builder.build());

		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607871196_2fe44d0c15_track_files);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607871196_2fe44d0c15_track_titles);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607871196_2fe44d0c15_track_descriptions);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607871196_2fe44d0c15_track_types);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		expandIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(expandIntent);

		startRefreshSpinner();
	}

	/**
	 * Creates the track adapter on first use and afterwards only swaps in the current playlist and
	 * cache source, then scrolls back to the saved row. Auto-play is tried only when both a
	 * playlist and a service exist; otherwise the request is left for onServiceConnected.
	 */
	private void setupAdapter()
	{
		if (recyclerView == null)
		{
			return;
		}

		// Set up an adapter to show the playlist
		if (recyclerView.getAdapter() == null)
		{
			TrackListAdapter adapter = new TrackListAdapter(
				this,
				this, this, playlist, cacheService,
				R.layout.podcast_list_row_podcast_1607871196_2fe44d0c15
			);

			recyclerView.setAdapter(adapter);
		}
		else
		{
			// Playlist may have changed
			TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();

			if (adapter != null)
			{
				adapter.setPlaylist(playlist);

				if (cacheService != null)
				{
					adapter.setCacheSource(cacheService);
				}
			}
		}

		restoreListPosition();

		if ( (playlist != null) && (audioService != null) )
		{
			// Auto-play starts only if the service is stopped, or is paused on another playlist.
			// The requested index is dropped in any case, so it is tried once.
			if (autoPlayTrack >= 0)
			{
				// Example: track 2 requested while the service is paused on another playlist plays
				// track 2; when it is paused on this playlist nothing plays, and the request is
				// dropped all the same.
				boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (
					audioService.isStopped() ||
					( audioService.isPaused() && !playingThisPlaylist )
				) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;
			}
			else if (autoPlayFirst)
			{
				boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());

				if (
					audioService.isStopped() ||
					( audioService.isPaused() && !playingThisPlaylist )
				) {
					playTrack(0);
				}
			}

			autoPlayFirst = false;	// cleared whether or not a track was played
		}
	}

	/**
	 * Prefers the playlist's own shuffle mode, then the service's, and falls back to SEQUENTIAL
	 * when neither exists. Callers use it to carry shuffle over to a newly built or loaded
	 * playlist.
	 */
	private Playlist.ShuffleMode currentShuffleMode()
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

	/**
	 * Reads the row saved by saveListPosition from this activity's own preferences, defaulting to
	 * 0, the top.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null)
		{
			int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			// -1 comes back when no row is fully visible, for example with an empty list, and is
			// stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (listIndex == -1)
			{
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				SharedPreferences.Editor edit = prefs.edit();

				if (edit != null)
				{
					edit.putInt("listIndex", listIndex);

					// Could be updated if we're playing a track
					if (playlist != null)
					{
						// Player state name and current index are stored beside the row;
						// playbackState must be non-null whenever a playlist exists.
						edit.putString("playerState", playlist.playbackState.name());
						edit.putInt("currentTrack", playlist.getCurrentIndex());
					}

					edit.commit();
				}
			}
		}
	}

	/**
	 * Checks whether the play service is playing the current playlist
	 * @return True if it is
	 */
	private boolean isPlayingThisPlaylist()
	{
		// True only when a service exists and holds an equivalent playlist; prev, next and the
		// service receiver depend on it.
		return
			(audioService != null) &&
			(playlist != null) &&
			playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		boolean settingsOkay = true;

		// Before API 23 write-settings access cannot be withheld at run time, so the check counts
		// as passed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			settingsOkay = Settings.System.canWrite(this);
		}

		return settingsOkay;
	}

	private boolean isPhoneCapable()
	{
		TelephonyManager manager =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service the device is treated as phone capable; otherwise any phone
		// type but NONE counts.
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * If the refresh item does not exist yet the flag stays true and onCreateOptionsMenu starts
	 * the spinner once the menu is built; otherwise the action view is expanded now and the flag
	 * cleared.
	 */
	private void startRefreshSpinner()
	{
		startProgressWhenReady = true;

		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
	}

	private void stopRefreshSpinner()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Saves the playlist to the current save file
	 */
	private void savePlaylistFile()
	{
		// Stores the playlist on the manager class, then asks the manager to write it to
		// PLAYLIST_FILE; the PLAYLIST_SAVED reply needs no handling.
		Intent saveIntent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.action.SAVE", null, this, Podcast_1607871196_2fe44d0c15_PlaylistManager.class);

		saveIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Podcast_1607871196_2fe44d0c15_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	/**
	 * Status changes and a loaded cache file redraw the list, a loaded file also restarts the
	 * refresh task, and a deleted file of this playlist or an error message each show a toast.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( "com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action) )
			{
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if (
				"com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
			) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (
					(fromUri != null) &&
					(fromUri.length() > 0) &&
					(playlist != null)
				) {
					playlist.indexOf(fromUri);
				}
			}
			else if ( "com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action) )
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (
					(fromUri != null) &&
					(fromUri.length() > 0) &&
					(playlist != null) &&
					(playlist.indexOf(fromUri) != -1)
				) {
					Toast.makeText(Podcast_1607871196_2fe44d0c15.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
			{
				String cacheKey = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");

				// Only the two cache files this activity uses trigger work; loads of other cache
				// files are ignored.
				if (
					(cacheKey != null) &&
					(
						cacheKey.equals("audio_cache.dat") ||
						cacheKey.equals(CACHE_FILE)
					)
				) {
					cacheRefreshTask = new CacheRefreshTask();

					if (cacheRefreshTask != null) {
						cacheRefreshTask.execute();
					}

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

				if (
					(errorMessage != null) &&
					(errorMessage.length() > 0)
				) {
					Toast.makeText(Podcast_1607871196_2fe44d0c15.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Drops every broadcast unless the service is playing this playlist, so another playlist's
	 * progress or errors never reach this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			boolean partOfThisPlaylist = isPlayingThisPlaylist();

			if (!partOfThisPlaylist) {
				return;
			}

			if ( "com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action) )
			{
				intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);

				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ( "com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action) )
			{
				// Position updates are applied only while a seek bar is attached.
				if (seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

					seekBar.setProgress(seekPosition);

					if (currentTimeView == null)
					{
						currentTimeView = (TextView)findViewById(R.id.time_current);
					}

					if (currentTimeView != null)
					{
						currentTimeView.setText(formatTime(seekPosition));
					}
				}
			}
			else if ( "com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
			{
			}
			else if ( "com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action) )
			{
			}
			else if ( "com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action) )
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

				if (errorMessage != null)
				{
					setStatusText(errorMessage);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( "com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action) )
			{
			}
			else if ( "com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action) )
			{
			}
		}
	}

	/**
	 * Installs playlists the manager reports as loaded or expanded, starts an expand when loading
	 * fails, and stops the spinner on an expand result or an expand error.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ( "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
			{
				// Still reads the field, since the local named playlist is declared below; the
				// check is made against the old playlist and is also true when the service has no
				// playlist.
				boolean playingThisPlaylist =
					(audioService != null) &&
					( (audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist) );

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				// Shuffle is taken before the field is replaced, so the old playlist's mode
				// carries over; repeat is always reset to OFF.
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();

				Playlist playlist = Podcast_1607871196_2fe44d0c15_PlaylistManager.getCurrentPlaylist();

				if (playlist != null)
				{
					Podcast_1607871196_2fe44d0c15.this.playlist = playlist;
					Podcast_1607871196_2fe44d0c15.this.playlist.repeatMode = repeatMode;
					Podcast_1607871196_2fe44d0c15.this.playlist.shuffleMode = shuffleMode;

					// Syncing first gives the new playlist the service's current index and state
					// before the adapter shows it.
					syncPlaylistWithService(Podcast_1607871196_2fe44d0c15.this.playlist);
					setupAdapter();
					// The loaded playlist is written back to PLAYLIST_FILE at once.
					savePlaylistFile();

					if (playingThisPlaylist)
					{
						audioService.setPlaylist(Podcast_1607871196_2fe44d0c15.this.playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}
			}
			else if ( "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
			{
				// A failed load falls back to having the manager build the playlist from its
				// resource arrays.
				expandPlaylist();
			}
			else if ( "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
			{
				boolean playingThisPlaylist =
					(audioService != null) &&
					( (audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist) );

				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				Playlist.ShuffleMode shuffleMode = currentShuffleMode();

				Playlist playlist = Podcast_1607871196_2fe44d0c15_PlaylistManager.getCurrentPlaylist();

				if (playlist != null)
				{
					Podcast_1607871196_2fe44d0c15.this.playlist = playlist;
					Podcast_1607871196_2fe44d0c15.this.playlist.repeatMode = repeatMode;
					Podcast_1607871196_2fe44d0c15.this.playlist.shuffleMode = shuffleMode;

					syncPlaylistWithService(Podcast_1607871196_2fe44d0c15.this.playlist);
					// No save here: the expand intent already asked the manager to save after
					// expanding.
					setupAdapter();

					if (playingThisPlaylist)
					{
						audioService.setPlaylist(Podcast_1607871196_2fe44d0c15.this.playlist);
						audioService.playerType = 2;
					}

					supportInvalidateOptionsMenu();
				}

				stopRefreshSpinner();
			}
			else if ( "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) )
			{
			}
			else if ( "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.ERROR".equals(action) )
			{
				String statusName = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");

				if (statusName != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status)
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

	/**
	 * Background task that refreshes the cache
	 */
	final class CacheRefreshTask extends AsyncTask
	{
		/**
		 * Raw AsyncTask: doInBackground returns a Boolean telling whether any cache record
		 * changed, and onPostExecute redraws the list only then.
		 */
		public CacheRefreshTask()
		{
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// The service is copied to a local once, since onStop may null the field while this
			// runs on a worker thread.
			final AudioCacheService cacheService = Podcast_1607871196_2fe44d0c15.this.cacheService;
			boolean refreshUI = false;

			if ( (playlist != null) && (cacheService != null) )
			{
				// The loop brings the cache records into line with the files on disk and the
				// service state. A pinned item is unpinned when its file is
				// gone. An unpinned DOWNLOADED item is pinned if its file exists, or reset to NONE
				// if not. A QUEUED item is downloaded when downloading is enabled. A PLAYING or
				// STREAMING item that is not the service's current track becomes STOPPED.
				boolean downloadingEnabled = NetworkChecker.canAutoDownload();

				// With a service, playing-state bookkeeping runs too; without one only the pin and
				// DOWNLOADED checks below run.
				if (audioService != null)
				{
					boolean playingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
					// The current item only matters together with playingThisPlaylist, which both
					// checks that use it also test.
					AudioItem currentItem = playingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();

					int playlistSize = playlist.size();

					// isCancelled is checked on each pass, so a cancel from onStop ends the loop
					// between items.
					for ( int playlistIndex = 0; ( playlistIndex < playlistSize ) && !isCancelled(); ++playlistIndex )
					{
						AudioItem playlistItem = playlist.getItem(playlistIndex);

						if (playlistItem != null)
						{
							String playlistItemUri = playlistItem.uri;

							boolean playlistItemIsCurrent = playlistItem.isSameAs(currentItem);

							if ( cacheService.hasItem(playlistItemUri) )
							{
								CacheItem cacheItem = cacheService.getItem(playlistItemUri);
								String cacheKey = cacheItem.fileName;

								if (cacheItem.pinned)
								{
									if ( !isCachedFile(cacheService, cacheKey) )
									{
										cacheService.setPinned(playlistItemUri, false);
										refreshUI = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (isCachedFile(cacheService, cacheKey))
									{
										cacheService.setPinned(playlistItemUri, true);
									}
									else
									{
										cacheService.setState(playlistItemUri, CacheItem.CacheState.NONE);
									}

									refreshUI = true;
								}

								CacheItem.CacheState cacheState = cacheItem.state;

								if (downloadingEnabled && (cacheState == CacheItem.CacheState.QUEUED))
								{
									if ( playlistItem.isRemote() && !playlistItem.type.isLiveStream() )
									{
										// Only remote items that are not live streams are
										// downloaded, with the same false flag a plain download
										// from the context menu uses.
										cacheService.download(playlistItem.uri, false);
									}
								}
								else if ( (cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING) )
								{
									if ( !playingThisPlaylist || !playlistItemIsCurrent )
									{
										cacheService.setState(playlistItemUri, CacheItem.CacheState.STOPPED);
										refreshUI = true;
									}
								}
							}

							// The current track's record then mirrors the player: STREAMING or
							// PLAYING while playing, PAUSED while paused, left as it is otherwise.
							if (playingThisPlaylist && playlistItemIsCurrent)
							{
								if (audioService.isPlaying())
								{
									if  (audioService.isStreaming())
									{
										cacheService.setState(playlistItemUri, CacheItem.CacheState.STREAMING);
									}
									else
									{
										cacheService.setState(playlistItemUri, CacheItem.CacheState.PLAYING);
									}

									refreshUI = true;
								}
								else if (audioService.isPaused())
								{
									cacheService.setState(playlistItemUri, CacheItem.CacheState.PAUSED);
									refreshUI = true;
								}
							}
						}
					}
				}
				else
				{
					// We have no audio service to look at. The best we can do is get the saved state
					int playlistSize = playlist.size();

					for ( int playlistIndex = 0; ( playlistIndex < playlistSize ) && !isCancelled(); ++playlistIndex )
					{
						AudioItem playlistItem = playlist.getItem(playlistIndex);

						if (playlistItem != null)
						{
							String playlistItemUri = playlistItem.uri;

							if ( cacheService.hasItem(playlistItemUri) )
							{
								CacheItem cacheItem = cacheService.getItem(playlistItemUri);
								String cacheKey = cacheItem.fileName;

								if (cacheItem.pinned)
								{
									if ( !isCachedFile(cacheService, cacheKey) )
									{
										cacheService.setPinned(playlistItemUri, false);
										refreshUI = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									if (isCachedFile(cacheService, cacheKey))
									{
										cacheService.setPinned(playlistItemUri, true);
									}
									else
									{
										cacheService.setState(playlistItemUri, CacheItem.CacheState.NONE);
									}

									refreshUI = true;
								}
							}
						}
					}
				}
			}
			else
			{
				if (playlist != null)
				{
					AudioCacheService service = cacheService;
				}
			}

			return refreshUI;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The Boolean from doInBackground is unboxed here.
			boolean refreshUI = (Boolean)result;

			if ( !isCancelled() && refreshUI )
			{
				if (recyclerView != null)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled()
		{
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets up the list, restores what onSaveInstanceState wrote, and decides how the playlist
		// will arrive.
		super.onCreate(savedInstanceState);

		localBroadcast =  LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607871196_2fe44d0c15_activity_title);

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (defaultColor == -1)
		{
			defaultColor = ThemeResolver.resolve(this);
		}

		boolean restoringTrackInfo;

		if (savedInstanceState != null)
		{
			// Keys here must match those written in onSaveInstanceState, including "LastBad7Html".
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			if (pendingTrackInfoItem != null)
			{
				// A fetch that was running at save time counts as restoring track info.
				restoringTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null)
			{
				setStatusText(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		Intent intent = getIntent();

		// The auto-play extra is read only on a fresh start, so a recreate does not play the track
		// again.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// If we're loading now, just hang tight and we'll see that we don't load when the playlist is reconstituted
		if (Podcast_1607871196_2fe44d0c15_PlaylistManager.isLoading(this) == true)
		{
			// When the manager is already loading, no new load is sent and its broadcast installs
			// the playlist. Expandability is computed only on a fresh start, because otherwise the
			// bundle restored it.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871196_2fe44d0c15_track_types, R.array.Podcast_1607871196_2fe44d0c15_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Podcast_1607871196_2fe44d0c15_PlaylistManager.isExpanding(this))
				startRefreshSpinner();
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871196_2fe44d0c15_track_types, R.array.Podcast_1607871196_2fe44d0c15_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// One day normally; 0 while the info dialog is shown or being restored.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
				loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built straight from the four resource arrays, with
				// no manager round trip, so the adapter can be set up at once.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.name = "Podcast_1607871196_2fe44d0c15/podcast_playlist_39";

				Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(
					this,
					R.array.Podcast_1607871196_2fe44d0c15_track_files, R.array.Podcast_1607871196_2fe44d0c15_track_titles, R.array.Podcast_1607871196_2fe44d0c15_track_descriptions,
					R.array.Podcast_1607871196_2fe44d0c15_track_types
				);

				resourceBuilder.expandMode = Playlist.ExpandMode.MANUAL;
				resourceBuilder.shuffleMode = currentShuffleMode();
				resourceBuilder.repeatMode = Playlist.RepeatMode.OFF;
				resourceBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15_Episode";

				playlist = resourceBuilder.build();

				setupAdapter();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);

		AdManager.loadContentAds();

		// Remember the current display rotation
		WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Called on startup or when the activity is re-shown.
	 */
	@Override
	public void onStart() {
		// Binds the playback and cache services unless already bound or binding, and registers the
		// four local receivers that onStop unregisters.
		super.onStart();

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioBound && !audioBindingStarted)
		{
			audioBindingStarted = true;

			Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);

			serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);

			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindingStarted)
		{
			cacheBindingStarted = true;

			Context applicationContext = getApplicationContext();
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, applicationContext, AudioCacheService.class);

			// The cache service is also started, so it keeps running after onStop unbinds;
			// BIND_IMPORTANT raises its priority while bound.
			startService(serviceIntent);

			bindService(serviceIntent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		}
		else if (cacheBound && (cacheService != null))
		{
			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadIfNotMissing(CACHE_FILE);
		}

		if (cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			// An intent matches a filter only if all its categories are in the filter, so DEFAULT
			// is added here and in the three filters below to accept senders that set that
			// category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();

			if (cacheReceiver != null)
				localBroadcast.registerReceiver(cacheReceiver, filter);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null)
				localBroadcast.registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();

			if (setRingtoneReceiver != null)
				localBroadcast.registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();

			if (playlistReceiver != null)
				localBroadcast.registerReceiver(playlistReceiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving it.
		if (playlistExpandable && !Podcast_1607871196_2fe44d0c15_PlaylistManager.isSaving(this))
		{
			savePlaylistFile();
		}

		// Cancel long running work as soon as possible.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (audioBound || audioBindingStarted)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBindingStarted = false;
		}

		TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();

		if (adapter != null)
		{
			adapter.setCacheSource((CacheSource)null);
		}

		// saveCache must run before cacheService is set to null below.
		AudioCacheService.saveCache(this, cacheService);

		if (cacheBound || cacheBindingStarted)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindingStarted = false;
			cacheService = null;
		}

		if (cacheReceiver != null)
		{
			localBroadcast.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcast.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			localBroadcast.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			localBroadcast.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are dropped so the next start finds them again.
		titleView = null;
		seekBar = null;

		stopRefreshSpinner();
	}

	@Override
	public void onDestroy()
	{
		// Cancels a running info fetch and clears the request before the activity goes away.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		super.onDestroy();
	}

	/**
	 * Called on orientation change or when the user moves this activity to
	 * the background.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A running fetch is saved so the recreated activity knows track info was being fetched.
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo)
		{
			// The scroll offset is read from the live dialog only when it is showing; otherwise
			// the key is left out and onCreate reads 0.
			if (trackInfoView != null)
			{
				View scroller = trackInfoView.findViewById(R.id.scrollview);

				if (scroller != null)
				{
					trackInfoScrollY = scroller.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Called when the activity is re-shown. Reloads or expands an expandable playlist if needed.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed: an EXPANDED status expands again, SAVED loads
		// the file with a one-day max age, and any other status does nothing.
		if (playlistExpandable)
		{
			AdManager.restart();

			PlaylistStatus status = Podcast_1607871196_2fe44d0c15_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int color, int secondaryColor)
	{
		// -1 means no color was found.
		if (color != -1)
		{
			toolbarColor = color;
		}
	}

	@Override
	protected void setContentView()
	{
		// Layout installed through the base class's setContentView hook.
		setContentView(R.layout.audio_main);
	}

	/**
	 * Called when it is time to create the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// When sharing is on, the item is forced into the action bar with the share icon;
		// otherwise it is removed.
		if (showShareInMenu)
		{
			MenuItem share = menu.findItem(R.id.share);

			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (share != null)
				{
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed starts now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady)
			{
				startRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Called after a delayed ad load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);

		AdManager.loadContentAds();
	}

	/**
	 * This is called just before the options menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The go-to-current-track item shows only when the service plays this playlist and it has
		// a current index; supportInvalidateOptionsMenu elsewhere makes this run again.
		MenuItem currentTrackItem = menu.findItem( R.id.goto_current_track );

		if (currentTrackItem != null)
		{
			boolean enable = false;

			if ( (playlist != null) && (audioService != null) )
			{
				boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();

				if ( currentPlaylist && (currentTrack != -1) )
				{
					enable = true;
				}
			}

			currentTrackItem.setVisible(enable);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			// Repeat changes from the menu pass no message, so no toast appears.
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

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

			case R.id.preferences:
			{
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);

				startActivity(prefsIntent);

				handled = true;
			}	break;

			case R.id.refresh:
			{
				// The row is saved first so setupAdapter, run when PLAYLIST_EXPANDED arrives,
				// scrolls back to it.
				saveListPosition();
				expandPlaylist();

				handled = true;

				analyticsEventName();
				getActivityTitleForAnalytics();
			}	break;

			case R.id.share:
			{
				String shareText = "";

				// Share text prefers the service's now-playing text, skipping the no_track
				// placeholder, followed by a space and the playing item's uri; otherwise the
				// playlist's current track through describeTrack; and last the theme name.
				// Example: now playing "Ep 5" gives listening_to around "Ep 5", a space and the
				// uri.
				if ( (audioService != null) && audioService.isActive() )
				{
					String title = audioService.getNowPlayingText();

					if ( (title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)) )
					{
						shareText += getString( R.string.listening_to, title );
					}

					AudioItem item2 = audioService.getCurrentItem();

					if (item2 != null)
					{
						if (shareText.length() > 0)
						{
							shareText += " ";
						}

						shareText += item2.uri;
					}
				}
				else if ( (playlist != null) && (playlist.getCurrentIndex() != -1) )
				{
					shareText += describeTrack( playlist.getCurrentItem() );
				}

				if (shareText.length() == 0)
				{
					shareText = getString( R.string.listening_to, ThemeResolver.getThemeName(this, defaultColor) );
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(shareIntent);

				handled = true;
			}	break;

			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}	break;

			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			}	break;

			case R.id.stop:
			{
				if (audioService != null)
				{
					startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass()) );
				}

				handled = true;
			}	break;

			case R.id.goto_current_track:
			{
				handled = true;

				Intent currentIntent = null;

				// Only a track the service is playing from this playlist can be opened; the
				// playlist reaches the episode screen through the manager class, and CLEAR_TOP
				// brings an existing episode screen to the top.
				if ( (playlist != null) && (audioService != null) )
				{
					boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();

					if ( currentPlaylist && (currentTrack != -1) )
					{
						currentIntent = new Intent(this, Podcast_1607871196_2fe44d0c15_Episode.class);

						currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						currentIntent.putExtra( "TRACK_INDEX", currentTrack );
						Podcast_1607871196_2fe44d0c15_PlaylistManager.setCurrentPlaylist(playlist);
					}
				}

				if (currentIntent == null)
				{
					String message = getString(R.string.no_current_track);

					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				else
				{
					startActivity(currentIntent);
				}
			}	break;
		}

		if (!handled)
		{
			// Items not handled here go to the base class.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onPause()
	{
		// The row is saved whenever the activity leaves the foreground.
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Called before the dialog is shown. This is where we set the contents before doing our custom handling.
	 * @param id The id of the dialog being prepared.
	 * @param alertDialog The dialog instance.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog alertDialog)
	{
		// For the info dialog this fills the view from the stored fields each time it is shown;
		// for the spinner dialog it starts the fetch for pendingTrackInfoItem.
		super.onPrepareDialog(id, alertDialog);

		if (id == SHOW_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

					if (textView != null)
					{
						// A null or empty title shows the track_has_no_title text.
						String titleText = (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title);

						textView.setText(titleText);
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					// Each section shows its heading, divider and text when its field is non-empty
					// and hides all three with GONE otherwise, so no gap is left.
					if ( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) )
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}

						if (artistText != null)
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}

						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}

						if (artistText != null)
						{
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if ( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) )
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}

						if (albumText != null)
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}

						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}

						if (albumText != null)
						{
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView dateText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if ( (trackInfoYear != null) && (trackInfoYear.length() > 0) )
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}

						if (dateText != null)
						{
							dateText.setText(trackInfoYear);
							dateText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}

						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}

						if (dateText != null)
						{
							dateText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if ( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) )
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcastText != null)
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}

						if (shoutcastText != null)
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

					if ( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) )
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionText != null)
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null)
							{
								// Posted so the scroll applies after the new text has been laid
								// out; only the description branch restores the saved offset.
								scrollView.post(new Runnable()
								{
									@Override
									public final void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}

						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}

						if (descriptionText != null)
						{
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == TRACK_INFO_ACTION)
		{
			// Live streams go through ItemDownloader unless their url equals lastBadHtml, assets
			// through AssetLoadTask over a file descriptor, and other items through HttpInfoTask.
			// Each task is stored in trackInfoTask so a cancel can stop it.
			final AudioItem item = pendingTrackInfoItem;

			if (item != null)
			{
				if ( item.type.isLiveStream() )
				{
					if ( isNewBadHtml(item.uri) )
					{
						pendingTrackInfoItem = item;

						ItemDownloader.DownloadCallback listener = new Podcast_1607871196_2fe44d0c15$15(this, item);
						ItemDownloader downloader = new ItemDownloader(listener);
						trackInfoTask = downloader;
						downloader.execute(item.uri);
					}
					else
					{
						// We have no metadata, but we know there's no predefined track info either
						showTrackInfo(item, TrackMetadata.empty());
					}
				}
				else
				{
					pendingTrackInfoItem = item;

					InfoListener listener = new Podcast_1607871196_2fe44d0c15$16(this, item);

					if ( item.isAsset() )
					{
						AssetLoadTask loadTask = new AssetLoadTask(listener);
						trackInfoTask = loadTask;

						try
						{
							String trackPath = item.uri;
							// Assets sit under the playlist folder when one is set; folder "ep"
							// and uri "a.mp3" give the path "ep/a.mp3".
							String trackFolder = (playlist != null) ? playlist.folder : null;

							if ( (trackFolder != null) && !"".equals(trackFolder) )
							{
								trackPath = trackFolder + "/" + trackPath;
							}

							// openFd throws IOException for a missing asset and for one stored
							// compressed.
							loadTask.execute( new AssetFileDescriptor[] { getAssets().openFd(trackPath) } );
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							// Removal and toast are posted so they run after the current
							// showDialog call returns.
							if (handler != null)
							{
								handler.post(new Runnable()
								{
									@Override
									public final void run()
									{
										removeDialog(TRACK_INFO_ACTION);
										Toast.makeText(Podcast_1607871196_2fe44d0c15.this, "Unable to load: " + item.uri, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}
					else
					{
						HttpInfoTask loadTask = new HttpInfoTask(listener);
						trackInfoTask = loadTask;
						loadTask.execute(item.uri);
					}
				}
			}
			else if (handler != null)
			{
				// With nothing to fetch the spinner is removed again, posted for the same reason.
				handler.post(new Runnable()
				{
					@Override
					public final void run()
					{
						removeDialog(TRACK_INFO_ACTION);
					}
				});
			}
		}
	}

	/**
	 * This is where our dialogs are created
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Built once per id and reused by the managed-dialog system until removeDialog discards
		// it.
		Dialog resultDialog = null;

		switch (id)
		{
			case TRACK_INFO_ACTION:
			{
				ProgressDialog progress = new ProgressDialog(this);

				String message = getString(R.string.getting_track_info);

				progress.setMessage(message);
				progress.setIndeterminate(true);

				// Cancelling the spinner stops the fetch and discards the dialog, so the next
				// request builds a fresh one.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							removeDialog(TRACK_INFO_ACTION);
						}
					}
				});

				resultDialog = progress;
			}	break;

			case SHOW_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
				// can reach its children.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				resultDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int whichButton) {
							// Closing the dialog either way clears the flag so a recreate does not
							// reopen it.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					})
					.create();
			}	break;

			default:
				resultDialog = super.onCreateDialog(id);
				break;
		}

		return resultDialog;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// Code 50 is the write-settings screen opened by requestWriteSettings. With access
		// granted, the stored request goes on to the storage check in saveWithPermissionCheck;
		// without it, the request is dropped.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if ( (pendingPermissionType != -1) && (pendingPermissionTrack != -1) )
				{
					saveWithPermissionCheck(pendingPermissionType, pendingPermissionTrack);
				}
			}
			else
			{
				pendingPermissionType = -1;
				pendingPermissionTrack = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request codes are the ringtone group ids; a granted result sets the stored track as that
		// type, a denial does nothing, and the pending request is cleared afterwards in every
		// case, so the track is read before the reset.
		switch (requestCode)
		{
			case CONTEXT_GROUP_RINGTONE:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
				{
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case CONTEXT_GROUP_NOTIFICATION:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
				{
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case CONTEXT_GROUP_ALARM:
				if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) )
				{
					setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingPermissionType = -1;
		pendingPermissionTrack = -1;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onTrackClick(int index)
	{
		// Negative indexes are ignored. The playlist is passed to the episode screen through the
		// manager class, and AdManager.launch receives the launcher instead of this method calling
		// startActivity.
		if (index >= 0)
		{
			Intent intent = new Intent(this, Podcast_1607871196_2fe44d0c15_Episode.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra( "TRACK_INDEX", index );
			Podcast_1607871196_2fe44d0c15_PlaylistManager.setCurrentPlaylist(playlist);

			AdManager.launch(this, new ActivityLauncher(this, intent));
		}
	}

	/**
	 * Creates the context menu for a track click. The click handler is the same as the menu handler.
	 * @param menu The menu.
	 * @param index The track id.
	 */
	@Override
	public void onCreateTrackContextMenu(ContextMenu menu, int index)
	{
		// Entries follow the item's cache and playback state, and every entry's id is the track
		// index. Without a cache service only info and share appear. Example: a remote, uncached,
		// non-current item in state NONE with downloads enabled gets download and play, download,
		// stream, rewind if it has saved progress, info and share.
		if (
			(playlist != null) &&
			playlist.isValidIndex(index)
		) {
			AudioItem item = playlist.getItem(index);
			boolean currentTrack;

			if (item != null)
			{
				menu.setHeaderTitle(item.title);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (cacheService != null)
			{
				// Remote items not yet cached get download and streaming choices; local or cached
				// items get the play controls in the else branch.
				if ( (item != null) && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.uri) )
				{
					if (downloadEnabled)
					{
						String itemUri = item.uri;
						CacheItem.CacheState memberState;
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download and play is also hidden while it streams.
						boolean canDownload =
							(cacheService != null) &&
							(memberState = cacheService.getState(itemUri)) != CacheItem.CacheState.QUEUED &&
							memberState != CacheItem.CacheState.DOWNLOADING &&
							memberState != CacheItem.CacheState.DOWNLOADED &&
							memberState != CacheItem.CacheState.PLAYING;

						if (canDownload)
						{
							boolean cacheIsStreaming = cacheService.getState(item.uri) == CacheItem.CacheState.STREAMING;

							if (!cacheIsStreaming)
							{
								menu.add(CONTEXT_GROUP_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
							}

							menu.add(CONTEXT_GROUP_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
						}
					}

					String downloadingUriString = item.uri;
					boolean downloading = cacheService != null && cacheService.getState(downloadingUriString) == CacheItem.CacheState.DOWNLOADING;

					if (downloading)
					{
						menu.add(CONTEXT_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
					}

					String stateItemUri = item.uri;
					CacheItem.CacheState streamState;
					boolean canStream =
						(cacheService != null) &&
						(streamState = cacheService.getState(stateItemUri)) != CacheItem.CacheState.STREAMING &&
						streamState != CacheItem.CacheState.DOWNLOADING &&
						streamState != CacheItem.CacheState.DOWNLOADED &&
						streamState != CacheItem.CacheState.PLAYING;

					if (canStream)
					{
						menu.add(CONTEXT_GROUP_DOWNLOADED, index, 0, R.string.audio_context_menu_stream);
					}

					// Pause, stop and the first rewind case need the service to be playing this
					// very track of this playlist.
					currentTrack = (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

					if (currentTrack && audioService.isPlaying())
						menu.add(CONTEXT_PAUSE, index, 0, R.string.audio_context_menu_pause);	// Doesn't matter if it's downloading or streaming, this will apply

					if ( currentTrack && (
							audioService.isPlaying() || audioService.isPaused() ) )
					{
						menu.add(CONTEXT_STOP, index, 0, R.string.audio_context_menu_stop);

						// Rewind is offered for the current track only once playback has moved
						// past 0, and for other tracks when a position was saved.
						if ( (audioService != null) && (audioService.getCurrentPosition() > 0) )
							menu.add(CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);	// only useful if we've started playing
					}
					else if ( cacheService.getProgress(item.uri) > 0 )
					{
						menu.add(CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}
				}
				else
				{
					currentTrack = (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					// The state here is the playlist's copy, set from the service in
					// syncPlaylistWithService.
					AudioService.PlaybackState state = playlist.playbackState;

					// Play is shown unless this is the current track and already playing.
					if ( !currentTrack || (state != AudioService.PlaybackState.Playing ) )
						menu.add(CONTEXT_PLAY, index, 0, R.string.audio_context_menu_play);

					if (currentTrack)
					{
						if ( (state == AudioService.PlaybackState.Playing) || (state == AudioService.PlaybackState.Preparing) )
						{
							menu.add(CONTEXT_PAUSE, index, 0, R.string.audio_context_menu_pause);
						}

						if (state != AudioService.PlaybackState.Stopped)
						{
							menu.add(CONTEXT_STOP, index, 0, R.string.audio_context_menu_stop);
						}

						if ( (audioService != null) && (audioService.getCurrentPosition() > 0) )
						{
							menu.add(CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if ( cacheService.getProgress(item.uri) > 0 )
					{
						menu.add(CONTEXT_REWIND, index, 0, R.string.audio_context_menu_rewind);
					}

					if ( (item != null) && cacheService.isCached(item.uri) )
					{
						menu.add(CONTEXT_DELETE, index, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			menu.add(CONTEXT_GROUP_SHOW_INFO, index, 0, R.string.audio_context_menu_track_info);

			if (showShareAction)
			{
				menu.add(CONTEXT_SHARE, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The handler for the context menu. The cases are in the groups and the event ids are the track ids.
	 * @param item The menu item that was selected.
	 * @return True if it has been handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The group picks the action and the item id is the track index; an id of -1 and unknown
		// groups go to the base class, while every handled group returns true even when it did
		// nothing.
		int _itemId = item.getItemId();

		if (_itemId != -1)
		{
			int group = item.getGroupId();
			int index = _itemId;
			boolean currentTrack;

			switch ( group )
			{
				case CONTEXT_SHARE:
				{
					if (!showShareAction)
						break;

					String shareText = "";
					Intent currentIntent = null;

					if (playlist != null)
					{
						AudioItem shareItem = playlist.getItem(index);

						if (shareItem != null)
						{
							String trackDescription = describeTrack(shareItem);

							if (trackDescription.length() == 0)
							{
								trackDescription = getString( R.string.listening_to, ThemeResolver.getThemeName(this, defaultColor) );
							}

							shareText = trackDescription;

							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							currentIntent = shareIntent;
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

					if (currentIntent != null)
					{
						startActivity(currentIntent);
					}
				}	break;

				case CONTEXT_GROUP_RINGTONE:
					// Ringtone actions need write-settings access and then storage permission:
					// without the first the settings screen is opened, with it the storage check
					// runs.
					if (!ringtoneAllowed)
						break;

					if (canWriteSettings())
					{
						saveWithPermissionCheck(CONTEXT_GROUP_RINGTONE, index);
					}
					else
					{
						requestWriteSettings(CONTEXT_GROUP_RINGTONE, index);
					}

					break;

				case CONTEXT_GROUP_NOTIFICATION:
					if (!notificationAllowed)
						break;

					if (canWriteSettings())
					{
						saveWithPermissionCheck(CONTEXT_GROUP_NOTIFICATION, index);
					}
					else
					{
						requestWriteSettings(CONTEXT_GROUP_NOTIFICATION, index);
					}

					break;

				case CONTEXT_GROUP_ALARM:
					if (!alarmAllowed)
						break;

					if (canWriteSettings())
					{
						saveWithPermissionCheck(CONTEXT_GROUP_ALARM, index);
					}
					else
					{
						requestWriteSettings(CONTEXT_GROUP_ALARM, index);
					}

					break;

				// Stream and play both start the track directly through playTrack.
				case CONTEXT_GROUP_DOWNLOADED:
				case CONTEXT_PLAY:
					playTrack(index);

					analyticsEventName();
					getActivityTitleForAnalytics();
					break;

				case CONTEXT_GROUP_PLAY:
				{
					if (playlist != null)
					{
						AudioItem playItem = playlist.getItem(index);

						if ( (playItem != null) && playItem.isRemote() && !playItem.type.isLiveStream() )
						{
							// A fresh request code gives a distinct PendingIntent that plays this
							// track, handed to the download with autoplay set. With no bound cache
							// service the same request goes out as a DOWNLOAD intent.
							int requestCode = IdGenerator.next();
							PendingIntent pendingIntent = createPlayPendingIntent(this, playlist, index, playItem.title, requestCode);

							if (pendingIntent != null)
							{
								if (cacheService != null)
									cacheService.download(playItem.uri, false, true, pendingIntent);
								else
								{
									Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

									intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", playItem.uri);
									intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
									intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(intent);
								}

								analyticsEventName();
								getActivityTitleForAnalytics();
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}	break;

				case CONTEXT_GROUP_DOWNLOAD:
				{
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(index);

						if ( (downloadItem != null) && downloadItem.isRemote() && !downloadItem.type.isLiveStream() )
						{
							if (cacheService != null)
								cacheService.download(downloadItem.uri, false);
							else
							{
								Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", downloadItem.uri);
								intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}	break;

				case CONTEXT_CANCEL_DOWNLOAD:
				{
					if (
						(playlist != null) &&
						(cacheService != null)
					) {
						AudioItem cancelItem = playlist.getItem(index);

						if (cancelItem != null)
						{
							cacheService.cancelDownload(cancelItem.uri);
						}
					}
				}	break;

				case CONTEXT_GROUP_SHOW_INFO:
				{
					if (playlist != null)
					{
						AudioItem infoItem = playlist.getItem(index);

						if (infoItem != null)
						{
							// The item is stored before showDialog because onPrepareDialog reads
							// it to start the fetch.
							pendingTrackInfoItem = infoItem;
							showDialog(TRACK_INFO_ACTION);
						}
					}
				}	break;

				case CONTEXT_PAUSE:
					// Pause and stop act only on the service's current track of this playlist;
					// other indexes do nothing.
					currentTrack = (audioService != null) && (playlist != null) && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex(index);

					if (currentTrack)
					{
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						startService( new Intent(audioService.getPauseAction(), null, this, audioService.getClass()) );
					}

					break;

				case CONTEXT_STOP:
					currentTrack = (audioService != null) && (playlist != null) && playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex(index);

					if (currentTrack)
					{
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);
						startService( new Intent(audioService.getStopAction(), null, this, audioService.getClass()) );
					}

					break;

				case CONTEXT_REWIND:
					if ( (audioService != null) && (playlist != null) )
					{
						// Rewinding the current track seeks to 0 and resets its saved progress;
						// any other track only has its saved progress reset. The list is redrawn
						// when either happened.
						currentTrack = playlist.isSameAs( audioService.getPlaylist() ) && playlist.isCurrentIndex(index);

						boolean found = false;
						String itemUri;

						if (currentTrack)
						{
							audioService.playerType = 2;
							audioService.setPlaylistChanged(true);
							audioService.seekTo(0);
							found = true;

							if (cacheService != null)
							{
								itemUri = playlist.getUri(index);

								cacheService.setProgress( itemUri, 0 );
							}
						}
						else if (cacheService != null)
						{
							itemUri = playlist.getUri(index);

							cacheService.setProgress( itemUri, 0 );
							found = true;
						}

						if (found)
						{
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;

				case CONTEXT_DELETE:
				{
					if (playlist != null)
					{
						AudioItem deleteItem = playlist.getItem(index);

						if (deleteItem != null)
						{
							// With the cache service bound the file is deleted directly; otherwise
							// a DELETE intent goes to the service.
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(deleteItem.uri);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", deleteItem.uri);
								startService(intent);
							}
						}
					}
				}	break;

				default:
					return super.onContextItemSelected(item);
			}

			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Handles clicks on the player controls.
	 * @param view The view that was clicked on.
	 */
	@Override
	public void onClick(View view) {
		// Player buttons send actions to the service; without one, play, pause and stop do
		// nothing.
		if (view!=null) {
			switch (view.getId())
			{
				case R.id.play:
				{
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;

						Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );

						//NOTE: We don't actually check whether the index is valid.
						intent.putExtra( "com.mivorio.dev22397.app21851.extra.TRACK_INDEX", ( (playlist != null) ? playlist.getCurrentIndex() : 0 ) );
						intent.putExtra( "com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2 );
						startService(intent);
						analyticsEventName();
						getActivityTitleForAnalytics();
					}	break;
				}

				case R.id.pause:
					if (audioService != null) {
						startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
					}

					break;

				case R.id.stop:
					if (audioService != null) {
						startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
					}

					break;

				case R.id.prev:
				{
					// When the service plays this playlist it moves tracks; otherwise only the
					// playlist's own current index moves and the list is redrawn.
					if ( isPlayingThisPlaylist() )
					{
						startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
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
				}	break;

				case R.id.next:
				{
					if ( isPlayingThisPlaylist() )
					{
						startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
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
				}	break;

				case R.id.indicator_shuffle:
				{
					// Toggles between SEQUENTIAL and SHUFFLE starting from currentShuffleMode and
					// stores the result on the playlist only.
					String displayText = null;
					Playlist.ShuffleMode shuffleMode = currentShuffleMode();

					if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
					{
						shuffleMode = Playlist.ShuffleMode.SHUFFLE;
						displayText = getString(R.string.audio_shuffle_is_on);
					}
					else
					{
						shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
						displayText = getString(R.string.audio_shuffle_is_off);
					}

					Toast.makeText(this, displayText, Toast.LENGTH_SHORT).show();
					if (playlist != null)
					{
						playlist.shuffleMode = shuffleMode;
					}
				}	break;

				case R.id.indicator_repeat: {
					String displayText = null;
					// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a null mode counts
					// as OFF, so the first tap turns on single-track repeat. Any other value
					// returns with no change.
					Playlist.RepeatMode repeatMode = ( (playlist != null) && (playlist.repeatMode != null) ) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

					switch (repeatMode)
					{
						case OFF:
							repeatMode = Playlist.RepeatMode.ONE_TRACK;
							displayText = getString(R.string.repeating_current_song);
							break;

						case ONE_TRACK:
							repeatMode = Playlist.RepeatMode.ALL_TRACKS;
							displayText = getString(R.string.repeating_all_songs);
							break;

						case ALL_TRACKS:
							repeatMode = Playlist.RepeatMode.OFF;
							displayText = getString(R.string.repeat_is_off);
							break;

						default:
							return;
					}

					setRepeatMode(repeatMode, displayText);

					break;
				}
			}
		}
	}
}
