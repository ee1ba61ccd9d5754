/*
 * Shows one podcast episode from the current playlist with play and pause buttons, a seek bar, a
 * status line, and menu entries for download, cancel, delete, rewind, stop and share. In onStart
 * it binds to AudioService for playback and to AudioCacheService for per-URI cache state and saved
 * positions, and it undoes both bindings in onStop. Three local broadcast receivers feed service
 * events back into the status text, seek bar, buttons and menu visibility. The field trackIndex
 * marks the shown episode. Most checks compare it and the playlist with the service's playlist and
 * currentTrackIndex to decide whether the service's playback state belongs to this screen.
 */
package com.mivorio.dev22397.app21851;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivorio.dev22397.app21851.AudioService.PlaybackState;

import java.util.Date;

public class Podcast_1607871396_118789b818_Episode extends MivorioActivity
{
	static final int THEME_COLOR_DEFAULT = 0xDFFFFFFF;
	/**
	 * Passing THEME_COLOR_NONE to applyThemeColor makes it take the color from the toolbar_theme
	 * attribute instead of from the argument.
	 */
	static final int THEME_COLOR_NONE = -1;

	/**
	 * Loaded into the cache service after "audio_cache.dat" is set as its current file, on each
	 * bind and each restart. A LOADED broadcast naming either file refreshes the menu.
	 */
	private static final String CACHE_FILENAME = "Podcast_1607871396_118789b818_cache.dat";
	/**
	 * Stays -1 until onCreate resolves it through ThemeResolver. showEpisode reads it only to
	 * build a theme name.
	 */
	int themeId = -1;
	/**
	 * Index in the playlist of the episode on screen. It stays -1 until showEpisode accepts an
	 * index, and onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	/**
	 * The MENU_* values are context-menu item ids, dispatched in onContextItemSelected.
	 * addMenuItem never adds the same id twice.
	 */
	private static final int MENU_PLAY = 15;
	private static final int MENU_STOP = 17;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
	/**
	 * Static and never reassigned here. When false, onPrepareOptionsMenu hides the three download
	 * items and the context menu leaves out both download entries.
	 */
	private static boolean downloadEnabled = true;
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	private static final int MENU_PLAY_STREAM = 14;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;

	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private boolean showShareOption = true;
	/**
	 * onStart overwrites this from PodcastPreferences each time. The play button and MENU_PLAY
	 * pass it to startPlayback, where STREAM lets an uncached remote item stream instead of
	 * downloading.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private static final boolean HANDLE_CUSTOM_WINDOW_COLOR = false;
	private final Handler handler = new Handler();
	/**
	 * Set only once the cache connection arrives. cacheServiceStarted records that a bind was
	 * requested, so the two flags together keep onStart from binding twice.
	 */
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;

	/**
	 * Flipped on every blink tick, so successive ticks alternate the current-time view between
	 * visible and invisible.
	 */
	private boolean blinkVisible;

	private int themeColor = THEME_COLOR_DEFAULT;
	private Playlist playlist;
	private TextView statusText;
	private ProgressBar downloadProgress;
	private MenuItem downloadItem;
	private MenuItem deleteItem;
	private MenuItem cancelDownloadItem;
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private MenuItem goToCurrentItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private View buttonsView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private int toolbarColor;
	private boolean audioServiceBound;
	/**
	 * Set as soon as a bind is requested, before any connection arrives. onStart therefore skips a
	 * second bind, and onStop still unbinds a connection that never completed.
	 */
	private boolean audioServiceStarted;

	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		// Takes the service from the binder's serviceReference. If that yields null, it returns
		// before audioServiceBound is set, so startAndBind will try binding again later.
		public void onServiceConnected(ComponentName className,
								  IBinder service)
		{
			ServiceBinder audioServiceBinder = (ServiceBinder) service;
			audioService = (AudioService) audioServiceBinder.serviceReference.get();

			if (audioService == null) return;

			audioServiceBound = true;
			setupSeekBar();

			// The order of the checks matters. An empty service playlist is replaced. An equal
			// playlist is swapped for the service's own instance so that getCurrentIndex and
			// playbackState follow the service. A different playlist replaces the service's only
			// when that playlist is not Preparing, Playing or Paused, so playback of another list
			// is not cut off.
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSameAs(servicePlaylist))
				{
					playlist = servicePlaylist;
				}
				else if (servicePlaylist.playbackState != PlaybackState.Preparing && servicePlaylist.playbackState != PlaybackState.Playing && servicePlaylist.playbackState != PlaybackState.Paused)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Rebuilds the options menu so the go-to-current item reflects the newly connected
				// service.
				supportInvalidateOptionsMenu();

