/*
 * Drives a screen that lists the tracks of one playlist in a RecyclerView and coordinates two
 * bound services: AudioService for playback and AudioCacheService for downloaded copies. onCreate
 * either builds the playlist directly from resource arrays or asks the playlist manager service to
 * load or expand it. The manager answers through local broadcasts that replace the playlist field,
 * hand it to the audio service and rebind the adapter. onStart binds both services and registers
 * four local receivers, and onStop saves state, cancels the cache status task and undoes each
 * binding and registration, so the two must stay paired. Context menu entries carry the track
 * position as item id and an action code as group id, which onContextItemSelected dispatches on.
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

// Lists the podcast episodes; selecting one opens the episode detail activity.

public class Podcast_1607871090_9c1271e5a3 extends MivorioActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener
{
	// Stuff related to whole activity
	private static boolean downloadAllowed = true;
	/**
	 * Shows one row per playlist track. Its adapter is a TrackListAdapter created lazily by
	 * refreshAdapter, so callbacks that can run before the playlist exists check getAdapter() for
	 * null first.
	 */
	protected RecyclerView recyclerView;
	/**
	 * Used by saveListState and restoreScrollPosition to store and restore the first fully visible
	 * row under the listIndex preference.
	 */
	protected LinearLayoutManager layoutManager;
	/**
	 * Non-null only while the options menu contains the refresh entry. When it is null,
	 * showRefreshAction cannot show progress yet and sets refreshing so the request is replayed
	 * later.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when refresh progress was requested before the menu existed. onCreateOptionsMenu
	 * replays it, and it survives recreation under the StartProgressWhenActionReady key.
	 */
	private boolean refreshing;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item. It is set together
	 * with playlistExpandable and saved as NeedRefreshAction.
	 */
	private boolean needRefresh;
	/**
	 * True when the track resource arrays describe a playlist the manager service must expand. It
	 * gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When set and no explicit autoPlayTrack is given, track 0 is started once both a playlist and
	 * the audio service exist; both the service connection and refreshAdapter clear it after use.
	 */
	private boolean autoPlayPending;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainedConfig;
    /**
     * True while the track info dialog (id 2) is open. OK and cancel on that dialog clear it, and
     * onPrepareDialog fills the dialog views only while it is set.
     */
    boolean showingTrackInfo;

	/**
	 * The list the adapter shows. Playlist manager broadcasts can replace it, and the service
	 * connection swaps in the service's own object when both describe the same playlist according
	 * to isSameAs.
	 */
	private Playlist playlist;

	// Audio cache variables
	private AudioCacheService cacheService;
	private CacheSource cacheSnapshot;
	/**
	 * The most recently started reconciliation task. Each connect or cache load replaces the
	 * reference, so onStop can cancel only the task still referenced here.
	 */
	private CacheStatusTask cacheTask;
	/**
	 * Pending ringtone request kept between a permission prompt and its result: 1 ringtone, 2
	 * notification, 3 alarm, -1 none. pendingItemIndex holds the track position for the same
	 * request, and every path that ends the request resets both to -1.
	 */
	private int permissionRequestCode = -1;
    private int pendingItemIndex = -1;

	// Audio variables
	private AudioService audioService;
	/**
	 * Overwritten in onStart from the stored default play mode, so this initial value lasts only
	 * until the first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it,
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

    /**
     * Position updates write into the seek bar only while it is non-null, and onStop clears it.
     */
    private SeekBar seekBar;
	/**
	 * Looked up lazily by setTrackTitle. It is reset after playTrack and in onStop so the next
	 * lookup finds the current view.
	 */
	private TextView titleView;
	/**
	 * Looked up lazily from R.id.time_current by the position updaters, and shown or hidden by the
	 * blink runnable.
	 */
	private TextView currentTimeView;

	/**
	 * One toast instance reused by setRepeatMode, so repeated mode changes show the newest text on
	 * the same toast.
	 */
	private Toast toast = null;

    /**
     * Scroll offset of the info dialog's scroll view. onPrepareDialog applies it after layout, and
     * it is saved only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Text for the sections of the info dialog. Each field is saved and restored with the instance
     * state, and a null or empty field hides its heading, divider and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Track whose info is being fetched behind the progress dialog (id 3). It is saved as
     * GettingTrackInfo, and a restored value makes onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. Cancelling the progress dialog or destroying the activity cancels it
     * and drops the reference.
     */
    InfoTask infoTask;
    /**
     * Compared with a live stream's uri by isNewBadHtml to decide whether its stream info is
     * downloaded, and saved with the instance state.
     */
    volatile String lastBadHtml;

    /**
     * Swatch index from onToolbarSwatchReady; a report of -1 leaves the previous value.
     */
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle. It is saved so onCreate can show it again after
     * recreation.
     */
    private String statusText;
    /**
     * Static, so every instance of this screen shares one checker when answering
     * isParentReachable.
     */
    private static MivorioActivity.ParentChecker sharedActivityState = new MivorioActivity.ParentChecker();
    /**
     * Resolved from the theme on the first onCreate. Its theme name is the fallback share text
     * when a track yields no detail.
     */
    int stationId = -1;
    private int pendingFlags = ~(1 << 29);
    private int pendingMask = ~(1 << 29);
    /**
     * Each of these three flags must be true for its context menu group (1, 2 or 3) to start the
     * matching sound-setting flow; while a flag is false, the group is still reported as handled.
     */
    private boolean ringtonePermissionAsked = false;
	private boolean notificationPermissionAsked = false;
	private boolean alarmPermissionAsked = false;
	/**
	 * Controls both the Share context menu entry and its handler in group 4; showShareAction
	 * separately decides whether the toolbar share item is pinned as an action or removed.
	 */
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
    /**
     * Flipped by the blink runnable after each run, so successive runs alternate the time view
     * between visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created during construction on the main thread. Work posted from info-fetch callbacks
     * therefore runs on the UI thread.
     */
    private final Handler handler = new Handler();
	/**
	 * Assigned in onCreate. onStart registers all four receivers on it, and onStop unregisters
	 * them.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Display rotation captured at the end of onCreate; it stays -1 when no default display is
	 * returned.
	 */
	private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 for none. It is
     * consumed once, by whichever of the audio connection or refreshAdapter first has both a
     * playlist and the service.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the audio service. On connect it reconciles playlists. If the service already holds
     * a non-empty list that isSameAs this one, the activity adopts the service's object so both
     * share the current index and playback state. If the service holds no list or an empty one, it
     * is given this playlist. A different non-empty list in the service is left alone.
     */
    private ServiceConnection audioConnection = new ServiceConnection()
	{
	    public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder wraps a reference to the service, and the result is checked for null
			// below before any playlist work.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
	    	serviceBound = true;

		    if (playlist != null && audioService != null)
			{
	    	    Playlist serviceList = audioService.getPlaylist();

				if (serviceList != null && serviceList.size() != 0)
				{
					if (playlist.isSameAs(serviceList))
					{
						// Take over the service's copy of this playlist
						playlist = serviceList;
						// Player type 2 is the value set on every path here that hands this
						// playlist to the service.
						audioService.playerType = 2;
						audioService.setPlaylistChanged(true);

						TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();

						if (adapter != null)
						    adapter.setPlaylist(serviceList);
					}
				}
				else
				{
	    	    	// Service is running without playlist
	    	    	audioService.setPlaylist(playlist);
	    	    	audioService.playerType = 2;
					audioService.setPlaylistChanged(true);
				}

		    	// Get status of all tracks (downloaded, streaming, etc)
		    	cacheTask = new CacheStatusTask();

		    	if (cacheTask != null)
		    	    cacheTask.execute(new Void[0]);

		    	// A pending autoplay is handled here when the service connects after the playlist
		    	// was built. Clearing the values keeps refreshAdapter from starting the same track
		    	// a second time.
		    	if (autoPlayTrack >= 0)
		    	{
		    	    playTrack(autoPlayTrack);
		    	    autoPlayTrack = -1;
		    	    autoPlayPending = false;
		    	}
		    	else if (autoPlayPending)
		    	{
		    	    playTrack(0);
		    	    autoPlayPending = false;
		    	}
        	}

		    // Rebuilds the menu so goto_current_track can become visible now that the service's
		    // playlist is known.
		    supportInvalidateOptionsMenu();
		}

	    public void onServiceDisconnected(ComponentName className)
		{
		    // Only the flag is cleared here; audioService keeps its last reference until
		    // onDestroy.
		    serviceBound = false;
		}
	};
	/**
	 * Receives the cache service. On connect it points the service at the shared and
	 * screen-specific cache files, gives the adapter the cache as its data source and starts
	 * reconciliation. On disconnect the adapter stops reading from it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
	    public final void onServiceConnected(ComponentName className, IBinder binder)
		{
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
	    	cacheBound = true;
		    // Points the service at audio_cache.dat and asks it to load this screen's cache file.
		    // The cache receiver reacts to a LOADED broadcast for either name.
		    cacheService.setCurrentFile("audio_cache.dat");
		    cacheService.loadIfNotMissing("Podcast_1607871090_9c1271e5a3_cache.dat");

		    if (audioService != null && playlist != null)
			{
				if (playlist.isSameAs(audioService.getPlaylist()))
					audioService.setPlaylistChanged(true);
		    }

		    TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();

		    // Rows read per-track download and playback state from this cache source.
		    if (adapter != null)
				adapter.setCacheSource(cacheService);

		    // Get status of all tracks (downloaded, streaming, etc)
		    cacheTask = new CacheStatusTask();

		    if (cacheTask != null)
		    	cacheTask.execute(new Void[0]);
		}

	    public void onServiceDisconnected(ComponentName className)
		{
	    	// Drops the adapter's cache source so rows stop reading from a disconnected service.
	    	cacheBound = false;
		    cacheSnapshot = null;

		    TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();

		    if (adapter != null)
		    	adapter.setCacheSource((CacheSource) null);
		}
	};
    /**
     * Runnable driven by BlinkController. Each run shows or hides the current-time view according
     * to blinkVisible and then flips the flag, and it does nothing before the view has been found.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable(){

        public final void run()
        {
            if (currentTimeView != null)
                {
                    if (blinkVisible)
                        currentTimeView.setVisibility(View.VISIBLE);
                    else
                        currentTimeView.setVisibility(View.INVISIBLE);

                    blinkVisible = !blinkVisible;
                }
        }
	});
    /**
     * Polls the service for the playback position and reschedules itself every 1000 ms only while
     * isPlaying() is true, so it must be posted again to resume after a pause. A position of -1 is
     * still written to the seek bar, but the time text then reads 0:00. Nothing happens without
     * both a service and a seek bar.
     */
    private Runnable progressUpdater = new Runnable()
	{
	    public final void run()
		{
			if (audioService != null)
		    {
		        if (seekBar != null)
				{
		            int seekTo = audioService.getCurrentPosition();

		            if (seekTo != -1)
					{
		                seekBar.setProgress(seekTo);

		                String displayedPosition = TimeFormatter.formatTime(seekTo);

				        if (currentTimeView == null)
				            currentTimeView = (TextView) findViewById(R.id.time_current);

				        if (currentTimeView != null)
				            currentTimeView.setText(displayedPosition);
					}
					else
					{
			        	seekBar.setProgress(seekTo);

			        	if (currentTimeView == null)
			        		currentTimeView = (TextView) findViewById(R.id.time_current);

			        	if (currentTimeView != null)
			            	currentTimeView.setText("0:00");
					}

			        if (audioService.isPlaying())
			            seekBar.postDelayed(progressUpdater, 1000L);
				}
		    }
		}
	};

	// Flags to prevent services from binding multiple times
    private boolean serviceBound = false;
    /**
     * True from bindService until onStop. Together with serviceBound it keeps onStart and
     * playTrack from binding twice, and onStop unbinds when either flag is set.
     */
    private boolean serviceStarting = false;
    private boolean cacheBound;
    /**
     * Set when onStart starts and binds the cache service. onStop unbinds when either this flag or
     * cacheBound is set.
     */
    private boolean cacheStarted;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it only
     * when null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED both adopt the manager's current
     * playlist with repeat off and the existing shuffle mode, sync it into the service and rebind
     * the adapter. LOADED also saves the list again, and EXPANDED also stops the refresh progress.
     * NOT_LOADED starts an expansion, and an ERROR whose status is ERROR_EXPANDING stops the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
	{
	    public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		    {
		        // Decided before the playlist field is replaced, because isSameAs must compare
		        // against the old list. The service is repointed only if it had no list or was on
		        // this one.
		        boolean switchBack = false;

		    	if ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(playlist))))
		    		switchBack = true;

			    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
		    	// Read while the old playlist is still in the field, so its shuffle mode carries
		    	// over to the new list.
		    	Playlist.ShuffleMode shuffleMode = getShuffleMode();

		    	Playlist newPlaylist = Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist();

		    	if (newPlaylist != null)
	    		{
		    		playlist = newPlaylist;
		    		playlist.repeatMode = repeatMode;
		    		playlist.shuffleMode = shuffleMode;

		    		// Called after the field was replaced, so inside syncServicePlaylist the
		    		// playlist field and the argument are the same object.
		    		syncServicePlaylist(playlist);

		    		refreshAdapter();
		    		// Publishes the loaded list through the manager and asks it to write the list
		    		// back to the playlist file.
		    		savePlaylist();

		    		if (switchBack)
		    		{
		    			audioService.setPlaylist(playlist);
		    			audioService.playerType = 2;
		    		}

		    		supportInvalidateOptionsMenu();
	    		}
		    }
		    else if ("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		    {
		    	// Existing playlist not loaded; must expand new playlist
		    	expandPlaylist();
		    }
		    else if ("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		    {
		        boolean switchBack = false;

		    	if ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSameAs(playlist))))
		    		switchBack = true;

			    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
		    	Playlist.ShuffleMode shuffleMode = getShuffleMode();

		    	Playlist newPlaylist = Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist();

		    	if (newPlaylist != null)
	    		{
		    		playlist = newPlaylist;
		    		playlist.repeatMode = repeatMode;
		    		playlist.shuffleMode = shuffleMode;

		    		syncServicePlaylist(playlist);

		    		refreshAdapter();

		    		if (switchBack)
		    		{
		    			audioService.setPlaylist(playlist);
		    			audioService.playerType = 2;
		    		}

		    		supportInvalidateOptionsMenu();
	    		}

		    	// Runs even when the manager returned no playlist, because the expansion has ended
		    	// either way.
		    	hideRefreshAction();
		    }
		    else if ("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		    {
		    }
		    else if ("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.ERROR".equals(action))
		    {
		    	String status = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");

		    	if (status != null)
		    	{
		    		// valueOf throws IllegalArgumentException when the extra names no
		    		// PlaylistStatus constant, so the sender must put an enum name in it.
		    		PlaylistStatus newStatus = PlaylistStatus.valueOf(status);

		    		switch (newStatus)
		    		{
		    			case ERROR_EXPANDING:
		    			{
					    	hideRefreshAction();
		    				break;
		    			}
		    			default:
		    			{
		    				break;
		    			}
		    		}
		    	}
		    }
		}
	}

    /**
     * Registered for the ringtone service's success and error broadcasts. Both actions are matched
     * here, and neither changes any state.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
	{
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();

	    	if ("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action))
	    	{
	    	}
	    	else if ("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action))
	    	{
	    	}
		}
	}

    /**
     * Keeps the list in step with the cache service. Status changes redraw rows, and DELETED shows
     * a toast when the uri belongs to this playlist. A LOADED broadcast for either of this
     * screen's cache files reruns reconciliation, and ERROR toasts a non-empty message.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();

	    	if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action))
	    	{
	    		RecyclerView.Adapter adapter = recyclerView.getAdapter();

	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	    	}
	    	else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
	    	{
	    		String s = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

	    		if ((s != null) && (s.length() > 0))
	    		{
		    		if (playlist != null)
		    		{
		    			playlist.indexOf(s);
		    		}
	    		}
	    	}
	    	else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action))
	    	{
	    		String s = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

	    		if ((s != null) && (s.length() > 0))
	    		{
		    		if (playlist != null)
		    		{
		    			int id = playlist.indexOf(s);

		    			if (id != -1)
		    			{
							Toast.makeText(Podcast_1607871090_9c1271e5a3.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		    			}
		    		}
	    		}
	    	}
	    	else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
	    	{
	    		String s = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");

	    		// Only the two files named in cacheConnection trigger a refresh; loads of other
	    		// files are ignored.
	    		if ((s != null) && (s.equals("audio_cache.dat") || s.equals("Podcast_1607871090_9c1271e5a3_cache.dat")))
	    		{
			    	// Get status of all tracks (downloaded, streaming, etc)
	    			cacheTask = new CacheStatusTask();

	    			if (cacheTask != null)
	    				cacheTask.execute(new Void[0]);

		    		RecyclerView.Adapter adapter = recyclerView.getAdapter();

		    		if (adapter != null)
		    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    	else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
	    	{
	    	}
	    	else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action))
	    	{
	    		String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

	    		if ((message != null) && (message.length() > 0))
					Toast.makeText(Podcast_1607871090_9c1271e5a3.this, message, Toast.LENGTH_LONG).show();
	    	}
		}
	}

    /**
     * Ignores every broadcast unless the service is on this playlist by isSameAs. Otherwise
     * STATE_CHANGED redraws the rows, POSITION_CHANGED moves the seek bar and time text, and ERROR
     * puts its message into the title view.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
	{
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();

	    	if (!isPlayingThisPlaylist())
	    		return;

	    	if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action))
	    	{
	    		intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
	    		intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);

	    		RecyclerView.Adapter adapter = recyclerView.getAdapter();

	    		if (adapter != null)
	    			adapter.notifyDataSetChanged();
	    	}
	    	else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action))
	    	{
	    		if (seekBar != null)
				{
		    		// A missing extra yields 0, so the seek bar and time text reset to the start.
		    		int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
			        seekBar.setProgress(seekPosition);

			        String displayedPosition = TimeFormatter.formatTime(seekPosition);

			        if (currentTimeView == null)
			            currentTimeView = (TextView) findViewById(R.id.time_current);

			        if (currentTimeView != null)
			            currentTimeView.setText(displayedPosition);
				}
	    	}
	    	else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	    	{
	    		// Nothing to do; Activity doesn't show text
	    	}
	    	else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action))
	    	{
	    	}
	    	else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action))
	    	{
	    		String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

	    		// setTrackTitle also stores the message in statusText, so an error title survives
	    		// recreation.
	    		if (message != null)
	    			setTrackTitle(message);
	    	}
		}
	}

    /**
     * Reconciles cache entries with the files on disk and the service's playback state on a
     * background thread. It returns Boolean true when anything changed, and only then does
     * onPostExecute redraw the list. With the audio service bound it also starts queued downloads
     * when auto-download is allowed, and it demotes stale PLAYING or STREAMING entries to STOPPED.
     * Without the service, only the pin and file checks run.
     */
    final class CacheStatusTask extends AsyncTask
	{
	    protected final Object doInBackground(Object[] params)
	    {
	    	boolean changed = false;
	    	// Copied to a local because onStop can set cacheService to null while this runs on a
	    	// background thread. cachedFileExists reads the field once and returns false once it
	    	// is null.
	    	final AudioCacheService cs = cacheService;

			if ((playlist != null) && (cs != null))
			{
		    	// Read once per run, so a network change during the loop does not affect this
		    	// pass.
		    	boolean allowDownloads = NetworkChecker.canAutoDownload();

		    	if (audioService != null)
		    	{
			    	// Computed once per run. When it is false, every PLAYING or STREAMING entry of
			    	// this playlist is set to STOPPED below.
			    	boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
				    // When the service plays another list, each track is compared with
				    // AudioItem.empty() instead of the service's current item.
				    AudioItem idItem = (playlistPlaying ? audioService.getCurrentItem() : AudioItem.empty());
			    	final int count = playlist.size();

			    	for (int i=0; i<count && !isCancelled(); i++)
			    	{
			    		AudioItem item = playlist.getItem(i);

			    		if (item == null)
			    			continue;

			    		// The track uri is the cache key for every lookup and update in this loop.
			    		final String id = item.uri;
			    		final boolean trackPlaying = item.isSameAs(idItem);

			    		if (cs.hasItem(id))
			    		{
			    			// Get cached path, and verify that file exists
			    			CacheItem cacheItem = cs.getItem(id);

			    			// A pinned entry stays pinned only while its file is still present.
			    			// Otherwise it loses the pin.
			    			if (cacheItem.pinned)
			    			{
				    			if (!cachedFileExists(cacheItem.fileName))
				    			{
				    				cs.setPinned(id, false);
						    		changed = true;
				    			}
			    			}
			    			else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
			    			{
				    			if (cachedFileExists(cacheItem.fileName))
				    				cs.setPinned(id, true);
				    			else
				    				cs.setState(id, CacheItem.CacheState.NONE);

					    		changed = true;
			    			}

			    			CacheItem.CacheState cacheStatus = cacheItem.state;

			    			if (allowDownloads && (cacheStatus == CacheItem.CacheState.QUEUED))
			    			{
				    			// Only remote tracks that are not live streams are downloaded; a
				    			// queued live stream stays queued.
				    			if (item.isRemote() && !item.type.isLiveStream())
								{
									// Queued; start download
									cs.download(item.uri, false);
								}
			    			}
			    			else if ((cacheStatus == CacheItem.CacheState.PLAYING) || (cacheStatus == CacheItem.CacheState.STREAMING))
			    			{
			    				// For example, while the service plays track 3 of this playlist, a
			    				// STREAMING entry for track 5 has trackPlaying false and becomes
			    				// STOPPED. Track 3's own entry is kept here and updated in the
			    				// block below.
			    				if (!playlistPlaying || !trackPlaying)
			    				{
									cs.setState(id, CacheItem.CacheState.STOPPED);
						    		changed = true;
			    				}
			    			}
			    		}

			    		// Reflect the service's playback state on the current track
			    		if (playlistPlaying && trackPlaying)
			    		{
			    			// Playing takes precedence over paused. A stopped service leaves the
			    			// current track's entry as it was.
			    			if (audioService.isPlaying())
							{
			    				boolean streaming = audioService.isStreaming();

								if (streaming)
									cs.setState(id, CacheItem.CacheState.STREAMING);
								else
									cs.setState(id, CacheItem.CacheState.PLAYING);

					    		changed = true;
							}
			    			else if (audioService.isPaused())
							{
								cs.setState(id, CacheItem.CacheState.PAUSED);
					    		changed = true;
							}
			    		}
			    	}
		    	}
		    	else
		    	{
			    	// Without the service, a pinned entry whose file exists is skipped untouched.
			    	// The other cases follow the same unpin, pin or NONE rules as the branch
			    	// above.
			    	final int count = playlist.size();

			    	for (int i=0; i<count && !isCancelled(); i++)
			    	{
			    		AudioItem item = playlist.getItem(i);

			    		if (item == null)
			    			continue;

			    		final String id = item.uri;

			    		if (cs.hasItem(id))
			    		{
			    			// Get cached path, and verify that file exists
			    			CacheItem cacheItem = cs.getItem(id);

			    			if (cacheItem.pinned)
			    			{
				    			if (cachedFileExists(cacheItem.fileName))
				    				continue;

				    			cs.setPinned(id, false);
			    			}
			    			else
			    			{
			    				if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
			    					continue;

				    			if (cachedFileExists(cacheItem.fileName))
				    				cs.setPinned(id, true);
				    			else
									cs.setState(id, CacheItem.CacheState.NONE);
			    			}

				    		changed = true;
			    		}
			    	}
		    	}
			}

	    	return changed;
	    }

	    protected final void onCancelled()
	    {
	    }

	    protected final void onPostExecute(Object result)
	    {
	    	// The raw AsyncTask passes the result as Object; doInBackground always returns a
	    	// Boolean, so the cast holds.
	    	boolean localChanged = ((Boolean) result).booleanValue();

	    	// A cancelled run, such as one cancelled by onStop, does not touch the views.
	    	if ( !isCancelled() && localChanged && (recyclerView != null))
	    	{
        		RecyclerView.Adapter adapter = recyclerView.getAdapter();

        		if (adapter != null)
        			adapter.notifyDataSetChanged();
        	}
	    }
	}

    /**
     * Wraps createPlayIntent in a service PendingIntent. The caller passes a fresh IdGenerator
     * code because PendingIntents that differ only in extras would otherwise match and share one
     * instance.
     */
    static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int index, String title, int requestCode)
    {
    	return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, index, title),0);
    }

    /**
     * Builds the PLAY intent for AudioService with the track index, player type 2, the playlist id
     * when known, the manager's action prefix and an optional title. It also carries a
     * PendingIntent wrapping the manager's load request for this screen's playlist file.
     */
    private static Intent createPlayIntent(Context context, Playlist playlist, int index, String title)
    {
		Intent i = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);

		i.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", index);
		i.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);

		if (playlist != null)
			i.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);

		i.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607871090_9c1271e5a3_PlaylistManager.getActionPrefix());

		// Null or empty titles are left out rather than sent as an empty extra.
		if ((title != null) && ( !title.isEmpty()))
			i.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", title);

	    Intent loadIntent = Podcast_1607871090_9c1271e5a3_PlaylistManager.createLoadIntent(context, "Podcast_1607871090_9c1271e5a3_playlist.json");

		i.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0));

		return i;
    }

	private static String getAnalyticsEventName()
	{
		// Lowercasing the fixed prefix gives podcast_event.
		return "Podcast".toLowerCase() + "_event";
	}

	/**
	 * Builds share text for one track and wraps it in the listening_to string. The text is the
	 * title, then album, artist and formatted date in parentheses when present, then the uri. For
	 * example, title T with artist A and no album or date gives T (A) followed by a space and the
	 * uri. With no title only the uri is used, and with neither the placeholder receives an empty
	 * string.
	 */
	private String describeItem(AudioItem track)
	{
		String detail = "";

		if (track != null)
		{
			if (track.title != null && track.title.length() > 0)
			{
				String trackAlbum = track.album;
				String trackArtist = track.artist;
				String trackYear = track.date;
				boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
				boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
				boolean hasYear = (trackYear != null && trackYear.length() > 0);

				detail = track.title;

				if (hasAlbum || hasArtist || hasYear)
				{
					String s = detail + " (";
					Date d;

					if (hasAlbum)
					{
						s += trackAlbum;

						if (hasArtist)
							s += ", " + trackArtist;

						if (hasYear)
						{
							// DateParser.parse must return a non-null Date, since getTime is
							// called on the result directly.
							d = DateParser.parse(trackYear);
							s += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasArtist)
					{
						s += trackArtist;

						if (hasYear)
						{
							d = DateParser.parse(trackYear);
							s += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear)
					{
						d = DateParser.parse(trackYear);
						s += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}

					s += ")";
					detail = s;
				}

				// The uri is appended after the metadata, separated by one space.
				detail += (detail.length() > 0 ? " " : "") + track.uri;
			}
			else
			{
				String uriString = track.uri;

				if (uriString != null && uriString.length() > 0)
					detail = track.uri;
			}
		}

		return getString(R.string.listening_to, detail);
	}

    @Override
	protected String getActivityTitleForAnalytics()
	{
	    return getString(R.string.Podcast_1607871090_9c1271e5a3_activity_title);
	}

    @Override
	protected String getActivityTypeForAnalytics()
	{
	    return "Podcast";
	}

    /**
     * Checks if the activity is the detail activity.
     *
     * @return true if this is the detail activity.
     */
    @Override
	protected boolean isDetailActivity()
	{
	    return false;
	}

    @Override
	protected boolean isParentReachable()
	{
	    // Delegates to the static checker that all instances share.
	    return sharedActivityState.isReachable(this, "material");
	}

    @Override
	public String[] getParentClassNamesArray()
	{
	    return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * Records the request (type 1, 2 or 3 and the track index). If external storage write
     * permission is already held, the sound is set at once. Otherwise permission is requested,
     * after a rationale dialog when the platform says one is due. The type doubles as the
     * permission request code, so onRequestPermissionsResult can map the answer back to a sound
     * type.
     */
    private void handleRingtonePermission(int type, final int index)
    {
        permissionRequestCode = type;
        pendingItemIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
						{
						    public void onClick(DialogInterface dialog, int which)
							{
							    switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
								    {
								        ActivityCompat.requestPermissions(Podcast_1607871090_9c1271e5a3.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								        break;
								    }
									// Negative, any other button and cancel all drop the pending
									// request, so a late permission result finds nothing to
									// resume.
									case DialogInterface.BUTTON_NEGATIVE:
								    {
								    	permissionRequestCode = -1;
								        pendingItemIndex = -1;
								        break;
								    }
									default:
								    {
								    	permissionRequestCode = -1;
								        pendingItemIndex = -1;
								        break;
								    }
								}
							}
						}, new DialogInterface.OnCancelListener()
						{
			    			public void onCancel(DialogInterface dialog)
			    			{
			    		    	permissionRequestCode = -1;
			    		        pendingItemIndex = -1;
			    			}
						});
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else
        {
            // pendingItemIndex was just set from index, so the switch uses the track the caller
            // passed.
            switch (type)
            {
	            case 1:
	            {
	    		    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
	    		    break;
	            }
	            case 2:
	            {
	    		    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
	    		    break;
	            }
	            case 3:
	            {
	    		    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
	    		    break;
	            }
            }

            // Cleared after a direct call so a later permission callback cannot replay the same
            // request.
            permissionRequestCode = -1;
	        pendingItemIndex = -1;
        }
    }

    /**
     * Sends the manager a LOAD request for this screen's playlist file with maxAgeMillisecs as an
     * extra; callers pass one day (1000*60*60*24 = 86,400,000 ms) or 0. The answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillisecs)
    {
        final Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.LOAD", null, this, Podcast_1607871090_9c1271e5a3_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871090_9c1271e5a3_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

        startService(intent);
    }

    /** Forgets the running info task and its item, so onSaveInstanceState stops saving the request. */
    void clearTrackInfoRequest()
    {
        infoTask = null;
        pendingItem = null;
    }

    /** Called once the track info fields are filled: the info dialog opens at its top. */
    void prepareTrackInfoDialog()
    {
        trackInfoScrollY = 0;
    }

    /** Called when the track info dialog is about to be shown. */
    void onTrackInfoReady()
    {
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /** Fills the track info fields from the item and listener stats, then shows the track info dialog. */
    void showTrackInfo(final AudioItem item, final TrackMetadata stats)
    {
        // Cleared first, so once results exist onSaveInstanceState no longer saves a request as
        // still pending.
        infoTask = null;
        pendingItem = null;

        if (handler != null)
        {
            // Routed through the main-thread handler, so dialog and field updates run on the UI
            // thread whatever thread delivered the stats.
            handler.post(new Runnable()
					{
	    		        public final void run()
						{
						    // Dismisses the progress dialog (id 3) before the info dialog (id 2)
						    // is shown.
						    removeDialog(3);

						    String statusWithNewlines = "";

						    // Stats are used only when present and not the shared empty instance;
						    // the comparison with TrackMetadata.empty() is by reference.
						    if ((stats != null) && (stats != TrackMetadata.empty()))
							{
								String newline = System.getProperty("line.separator");

								// With a stream title, the dialog title becomes the track title, a
								// blank line and then the stream title.
								if (stats.getStreamTitle().length() > 0)
							    	trackInfoTitle = item.title + newline + newline + stats.getStreamTitle();
								else
							    	trackInfoTitle = item.title;

								// A nonzero status reads as online. The lines after it add current
								// and unique listeners, peak listeners, max listeners and the
								// bitrate, one per line.
								if (stats.status != 0)
							    	statusWithNewlines += getString(R.string.metadata_status_online);
								else
							    	statusWithNewlines += getString(R.string.metadata_status_offline);

								statusWithNewlines = statusWithNewlines + newline + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newline + getString(R.string.metadata_peak_listeners, stats.peakListeners) + newline + getString(R.string.metadata_max_listeners, stats.maxListeners) + newline + getString(R.string.metadata_bitrate, stats.bitrate) + "";
						    }
							else
							{
						    	trackInfoTitle = item.title;
							}

						    trackInfoShoutcast = statusWithNewlines;
						    // Artist, album and year are cleared here, so onPrepareDialog hides
						    // those three sections.
						    trackInfoArtist = "";
						    trackInfoAlbum = "";
						    trackInfoYear = "";
						    trackInfoDescription = item.description;
						    // Each new result opens the dialog at its top rather than at a
						    // previous offset.
						    trackInfoScrollY = 0;

						    showingTrackInfo = true;
						    showDialog(2);

						    isNewBadHtml(item.uri);
	    			    }
					});
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // Positive and negative buttons share one listener, which tells them apart by the button
        // id it receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 50 is the request code requestWriteSettingsPermission uses for the system write-settings
		// screen. On return, the stored request resumes only if the permission is now held and
		// both pending values are set; otherwise it is dropped.
		if (requestCode == 50)
		{
			if (canWriteSettings())
			{
				if ((permissionRequestCode == -1) || (pendingItemIndex == -1))
				{
					// Do nothing
				}
				else
					handleRingtonePermission(permissionRequestCode, pendingItemIndex);
			}
			else
			{
				permissionRequestCode = -1;
				pendingItemIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

    /**
     * Applies the mode to the service and the playlist, stores its enum name under REPEAT_MODE in
     * the shared preferences file, and shows the message when one is given. Menu callers pass
     * null, so they change the mode without a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String message)
    {
    	if (audioService != null)
			audioService.setRepeatMode(newMode);

		if (playlist != null)
		    playlist.repeatMode = newMode;

		// Save repeat mode in case we're stopped later
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);

		if (prefs != null)
		{
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
            	editor.putString("REPEAT_MODE", newMode.name());
                // commit writes synchronously, so the mode is on disk before the toast appears.
                editor.commit();
            }
		}

	    if ((message != null) && (message.length() > 0))
	    {
	    	if (message != null && message.length() > 0)
			{
	        	if (toast == null)
	    	    	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

	        	if (toast != null)
	        	{
	        		toast.setText(message);
	        		toast.show();
	        	}
			}
	    }
    }

    private boolean cachedFileExists(String path)
    {
        final AudioCacheService cacheService = this.cacheService;
        // A null or empty path counts as missing, and the full path comes from the cache service's
        // getFilePath.
        return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getFilePath(path)).exists();
    }

    // Carries the service's current track and player state over to a newly loaded copy of the playlist
    private void syncServicePlaylist(Playlist newPlaylist)
    {
    	// Does nothing without a service or a new list. When the service has no playlist, the new
    	// list is handed over directly without any index mapping.
    	if ((audioService != null) && (newPlaylist != null))
		{
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null)
			{
				Playlist.validate();

				// The index mapping runs only when the service's list differs from the playlist
				// field by isSame. If the service's list is not isSameAs the new one, another list
				// is playing and the method returns without touching the service.
				if (!currentPlaylist.isSame(playlist))
				{
					if (!currentPlaylist.isSameAs(newPlaylist))
						return;

					int id = currentPlaylist.getCurrentIndex();

			        // If the service's own index no longer points at its current item, that item
			        // is looked up in the new list first by item and then by uri. For example, a
			        // track that moved from position 2 to 4 is found at 4. With no current item in
			        // the service, id becomes -1 and no index is set.
			        if ((id == -1) || (!AudioItem.areSame(currentPlaylist.getItem(id), audioService.getCurrentItem())))
			        {
				        AudioItem serviceTrack = audioService.getCurrentItem();

			        	if (serviceTrack != null)
			        	{
			        		int newId = newPlaylist.indexOf(serviceTrack);

			        		if (newId == -1)
			        			newId = newPlaylist.indexOf(serviceTrack.uri);

				        	id = newId;
			        	}
			        	else
				        	id = -1;
			        }

			        // An index of -1 or one outside the new list leaves the new list's current
			        // index as it was.
			        if (newPlaylist.isValidIndex(id))
			        	newPlaylist.setCurrentIndex(id);
				}

				// The playback state is copied even when no index mapping ran, so the context menu
				// can read it from the playlist.
				newPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(newPlaylist);
			audioService.playerType = 2;
		}
    }

    /**
     * Dispatches on the group id set in onCreateTrackContextMenu, with the item id carrying the
     * track position. Groups 1 to 3 set a ringtone, notification or alarm sound; 4 shares; 6 shows
     * track info; 11 downloads then plays; 12 downloads; 13 cancels a download. Groups 14 and 15
     * play, 16 pauses, 17 stops, 18 rewinds and 19 deletes the cached file. Unknown groups and id
     * -1 go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;
		int id = item.getItemId(); // Position for all context menu items

		if (id != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
				{
					if (ringtonePermissionAsked)
					{
						// Without the write-settings grant, the user is sent to the system screen
						// first; the result comes back through onActivityResult with code 50.
						if (canWriteSettings())
                            handleRingtonePermission(1, id);
						else
							requestWriteSettingsPermission(1, id);
					}
					break;
				}
				case 2:
				{
					if (notificationPermissionAsked)
					{
						if (canWriteSettings())
                            handleRingtonePermission(2, id);
						else
							requestWriteSettingsPermission(2, id);
					}
					break;
				}
				case 3:
				{
					if (alarmPermissionAsked)
					{
						if (canWriteSettings())
                            handleRingtonePermission(3, id);
						else
							requestWriteSettingsPermission(3, id);
					}
					break;
				}
				case 4:
				{
					if (shareEnabled)
					{
						Intent i = null;

						if (playlist != null)
						{
							AudioItem track = playlist.getItem(id);

							if (track != null)
							{
								String detail = describeItem(track);

								if (detail.length() == 0)
									detail = getString(R.string.listening_to, ThemeResolver.getThemeName(this, stationId));

								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, detail);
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

						if (i != null)
							startActivity(i);
					}

					break;
				}
				// Showing dialog 3 makes onPrepareDialog start fetching info for pendingItem.
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);

						if (audioItem != null) {
							pendingItem = audioItem;
							this.showDialog(3);
						}
					}

					break;
				}
				case 11:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(id);

						if ((item2 != null) && item2.isRemote() && !item2.type.isLiveStream())
						{
							// A fresh request code keeps this track's PendingIntent separate from
							// those of other tracks.
							int reqCode = IdGenerator.next();
							PendingIntent intent3 = createPlayPendingIntent(this, playlist, id, item2.title, reqCode);

							if (intent3 != null)
							{
								// With the cache service bound, the download is requested
								// directly. Otherwise the same request, with autoplay and the play
								// intent as extras, starts the service.
								if (cacheService != null)
								{
									cacheService.download(item2.uri, false, true, intent3);
								}
								else
								{
									Intent i = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, Podcast_1607871090_9c1271e5a3.this.getApplicationContext(), AudioCacheService.class);

									i.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item2.uri);
									i.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
									i.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", intent3);

									startService(i);
								}

								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}
				case 12:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(id);

						if ((item2 != null) && item2.isRemote() && !item2.type.isLiveStream())
						{
							// Same bound or unbound split as download-and-play, with autoplay set
							// to false.
							if (cacheService != null)
							{
								cacheService.download(item2.uri, false);
							}
							else
							{
								Intent i = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, Podcast_1607871090_9c1271e5a3.this.getApplicationContext(), AudioCacheService.class);

								i.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item2.uri);
								i.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);

								startService(i);
							}
						}
					}

					break;
				}
				case 13:
				{
					if (playlist != null && cacheService != null)
					{
						AudioItem item2 = playlist.getItem(id);

						if (item2 != null)
							cacheService.cancelDownload(item2.uri);
					}

					break;
				}
				case 14:
				case 15:
				{
					playTrack(id);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				}
				case 16:
				{
					if ((audioService != null) && (playlist != null))
					{
						// Pause and stop are sent only for the track the service is currently on
						// in this playlist; any other row does nothing.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
						{
							audioService.playerType = 2;
							audioService.setPlaylistChanged(true);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				}
				case 17:
				{
					if ((audioService != null) && (playlist != null))
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
						{
							audioService.playerType = 2;
							audioService.setPlaylistChanged(true);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					break;
				}
				case 18:
				{
					// On the service's current track, playback seeks to 0 and the saved progress
					// resets. On any other row only the saved progress resets, so the next
					// playTrack sends SEEK_TO 0. Without a cache service, a row that is not
					// current changes nothing.
					boolean needPlay = false;

					if ((audioService != null) && (playlist != null))
					{
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
						{
							needPlay = true;

							audioService.playerType = 2;
							audioService.setPlaylistChanged(true);
							audioService.seekTo(0);

							if (cacheService != null)
								cacheService.setProgress(playlist.getUri(id), 0);
						}
						else if (cacheService != null)
						{
							needPlay = true;
							cacheService.setProgress(playlist.getUri(id), 0);
						}

						if (needPlay)
						{
							// Redraws the rows so the cleared progress shows.
							RecyclerView.Adapter adapter = recyclerView.getAdapter();

							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}

					break;
				}
				case 19:
				{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(id);

						if (item2 != null)
						{
							// Bound or unbound split as for downloads: a DELETE intent starts the
							// service when it is not bound.
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(item2.uri);
							}
							else
							{
								Intent i = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, Podcast_1607871090_9c1271e5a3.this.getApplicationContext(), AudioCacheService.class);

								i.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item2.uri);
								startService(i);
							}
						}
					}

					break;
				}
				default:
				{
					return super.onContextItemSelected(item);
				}
			}

			// Each group handled in the switch reports true, even when its own checks skipped the
			// action.
			handled = true;
		}
	    else
	    {
	        handled = super.onContextItemSelected(item);
	    }

		return handled;
	}

    /**
     * Dialog 2 is the track info view, and OK or cancel clears showingTrackInfo. Dialog 3 is an
     * indeterminate progress dialog, and cancelling it aborts the running info task. Case 3 falls
     * into default, but dialog is already set there, so the superclass is consulted only for other
     * ids.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;

        switch (id)
        {
	        case 2:
	        {
	            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

	            dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
		                public void onClick(DialogInterface dialog, int which)
					    {
		                	showingTrackInfo = false;
					    }
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
		                public void onCancel(DialogInterface dialog)
					    {
		                	showingTrackInfo = false;
					    }
					}).create();

	            break;
	        }

	        case 3:
	        {
	        	ProgressDialog progressdialog = new ProgressDialog(this);

	            progressdialog.setMessage(getString(R.string.getting_track_info));
	            progressdialog.setIndeterminate(true);
	            progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				    {
	            	    public void onCancel(DialogInterface dialog)
					    {
					        if (infoTask != null)
					        {
					            infoTask.cancel(true);
					            infoTask = null;
					            pendingItem = null;
					            // Removing dialog 3 discards it, so the next showDialog(3) builds
					            // it afresh and onPrepareDialog starts a new fetch.
					            removeDialog(3);
					        }
					    }
					});

	            dialog = progressdialog;
        	}
	        /* fall through */
	        default:
	        {
	            if (dialog == null)
	                dialog = super.onCreateDialog(id);
	        }
        }

        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = null;

		item = menu.findItem(R.id.goto_current_track);

		// Visible only when the service is on this playlist and it has a current index. The
		// supportInvalidateOptionsMenu calls elsewhere rerun this check.
		if (item != null)
		    item.setVisible((playlist != null && audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1));

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Codes 1 to 3 are the sound types that handleRingtonePermission passes as request codes.
        // A grant resumes the stored track index, and an empty result array means the request was
        // cancelled.
        switch (requestCode)
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }
            case 3:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }
			default:
	        {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
        }

    	// Cleared after every result, including denials and other codes, so no stale request
    	// lingers.
    	permissionRequestCode = -1;
        pendingItemIndex = -1;
    }

    @Override
    protected void onRestart()
	{
		super.onRestart();

		// For expandable playlists, the manager's stored status decides the reload. EXPANDED
		// triggers a fresh expansion, SAVED reloads the file with a one-day max age (86,400,000
		// ms), and any other status does nothing.
		if (playlistExpandable)
		{
			AdManager.restart();

		    PlaylistStatus status = Podcast_1607871090_9c1271e5a3_PlaylistManager.readStatus(this);

		    if (status == PlaylistStatus.EXPANDED)
		    {
		    	expandPlaylist();
		    }
		    else if (status == PlaylistStatus.SAVED)
		    {
		    	loadPlaylist((1000L * 60L * 60L * 24L));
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

    /** Called by the system when the device configuration changes while your activity is running. */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
	{
    	retainedConfig = true;

    	return super.onRetainCustomNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
	{
    	super.onSaveInstanceState(outState);

        // Saves under the keys onCreate reads back. The pending item is written only when a fetch
        // is in progress.
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while the info dialog is showing; otherwise onCreate
        // restores the default of 0.
        if (showingTrackInfo && trackInfoView != null)
	    {
	    	View sv = trackInfoView.findViewById(R.id.scrollview);

	    	if (sv != null)
			{
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
	    }

	    outState.putString("TrackInfoTitle", trackInfoTitle);
	    outState.putString("TrackInfoAlbum", trackInfoAlbum);
	    outState.putString("TrackInfoArtist", trackInfoArtist);
	    outState.putString("TrackInfoYear", trackInfoYear);
	    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
	}

    @Override
    public void onStart()
	{
		super.onStart();

		// Refreshed on each start, so a changed preference takes effect when the user returns.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is only bound here, and playback requests start it separately.
		// serviceStarting blocks a second bind while the first connection is still pending.
		if ( !serviceBound && !serviceStarting)
		{
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// The cache service is started as well as bound so it keeps running after onStop unbinds
		// it. If it is already bound, it is just pointed back at this screen's cache files.
		if ( !cacheBound && !cacheStarted)
		{
			cacheStarted = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && (cacheService != null))
		{
			cacheService.setCurrentFile("audio_cache.dat");
		    cacheService.loadIfNotMissing("Podcast_1607871090_9c1271e5a3_cache.dat");
		}

		// Each receiver is created and registered only when null, which pairs with onStop
		// unregistering it and setting it to null.
		if (cacheReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");

	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        cacheReceiver = new AudioCacheServiceReceiver();

	        if (cacheReceiver != null)
	        	broadcastManager.registerReceiver(cacheReceiver, filter);
		}

		if (audioReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");

	        filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioReceiver = new AudioServiceReceiver();

	        if (audioReceiver != null)
	        	broadcastManager.registerReceiver(audioReceiver, filter);
		}

	    if (ringtoneReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");

	        filter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        ringtoneReceiver = new SetRingtoneReceiver();

	        if (ringtoneReceiver != null)
	        	broadcastManager.registerReceiver(ringtoneReceiver, filter);
		}

	    if (playlistReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_LOADED");

	        filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistReceiver = new PlaylistManagerReceiver();

	        if (playlistReceiver != null)
	        	broadcastManager.registerReceiver(playlistReceiver, filter);
		}
	}

	/**
	 * Sets up the list, restores saved dialog and refresh state, and reads the autoplay index only
	 * on a fresh launch. It then obtains the playlist. If the manager is idle, an expandable
	 * playlist is requested from it, while a fixed playlist is built synchronously from the
	 * resource arrays and shown at once. If the manager is busy, only the refresh flags and
	 * progress are set, and the result arrives by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    boolean showInfo = false;

		super.onCreate(savedInstanceState);

		// Obtained before anything else because onStart registers receivers on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607871090_9c1271e5a3_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
	    recyclerView.setLayoutManager(layoutManager);

	    // Load station ID if not set yet
	    if (stationId == -1)
	    	stationId = ThemeResolver.resolve(this);

		// Set state to last state if available
		if(savedInstanceState != null)
	    {
	        showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        showingTrackInfo = showInfo;

	        lastBadHtml = savedInstanceState.getString("LastBad7Html");

	        // A non-null item means an info fetch was running. showInfo is then set, which forces
	        // a max age of 0 in the load below.
	        pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

	        if (pendingItem != null)
		    {
		    	showInfo = true;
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
			    setTrackTitle(statusText);

		    refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

	    Intent intent = getIntent();

	    // Read only on a fresh start, so a recreated activity does not autoplay again.
	    if (intent != null && savedInstanceState == null)
	    {
	        autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);

	        intent.getBooleanExtra("fromNotification", false);
	    }

	    autoPlayPending = false;

	    if ( !Podcast_1607871090_9c1271e5a3_PlaylistManager.isLoadingOrExpanding(this))
	    {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871090_9c1271e5a3_track_types, R.array.Podcast_1607871090_9c1271e5a3_track_files);

	    	if (playlistExpandable)
	    	{
	    		needRefresh = true;

				long maxAge = (1000L * 60L * 60L * 24L);

	    		// For example, a fresh start passes 86,400,000 ms, while restoring an open info
	    		// dialog or pending fetch passes 0.
	    		loadPlaylist((!showingTrackInfo && !showInfo) ? maxAge : 0L);
			}
	    	else
	    	{
	    		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
	    		builder.name = "Podcast_1607871090_9c1271e5a3/podcast_playlist_38";

	    		Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this, R.array.Podcast_1607871090_9c1271e5a3_track_files, R.array.Podcast_1607871090_9c1271e5a3_track_titles, R.array.Podcast_1607871090_9c1271e5a3_track_descriptions, R.array.Podcast_1607871090_9c1271e5a3_track_types);
	    		trackBuilder.expandMode = Playlist.ExpandMode.MANUAL;
	    		trackBuilder.shuffleMode = getShuffleMode();
	    		trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
	    		trackBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3_Episode";
	    		playlist = trackBuilder.build();

				refreshAdapter();
	    	}
	    }
   		else
	    {
	    	if (savedInstanceState == null)
	    		needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607871090_9c1271e5a3_track_types, R.array.Podcast_1607871090_9c1271e5a3_track_files);

	    	boolean expanding = Podcast_1607871090_9c1271e5a3_PlaylistManager.isExpanding(this);

	    	if (expanding)
	    	{
		    	showRefreshAction();
	    	}
	    }

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

	    if (display != null)
	    	displayRotation = display.getRotation();
	}

    @Override
	public void onDestroy()
	{
		// Unbinding and receiver removal already happened in onStop; this only cancels the info
		// fetch and drops references.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		super.onDestroy();
	}

    @Override
	protected void onToolbarSwatchReady(int index, int titleColor)
	{
	    // -1 marks no swatch, so the previous index is kept.
	    if (index != -1)
	    	toolbarColor = index;
	}

    @Override
	protected void onUserLeaveHint()
	{
	}

    @Override
	protected void setContentView()
	{
	    setContentView(R.layout.audio_main);
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // For dialog 2, each section is filled from its trackInfo field, and heading, divider and
        // text are hidden when the field is null or empty. For dialog 3, info for pendingItem is
        // fetched. A live stream is downloaded only when isNewBadHtml accepts its uri and is
        // otherwise shown without stats. An asset is read through an asset descriptor, and any
        // other track over HTTP.
        super.onPrepareDialog(id, dialog);

        if (id == 2)
	    {
	        if (showingTrackInfo && (trackInfoView != null))
			{
		    	TextView tv = null;

		    	// Set title
	            tv = (TextView) trackInfoView.findViewById(R.id.title_text);

	            if (tv != null)
	            {
	                if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
	                	tv.setText(trackInfoTitle);
	                else
	                	tv.setText(getString(R.string.track_has_no_title));
	            }

	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

	            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
	                if (artistHeading != null)
	                	artistHeading.setVisibility(View.VISIBLE);

	                if (artistLine != null)
	                	artistLine.setVisibility(View.VISIBLE);

	                if (tv != null)
	                {
	                	tv.setText(trackInfoArtist);
	                	tv.setVisibility(View.VISIBLE);
	                }
				}
				else
				{
		            if (artistHeading != null)
		            	artistHeading.setVisibility(View.GONE);

		            if (artistLine != null)
		            	artistLine.setVisibility(View.GONE);

		            if (tv != null)
		            	tv.setVisibility(View.GONE);
				}

	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            tv = (TextView) trackInfoView.findViewById(R.id.album_text);

	            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
	                if (albumHeading != null)
	                	albumHeading.setVisibility(View.VISIBLE);

	                if (albumLine != null)
	                	albumLine.setVisibility(View.VISIBLE);

	                if (tv != null)
	                {
	                	tv.setText(trackInfoAlbum);
	                	tv.setVisibility(View.VISIBLE);
	                }
				}
				else
				{
		            if (albumHeading != null)
		            	albumHeading.setVisibility(View.GONE);

		            if (albumLine != null)
		            	albumLine.setVisibility(View.GONE);

		            if (tv != null)
		            	tv.setVisibility(View.GONE);
				}

	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            tv = (TextView) trackInfoView.findViewById(R.id.year_text);

	            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
	                if (yearHeading != null)
	                	yearHeading.setVisibility(View.VISIBLE);

	                if (yearLine != null)
	                	yearLine.setVisibility(View.VISIBLE);

	                if (tv != null)
	                {
	                	tv.setText(trackInfoYear);
	                	tv.setVisibility(View.VISIBLE);
	                }
				}
				else
				{
		            if (yearHeading != null)
		            	yearHeading.setVisibility(View.GONE);

		            if (yearLine != null)
		            	yearLine.setVisibility(View.GONE);

		            if (tv != null)
		            	tv.setVisibility(View.GONE);
				}

	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

	            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
	                if (shoutcastHeading != null)
	                	shoutcastHeading.setVisibility(View.VISIBLE);

	                if (shoutcastLine != null)
	                	shoutcastLine.setVisibility(View.VISIBLE);

	                if (tv != null)
	                {
	                	tv.setText(trackInfoShoutcast);
	                	tv.setVisibility(View.VISIBLE);
	                }
				}
				else
				{
		            if (shoutcastHeading != null)
		            	shoutcastHeading.setVisibility(View.GONE);

		            if (shoutcastLine != null)
		            	shoutcastLine.setVisibility(View.GONE);

		            if (tv != null)
		            	tv.setVisibility(View.GONE);
				}

	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            tv = (TextView) trackInfoView.findViewById(R.id.description_text);

		    	final ScrollView sv;

	            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
		            if (descriptionHeading != null)
		            	descriptionHeading.setVisibility(View.VISIBLE);

		            if (descriptionLine != null)
		            	descriptionLine.setVisibility(View.VISIBLE);

	                if (tv != null)
	                {
	                	tv.setText(trackInfoDescription);
	                	tv.setVisibility(View.VISIBLE);
			            sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

	                	if (sv != null)
						{
	                		// Posted so the scroll runs after the view has been laid out with the
	                		// new text; scrolling earlier could be clamped to the old content
	                		// height.
	                		sv.post(new Runnable(){

	                			public final void run()
								{
	                				sv.scrollTo(0, trackInfoScrollY);
							    }
							});
						}
	                }
				}
				else
				{
		            if (descriptionHeading != null)
		            	descriptionHeading.setVisibility(View.GONE);

		            if (descriptionLine != null)
		            	descriptionLine.setVisibility(View.GONE);

		            if (tv != null)
		            	tv.setVisibility(View.GONE);
				}
			}
	    }
	    else if (id == 3)
	    {
	        final AudioItem item = pendingItem;

	        if (item != null)
	        {
	            if (item.type.isLiveStream())
				{
	                if (isNewBadHtml(item.uri))
					{
	                    pendingItem = item;

	                    ItemDownloader task = new ItemDownloader(new TrackInfoDownloadCallback(this, item));

	                    infoTask = task;
	                    task.execute(item.uri);
					}
	                else
	                {
	                    showTrackInfo(item, TrackMetadata.empty());
	                }
				}
	            else
				{
		            pendingItem = item;

		            TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, item);

		            if (item.isAsset())
		            {
		                AssetLoadTask task = new AssetLoadTask(listener);
		            	infoTask = task;

		                try
						{
				            String trackPath = item.uri;
				            // Assets live under the playlist's folder when it has one; for
				            // example, folder a and uri b.mp3 open a/b.mp3.
				            String albumPath = (playlist != null) ? playlist.folder : null;

				            if ((albumPath != null) && ( !"".equals(albumPath)))
		            	    	trackPath = albumPath + "/" + trackPath;

		            	    task.execute(new AssetFileDescriptor[] {
		                                getAssets().openFd(trackPath)
		                            });
						}
		                catch (final IOException ioexception)
						{
		                    ioexception.printStackTrace();

			                // If the asset cannot be opened, the dialog shows the item's own title and
			                // description.
		                    if (handler != null)
		                        handler.post(new TrackInfoFallbackTask(this, item));
						}
		            }
		            else
		            {
		                HttpInfoTask task = new HttpInfoTask(listener);

		            	infoTask = task;
		                task.execute(item.uri);
		            }
				}
	        }
			else
	        {
	            // With no pending item the progress dialog closes and a toast is shown.
	            if (handler != null)
	                handler.post(new TrackInfoErrorTask(this));
	        }
	    }
    }

    private boolean isNewBadHtml(String id)
    {
        // True only for a non-null id that differs from lastBadHtml; while lastBadHtml is null,
        // every non-null id counts as new.
        if (id != null && !id.equals(lastBadHtml))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void requestWriteSettingsPermission(int type, int index)
	{
		// Stores the pending request. OK opens the system write-settings screen for this package
		// with request code 50, and any other choice or cancel drops the request.
		permissionRequestCode = type;
		pendingItemIndex = index;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
				{
		    	    public void onClick(DialogInterface dialog, int which)
					{
		    		    switch (which)
						{
			    			case DialogInterface.BUTTON_POSITIVE:
						    {
						        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
						        intent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));

						        startActivityForResult(intent, 50);
						        break;
						    }
			    			case DialogInterface.BUTTON_NEGATIVE:
						    {
						    	permissionRequestCode = -1;
						        pendingItemIndex = -1;
						        break;
						    }
			    			default:
						    {
						    	permissionRequestCode = -1;
						        pendingItemIndex = -1;
						        break;
						    }
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
			    	public void onCancel(DialogInterface dialog)
			    	{
			    	    permissionRequestCode = -1;
			        	pendingItemIndex = -1;
			    	}
				});
	}

    private void setTrackTitle(String text)
	{
	    // Also stored in statusText, so onSaveInstanceState keeps it and onCreate shows it again.
	    statusText = text;

	    if (titleView == null)
	    	titleView = (TextView) findViewById(R.id.track_title);

	    if (titleView != null)
	    	titleView.setText(text);
	}

    /** Starts playback of the given track through the audio service. */
    private void playTrack(int index)
    {
        // The playlist index moves first. Nothing is sent when the adapter or service is missing
        // or the index has no item. Otherwise the playlist goes to the service, and a PLAY intent
        // follows with the index and, when the cache reports saved progress of 0 or more, a
        // SEEK_TO position.
        if (playlist != null)
    		playlist.setCurrentIndex(index);

        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setPlaylistChanged(true);

	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

		    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", index);

		    if (cacheService != null)
		    {
	            final int id = cacheService.getProgress(item.uri);

		        if (id >= 0)
		        	intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", id);
		    }

			startService(intent);

	        // Forces setTrackTitle to look the title view up again.
	        titleView = null;

		    // Binding with the same intent covers a service that is not yet bound; serviceStarting
		    // then keeps onStart from binding again.
		    if ( !serviceBound)
			{
		    	serviceStarting = true;
		    	bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
    }

    private void setAsRingtone(int index, int type)
    {
    	// Checks run in order: external storage, playlist, valid index, not a live stream, and for
    	// ringtones only, telephony support. The first failure shows a toast and stops. After that
    	// the item, the playlist folder and the type go to SetRingtoneService.
    	if (isExternalStorageMounted())
    	{
    		if (playlist != null)
    		{
    			AudioItem item = null;

    			if (playlist.isValidIndex(index))
    				item = playlist.getItem(index);

    			if (item != null)
    			{
    				if (item.type.isLiveStream())
    				{
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    					return;
    				}

    				if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
    				{
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    					return;
    				}

    				Intent intent = new Intent(this, SetRingtoneService.class);

    				intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", item);
    				intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    				intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", type);

    				startService(intent);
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
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }

    private String getRingtoneTypeName(int type)
    {
    	int resId;

    	// Only the three RingtoneManager types used here map to a name; any other value throws
    	// IllegalArgumentException, including from inside the failure toasts in setAsRingtone.
    	switch (type)
    	{
    		case RingtoneManager.TYPE_ALARM:
    			resId = R.string.alarm_sound;
    			break;
    		case RingtoneManager.TYPE_RINGTONE:
    			resId = R.string.ringtone;
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			resId = R.string.notification_sound;
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
    	}

    	return getString(resId);
    }

    @Override
    public void onClick(View view)
	{
		// Player buttons. Play hands the playlist to the service at its current index, and pause
		// and stop go straight to the service. Prev and next go to the service only when it is on
		// this playlist; otherwise they move the local index and redraw. Shuffle toggles
		// sequential and shuffle, and repeat cycles off, one track, all tracks.
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;

			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				    // Without a playlist, track index 0 is sent.
				    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);

					startService(intent);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();

				    RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				boolean newMode;
				Playlist.ShuffleMode order = getShuffleMode();

				if (order == Playlist.ShuffleMode.SEQUENTIAL)
				{
				    order = Playlist.ShuffleMode.SHUFFLE;
					newMode = true;
				}
				else
				{
				    order = Playlist.ShuffleMode.SEQUENTIAL;
					newMode = false;
				}

				String message = (newMode ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off));
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

				// Only the local playlist's mode changes; unlike repeat mode, nothing is written
				// to preferences.
				if (playlist != null)
					playlist.shuffleMode = order;
			}
			else if (id == R.id.indicator_repeat)
			{
				String message = "";

				// A missing playlist or null mode counts as OFF, so that press selects ONE_TRACK.
				Playlist.RepeatMode mode = ((playlist != null) && (playlist.repeatMode != null)) ? playlist.repeatMode : Playlist.RepeatMode.OFF;

				switch (mode)
				{
				case OFF:
					mode = Playlist.RepeatMode.ONE_TRACK;
					message = getString(R.string.repeating_current_song);
					setRepeatMode(mode, message);
					break;
				case ONE_TRACK:
					mode = Playlist.RepeatMode.ALL_TRACKS;
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(mode, message);
					break;
				case ALL_TRACKS:
					mode = Playlist.RepeatMode.OFF;
					message = getString(R.string.repeat_is_off);
					setRepeatMode(mode, message);
					break;
				default:
					break;
				}
			}
		}
	}

    private boolean isPlayingThisPlaylist()
	{
		// The check that gates every audio broadcast and the prev and next buttons.
		return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
	}

    private boolean canWriteSettings()
	{
		// Before API 23 (M), writing system settings needs no runtime grant, so the check passes.
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true);
	}

    @Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

    @Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

    private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing telephony manager counts as having telephony. Only PHONE_TYPE_NONE counts as
		// no phone, which blocks setting a ringtone.
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

    private static boolean isExternalStorageMounted()
	{
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

    // Shows refresh progress on the refresh action, or remembers to do so once the menu exists
    private void showRefreshAction()
    {
    	// Expanding the action view shows progress. Without a menu, refreshing is set instead;
    	// onCreateOptionsMenu then replays this call, which finds the item and clears the flag.
    	if (refreshMenuItem != null)
    	{
    		android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    		refreshing = false;
    	}
    	else
    		refreshing = true;
    }

    // Stops refresh progress on the refresh action
    private void hideRefreshAction()
    {
    	if (refreshMenuItem != null)
    		android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

    	// Cleared even when there is no menu, so a deferred progress request is dropped too.
    	refreshing = false;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

	    inflater.inflate(R.menu.podcast_list_options_menu, menu);

	    // The share item is either pinned as an action with its icon or removed, depending on
	    // showShareAction.
	    if (showShareAction)
		{
	    	MenuItem item = menu.findItem(R.id.share);

	    	if (item != null)
			{
	    		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
	    	menu.removeItem(R.id.share);

		// The refresh item exists only for expandable playlists, and any progress requested before
		// the menu existed is replayed here.
		if (needRefresh)
	    {
	    	refreshMenuItem = menu.findItem(R.id.refresh);

	    	if (refreshing)
	    		showRefreshAction();
	    }
		else
	    {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }

	    return super.onCreateOptionsMenu(inflater, menu, true);
	}

    @Override
	public void onDelayedAdLoad()
	{
		// Invoke default implementation
		super.onDelayedAdLoad();

		// Reloads the content ads after the base class's delayed load, as onCreate does.
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		boolean handled = false;

		// Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.repeat_mode_off:
	        {
	        	if (playlist != null)
	        	{
					Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
					String message = null;

					setRepeatMode(mode, message);
					handled = true;
	        	}
	            break;
	        }
	        case R.id.repeat_mode_single:
	        {
	        	if (playlist != null)
	        	{
					Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
					String message = null;

					setRepeatMode(mode, message);
					handled = true;
	        	}
	            break;
	        }
	        case R.id.repeat_mode_all:
	        {
	        	if (playlist != null)
	        	{
					Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
					String message = null;

					setRepeatMode(mode, message);
					handled = true;
	        	}
		        break;
	        }

	        case R.id.shuffle_mode_off:
	        {
				Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SEQUENTIAL;

				break;
	        }

	        case R.id.shuffle_mode_on:
	        {
				Playlist.ShuffleMode newOrder = Playlist.ShuffleMode.SHUFFLE;

				break;
	        }

	        case R.id.refresh:
	        {
	        	// The scroll position is saved first, because expansion rebuilds the list.
	        	saveListState();
	        	expandPlaylist();

				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			    handled = true;

	            break;
	        }

	        case R.id.share:
	        {
		    	String detail = "";

		    	// While the service is active, the share text uses its now-playing text (unless it
		    	// is the no_track string) followed by its current item's uri. Otherwise the
		    	// playlist's current track is described. An empty result falls back to the theme
		    	// name.
		    	if ((audioService != null) && audioService.isActive())
		    	{
					String t = audioService.getNowPlayingText();

		    		if ((t != null) && (t.length() > 0) && !t.equals(getString(R.string.no_track)))
			    		detail = getString(R.string.listening_to, t);

		    		AudioItem track = audioService.getCurrentItem();

		    		if (track != null)
					{
			    		if (detail.length() > 0)
			    			detail += " ";

			    		detail += track.uri;
					}
		    	}
		    	else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					AudioItem track = playlist.getCurrentItem();

		    		detail = describeItem(track);
				}

		    	if ( !(detail.length() > 0))
		    		detail = getString(R.string.listening_to, ThemeResolver.getThemeName(this, stationId));

		        intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, detail);
		        startActivity(intent);
			    handled = true;

		        break;
	        }

	        case R.id.stop:
	        {
	        	if (audioService != null)
	        	{
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}

		    	handled = true;
	        	break;
	        }

	        case R.id.goto_current_track:
	        {
                int current;

				// Same condition as the item's visibility in onPrepareOptionsMenu, checked again
				// because the state can change while the menu is open.
				if ((playlist != null) && (audioService != null) && playlist.isSameAs(audioService.getPlaylist()) && ((current = playlist.getCurrentIndex()) != -1))
	                {
						Intent startIntent = new Intent(this, Podcast_1607871090_9c1271e5a3_Episode.class);

						// CLEAR_TOP finishes any activities above an existing episode activity and
						// reuses it, instead of stacking another.
						startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startIntent.putExtra("TRACK_INDEX", current);

						Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(playlist);

						startActivity(startIntent);
						handled = true;
	                }
	                else
		            {
	                    Toast.makeText(Podcast_1607871090_9c1271e5a3.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		                handled = true;
		            }

	    	     break;
	          }

	        case R.id.preferences:
	        {
				intent = new Intent(this, PodcastPreferences.class);
	        	startActivity(intent);
			    handled = true;

	            break;
	        }
	    }

	    return handled || super.onOptionsItemSelected(item);
	}

    // Called by Android platform when activity is paused due to any cause, including incoming calls.
    @Override
	public void onPause()
	{
		super.onPause();

		// Runs on every pause, so the scroll position and player state are stored even when the
		// activity is then killed without onStop.
		saveListState();

	    retainedConfig = false;
	}

    @Override
	public void onStop()
	{
		super.onStop();

		// Order matters in onStop. The playlist is saved unless the manager is already saving or
		// expanding, and the cache task is cancelled before the services are unbound. The
		// adapter's cache source is dropped before the cache is saved and the service reference
		// cleared, and the receivers are removed last.
		if (playlistExpandable && !Podcast_1607871090_9c1271e5a3_PlaylistManager.isSavingOrExpanding(this))
		{
        	// Save the expanded playlist
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || serviceStarting)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();

		if (adapter != null)
			adapter.setCacheSource((CacheSource) null);

		// Runs before the reference is cleared below, since the save needs the bound service.
		AudioCacheService.saveCache(this, cacheService);

		if (cacheBound || cacheStarted)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheStarted = false;
			cacheService = null;
		}

		if (cacheReceiver != null)
		{
        	broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
		}

		if (audioReceiver != null)
		{
        	broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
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

        hideRefreshAction();
    }

	private void expandPlaylist()
	{
		// Publishes a playlist built from this screen's name and modes as the manager's current
		// playlist. It then asks the manager to fill it from the four resource arrays and save the
		// result to the playlist file. Completion arrives as PLAYLIST_EXPANDED or ERROR, and
		// refresh progress starts at once.
		Intent i = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast_1607871090_9c1271e5a3_PlaylistManager.class);

		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.name = "Podcast_1607871090_9c1271e5a3/podcast_playlist_38";
		builder.expandMode = Playlist.ExpandMode.MANUAL;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = Playlist.RepeatMode.OFF;
		builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3_Episode";
		Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(builder.build());

		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607871090_9c1271e5a3_track_files);
		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607871090_9c1271e5a3_track_titles);
		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607871090_9c1271e5a3_track_descriptions);
		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607871090_9c1271e5a3_track_types);
		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871090_9c1271e5a3_playlist.json");
		i.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(i);

		showRefreshAction();
	}

	/** Loads the tracks of the Playlist object into the list adapter. */
    private void refreshAdapter()
    {
		if (recyclerView == null)
			return;

		TrackListAdapter adapter = null;

		// The adapter is created once, with this activity as click and context-menu listener;
		// later calls only swap its playlist and cache source.
		if (recyclerView.getAdapter() == null)
		{
		    adapter = new TrackListAdapter(this, this, this, playlist, cacheService, R.layout.podcast_list_row_podcast_1607871090_9c1271e5a3);
		    recyclerView.setAdapter(adapter);
		}
		else
		{
			adapter = (TrackListAdapter) recyclerView.getAdapter();

			if (adapter != null)
			{
			    adapter.setPlaylist(playlist);

			    if (cacheService != null)
			    	adapter.setCacheSource(cacheService);
			}
		}

	    restoreScrollPosition();

		// Autoplay starts only when the service is stopped, or paused on a different list; a
		// service paused on this list keeps its position. autoPlayTrack is reset and
		// autoPlayPending cleared whether or not playback started.
		if ((playlist != null) && (audioService != null))
	    {
	        if (autoPlayTrack >= 0)
			{
                boolean match = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !match))
                    playTrack(autoPlayTrack);

                autoPlayTrack = -1;
			}
			else if (autoPlayPending)
			{
                boolean match = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !match))
                    playTrack(0);
			}
			else
			    return;

		    autoPlayPending = false;
		}
    }

    private Playlist.ShuffleMode getShuffleMode()
	{
		// The mode comes from the playlist, else from the service, else defaults to SEQUENTIAL.
		Playlist.ShuffleMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = Playlist.ShuffleMode.SEQUENTIAL;
		}

		return mode;
	}

    private void restoreScrollPosition()
    {
        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);

        if (sp != null)
		{
            // Reads listIndex from this activity's private preferences; with no saved value, the
            // list shows its first row.
            int index = sp.getInt("listIndex", 0);

            if (layoutManager != null)
            {
            	layoutManager.scrollToPosition(index);
            }
		}
    }

    private void saveListState()
    {
    	if (layoutManager != null)
		{
    		int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

    		String playerState;

    		// No fully visible row gives -1, which is stored as 0.
    		if (listIndex == -1)
    			listIndex = 0;

	        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);

	        if (sp != null)
			{
	            SharedPreferences.Editor editor = sp.edit();

	            if (editor != null)
	            {
		            editor.putInt("listIndex", listIndex);

		            if (playlist != null)
		            {
		            	// playlist.playbackState must be set here, since name() is called on it.
		            	playerState = playlist.playbackState.name();
		            	int currentTrack = playlist.getCurrentIndex();

		            	editor.putString("playerState", playerState);
		            	editor.putInt("currentTrack", currentTrack);
		            }

		            editor.commit();
	            }
			}
		}
    }

	private void savePlaylist()
    {
    	// The intent carries only the file name; the list itself reaches the manager through
    	// setCurrentPlaylist before the service starts.
    	Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871090_9c1271e5a3.PlaylistManager.action.SAVE", null, this, Podcast_1607871090_9c1271e5a3_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607871090_9c1271e5a3_playlist.json");

        Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    public final void onTrackClick(int trackIndex) {
		// Negative positions are ignored. The list is published through the manager, and the
		// episode activity is launched via AdManager.launch.
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast_1607871090_9c1271e5a3_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("TRACK_INDEX", trackIndex);

			Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(playlist);

			ActivityLauncher launcher = new ActivityLauncher(Podcast_1607871090_9c1271e5a3.this, intent);
			AdManager.launch(Podcast_1607871090_9c1271e5a3.this, launcher);
		}
	}

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Builds the per-track menu, with group ids that onContextItemSelected dispatches on and
        // the position as item id. Remote, uncached tracks get download, cancel, stream, pause,
        // stop and rewind entries chosen by cache state. Other tracks get play, pause, stop,
        // rewind and delete entries chosen from the playlist's playback state. Track info and
        // share follow for any valid position.
        if ((playlist != null)) {
        	if (playlist.isValidIndex(position)) {
				AudioItem track = playlist.getItem(position);

        		if (track != null)
					menu.setHeaderTitle(track.title);
        		else
        			menu.setHeaderTitle(R.string.audio_context_menu_title);

        		if ((cacheService != null))
                {
                    // Add context menu options based on state of the item
                    if ((track != null) && track.isRemote() && !track.isLocalFile() && !cacheService.isCached(track.uri))
                    {
                        if (downloadAllowed)
                        {
                            boolean hiddenState = false;

                            String id = track.uri;
                            CacheItem.CacheState downloadState = null;

                            if (cacheService != null)
                            	downloadState = cacheService.getState(id);

                            // Download entries appear only when the entry is not queued,
                            // downloading, downloaded or playing; download-and-play is also hidden
                            // while the track is streaming.
                            if ((downloadState == CacheItem.CacheState.QUEUED) || (downloadState == CacheItem.CacheState.DOWNLOADING) || (downloadState == CacheItem.CacheState.DOWNLOADED) || (downloadState == CacheItem.CacheState.PLAYING))
                                hiddenState = false;
                            else
                                hiddenState = true;

                            if (hiddenState)
                            {
                            	if (cacheService.getState(track.uri) != CacheItem.CacheState.STREAMING)
		    	                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);

							    menu.add(12, position, 0, R.string.audio_context_menu_download);
                            }
                        }

                        String id = track.uri;
                        boolean downloadingState = false;

                        if (cacheService != null)
                        	downloadingState = (cacheService.getState(id) == CacheItem.CacheState.DOWNLOADING);

                        if (downloadingState)
                            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);

    	                String id2 = track.uri;
                	    CacheItem.CacheState downloadState2 = null;

                	    if (cacheService != null)
                	    	downloadState2 = cacheService.getState(id2);

                	    // Stream is offered unless the track is already streaming, downloading,
                	    // downloaded or playing.
                	    if ((downloadState2 == CacheItem.CacheState.STREAMING) || (downloadState2 == CacheItem.CacheState.DOWNLOADING) || (downloadState2 == CacheItem.CacheState.DOWNLOADED) || (downloadState2 == CacheItem.CacheState.PLAYING))
                	    {
                	    }
                	    else
                	       menu.add(14, position, 0, R.string.audio_context_menu_stream);

                        boolean playlistState = (audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));

                        if (playlistState && audioService.isPlaying())
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);

                        if (playlistState && (audioService.isPlaying() || audioService.isPaused()))
                        {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);

                            // Rewind appears only when there is a position to go back from: the
                            // service past 0 on this track, or saved progress above 0 on another.
                            if (audioService != null && audioService.getCurrentPosition() > 0)
                        	    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                        else if (cacheService.getProgress(track.uri) > 0) {
							menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else
                    {
                        boolean playlistState = (audioService != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        // The playlist's own playbackState, copied from the service in
                        // syncServicePlaylist, decides pause and stop here.
                        AudioService.PlaybackState playerState = playlist.playbackState;
                        boolean playing = (playlistState && playerState == AudioService.PlaybackState.Playing);

                        if (!playing)
                            menu.add(15, position, 0, R.string.audio_context_menu_play);

                        if (playlistState)
                        {
                            if ((playerState == AudioService.PlaybackState.Playing) || (playerState == AudioService.PlaybackState.Preparing))
                        	    menu.add(16, position, 0, R.string.audio_context_menu_pause);

                            if (playerState != AudioService.PlaybackState.Stopped)
                        	    menu.add(17, position, 0, R.string.audio_context_menu_stop);

                            if (audioService != null && audioService.getCurrentPosition() > 0)
                        	    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                        else if (cacheService.getProgress(track.uri) > 0)
                        {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }

                        // Delete is offered only for tracks the cache reports as cached.
                        if (track != null && cacheService.isCached(track.uri))
                            menu.add(19, position, 0, R.string.audio_context_menu_delete);

                    }
                }

                menu.add(6, position, 0, R.string.audio_context_menu_track_info);

                if (shareEnabled)
                	menu.add(4, position, 0, R.string.audio_context_menu_share);

            }
		}
    }
}
