/*
 * Shows one episode of a playlist (title, "x of y" position, relative date, description) and lets
 * the user play, pause, stop, rewind, seek, download, cancel, delete and share it. onStart binds
 * AudioService for playback and AudioCacheService for downloads and saved positions, and registers
 * three local broadcast receivers; onStop saves the cache, unbinds both services, unregisters the
 * receivers and drops cached views. The pair playlist plus currentTrackIndex selects the viewed
 * item, and getCurrentFileName turns it into the uri that keys cache state, saved progress and the
 * filtering of incoming broadcasts. Broadcasts and service callbacks then drive the play/pause
 * buttons, the status text, the seek bar and the visibility of menu items, while player type 2
 * tags the playlists this screen hands to the service.
 */
package com.mivorio.dev22397.app21851;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

import java.util.Date;

public class Podcast_1607871196_2fe44d0c15_Episode extends MivorioActivity {
    private TextView statusText;
    /**
     * Visibility the blink runnable applies on its next run; the runnable flips it after applying,
     * so consecutive runs alternate between visible and invisible.
     */
    private boolean statusBlinkVisible;
	private SeekBar seekBar;
    private ProgressBar downloadProgress;
	/**
	 * -1 means the theme id has not been resolved yet; onCreate fills it from ThemeResolver, and
	 * loadTrack passes it to ThemeResolver.getThemeName.
	 */
	int preferenceIndex = -1;
	/**
	 * Index of the viewed episode within playlist, or -1 when none is loaded. It is independent of
	 * playlist.getCurrentIndex() and of audioService.currentTrackIndex, and comparing these three
	 * is how the screen tells whether the service is busy with the viewed track. loadTrack sets it
	 * only after the item lookup succeeds; onSaveInstanceState stores it under "Track".
	 */
	private int currentTrackIndex = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * When true, onCreateOptionsMenu pins the share item to the toolbar; when false the item is
     * removed from the menu.
     */
    private boolean shareEnabled = true;

    //Menu items
    private MenuItem goToCurrentTrackItem;
    /**
     * These menu references stay null until onCreateOptionsMenu runs, so updateMenuItems,
     * updateGoToTrackItem and onPrepareOptionsMenu test each one before use.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

//Layout
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
    /**
     * Tint shared by the play and pause images and the time, status, track and date texts;
     * applyColors replaces it only when it resolves a theme color or is passed one, otherwise the
     * previous value stays in use.
     */
    private int currentColor = -536870913;

	//Misc
	private final Handler handler = new Handler();
	/**
	 * Static, so one helper is shared by every instance of this screen; isParentReachable queries
	 * it.
	 */
	private static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();

    //Player
    private Podcast_1607871196_2fe44d0c15_Episode.PlayClickListener playClickListener = new Podcast_1607871196_2fe44d0c15_Episode.PlayClickListener();
    private Podcast_1607871196_2fe44d0c15_Episode.PauseClickListener pauseClickListener = new Podcast_1607871196_2fe44d0c15_Episode.PauseClickListener();

    //Receivers
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

//Playlist
	private Playlist playlist;
	/**
	 * Set before bindService is called, so a second onStart or startAudioIntent does not bind
	 * again while the connection is still pending; onStop reads it to unbind even when
	 * onServiceConnected has not yet fired.
	 */
	private boolean serviceBindRequested;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            ServiceBinder binder = (ServiceBinder) serviceBinder;
            // The binder hands over the service through serviceReference.get(); when that yields
            // null the callback returns early and serviceConnected stays false.
            audioService = (AudioService) binder.serviceReference.get();
            if (audioService == null) return;
            serviceConnected = true;
            // Runs before the playlist reconciliation below, so the seek bar and play/pause
            // buttons reflect whatever the service is doing before this screen's playlist is
            // compared with it.
            setupSeekBar();