				// When the service is paused on exactly this track, the blinking of the time view
				// is stopped, matching the Paused branch of updatePlaybackState.
				boolean alreadyStarted = audioService!=null && playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused;
				if (alreadyStarted) {
					AudioItem track = playlist.getCurrentItem();
					alreadyStarted = track!=null && track.isSameAs(audioService.getCurrentItem());
				}
				if (alreadyStarted)
				{
					stopTimer();
				}
			}
			else
			{
				// With no playlist of its own, the activity adopts the service's playlist only
				// when the player type is 2 and the recorded activity class or name matches this
				// class. It then shows the service's current index.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0
						&& audioService.getPlayerType() == 2)
				{
					String className2 = Podcast_1607871396_118789b818_Episode.this.getClass().getName();
					if (className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						showEpisode(playlist.getCurrentIndex());
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0)
		{
			// Clearing audioService makes every later isPlaying/isPaused guard in this class take
			// its no-service path.
			audioServiceBound = false;
			audioService = null;
		}
	};
	private boolean cacheServiceStarted;
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		// cacheServiceBound becomes true even when the reference is null. Setup runs only when the
		// service exists.
		public void onServiceConnected(ComponentName className,
								  IBinder service)
		{
			ServiceBinder audioCacheServiceBinder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) audioCacheServiceBinder.serviceReference.get();

			cacheServiceBound = true;
			if (audioCacheService != null) {
				// The current file is set before CACHE_FILENAME is loaded, the same order onStart
				// uses when it is already bound.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing(CACHE_FILENAME);
				if (playlist != null)
				{
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null)
					{
						// Status comes from the cache state of the shown episode's URI.
						updateStatusState(track.uri);

						// audio already loaded if service is in correct state
						boolean alreadyInService = audioService != null && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
						// The saved position is restored only when the audio service is not on
						// this track. Otherwise setupSeekBar and seekBarUpdater drive the bar from
						// the live position.
						if (!alreadyInService) {
							restoreProgress(track.uri);
						}
					}
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0)
		{
			cacheServiceBound = false;
			audioCacheService = null;
		}
	};
	private AudioService audioService;

	/**
	 * Started by startTimer for the Playing, Stopped and Preparing states, and stopped by
	 * stopTimer on Paused. Each run toggles currentTimeView, which makes the time text blink.
	 */
	private BlinkController blinkController = new BlinkController(new Runnable()
	{
		public void run()
		{
			if (currentTimeView != null)
			{
				if (blinkVisible)
				{
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});
	private SeekBar seekBar;
	/**
	 * Redraws the bar and time from the service position, but only while the service plays or is
	 * paused on this playlist and track. It reschedules itself every 1000 ms only while playing,
	 * so a paused service gets one update and the loop then ends.
	 */
	private Runnable seekBarUpdater = new Runnable()
	{
		public void run()
		{
			if ((seekBar != null) && (audioService != null) && (audioService.isPlaying() || audioService.isPaused()))
			{
				boolean sameTrack = ((playlist != null) && playlist.isSameAs(audioService.getPlaylist())) && (audioService.currentTrackIndex == trackIndex);
				if (sameTrack) {
					int position = audioService.getCurrentPosition();
					// A zero or negative position shows as 0:00 with the bar at the start.
					if (position > 0)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				if (audioService.isPlaying())
				{
					seekBar.postDelayed(seekBarUpdater, 1000);
				}
			}
		}
	};

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected boolean getHandleCustomWindowColor()
	{
		return HANDLE_CUSTOM_WINDOW_COLOR;
	}

	// Set the content view for this activity.
	protected void setContentView()
	{
		setContentView(R.layout.audio_episode_main);
	}


	/**
	 * Receives AudioService broadcasts registered in onStart. It maps playback state, position,
	 * track changes and errors onto this screen when they concern the shown episode.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
				boolean sameItem = false;
				// The broadcast applies here only for player type 2, when the playlist's current
				// index is trackIndex and the broadcast item matches the playlist's current item.
				if (playerType == 2 && playlist != null && currentItem != null) {
					sameItem = (playlist.getCurrentIndex() == trackIndex) && (currentItem.isSameAs(playlist.getCurrentItem()));
				}
				if (sameItem)
				{
					// Enum.valueOf throws when the state name is missing or unknown, so the STATE
					// extra must hold a PlaybackState name.
					PlaybackState stateValue = PlaybackState.valueOf(state);
					updatePlaybackState(stateValue);
					if (PlaybackState.valueOf(state) == PlaybackState.Playing)
					{
						updateGotoItem();
					}
				}
				else
				{
					// When another item changed state, the screen returns to idle: bar at zero,
					// play button showing, time view blinking.
					resetSeekBar();
					setPlaybackButtons(false);
					startTimer();
				}
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action))
			{
				String fromFile = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				// isCurrentFile rejects null and empty names, so a position for another episode is
				// ignored.
				if (isCurrentFile(fromFile))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
					// getSeekBar fills the seekBar field if it is empty, which is why seekBar can
					// be used directly on the next line.
					if (getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatTime(seekPosition));
					}
					// The reported position is also stored as this URI's saved progress, so
					// restoreProgress and getSeekPosition resume from it.
					if (audioCacheService != null) audioCacheService.setProgress(fromFile, seekPosition);
				}
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action))
			{
				int index = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
				// Only switches episodes when the service, on this playlist, moved to a different
				// index than the one shown.
				if (index != trackIndex && isPlayingCurrentPlaylist())
				{
					showEpisode(index);
				}
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action))
			{
				// The error status is shown only while the audio service is bound.
				if (audioService!=null) {
					setStatusState(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Handles FileDownloader broadcasts for the shown episode's URI. Because of the length check,
	 * an empty current file never matches.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
					// With a known total, the status shows "x of y" and the progress bar is
					// updated. With an unknown total of zero or less, only the byte count is shown
					// and the bar is left as it is.
					if (totalBytes > 0)
					{
						setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts go through toProgressUnits before reaching the
						// ProgressBar, so its max and progress use the same units.
						updateDownloadProgress(TimeFormatter.toProgressUnits(progressBytes), TimeFormatter.toProgressUnits(totalBytes));
					}
					else
					{
						setStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					setStatusState(CacheItem.CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					// A non-empty message from the downloader takes precedence over the generic
					// ERROR label.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						setStatusState(CacheItem.CacheState.ERROR);
					}
					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Handles AudioCacheService broadcasts and keeps the status line, download bar and menu items
	 * in step with the cache state of the shown episode.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
			{
				String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				// Only loads of this activity's two cache files refresh the menu.
				if (filename!=null && (filename.equals("audio_cache.dat")||filename.equals(CACHE_FILENAME))) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					hideDownloadProgress();
					updateMenuItems();
					setStatusState(CacheItem.CacheState.DOWNLOADED);
					updateCacheProgress(fromUri, CacheItem.CacheState.DOWNLOADED);
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					// The deleted text stays up for 4500 ms. The posted runnable then replaces it
					// with the playing or paused state, or else with the URI's cache state.
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (audioService != null)
							{
								if (audioService.isPlaying())
								{
									setStatusState(CacheItem.CacheState.PLAYING);
								}
								else if (audioService.isPaused())
								{
									setStatusState(CacheItem.CacheState.PAUSED);
								}
								else
								{
									if (audioCacheService != null)
										setStatusState(audioCacheService.getState(getCurrentFile()));
								}
							}
							else
							{
								if (audioCacheService != null)
									setStatusState(audioCacheService.getState(getCurrentFile()));
							}
							updateMenuItems();
						}
					}, 4500);

					// The toast uses the activity as its context, while the message string comes
					// from the receiver's context.
					Toast.makeText(Podcast_1607871396_118789b818_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					setStatusState(CacheItem.CacheState.CANCELLED);
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action))
			{
				// ERROR and STATUS_CHANGE carry the URI in the FILE extra, not in FROM_URI as the
				// other cache broadcasts do.
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						setStatusState(CacheItem.CacheState.ERROR);
					}
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
				{
					String status = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
					if (status != null)
					{
						// As with playback state, valueOf throws if STATUS is not a CacheState
						// name. A null STATUS is skipped by the check above.
						CacheItem.CacheState updatedState = CacheItem.CacheState.valueOf(status);
						setStatusState(updatedState);
						updateMenuItems();
					}
				}
			}
		}
	}

	protected String getActivityTitleForAnalytics()
	{
		String title = getString(R.string.Podcast_1607871396_118789b818_activity_title);
		return title;
	}

	protected String getActivityTypeForAnalytics()
	{
		String type = "Podcast Episode";
		return type;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns defaultState whenever the cache service is unbound or reports NONE. For example, a
	 * default of PLAYING with a cached state of DOWNLOADED gives DOWNLOADED, and an unknown file
	 * gives PLAYING.
	 */
	private CacheItem.CacheState getCacheState(String currentFile, CacheItem.CacheState defaultState) {
		CacheItem.CacheState result;
		if (audioCacheService!=null) {
			result = audioCacheService.getState(currentFile);
		} else {
			result = CacheItem.CacheState.NONE;
		}
		if (result==CacheItem.CacheState.NONE) result = defaultState;
		return result;
	}

	/**
	 * Unlike getCacheState, this returns NONE itself when unbound, with no default applied.
	 */
	private CacheItem.CacheState lookupCacheState(String currentFile) {
		if (audioCacheService!=null) {
			return audioCacheService.getState(currentFile);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * With THEME_COLOR_NONE, a toolbar_theme attribute of 0 leaves themeColor unchanged, which at
	 * first is THEME_COLOR_DEFAULT. Any other value is stored as is. The result tints the play and
	 * pause icons with SRC_IN and colors five text views.
	 */
	private void applyThemeColor(int themeColor1)
	{
		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (themeColor1 == THEME_COLOR_NONE)
		{
			int _id = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (_id != 0)
			{
				int toolbarColor = ThemeUtils.getThemeColor(this, _id);
				themeColor1 = ThemeUtils.getColor(toolbarColor);
				themeColor = themeColor1;
			}
		}
		else
		{
			themeColor = themeColor1;
		}
		if (playButton != null) playButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

		ImageView pauseImage = (ImageView)findViewById(R.id.pause);
		if (pauseImage != null) pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) currentTime.setTextColor(themeColor);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) status.setTextColor(themeColor);

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) totalTime.setTextColor(themeColor);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackText != null) trackText.setTextColor(themeColor);

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (dateText != null) dateText.setTextColor(themeColor);
	}

	/**
	 * Runs each time the menu is invalidated. It decides visibility from scratch, while
	 * updateMenuItems only flips items whose visibility differs.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (goToCurrentItem != null)
		{
			if ((playlist != null) && (audioService != null))
			{
				boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Go-to-current is shown only when the service holds this playlist and its current
				// index is set and differs from the shown track. For example, current index 3
				// while viewing 5 shows it, and current index 5 hides it.
				goToCurrentItem.setVisible(sameAsService && (currentIndex != -1) && (currentIndex != trackIndex));
			}
			else
			{
				goToCurrentItem.setVisible(false);
			}
		}
		if (downloadEnabled && (audioCacheService != null) && (playlist != null))
		{
			String currentFile = getCurrentFile();
			AudioItem track = playlist.getItem(trackIndex);
			// Only remote tracks that are not cached can be downloaded. Cached remote tracks
			// instead get the delete item.
			boolean downloadable = (track != null && track.isRemote()) && !audioCacheService.isCached(currentFile);
			if (downloadItem != null)
			{
				downloadItem.setVisible(downloadable && isNotCachedAndDownloadable(currentFile));
			}
			if (cancelDownloadItem != null)
			{
				// Here cancel shows for QUEUED or DOWNLOADING. updateMenuItems shows it for
				// DOWNLOADING only.
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentFile));
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(track != null && track.isRemote() && audioCacheService.isCached(getCurrentFile()));
			}
		}
		else
		{
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private boolean isPlayingCurrentPlaylist()
	{
		// True when the service holds this playlist, whatever track it is on.
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isPlayingCurrentTrack()
	{
		// Narrows isPlayingCurrentPlaylist to the service's current track being the shown one. It
		// says nothing about whether audio is actually playing.
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
	}

	private boolean isDownloading(String currentFile)
	{
		if (audioCacheService == null) return false;
		CacheItem.CacheState state = audioCacheService.getState(currentFile);
		return state == CacheItem.CacheState.DOWNLOADING;
	}

	private boolean isQueuedOrDownloading(String currentFile)
	{
		if (audioCacheService == null) return false;
		CacheItem.CacheState state = audioCacheService.getState(currentFile);
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}

	private boolean isNotCachedAndDownloadable(String currentFile)
	{
		if (audioCacheService == null) return false;
		CacheItem.CacheState state = audioCacheService.getState(currentFile);
		// Any state besides QUEUED, DOWNLOADING, DOWNLOADED and PLAYING counts as downloadable,
		// such as NONE, CANCELLED or ERROR. It is false when the cache service is unbound.
		return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
	}

	private boolean isCurrentTrack()
	{
		// Compares with the playlist's own current index, not with the service's
		// currentTrackIndex.
		return (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
	}

	private boolean isCurrentFile(String fromFile)
	{
		return fromFile != null && fromFile.length() > 0 && fromFile.equals(getCurrentFile());
	}

	private String getCurrentFile()
	{
		// Returns "" when there is no playlist or getItem gives no track. Callers compare against
		// it after rejecting empty names.
		AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
		return track != null ? track.uri : "";
	}

	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Plays in the mode read from preferences in onStart.
			startPlayback(playerType);
			getActivityTitleForAnalytics();
		}
	}

	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			pausePlayback();
		}
	}

	/**
	 * Needs currentTimeView already looked up, which setCurrentTime does. Until then the call does
	 * nothing.
	 */
	private void startTimer()
	{
		if (blinkController != null && currentTimeView != null)
		{
			blinkController.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			// Pauses only when the service is on this playlist and track. The cache entry is
			// marked PAUSED before the PAUSE action goes to the service through startService.
			boolean alreadyStarted = playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
			if (alreadyStarted)
			{
				if (audioCacheService != null)
					audioCacheService.setState(getCurrentFile(), CacheItem.CacheState.PAUSED);
				Intent pauseIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(pauseIntent);
			}
		}
	}

	private void stopTimer()
	{
		if (blinkController != null) blinkController.stop();
	}

	private void startPlayback(PlayerType playerType)
	{
		// Does nothing for a missing playlist or an invalid trackIndex. A bound service first
		// receives the whole playlist with autoplay on, so the PLAY intent's TRACK_INDEX refers
		// into it.
		if (playlist!=null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playerType = 2;
				audioService.setAutoPlay(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local files and assets play at once. Stream-only or non-downloadable items do
				// nothing. The rest play from the cache if cached, stream in STREAM mode, or else
				// start a download with autoplay. Each path first stores the bar position in the
				// cache.
				if (item.isLocalFile() || item.isAsset()) {
					Intent playNowIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
					playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) audioCacheService.setProgress(item.uri, seekTo);
					setStatusState(CacheItem.CacheState.PLAYING);
					startAndBind(playNowIntent);
				} else if (item.isLiveStream() || !item.isRemote()) {
					// no action
				} else {
					// Remote items need the cache service to decide between cached play, streaming
					// and download. Without it only a toast is shown.
					if (audioCacheService!=null) {
						if (audioCacheService.isCached(item.uri)) {
							Intent playNowIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
							playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
							audioCacheService.setProgress(item.uri, seekTo);
							// The label is STREAMING only if the service's current item is this
							// file and it is streaming. Otherwise it is PLAYING.
							setStatusState(audioService!=null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
							startAndBind(playNowIntent);
						} else if (playerType==PlayerType.STREAM) {
								Intent playNowIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
								playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								playNowIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
								audioCacheService.setProgress(item.uri, seekTo);
								setStatusState(audioService!=null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
								startAndBind(playNowIntent);
						} else if (isNotCachedAndDownloadable(item.uri)) {
							String url = item.uri;
							if (url != null && url.length() > 0) {
								// The download path starts with autoplay true and needs a
								// non-empty URL and external storage. A refused start gives a
								// toast.
								if (NetworkChecker.isExternalStorageAvailable()) {
									int seekTo = getSeekPosition();
									audioCacheService.setProgress(item.uri, seekTo);
									boolean started = audioCacheService.download(url, true);
									if (!started) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * The service is always started, and then either bound using the same PLAY intent or, if
	 * already bound, the seek bar is resynced right away. audioServiceStarted is set first so
	 * onStart and onStop see the pending bind.
	 */
	private void startAndBind(Intent playNowIntent)
	{
		startService(playNowIntent);
		if (!audioServiceBound)
		{
			audioServiceStarted = true;
			bindService(playNowIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			setupSeekBar();
		}
	}

	private void updateStatusState(String currentFile)
	{
		if (audioCacheService!=null) {
			CacheItem.CacheState state = audioCacheService.getState(currentFile);
			setStatusState(state);
		}
	}

	/**
	 * STOPPED and READY clear the status line. Every other state shows its label.
	 */
	private void setStatusState(CacheItem.CacheState state)
	{
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			if (state != CacheItem.CacheState.STOPPED && state != CacheItem.CacheState.READY)
			{

				statusText.setText(state.getLabel(this));
			}
			else
			{
				statusText.setText("");
			}
		}
	}

	private void setStatusText(String text)
	{
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}

	/**
	 * A position of -1 stands for an audio service that is not on this track. The state is then
	 * saved without touching the stored progress.
	 */
	private void updateCacheProgress(String uri, CacheItem.CacheState state)
	{
		if (uri!=null && audioCacheService!=null && playlist!=null) {
			int seekPosition = isPlayingCurrentTrack() ? audioService.getCurrentPosition() : -1;
			if (seekPosition!=-1) {
				audioCacheService.setProgressState(uri, seekPosition, state);
				return;
			}
			audioCacheService.setState(uri, state);
		}
	}

	/**
	 * The bar hides itself once progress reaches the total. For example, 40 of 100 stays visible
	 * and 100 of 100 becomes GONE.
	 */
	private void updateDownloadProgress(int progress, int total)
	{
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
		{
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null) downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Drives the screen from a state broadcast. syncPlaybackState runs the same steps using the
	 * state read from the service.
	 */
	private void updatePlaybackState(PlaybackState playbackState)
	{
		setPlaybackButtons(playbackState == PlaybackState.Playing);
		if (playbackState == PlaybackState.Playing)
		{
			setupSeekBar();
			startTimer();
			setStatusState(getCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
		}
		else if (playbackState == PlaybackState.Paused)
		{
			stopTimer();
			setStatusState(CacheItem.CacheState.PAUSED);
		}
		else if (playbackState == PlaybackState.Stopped)
		{
			resetSeekBar();
			startTimer();
			setStatusState(getCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
		}
		else if (playbackState == PlaybackState.Preparing)
		{
			startTimer();
			if (playlist!=null) {
				AudioItem track = playlist.getItem(trackIndex);
				// Buffering is shown only for remote tracks that are not cached. Local or cached
				// tracks keep their current status text.
				if (track != null && track.isRemote() && (audioCacheService == null || !audioCacheService.isCached(track.uri))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	private void restoreProgress(String currentFile)
	{
		if (audioCacheService!=null) {
			int progress = audioCacheService.getProgress(currentFile);
			// Only a saved position above zero moves the bar. Zero or no entry leaves the bar as
			// it is.
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}
		}
	}

	private void updateGotoItem()
	{
		if (goToCurrentItem != null)
		{
			boolean visible = goToCurrentItem.isVisible();
			// Shown when the service holds this playlist with a bound service and a set
			// trackIndex, and the playlist's current track is not the one on screen.
			boolean shouldBeVisible = audioService != null && trackIndex != -1 && isPlayingCurrentPlaylist() && !isCurrentTrack();
			// The menu is invalidated only when visibility actually changes, which avoids a
			// rebuild on every Playing broadcast.
			if (visible != shouldBeVisible)
			{
				goToCurrentItem.setVisible(shouldBeVisible);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setPlaybackButtons(boolean isPlaying)
	{
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView!=null) {
			// The whole buttons container gets the opposite action of its state, so a tap anywhere
			// in it pauses while playing and plays otherwise.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A title swatch other than THEME_COLOR_NONE colors the controls and header backgrounds. The
	 * second swatch is passed on, and when it is THEME_COLOR_NONE applyThemeColor falls back to
	 * the toolbar theme.
	 */
	protected void onToolbarSwatchReady(int titleSwatchColor, int swatchColor)
	{
		if (titleSwatchColor != THEME_COLOR_NONE)
		{
			toolbarColor = titleSwatchColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null)
				controlsLayout.setBackgroundColor(toolbarColor);
			LinearLayout episodeHeader = (LinearLayout)findViewById(R.id.episode_header);
			if (episodeHeader != null)
			{
				episodeHeader.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColor(swatchColor);
	}


	// --------------------------------------------------------------------------------------------
	// -----------------------------------	Activity callbacks -------------------------------------
	// --------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The audio controls are inflated before anything else looks up the play, pause or time
		// views. Services are not bound here but in onStart.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(com.mivorio.dev22397.app21851.R.string.Podcast_1607871396_118789b818_activity_title);

		initializeAudioControls();

		if (themeId == -1)
		{
			themeId = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast_1607871396_118789b818");
		}

		if (savedInstanceState != null)
		{
			// The saved index is restored here. The episode is shown only if a playlist is already
			// present, and otherwise onStart shows it.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
			{
				showEpisode(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast_1607871396_118789b818_PlaylistManager.getCurrentPlaylist();
				showEpisode(index);
			}
		}
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Applies the toolbar-theme color first. A later onToolbarSwatchReady call can replace it.
		applyThemeColor(THEME_COLOR_NONE);
	}

	private void initializeAudioControls()
	{
		// episode_controls is inflated into the music_controls stub. setInflatedId(-1) keeps the
		// inflated root's own id. If inflation returns null, the stub is hidden.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(R.layout.episode_controls);
			viewStub.setInflatedId(-1);

			View inflated = viewStub.inflate();
			if (inflated == null)
			{
				viewStub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// The play, pause and container views each get a long-press context menu, built by
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
	}

	/**
	 * Nothing happens when there is no playlist or getItem gives null for index, so trackIndex
	 * changes only for an index that resolves to an item.
	 */
	private void showEpisode(int index)
	{
		if (playlist!=null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.title;
				String description = item.description;
				String artist = "";
				String dateText = "";
				// A parseable date shows as relative time at minute resolution with abbreviated
				// month. An unparseable one shows the raw string, and an empty one hides the view.
				if (item.date != null && item.date.length() > 0) {
					Date pubDate = DateParser.parse(item.date);
					Date today = new Date();
					if (pubDate != null) {
						CharSequence relative = DateUtils.getRelativeTimeSpanString(pubDate.getTime(),
								today.getTime(),
								DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						dateText = relative.toString();
					} else {
						dateText = item.date;
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) titleText.setText(title);

				String trackCaption = null;
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The caption is one-based. Index 0 in a 12-item playlist passes 1 and 12 to
					// x_of_y.
					trackCaption = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackCaption);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) trackText.setVisibility(View.GONE);
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				TextView dateTextView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateTextView != null) dateTextView.setVisibility(View.GONE);
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
					descriptionText.setText(description!=null ? description : getString(R.string.no_description));

				// Order matters. The status and saved position come from the cache, the download
				// bar stays only while DOWNLOADING, and syncPlaybackState then overrides with live
				// service state if bound.
				updateStatusState(item.uri);
				if (lookupCacheState(item.uri)!= CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				restoreProgress(item.uri);

				if (item.duration > 0)
				{
					setTotalTime(TimeFormatter.formatDuration(item.duration));
					// The bar's max is item.duration times 1000. A duration of 125 gives 125000,
					// the scale the service positions use when setupSeekBar later sets the max
					// from getDuration.
					if (getSeekBar() != null) seekBar.setMax(item.duration * 1000);
				}

				updateGotoItem();

				updateMenuItems();

				syncPlaybackState();

				getActivityTitleForAnalytics();
				String themeTitle = "Podcast (" + ThemeResolver.getThemeName(this, themeId) + ")";
			}
		}
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	/**
	 * Returns 0 when the seek bar is absent. The bar's progress is the resume point passed as
	 * SEEK_TO and stored as cache progress.
	 */
	private int getSeekPosition()
	{
		int seekPosition = 0;
		if (getSeekBar() != null)
		{
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	/**
	 * Flips only items whose visibility differs and invalidates the menu once if anything changed.
	 * Unlike onPrepareOptionsMenu, it does not check downloadEnabled, and cancel follows
	 * DOWNLOADING alone.
	 */
	private void updateMenuItems()
	{
		boolean menuChanged = false;
		if (audioCacheService != null && playlist!=null)
		{
			String currentFile = getCurrentFile();
			AudioItem track = playlist.getItem(trackIndex);
			boolean downloadable = (track != null && track.isRemote()) && !audioCacheService.isCached(currentFile);
			if (downloadItem != null)
			{
				boolean wasVisible = downloadItem.isVisible();
				boolean shouldBeVisible = downloadable && isNotCachedAndDownloadable(currentFile);
				if (wasVisible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = downloadable && isDownloading(currentFile);
				if (wasVisible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			if (deleteItem != null)
			{
				boolean wasVisible = deleteItem.isVisible();
				boolean shouldBeVisible = track != null && track.isRemote() && audioCacheService.isCached(getCurrentFile());
				if (wasVisible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		if (menuChanged) supportInvalidateOptionsMenu();
	}

	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		// Adds the item only if the id is not already in the menu.
		if (menu.findItem(id) == null)
			menu.add(Menu.NONE, id, Menu.NONE, resourceId);
	}

	/**
	 * Entries are added only while the cache service is bound and a playlist exists. Otherwise the
	 * menu has just its header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) return;
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null)
		{
			AudioItem track = playlist.getItem(trackIndex);
			boolean isDownloadable = (track != null && track.isRemote()) && !audioCacheService.isCached(getCurrentFile());
			if (isDownloadable)
			{
				if (downloadEnabled && isNotCachedAndDownloadable(getCurrentFile()))
				{
					addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFile()))
				{
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}
				String currentFile = getCurrentFile();
				CacheItem.CacheState state;
				// state is assigned inside the condition. Stream is offered unless the file is
				// STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
				boolean isPlayable = audioCacheService != null
						&& (state = audioCacheService.getState(currentFile)) != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING && state != CacheItem.CacheState.PAUSED;
				if (isPlayable)
				{
					addMenuItem(menu, MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
				}
				// Pause appears only while the service plays this track, and Stop while it plays
				// or is paused on it.
				if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
				{
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				}
				if ((isPlayingCurrentTrack()) && (audioService.isPlaying() || audioService.isPaused()))
				{
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
				}
			}
			else
			{
				if (audioService == null)
				{
					// With no service, isPlayingCurrentTrack is false, so the condition
					// short-circuits before audioService.isPlaying is reached and Play is always
					// added.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}
				else
				{
					if (!isPlayingCurrentTrack() || !audioService.isPlaying())
					{
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
					if ((isPlayingCurrentTrack()) && (audioService.isPlaying()))
					{
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if ((isPlayingCurrentTrack()) && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind is offered whenever the bar is past zero, including a position restored from
			// the cache.
			if (seekBar != null && seekBar.getProgress() > 0)
			{
				addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isCached(getCurrentFile()))
			{
				addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Cases that break fall through to the analytics call at the end. The others return true
		// directly.
		Intent serviceIntent = null;
		switch (item.getItemId())
		{
			case MENU_PLAY_STREAM:
				startPlayback(PlayerType.STREAM);
				break;
			case MENU_PLAY:
				startPlayback(playerType);
				break;
			case MENU_PAUSE:
				// Checks the current track again, since the service may have moved on after the
				// menu was built.
				if (isPlayingCurrentTrack())
				{
					pausePlayback();
				}
				return true;
			case MENU_STOP:
				if (isPlayingCurrentPlaylist())
				{
					serviceIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceIntent);
				}
				return true;
			case MENU_DELETE:
				// Delete, and download below, go straight to a bound cache service. When it is
				// unbound, the same request is sent as a service intent carrying the URI.
				if (audioCacheService != null)
				{
					audioCacheService.deleteCachedFile(getCurrentFile());
				}
				else
				{
					serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					startService(serviceIntent);
				}
				return true;
			case MENU_DOWNLOAD:
			{
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentFile(), false);
				}
				else
				{
					serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(serviceIntent);
				}
				return true;
			}
			case MENU_DOWNLOAD_AND_PLAY:
			{
				if (playlist!=null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						// A new id from IdGenerator goes with the playlist and trackIndex into the
						// PendingIntent handed to the download request.
						int notificationTapId = IdGenerator.next();
						PendingIntent notificationTapIntent = Podcast_1607871396_118789b818.createPlayPendingIntent(this, playlist, trackIndex, track.title, notificationTapId);

						if (audioCacheService != null) {
							audioCacheService.download(getCurrentFile(), false, true, notificationTapIntent);
						} else {
							serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
							serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
							serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", notificationTapIntent);
							startService(serviceIntent);
						}
						// Breaks out to the analytics call only when a track was found. Otherwise
						// it returns true at the end of the block.
						break;
					}
				}
				return true;
			}
			case MENU_CANCEL_DOWNLOAD:
			{
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}
			case MENU_REWIND:
			{
				if (isPlayingCurrentPlaylist())
				{
					// The service seeks to the start, and the saved progress is cleared for the
					// playlist's current item, the one the service is on. The bar moves only if
					// that item is the shown episode.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist!=null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null) {
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
						return true;
					}
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
		return true;
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	/**
	 * Reloads the playlist, shows the episode from trackIndex or the intent, reads the play mode,
	 * then binds both services and registers the three receivers. It ends with setupSeekBar for
	 * any service already bound.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if (playlist == null) playlist = Podcast_1607871396_118789b818_PlaylistManager.getCurrentPlaylist();
		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				showEpisode(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
					{
						showEpisode(index);
					}
				}
			}
		}
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is only bound here, not started. startAndBind starts it when playback
		// begins.
		if (!audioServiceBound && !audioServiceStarted)
		{
			audioServiceStarted = true;

			Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceStarted)
		{
			cacheServiceStarted = true;
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent);
			// The cache service is both started and bound, with BIND_IMPORTANT added to
			// BIND_AUTO_CREATE.
			bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE| Context.BIND_IMPORTANT);
		}
		else if (cacheServiceBound && audioCacheService!=null) {
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.loadIfNotMissing(CACHE_FILENAME);
		}
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// clears the field, so each start registers it once.
		if (audioServiceReceiver == null)
		{
			IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}
		if (fileDownloaderReceiver == null)
		{
			IntentFilter downloadIntentFilter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
			downloadIntentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
			downloadIntentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
			downloadIntentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
			downloadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null)
			{
				broadcastManager.registerReceiver(fileDownloaderReceiver, downloadIntentFilter);
			}
		}
		if (audioCacheReceiver == null)
		{
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			cacheIntentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if (audioCacheReceiver != null)
			{
				broadcastManager.registerReceiver(audioCacheReceiver, cacheIntentFilter);
			}
		}
		setupSeekBar();
	}

	/**
	 * Always looks the bar up again, unlike getSeekBar. If the service is prepared on this track,
	 * live duration and position are used. Otherwise the bar shows the cached progress, or zero.
	 */
	private void setupSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean sameItem = (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
			if (audioService.isPrepared() && sameItem)
			{
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getCurrentPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				setTotalTime(duration > 0 ? TimeFormatter.formatTime(duration) : "0:00");
				if (audioService.isPlaying())
				{
					// Starts the one-second updater loop only when the service is playing.
					seekBar.postDelayed(seekBarUpdater, 1000);
				}
			}
			else
			{
				AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCacheService != null && track != null)
				{
					int progress = audioCacheService.getProgress(track.uri);
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatTime(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags are handled, so the setProgress calls in this class cause no
					// seek. The drag seeks the service only on this track, but the position is
					// saved to the cache in any case, so a later play resumes there.
					if (fromUser && audioService != null)
					{
						boolean sameAsService = ((playlist != null) && playlist.isSameAs(audioService.getPlaylist())) && (audioService.currentTrackIndex == trackIndex);
						if (sameAsService)
						{
							audioService.seekTo(progress);
						}
						setCurrentTime(TimeFormatter.formatTime(progress));
						if (audioCacheService != null)
						{
							audioCacheService.setProgress(getCurrentFile(), progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			// The pause button shows only when the service is playing this very track.
			setPlaybackButtons(audioService.isPlaying() && sameItem);
		}
	}

	/**
	 * Reads the state from the service instead of a broadcast. showEpisode uses it to bring a
	 * newly shown episode in line with playback.
	 */
	private void syncPlaybackState()
	{
		if (null != audioService)
		{
			// Unlike setupSeekBar, this uses isPlaying alone, without checking that the track is
			// the shown one.
			setPlaybackButtons(audioService.isPlaying());

			PlaybackState state = audioService.getState();
			if (state==PlaybackState.Playing)
			{
				setupSeekBar();
				startTimer();
				setStatusState(getCacheState(getCurrentFile(), CacheItem.CacheState.PLAYING));
			}
			else if (state==PlaybackState.Paused)
			{
				stopTimer();
				setStatusState(CacheItem.CacheState.PAUSED);
			}
			else
			{
				if (state==PlaybackState.Stopped)
				{
					resetSeekBar();
					startTimer();
					setStatusState(getCacheState(getCurrentFile(), CacheItem.CacheState.STOPPED));
				}
				else
				{
					if (state==PlaybackState.Preparing)
					{
						startTimer();
						if (playlist!=null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null && track.isRemote() &&
									(audioCacheService == null || !audioCacheService.isCached(track.uri))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
	}

	private void resetSeekBar()
	{
		// Resets the bar and time without touching the cached progress.
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// onCreate reads this value back under the same key.
		savedInstanceState.putInt("Track", trackIndex);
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Reuses this activity for a new episode request. The playlist is replaced only when the
	 * manager has one, and an index of -1 keeps the current episode.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist currentPlaylist = Podcast_1607871396_118789b818_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null)
			{
				playlist = currentPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1)
			{
				showEpisode(index);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The cache is saved before unbinding, because audioCacheService is cleared afterwards.
		AudioCacheService.saveCache(this, audioCacheService);

		// Either flag triggers unbinding, which covers a bind that was requested but never
		// connected. Both flags are then cleared so the next onStart binds again.
		if (audioServiceBound || audioServiceStarted)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceStarted = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheServiceStarted)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceStarted = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The cached views are cleared so later calls look them up again.
		statusText = null;
		seekBar = null;

	}

	/**
	 * Keeps the four menu items that updateMenuItems and onPrepareOptionsMenu toggle. Share is
	 * always shown in the action bar while showShareOption is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareOption)
		{
			final MenuItem share = menu.findItem(R.id.share);
			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent shareIntent;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// Jumps to the playlist's current index. A toast is shown when there is none or
				// when there is no playlist.
				if (playlist != null)
				{
					int index = playlist.getCurrentIndex();
					if (index != -1)
					{
						showEpisode(index);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.download:
			{
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentFile(), false);
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case R.id.cancel_download:
			{
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentFile());
				}
				return true;
			}
			case R.id.delete:
			{
				if (audioCacheService != null)
				{
					audioCacheService.deleteCachedFile(getCurrentFile());
				}
				else
				{
					Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			}
			case R.id.rewind:
			{
				if (isPlayingCurrentPlaylist())
				{
					audioService.seekTo(0);
					if (audioCacheService != null && playlist!=null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem!=null) {
							audioCacheService.setProgress(currentItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.stop:
			{
				if (isPlayingCurrentPlaylist())
				{
					Intent stopIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			}
			case R.id.share:
			{
				// Builds "title (details) uri". For example, title "Ep 5" with artist "Host" and
				// no album or date gives "Ep 5 (Host) uri". With no playlist, the activity title
				// is shared instead.
				String song = "";
				String sharedText = getTitle().toString();

				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						String title = track.title;
						String artist = track.artist;
						String album = track.album;
						String dateTaken = track.date;
						boolean sharedArtist = artist != null && artist.length() > 0;
						boolean sharedAlbum = album != null && album.length() > 0;
						boolean sharedDate = dateTaken != null && dateTaken.length() > 0;
						boolean sharedDetails = sharedArtist || sharedAlbum || sharedDate;
						if (sharedDetails)
						{
							song = title + " (";
							if (sharedArtist)
							{
								song += artist;
								if (sharedAlbum)
									song += ", " + album;
								if (sharedDate) {
									// A date that fails to parse is left out, so the text may end
									// with "(Host" followed by ")".
									Date _dateTaken = DateParser.parse(dateTaken);
									if (_dateTaken!=null) song += ", " + DateUtils.formatDateTime(this, _dateTaken.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (sharedAlbum)
							{
								song += album;
								if (sharedDate) {
									Date _dateTaken = DateParser.parse(dateTaken);
									if (_dateTaken!=null) song += ", " + DateUtils.formatDateTime(this, _dateTaken.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (sharedDate) {
								Date _dateTaken = DateParser.parse(dateTaken);
								if (_dateTaken!=null) song += DateUtils.formatDateTime(this, _dateTaken.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
							song += ")";
						}
						else
						{
							song = title;
						}
						song += " " + track.uri;
					}
					sharedText = song;
				}

				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, sharedText));
				startActivity(shareIntent);
				return true;
			}
			case R.id.preferences:
				shareIntent = new Intent(this, PodcastPreferences.class);
				startActivity(shareIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

	public String[] getParentClassNamesArray()
	{
		// Returns the activity_000_classes string array from resources.
		Resources resources = getResources();
		String[] classNames = resources.getStringArray(R.array.activity_000_classes);
		return classNames;
	}
}