            if (playlist != null) {
				Playlist p = audioService.getPlaylist();

				// An empty or absent service playlist is replaced by this screen's playlist and
				// tagged with player type 2, which the receivers and the branch below use to
				// recognise it.
				if (p == null || p.size() == 0) {
					audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
				} else {
					// When both describe the same playlist, the screen adopts the service's
					// instance so the current index the service moves is the one
					// playlist.getCurrentIndex() reports here.
					if (playlist.isSameAs(p)) {
						playlist = p;
					} else {
						// A different playlist in the service is replaced only while it is not
						// preparing, playing or paused; otherwise the other playback keeps running
						// and this screen keeps its own playlist.
						if (!(p.playbackState == AudioService.PlaybackState.Preparing || p.playbackState == AudioService.PlaybackState.Playing || p.playbackState == AudioService.PlaybackState.Paused)) {
                            audioService.setPlaylist(playlist);
                            audioService.playerType = 2;
						}
					}
				}

                // Asks for the options menu to be prepared again, because the go-to-current-track
                // item depends on audioService, which was null until now.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // This local shadows the field; the comparison is between the playlist's
                    // current index and the viewed index held in the field.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex == Podcast_1607871196_2fe44d0c15_Episode.this.currentTrackIndex)
                    {
                        if (audioService != null && audioService.state == AudioService.PlaybackState.Paused)
                        {
                            AudioItem playlistCurrentItem = playlist.getCurrentItem();
                            if (playlistCurrentItem != null && playlistCurrentItem.isSameAs(audioService.getCurrentItem()))
                            {
                                // When the service is paused on the very item being viewed, the
                                // blinker is handled the same way as in the Paused branches of
                                // AudioServiceReceiver and syncPlaybackState.
                                stopStatusBlinker();
                            }
                        }
                    }
                }
			} else {
				Playlist p = audioService.getPlaylist();
				
				// With no playlist of its own, the screen takes over the service's playlist only
				// when it was started by this player type and belongs to this class.
				// activityClassName must match exactly, or activityName must appear inside the class
				// name.
				if (p != null && p.size() > 0 && audioService.getPlayerType() == 2) {
					String thisClassName = Podcast_1607871196_2fe44d0c15_Episode.this.getClass().getName();
					if (thisClassName.equals(p.activityClassName) || thisClassName.contains(p.activityName)) {
						playlist = p;
						// Loads the service's current track so the screen opens on the episode the
						// service is positioned at.
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only the fields are cleared; every use of audioService elsewhere checks for null
            // before calling it.
            serviceConnected = false;
            audioService = null;
        }
    };
	

    /**
     * Same pending/connected flag pair as the audio service, used by onStart and onStop for the
     * cache service binding.
     */
    private boolean cacheServiceConnected;
	private boolean cacheServiceBindRequested;
		
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            ServiceBinder binder = (ServiceBinder) serviceBinder;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceConnected = true;
			
			if (audioCacheService != null) {
				// Selects the shared cache file and loads this screen's own cache file; onStart
				// repeats both calls when the connection already exists, and the LOADED broadcast
				// for either name refreshes the menu items.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing("Podcast_1607871196_2fe44d0c15_cache.dat");

                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrackIndex);
                    if (item != null) {
                        // The status line can only show cache states once the cache service
                        // exists, so it is refreshed here for the viewed item.
                        updateCacheStatus(item.uri);

                        // playingThisTrack is true when the service holds the same playlist and
                        // sits on the viewed index.
                        boolean playingThisTrack = false;
                        if (audioService != null) {
                            playingThisTrack = playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex;
                        }

                        if (!playingThisTrack) {
                            // A saved position is restored only when the service is not on this
                            // track; otherwise setupSeekBar and seekProgressUpdater already show
                            // the live position, which the saved value would overwrite.
                            restoreSeekProgress(item.uri);
                        }
                    }
                    // Download, cancel and delete visibility depend on cache state, so the menu is
                    // recomputed now that the service is available.
                    updateMenuItems();
                }
			}
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes the menu helpers and the status code fall back to their
            // no-cache paths.
            cacheServiceConnected = false;
            audioCacheService = null;
        }
    };
	
	/**
	 * Receives the player's local broadcasts: STATE_CHANGED updates buttons, blinker, seek bar and
	 * status text; POSITION_CHANGED moves the seek bar and stores progress; TRACK_CHANGED follows
	 * the service to another track; ERROR shows the error state; NOW_PLAYING_TEXT_CHANGED is
	 * accepted and ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
				String playbackStateString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				// A missing PLAYER_TYPE extra reads as 0, which fails the player-type-2 test below
				// and lands in the reset branch.
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
                AudioItem item = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");

                // A state change is applied only when it comes from player type 2, concerns the
                // playlist's current item, and that item is also the one being viewed. For
                // example, viewing track 3 while the service plays track 1 of the same playlist
                // gives getCurrentIndex() 1, not 3, so the else branch resets the view to not
                // playing.
                if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == currentTrackIndex && item.isSameAs(playlist.getCurrentItem()))
                {
                    // The STATE extra must name a PlaybackState constant exactly; valueOf throws
                    // for a null or unknown name.
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateString);
                    if (playbackState == AudioService.PlaybackState.Playing)
                    {
                        setPlayPauseVisibility(true);
                        setupSeekBar();
                        startStatusBlinker();

                        String filename = getCurrentFileName();
                        CacheItem.CacheState state;
                        // A cache state such as DOWNLOADED or STREAMING takes precedence over the
                        // generic label; only NONE, or no bound cache service, falls back to
                        // PLAYING.
                        state = getCacheStateOrDefault(filename, CacheItem.CacheState.PLAYING);
                        setCacheStatusText(state);
                    }
                    else if (playbackState == AudioService.PlaybackState.Paused)
                    {
                        setPlayPauseVisibility(false);
                        stopStatusBlinker();

                        // Paused shows the PAUSED label whatever the cache state is, unlike
                        // Playing and Stopped, which consult the cache first.
                        setCacheStatusText(CacheItem.CacheState.PAUSED);
                    }
                    else if (playbackState == AudioService.PlaybackState.Stopped)
                    {
                        setPlayPauseVisibility(false);
                        // Stopping puts the seek bar back at 0 and the time text at 0:00 before
                        // the status label is chosen.
                        resetProgress();
                        startStatusBlinker();

                        String filename = getCurrentFileName();
                        CacheItem.CacheState state;
                        state = getCacheStateOrDefault(filename, CacheItem.CacheState.STOPPED);
                        setCacheStatusText(state);
                    }
                    else if (playbackState == AudioService.PlaybackState.Preparing)
                    {
                        setPlayPauseVisibility(false);
                        startStatusBlinker();

                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(currentTrackIndex);

                            // Returning here skips only the go-to-track update below, which runs
                            // for Playing anyway.
                            if (playlistItem == null) return;

                            // Buffering is shown only for remote items that are not in the cache;
                            // local, asset and cached items keep the status set earlier.
                            if (playlistItem.isRemote()) {
                                if (audioCacheService == null || !audioCacheService.isCached(playlistItem.uri)) {
                                    setStatusMessage(context.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    else
                    {
                        setPlayPauseVisibility(false);
                    }

                    // The go-to-current-track item is refreshed only on Playing, the moment the
                    // service's current index becomes meaningful.
                    if (playbackState == AudioService.PlaybackState.Playing) {
                        updateGoToTrackItem();
                    }
                }
                else
                {
                    // Any other broadcast (another player type, another track or another item)
                    // leaves this screen showing a stopped control set at 0:00.
                    resetProgress();
                    setPlayPauseVisibility(false);
                    startStatusBlinker();
                }
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
                // Positions are matched by file name rather than index, so a broadcast for another
                // file, or an empty name, is ignored.
                if (Podcast_1607871196_2fe44d0c15_Episode.this.isCurrentFile(fileName)) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

                    // getSeekBar may look the view up again after onStop cleared it; the field is
                    // then read directly.
                    if (getSeekBar() != null) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
                    }

                    if (audioCacheService != null) {
                        // Storing each reported position in the cache service lets
                        // restoreSeekProgress and setupSeekBar resume from it later.
                        audioCacheService.setProgress(fileName, currentPosition);
                    }
                }
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
				// Defaults to -1 when the extra is absent; the screen follows only when the index
				// differs from the viewed one and the service holds this screen's playlist.
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
                if (trackIndex != currentTrackIndex && isPlaylistPlaying()) {
                    loadTrack(trackIndex);
                }
			}
			else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the audio service is bound.
                if (audioService != null) {
                    setCacheStatusText(CacheItem.CacheState.ERROR);
                }
			}
		}
	}
	
	/**
	 * Receives the file downloader's PROGRESS, CANCELLED and ERROR broadcasts for the viewed file;
	 * DOWNLOADED is in the filter onStart builds, but no branch here handles it.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				// Each branch checks FROM_URI against the viewed item's uri, so downloads of other
				// episodes do not touch this screen.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
					long bytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);			
                    // With a known total the status reads "x of y" and the progress bar is scaled;
                    // with total 0 only the downloaded amount is shown and the bar is left as it
                    // was.
                    if (total > 0) {
                        setStatusMessage(TimeFormatter.formatProgress(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both values pass through the same conversion so their ratio is kept for
                        // the int-based ProgressBar.
                        int iBytes = TimeFormatter.toProgressUnits(bytes);
                        int iTotal = TimeFormatter.toProgressUnits(total);

                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) Podcast_1607871196_2fe44d0c15_Episode.this.findViewById(R.id.download_progress);
                        }

                        if (downloadProgress != null) {
                            // setMax comes before setProgress because ProgressBar clamps progress
                            // to the current max, which could still be the previous download's
                            // value.
                            downloadProgress.setMax(iTotal);
                            downloadProgress.setProgress(iBytes);
                            // The bar disappears once the converted byte count reaches the
                            // converted total.
                            downloadProgress.setVisibility(iBytes < iTotal ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusMessage(TimeFormatter.formatProgress(context, bytes, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Download progress can change which of download and cancel is visible, so the
                    // menu is recomputed on every progress broadcast.
                    updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
                    setCacheStatusText(CacheItem.CacheState.CANCELLED);
                    hideDownloadProgress();
                    updateMenuItems();
                }
			}
			else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
					String error = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					
					// A non-empty error text from the downloader is shown inside error_message;
					// otherwise the generic ERROR label is used.
					if (error != null && error.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, error));
					} else {
						setCacheStatusText(CacheItem.CacheState.ERROR);
					}

                    hideDownloadProgress();
                    updateMenuItems();
				}
			}			
		}
	}

    /**
     * Runnable the blink controller runs; it does nothing until currentTimeText has been looked
     * up, and otherwise alternates the time text between visible and invisible using
     * statusBlinkVisible.
     */
    private BlinkController statusBlinker = new BlinkController(new Runnable() {
        public void run() {
            if (currentTimeText != null) {
                currentTimeText.setVisibility(statusBlinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
                statusBlinkVisible = !statusBlinkVisible;
            }
        }
    });


    /**
     * Looks the seek bar up lazily because onStop clears the field; returns null when the layout
     * has no seekbar view.
     */
    private SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Resolves the label for a file: the cache state when the service is bound, with NONE replaced
     * by defaultState. For example, a DOWNLOADED file while playing shows DOWNLOADED, while a file
     * the cache does not know shows PLAYING.
     */
    private CacheItem.CacheState getCacheStateOrDefault(String filename, CacheItem.CacheState defaultState) {
        CacheItem.CacheState state;
        if (audioCacheService != null) {
            state = audioCacheService.getState(filename);
        } else {
            state = CacheItem.CacheState.NONE;
        }

        if (state == CacheItem.CacheState.NONE) {
            state = defaultState;
        }
        return state;
    }

    /**
     * Tap handler for the play button and, while not playing, the whole buttons area; it plays
     * with the preferred playerMode read in onStart.
     */
    private final class PlayClickListener implements View.OnClickListener {
        public void onClick(View view) {
            playTrack(playerMode);
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Tints the controls and texts. -1 means take the color from the toolbar theme attribute; if
     * that attribute resolves to 0, currentColor keeps its previous value. Called with -1 from
     * onCreate and with the swatch text color from onToolbarSwatchReady.
     */
    private void applyColors(int themeTextColor) {
        int textColor;

        if (themeTextColor == -1)
        {
            //Default theme
            int tt = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (tt != 0)
            {
                int c = ThemeUtils.getThemeColor(this, tt);
                textColor = ThemeUtils.getColor(c);
                currentColor = textColor;
            }
        }
        else
        {
            textColor = themeTextColor;
            currentColor = textColor;
        }

        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            // SRC_IN replaces the icon's colors with currentColor while keeping its transparency.
            playImage.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
        if (timeCurrentText != null) {
            timeCurrentText.setTextColor(currentColor);
        }

        // This local shadows the statusText field, so the field's cached lookup is neither used
        // nor updated here.
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setTextColor(currentColor);
        }

        TextView timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null) {
            timeTotalText.setTextColor(currentColor);
        }

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackText != null) {
            trackText.setTextColor(currentColor);
        }

        TextView dateText = (TextView) findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setTextColor(currentColor);
        }
    }

    /**
     * Tap handler for the pause button and, while playing, the whole buttons area.
     */
    private final class PauseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            pausePlayback();
        }
    }

	/**
	 * Both service references are null while unbound and are checked before use; they are set in
	 * the connection callbacks and cleared in onServiceDisconnected and onStop.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;
	private boolean serviceConnected;
	/**
	 * Sends a play command. startService comes first so the service keeps running after onStop
	 * unbinds; binding happens only if not yet connected, otherwise the seek bar is refreshed at
	 * once because onServiceConnected will not fire again.
	 */
	private void startAudioIntent(Intent intent) {
		startService(intent);
	
		if (!serviceConnected) {
			serviceBindRequested = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

    /**
     * Adds a context menu entry unless one with the same id already exists, so every id appears at
     * most once; group and order are both 0.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleResId) {
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleResId);
        }
    }

	/**
	 * Static flag shared by all instances; it gates the download entries in the context menu and
	 * the download menu items in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;	
	
	/**
	 * STOPPED and READY clear the status line; every other state shows its label from
	 * CacheItem.CacheState.getLabel. The view is looked up lazily since onStop clears the field.
	 */
	private void setCacheStatusText(CacheItem.CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
	}

	/**
	 * Default play mode until onStart replaces it with PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Plays the viewed track. It needs a playlist and a valid index, and first hands the playlist
	 * to a bound service with type 2 and autoplay. Local and asset items play directly; live
	 * streams do nothing here; remote items play when cached, stream when mode is STREAM, and
	 * otherwise start a download. Each PLAY intent carries the index, player type 2 and the seek
	 * bar position.
	 */
	private void playTrack(PlayerType mode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem item = playlist.getItem(currentTrackIndex);
			
			if (item == null) {
				return;
			}

			if (item.isLocalFile() || item.isAsset()) {
				Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", currentTrackIndex);
				intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                // The seek bar position is both the start point sent to the service and the
                // progress saved in the cache, so both agree if the screen is reopened.
                int seekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
                if (audioCacheService != null) {
                    audioCacheService.setProgress(item.uri, seekTo);
                }
                // Local and asset items are labelled PLAYING before the command is sent; later
                // STATE_CHANGED broadcasts may replace the label.
                setCacheStatusText(CacheItem.CacheState.PLAYING);

                startAudioIntent(intent);
				return;
			} else if (item.isLiveStream()) {
				return;
			} else if (item.isRemote()) {
				// Every remote path needs the cache service; without it the user only gets the
				// cache error toast.
				if (audioCacheService != null) {
					String filename = item.uri;
					if (audioCacheService != null && audioCacheService.isCached(filename)) {
						Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
                        audioCacheService.setProgress(item.uri, seekTo);
				        CacheItem.CacheState state = CacheItem.CacheState.PLAYING;
				        if (audioService != null) {
				        	String playFilename = audioService.getCurrentItem().uri;
				        	// For a cached file, the label changes to STREAMING when the service
				        	// is already on this same file and streaming it.
				        	if (isCurrentFile(playFilename) && audioService.isStreaming()) {
				        		state = CacheItem.CacheState.STREAMING;
				        	}
				        }
				        setCacheStatusText(state);
						startAudioIntent(intent);
						return;
					} else if (mode == PlayerType.STREAM) {
						Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
                        audioCacheService.setProgress(item.uri, seekTo);
				        CacheItem.CacheState state = CacheItem.CacheState.STREAMING;
				        if (audioService != null) {
				        	String playFilename = audioService.getCurrentItem().uri;
				        	// Mirror of the cached case: while the service plays this file from
				        	// its cache, the label is PLAYING rather than STREAMING.
				        	if (isCurrentFile(playFilename) && audioService.isPlayingFromCache()) {
				        		state = CacheItem.CacheState.PLAYING;
				        	}
				        }
				        setCacheStatusText(state);
						startAudioIntent(intent);
						return;
					}
					// Reached only for an uncached remote item with a mode other than STREAM; a
					// download starts unless the item is already queued, downloading, downloaded
					// or playing.
					if (isDownloadable(item.uri)) {
						String downloadUri = item.uri;
						
						if (downloadUri != null && downloadUri.length() > 0) {
				    		// The position is saved before the download starts so playback after
				    		// the download can resume from it; download returning false produces a
				    		// toast.
				    		if (NetworkChecker.isExternalStorageAvailable()) {
                                audioCacheService.setProgress(item.uri, getSeekPosition());
								if (!audioCacheService.download(downloadUri, true)) {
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

	/**
	 * Shows exactly one of play and pause (pause when isPlaying) and points taps on the whole
	 * buttons area to the matching listener. Views are looked up lazily, and a missing view is
	 * skipped.
	 */
	private void setPlayPauseVisibility(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False without the cache service; otherwise true for any state other than QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING. For example NONE, CANCELLED and ERROR all allow a new
	 * download.
	 */
	private boolean isDownloadable(String filename) {
		if (audioCacheService == null) return false;

        CacheItem.CacheState state = audioCacheService.getState(filename);
        return (state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING);
	}

    /**
     * Shows the playlist item at trackIndex and makes it the viewed track; an index with no item
     * leaves the screen as it was. After filling the texts it refreshes cache status, the download
     * bar, duration, saved position, menu items and play/pause state, in that order.
     */
    private void loadTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item == null) return;

            currentTrackIndex = trackIndex;

            String title = item.title;
            String description = item.description;

            String dateText = "";
            // A parsable date is shown relative to now with minute granularity and abbreviated
            // units and month; an unparsable date is shown as the raw string.
            if (item.date != null && item.date.length() > 0) {
                Date pubDate = DateParser.parse(item.date);
                Date now = new Date();

                if (pubDate != null) {
                    dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                } else {
                    dateText = item.date;
                }
            }

            // artistString stays empty, so the block below takes the branch that hides the artist
            // heading, line and text.
            String artistString = "";

            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null) {
                titleText.setText(title);
            }

            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
                // The position is passed 1-based: index 0 of a 5-item playlist passes 1 and 5 into
                // the x_of_y string.
                String trackNumberText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
                if (trackText != null) {
                    trackText.setText(trackNumberText);
                    trackText.setVisibility(View.VISIBLE);
                }
            } else {
                if (trackText != null) {
                    trackText.setVisibility(View.GONE);
                }
            }

            TextView dateDisplay = (TextView) findViewById(R.id.date_text);
            if (dateText != null && dateText.length() > 0) {
                if (dateDisplay != null) {
                    dateDisplay.setText(dateText);
                    dateDisplay.setVisibility(View.VISIBLE);
                }
            } else {
                if (dateDisplay != null) {
                    dateDisplay.setVisibility(View.GONE);
                }
            }

            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
                // A null description is replaced by the no_description string; an empty one is
                // shown as is.
                descriptionText.setText(description != null ? description : getString(R.string.no_description));
            }

            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);

            if (artistString != null && artistString.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }

                if (artistText != null) {
                    artistText.setText(artistString);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }

                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }

            updateCacheStatus(item.uri);
            // The download bar stays up while the item is downloading, so progress broadcasts can
            // keep moving it.
            if (getCacheStatus(item.uri) != CacheItem.CacheState.DOWNLOADING) {
                hideDownloadProgress();
            }
            int duration = item.duration;
            // Duration and seek bar max are set only for a positive duration; otherwise the
            // previous total text and max remain. The duration is multiplied by 1000 for the seek
            // bar, so 90 gives a max of 90000.
            if (duration > 0) {
                setTotalTimeText(TimeFormatter.formatDuration(duration));
                if (getSeekBar() != null) {
                    seekBar.setMax(duration * 1000);
                }
            }
            // Moves the seek bar to the saved position when one above 0 exists; otherwise the
            // current bar position stays.
            restoreSeekProgress(item.uri);

            updateGoToTrackItem();
            updateMenuItems();
            // Applies the service's current play state to buttons, blinker and status after the
            // new item is on screen.
            syncPlaybackState();

            getActivityTitleForAnalytics();
            new StringBuilder("Podcast (").append(ThemeResolver.getThemeName(this, preferenceIndex)).append(")");
        }
    }

    /**
     * True when the service holds a playlist that isSameAs this one, whether or not it is playing.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    /**
     * False without the cache service; only the DOWNLOADING state counts, not QUEUED.
     */
    private boolean isDownloading(String filename) {
        if (audioCacheService == null) return false;
        return (audioCacheService.getState(filename) == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * Compares the playlist's current index with the viewed index; false without a playlist.
     */
    private boolean isCurrentTrack() {
        if (playlist == null) return false;

        int playlistIndex = playlist.getCurrentIndex();
        return (playlistIndex == currentTrackIndex);
    }

    /**
     * Like isDownloading, but also counts QUEUED; used for the cancel entries in the context and
     * options menus.
     */
    private boolean isQueuedOrDownloading(String filename) {
        if (audioCacheService == null) return false;
        CacheItem.CacheState state = audioCacheService.getState(filename);
        return (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING);
    }

    /**
     * True when the service holds this playlist and is positioned on the viewed index; it does not
     * check that audio is playing, so callers add isPlaying or isPaused.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex);
    }
	
	/**
	 * Null and empty names are rejected before comparing, so an empty current file name matches
	 * nothing.
	 */
	private boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 && filename.equals(this.getCurrentFileName());
	}
	
	private CacheItem.CacheState getCacheStatus(String filename) {
		if (this.audioCacheService != null) return this.audioCacheService.getState(filename);
		return CacheItem.CacheState.NONE;
	}
	
    /**
     * Acts only when the service is on the viewed track of this playlist; the cache entry is
     * marked PAUSED before the PAUSE command is sent to the service.
     */
    private void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex) {
        	if (audioCacheService != null) {
        		audioCacheService.setState(getCurrentFileName(), CacheItem.CacheState.PAUSED);
        	}
            Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }
	
	/**
	 * Returns 0 when there is no seek bar, which makes playback start from the beginning.
	 */
	private int getSeekPosition() {
		int pos = 0;
		
		if (getSeekBar() != null) {
			pos = seekBar.getProgress();
		}
		
		return pos;
	}
	
	private void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Uri of the viewed item, or an empty string when there is no playlist or no item at
	 * currentTrackIndex; callers compare it against broadcast uris and pass it to the cache
	 * service.
	 */
	private String getCurrentFileName() {
		String filename = "";
		
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			
			if (item != null) {
				filename = item.uri;
			}
		}
		
		return filename;
	}

	/**
	 * Does nothing without the cache service, leaving the status line unchanged.
	 */
	private void updateCacheStatus(String filename) {
		if (audioCacheService != null) {
			CacheItem.CacheState state = audioCacheService.getState(filename);
			this.setCacheStatusText(state);
		}
	}
	
	private void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
	}

	/**
	 * Moves the seek bar and time text to the saved position only when the cache service is bound
	 * and the saved value is above 0; otherwise they are left untouched. The local currentTimeText
	 * shadows the field of the same name.
	 */
	private void restoreSeekProgress(String filename) {
		int newProgress = 0;
		String currentTimeText = "0:00";
		
		if (audioCacheService != null) {
			int savedProgress = audioCacheService.getProgress(filename);
			
			if (savedProgress > 0) {
				newProgress = savedProgress;
				currentTimeText = TimeFormatter.formatTime(savedProgress);
			}
			
			if (newProgress > 0 && getSeekBar() != null) {
				this.seekBar.setProgress(newProgress);
				this.setCurrentTimeText(currentTimeText);
			}
		}
	}

    /**
     * Visible when bound, a track is viewed, the service holds this playlist and the playlist's
     * current index differs from the viewed one; the menu is invalidated only when the visibility
     * actually changes.
     */
    private void updateGoToTrackItem() {
        if (goToCurrentTrackItem == null) return;

        boolean originalVisibility = goToCurrentTrackItem.isVisible();
        boolean visibility = audioService != null && currentTrackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();

        if (originalVisibility != visibility) {
            goToCurrentTrackItem.setVisible(visibility);
            supportInvalidateOptionsMenu();
        }
    }

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility and redraws the menu only when something
	 * changed. Download needs a remote uncached item in a downloadable state; cancel needs such an
	 * item that is DOWNLOADING; delete needs a remote cached item. Without cache service or
	 * playlist all three are hidden.
	 */
	private void updateMenuItems() {
		boolean currentSongDownloadable = false;
        boolean redraw = false;

		if (audioCacheService != null && playlist != null) {
			String filename = getCurrentFileName();
			AudioItem item = playlist.getItem(currentTrackIndex);
			currentSongDownloadable = item != null && item.isRemote() && !audioCacheService.isCached(filename);

            boolean originalVisibility;
            boolean visibility;

            if (downloadItem != null) {
                originalVisibility = downloadItem.isVisible();
                visibility = currentSongDownloadable && isDownloadable(filename);
                if (originalVisibility != visibility) {
                    downloadItem.setVisible(visibility);
                    redraw = true;
                }
			}

            if (cancelDownloadItem != null) {
                originalVisibility = cancelDownloadItem.isVisible();
                visibility = currentSongDownloadable && isDownloading(filename);
                if (originalVisibility != visibility) {
                    cancelDownloadItem.setVisible(visibility);
                    redraw = true;
                }
            }

			if (deleteItem != null) {
                originalVisibility = deleteItem.isVisible();
                visibility = item != null && item.isRemote() && audioCacheService.isCached(getCurrentFileName());
                if (originalVisibility != visibility) {
                    deleteItem.setVisible(visibility);
                    redraw = true;
                }
			}
		} else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                redraw = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                redraw = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                // currentSongDownloadable is still false on this branch, so the delete item is
                // hidden like the other two.
                deleteItem.setVisible(currentSongDownloadable);
                redraw = true;
            }
        }

        if (redraw) {
            supportInvalidateOptionsMenu();
        }
	}

	/**
	 * Looks the time view up lazily because onStop does not keep it cached.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	/**
	 * Applies the service's current state the same way AudioServiceReceiver handles STATE_CHANGED,
	 * but reads it directly from the service; does nothing while unbound.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			boolean isPlaying = audioService.isPlaying();
			setPlayPauseVisibility(isPlaying);
			
			AudioService.PlaybackState status = audioService.getState();
			
			if (status == AudioService.PlaybackState.Playing) {
				setupSeekBar();
                startStatusBlinker();
                String filename = getCurrentFileName();
                CacheItem.CacheState state;
                state = getCacheStateOrDefault(filename, CacheItem.CacheState.PLAYING);
                setCacheStatusText(state);
			} else if (status == AudioService.PlaybackState.Paused) {
                stopStatusBlinker();
                setCacheStatusText(CacheItem.CacheState.PAUSED);
			} else if (status == AudioService.PlaybackState.Stopped) {
                resetProgress();
                startStatusBlinker();
                String filename = getCurrentFileName();
                CacheItem.CacheState state;
                state = getCacheStateOrDefault(filename, CacheItem.CacheState.STOPPED);
                setCacheStatusText(state);
			} else if (status == AudioService.PlaybackState.Preparing) {
                startStatusBlinker();
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(currentTrackIndex);

                    // Returning here ends the method; no other work follows this branch.
                    if(playlistItem == null) return;

                    if (playlistItem.isRemote()) {
                        if (audioCacheService == null || !audioCacheService.isCached(playlistItem.uri)) {
                            setStatusMessage(getString(R.string.buffering));
                        }
                    }
                }
			}
		}
	}
	
	/**
	 * Looks the seek bar up directly if the field is null, then puts it at 0 and the time text at
	 * 0:00.
	 */
	private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		this.setCurrentTimeText("0:00");
	}

    /**
     * Polls the service once per second. Stops when the seek bar or service is gone, moves the
     * display only when the service is on the viewed track, and reposts itself only while playing,
     * so a pause gets one final update and then ends the loop.
     */
    private Runnable seekProgressUpdater = new Runnable() {
        public void run() {
            if (seekBar == null || audioService == null) return;

            if (audioService.isPlaying() || audioService.isPaused()) {
                boolean playingThisItem = false;
                boolean needToUpdateDisplay = false;

                if (playlist != null) {
                    playingThisItem = playlist.isSameAs(audioService.getPlaylist());
                    if (playingThisItem && audioService.currentTrackIndex == currentTrackIndex) {
                        needToUpdateDisplay = true;
                    }
                }

                if (needToUpdateDisplay) {
                    int currentPosition = audioService.getCurrentPosition();

                    // Positions of 0 or below reset the display to 0:00 instead of formatting the
                    // value.
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }

                if (audioService.isPlaying()) {
                    int updateFrequency = 1000;
                    seekBar.postDelayed(seekProgressUpdater, updateFrequency);
                }
            }
        }
    };

	/**
	 * Looks the seek bar up again and, when bound, chooses its source: a saved position from the
	 * cache while the service is unprepared or on another track, otherwise the service's live
	 * duration and position with the one-second poller started. It then installs the drag listener
	 * and sets play/pause from the service state.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			//Whether the service is playing the track being viewed
			boolean isCurrentTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex;

			// Either condition means the live position does not belong to the viewed track, so the
			// saved progress for this item is shown instead.
			if (!audioService.isPrepared() || !isCurrentTrack) {
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(currentTrackIndex);
                }

                if (audioCacheService != null && item != null) {
                    int savedProgress = audioCacheService.getProgress(item.uri);
                    if (savedProgress > 0) {
                        seekBar.setProgress(savedProgress);
                        setCurrentTimeText(TimeFormatter.formatTime(savedProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without cache service or item only the bar is reset; the time text keeps its
                    // current value.
                    seekBar.setProgress(0);
                }
            } else {
                // The max comes from the service here, while loadTrack derives it from
                // item.duration, so the live position and the bar share the service's units.
                seekBar.setMax(audioService.getDuration());

                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();

                if (duration > 0) {
                    // A duration of 0 or less shows 0:00 as the total.
                    setTotalTimeText(TimeFormatter.formatTime(duration));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService != null && audioService.isPlaying()) {
                    int updateFrequency = 1000;
                    // Starts the polling loop that seekProgressUpdater then keeps going while
                    // playing.
                    seekBar.postDelayed(seekProgressUpdater, updateFrequency);
                }
            }
			
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
				public void onStopTrackingTouch(SeekBar arg0) {
				}
				
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				
				// Changes made through setProgress, such as from the poller, arrive with
				// changedByUser false and are ignored, so they are not sent back to the service as
				// seeks.
				public void onProgressChanged(SeekBar arg0, int progress, boolean changedByUser) {
					if (!changedByUser) {
						return;
					}
					
					if (audioService != null) {
						boolean isCurrentTrack = playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == currentTrackIndex;

						// Seeking the service is limited to the track it is playing from this
						// playlist; for any other item the drag only updates the text and the
						// saved progress, which playTrack later sends as SEEK_TO.
						if (isCurrentTrack) {
							audioService.seekTo(progress);
						}
						
						setCurrentTimeText(TimeFormatter.formatTime(progress));
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentFileName(), progress);
						}
					}
				}
			});
			
			boolean showButtons = false;
			
			// While playing, the pause button shows only for the viewed track; in every other case
			// play is shown.
			if (audioService.isPlaying()) {
				//We're playing--show the pause button only for the track being viewed
				showButtons = isCurrentTrack;
			}
			
			setPlayPauseVisibility(showButtons);
		}
	}

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Handles entries 11 to 19 added in onCreateContextMenu. Download, download-and-play and
     * delete call the cache service directly when bound, or else start it with an intent carrying
     * the viewed uri. Stream and play break out to the final return true; the other handled cases
     * return true themselves.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 11: //Download and play
            {
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(currentTrackIndex);
                    if (playlistItem != null) {
                        // A fresh request code per tap keeps PendingIntents created for different
                        // taps from being treated as the same PendingIntent by the system.
                        int requestCode = IdGenerator.next();
                        PendingIntent playIntent = Podcast_1607871196_2fe44d0c15.createPlayPendingIntent(this, playlist, currentTrackIndex, playlistItem.title, requestCode);

                        // The PendingIntent is handed to the cache service so it can start
                        // playback of this playlist and index once the download completes.
                        if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileName(), false, true, playIntent);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileName());
                            intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
                            intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", playIntent);
                            startService(intent);
                        }

                        getActivityTitleForAnalytics();
                        return true;
                    }
                }

                return true;
            }
            case 12: //Download
            {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileName(), false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileName());
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                    startService(intent);
                    return true;
                }

                return true;
            }
            case 13: //Cancel Download
            {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileName());
                }
                return true;
            }
            case 14: //Stream
            {
                playTrack(PlayerType.STREAM);
                getActivityTitleForAnalytics();
                break;
            }
            case 15: //Play
            {
                playTrack(playerMode);
                getActivityTitleForAnalytics();
                break;
            }
            case 16: //Pause
            {
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                return true;
            }
            case 17: //Stop
            {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                return true;
            }
            // The saved progress reset uses the playlist's current item, while the seek bar is
            // reset only when the service is on the viewed track.
            case 18: //Rewind
            {
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);

                            setCurrentTimeText("0:00");
                        }
                    }
                }
                return true;
            }
            case 19: //Delete
            {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFileName());
                } else {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileName());
                    startService(intent);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets the toolbar title, inflates the controls into the stub, wires the play, pause and
     * buttons views to the click listeners and context menu, resolves the theme id and restores
     * the viewed index; loading the episode itself happens in onStart once the playlist is known.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        int toolbarTitleResId = R.string.Podcast_1607871196_2fe44d0c15_activity_title;
        setToolbarTitle(toolbarTitleResId);

        //Widget
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.episode_controls);
            // With NO_ID the inflated controls keep the id from their own layout instead of
            // receiving the stub's id.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering each control for the context menu means a long press opens the menu
            // built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (preferenceIndex == -1) {
            preferenceIndex = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast_1607871196_2fe44d0c15");
        }

        if (savedInstanceState != null) {
            // getInt returns 0 when "Track" is absent; the track is loaded here only if a playlist
            // already exists, otherwise onStart loads it.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
        }

        // This block runs only when playlist is already set and no index was restored; it then
        // reloads the playlist from the manager and loads the index passed in TRACK_INDEX.
        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607871196_2fe44d0c15_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        findViewById(R.id.contentAdLayout);

        AdManager.loadContentAds();

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts with the theme's toolbar color; onToolbarSwatchReady can later reapply colors
        // from the toolbar swatch.
        applyColors(-1);
	}

    /**
     * Built fresh for each long press from the current state, and only when both the cache service
     * and a playlist exist. Remote uncached items get download, cancel, stream, pause and stop
     * entries as their states allow; other items get play, pause and stop. Rewind needs a seek
     * position above 0 and delete needs a cached file.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCacheService != null) {
            if (playlist != null) {
                AudioItem currentItem = playlist.getItem(currentTrackIndex);
                if (currentItem != null && currentItem.isRemote() && !audioCacheService.isCached(getCurrentFileName())) {
                    // Both download entries need the static downloadsEnabled flag and a state that
                    // isDownloadable accepts.
                    boolean isDownloadEnabled = downloadsEnabled && isDownloadable(getCurrentFileName());
                    if (isDownloadEnabled) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentFileName())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    boolean isStreamEnabled = false;

                    String filename = this.getCurrentFileName();
                    if (audioCacheService != null) {
                        CacheItem.CacheState state = audioCacheService.getState(filename);
                        // Streaming is offered unless the file is already streaming, downloading,
                        // downloaded, playing or paused; for example CANCELLED, ERROR or NONE
                        // offer it.
                        isStreamEnabled = state != CacheItem.CacheState.STREAMING && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING && state != CacheItem.CacheState.PAUSED;
                    }

                    if (isStreamEnabled) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (audioService == null) {
                        if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    } else {
                        // Play is offered unless the viewed track is the one playing; pause and
                        // stop appear only when the service is on the viewed track.
                        if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    }
                }

                // The seek bar field may be null after onStop; rewind is offered only for a
                // position above 0.
                if (seekBar != null) {
                    if (seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                }

                if (audioCacheService.isCached(getCurrentFileName())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Inflates the options menu and keeps references to the go-to, download, cancel and delete
     * items for the visibility helpers. The share item is pinned to the toolbar with its icon or
     * removed, depending on shareEnabled. The base class finishes with the inflater.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        //Update current playing item
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        //Download
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        MenuItem shareItem;

        if (shareEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes "material" to the shared static helper to decide whether the parent screen can be
        // reached.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names of the parent classes come from the activity_000_classes string array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);

        AdManager.loadContentAds();
    }

	@Override
    public void onDestroy(){
		super.onDestroy();
	}

    /**
     * Replaces the stored intent so later getIntent calls see the new extras, swaps in the
     * manager's playlist only when it is non-null, and loads the new TRACK_INDEX when one is
     * present.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist p = Podcast_1607871196_2fe44d0c15_PlaylistManager.getCurrentPlaylist();
            if (p != null) {
                playlist = p;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            }
        }
    }

	/**
	 * Options menu counterpart of onContextItemSelected for cancel, delete, download, stop and
	 * rewind, plus go-to-current-track, share and preferences; other ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.cancel_download: {
	        	if (audioCacheService != null) {
	        		audioCacheService.cancelDownload(getCurrentFileName());
	        	}
	            return true;
	        }
	        case R.id.delete: {
	        	if (audioCacheService != null) {
	        		audioCacheService.deleteCachedFile(getCurrentFileName());
	        	} else {
					Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileName());
					startService(intent);
	        	}
	            return true;
	        }
	        case R.id.download: {
	        	if (audioCacheService != null) {
	        		audioCacheService.download(getCurrentFileName(), false);
	        	} else {
					Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileName());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
	        	}
	            return true;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null) {
                    // This local shadows the field; it is the playlist's own current index, which
                    // the viewed index is moved to.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                        return true;
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                return true;
            }
	        case R.id.stop: {
	        	if (isPlaylistPlaying()) {
		            Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		            startService(intent);
	        	}
	            return true;
	        }	        

	        case R.id.rewind: {
	            if (isPlaylistPlaying()) {
		            audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setProgress(currentItem.uri, 0);
                        }

                    }

		            if (getSeekBar() != null) {
		            	if (isCurrentTrackPlaying()) {
		            		seekBar.setProgress(0);

                            setCurrentTimeText("0:00");
		            	}
		            }
	            }
	            return true;
	        }

	        case R.id.share: {
                // Without a playlist the shared text is the activity title; with a playlist but no
                // viewed item it becomes empty.
                String titleText = "";

                String nowPlaying = getTitle().toString();

				titleText = nowPlaying;

				if (playlist != null) {
					titleText = "";
					AudioItem shareItem = playlist.getItem(currentTrackIndex);

					if (shareItem != null) {
						String title = shareItem.title;
						// description receives item.artist and artist receives item.album; the
						// first two parenthesised parts come from these fields.
						String description = shareItem.artist;
                        String artist = shareItem.album;
						String pubDate = shareItem.date;
						
						boolean hasDescription = description != null && description.length() > 0;
                        boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;

                        // Builds "title (artist, album, date) url", leaving out missing parts.
                        // For example "Ep 5", "Intro", "Host" gives "Ep 5 (Intro, Host) " followed
                        // by the url. A date that fails to parse adds nothing, but the parentheses
                        // remain.
                        if (hasDescription || hasArtist || hasPubDate) {
                            title += " (";

                            if (hasDescription) {
                                title += description;

                                if (hasArtist) {
                                    title += ", " + artist;
                                }

                                if (hasPubDate) {
                                    Date nsdPubDate = DateParser.parse(pubDate);
                                    if (nsdPubDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, nsdPubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasArtist) {
                                title += artist;

                                if (hasPubDate) {
                                    Date nsdPubDate = DateParser.parse(pubDate);
                                    if (nsdPubDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, nsdPubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date nsdPubDate = DateParser.parse(pubDate);
                                if (nsdPubDate != null) {
                                    title += DateUtils.formatDateTime(this, nsdPubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            title += ")";
                        }

						// The item's uri follows the title after a single space in every case.
						title += " ";
						title += shareItem.uri;
						
						titleText = title;
					}
				}
				
	            Intent share = new Intent(Intent.ACTION_SEND);
	            share.setType("text/plain");

	            // The built text is wrapped in the listening_to string and sent as plain text
	            // through ACTION_SEND.
	            String message = getString(R.string.listening_to, titleText);
	            share.putExtra(Intent.EXTRA_TEXT, message);
	            startActivity(share);
	            return true;
	        }
	        
	        case R.id.preferences: {
	        	Intent intent = new Intent(this, PodcastPreferences.class);
	        	startActivity(intent);
	        	return true;
	        }
			
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
	@Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * Recomputes menu visibility each time the menu is prepared. Go-to-current-track shows when
	 * the service holds this playlist and its current index is set and differs from the viewed
	 * one. Download items follow the same rules as updateMenuItems, except cancel also counts
	 * QUEUED and all three need downloadsEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
        //Mark current track
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
                int playlistIndex = playlist.getCurrentIndex();
                goToCurrentTrackItem.setVisible(isPlaylistPlaying && playlistIndex != -1 && playlistIndex != currentTrackIndex);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        if (downloadsEnabled && audioCacheService != null && playlist != null) {
			String filename = getCurrentFileName();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean currentSongDownloadable = item != null && item.isRemote() && !audioCacheService.isCached(filename);

			if (downloadItem != null) {
				downloadItem.setVisible(currentSongDownloadable && isDownloadable(filename));
			}

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(currentSongDownloadable && isQueuedOrDownloading(filename));
            }
			
	        if (deleteItem != null) {
	        	deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentFileName()));
	        }	        
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

        return super.onPrepareOptionsMenu(menu);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The viewed index is stored under "Track", the key onCreate reads back.
		outState.putInt("Track", currentTrackIndex);
	}
	
	/**
	 * Fetches the playlist if needed and loads the viewed track (the restored index, else
	 * TRACK_INDEX), reads the play mode, binds both services unless connected or pending,
	 * registers the three receivers and prepares the seek bar. On a first start setupSeekBar only
	 * finds the view, because audioService is still null until the connection arrives.
	 */
	@Override
    public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1607871196_2fe44d0c15_PlaylistManager.getCurrentPlaylist();
		}

        if (playlist != null) {
            int trackIndex;

            // A restored index wins over the intent's TRACK_INDEX, so returning to this screen
            // keeps the episode that was last viewed.
            if (currentTrackIndex != -1) {
                trackIndex = currentTrackIndex;
                loadTrack(trackIndex);
            } else {
                Intent intent = getIntent();

                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        playerMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;

            // The audio service is only bound here, with player type 2; it is started through
            // startService only when playTrack sends a command.
            Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheServiceConnected && !cacheServiceBindRequested) {
            cacheServiceBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            // The cache service is started before binding so it keeps running after onStop
            // unbinds; BIND_IMPORTANT is added to the bind flags.
            startService(intent);

            bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else if (cacheServiceConnected && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfNotMissing("Podcast_1607871196_2fe44d0c15_cache.dat");
        }

        //Register for broadcasts
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new AudioServiceReceiver();
            // The new receiver is registered only with the local broadcast manager, so it hears
            // broadcasts sent inside this app through that manager.
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

		
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, intentFilter);
            }
		}
		
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
		}
		
		// Brings the seek bar and play/pause buttons in line with a service that is already
		// connected.
		setupSeekBar();
	}
	
	/**
	 * Saves the cache before the cache service reference is cleared below, then unbinds any
	 * connected or pending service, unregisters the receivers and drops cached views so they are
	 * looked up again after a restart.
	 */
	@Override
    public void onStop() {
		super.onStop();
		
        AudioCacheService.saveCache(this, this.audioCacheService);
		
		// Unbinding also covers a bind that was requested but has not connected yet; the flags are
		// then reset so onStart binds again.
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
			audioService = null;
		}
		
		if (cacheServiceConnected || cacheServiceBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
			cacheServiceBindRequested = false;
			audioCacheService = null;
		}		
		
		if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
		}		

		if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
		}
		
		if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
		}
		
		// Cleared so the lazy lookups find the views again on the next start.
		statusText = null;
		seekBar = null;
	}

    /**
     * Called where playback is paused on the viewed item; it passes control to the blink
     * controller and does nothing if the controller is null.
     */
    private void stopStatusBlinker() {
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    /**
     * Called for the playing, stopped and preparing states; it acts only once currentTimeText has
     * been looked up, then stops the controller and leaves the time text visible.
     */
    private void startStatusBlinker() {
        if (statusBlinker != null) {
            if (currentTimeText != null) {
                statusBlinker.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    private int toolbarColor;

    /**
     * A toolbarColor of -1 leaves backgrounds unchanged; otherwise the controls area and the
     * episode header take the toolbar color. Text colors are applied in both cases.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (buttonsLayout != null) {
                buttonsLayout.setBackgroundColor(this.toolbarColor);
            }

            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.episode_header);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        applyColors(textColor);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607871196_2fe44d0c15_activity_title);
    }

    /**
     * Receives the cache service's broadcasts and updates status text, download bar and menu items
     * for the viewed file. LOADED is matched by cache file name; ERROR and STATUS_CHANGE by the
     * FILE extra; the other actions by FROM_URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				// Only the two cache files selected in onServiceConnected and onStart trigger a
				// menu refresh.
				if (filename != null && (filename.equals("audio_cache.dat") || filename.equals("Podcast_1607871196_2fe44d0c15_cache.dat"))) {
					updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
                    updateMenuItems();
                }
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
                    hideDownloadProgress();
                    updateMenuItems();
                    setCacheStatusText(CacheItem.CacheState.DOWNLOADED);

					// Records the completed download in the cache service so later reads of this
					// file's state return DOWNLOADED.
					if (fromUri != null && audioCacheService != null && playlist != null) {
                        // -1 marks "not playing this track". Otherwise the current position is stored
                        // together with the DOWNLOADED state.
                        int progress = -1;
                        if (isCurrentTrackPlaying()) {
                            progress = audioService.getCurrentPosition();
                        }

                        if (progress != -1) {
                            audioCacheService.setProgressState(fromUri, progress, CacheItem.CacheState.DOWNLOADED);
                        } else {
    						audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
                        }
					}
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
					setStatusMessage(context.getString(R.string.status_deleted));

                    // Shows the deleted message now and, 4500 ms later, the status by priority:
                    // PLAYING if the service plays, PAUSED if it is paused, else the file's cache
                    // state; the menu is refreshed then too.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (audioService != null) {
                                    if (audioService.isPlaying()) {
                                        setCacheStatusText(CacheItem.CacheState.PLAYING);
                                    } else if (audioService.isPaused()) {
                                        setCacheStatusText(CacheItem.CacheState.PAUSED);
                                    } else if (audioCacheService != null) {
                                        setCacheStatusText(audioCacheService.getState(getCurrentFileName()));
                                    }
                                } else if (audioCacheService != null) {
                                    setCacheStatusText(audioCacheService.getState(getCurrentFileName()));
                                }

                                updateMenuItems();
                            }
                        }, 4500);
                    }

                    Toast.makeText(Podcast_1607871196_2fe44d0c15_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
                    setCacheStatusText(CacheItem.CacheState.CANCELLED);
                    updateMenuItems();
                }
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				// Cache errors identify the file through the FILE extra, unlike the other actions
				// here, which read FROM_URI.
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFileName())) {
					String error = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					
					if (error != null && error.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, error));
					} else {
						setCacheStatusText(CacheItem.CacheState.ERROR);
					}

                    updateMenuItems();
				}
			}
			else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(getCurrentFileName())) {
					String statusString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
					if (statusString != null) {
						// The STATUS extra must name a CacheState constant exactly; valueOf throws
						// for an unknown name, while a null extra is skipped by the check above.
						CacheItem.CacheState status = CacheItem.CacheState.valueOf(statusString);
						setCacheStatusText(status);

                        updateMenuItems();
					}
				}
			}
		}
	}
}
