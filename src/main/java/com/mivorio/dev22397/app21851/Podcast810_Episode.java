/*
 * Drives a single podcast episode screen: it shows one playlist item's title, date, description,
 * position and download status, and lets the user play, pause, stream, download, cancel or delete
 * it. Playback and caching live in two bound services; the activity binds both in onStart and
 * unbinds them in onStop, and between those calls it reads and writes them directly. Three local
 * broadcast receivers push player state, position, track and download changes back into the views.
 * The shown item is picked by trackIndex within playlist, and nearly every method resolves the
 * current file through getCurrentFile, so showTrack must set both before status, menus or seek bar
 * can reflect the right episode. View references are looked up lazily, and statusText and seekBar
 * are cleared in onStop so they are found again after a restart.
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

import com.mivorio.dev22397.app21851.AudioService.PlaybackState;
import com.mivorio.dev22397.app21851.CacheItem.CacheState;

import java.util.Date;

/**
 * Extends MivorioActivity and overrides its hooks for layout, toolbar, analytics naming and parent
 * navigation; everything else here is per-instance state tied to the two bound services.
 */
public class Podcast810_Episode extends MivorioActivity {

	int navId = -1;  // nav ID used for the analytics name

    /**
     * -1 means no episode chosen. showTrack assigns it only after playlist.getItem returns an
     * item, while onCreate restores the saved value unchecked and onStart then passes it to
     * showTrack.
     */
    private int trackIndex = -1;
    /**
     * View caches filled by findViewById on first use; statusText and seekBar are nulled in onStop
     * so a restarted screen looks them up again.
     */
    private TextView statusText;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar downloadProgress;
    private View buttonsLayout;
    /**
     * When onServiceConnected finds that the service's list isSameAs this one, this field is
     * switched to the service's own instance, so getCurrentIndex then tracks the player's track
     * rather than trackIndex.
     */
    private Playlist playlist;

    /**
     * Mode used by the play button and the context Play entry; onStart replaces this default with
     * the saved preference. Only the STREAM check in startPlayback depends on it, for remote items
     * that are not cached.
     */
    private PlayerType playMode = PlayerType.STREAM;

    // toggles the current time text while blinking
    private BlinkController blinker = new BlinkController(new Runnable() {
    	@Override
    	public final void run() {
    		if (currentTimeText != null) {
    			// statusBlinkVisible starts false, so the first tick hides the time and sets the
    			// flag, and the second tick shows it again; stopBlinking forces VISIBLE afterwards
    			// so stopping on a hidden tick leaves no blank time.
    			currentTimeText.setVisibility(statusBlinkVisible ? View.VISIBLE : View.INVISIBLE);
    			statusBlinkVisible = !statusBlinkVisible;
    		}
    	}
    });
    /**
     * Last non -1 background from onToolbarSwatchReady, painted onto the controls and the episode
     * header.
     */
    private int toolbarColor;
    private boolean statusBlinkVisible;
    /**
     * Static, so one checker serves every instance of this activity; isParentReachable queries it
     * with the key "material".
     */
    private static MivorioActivity.ParentChecker parentChecker =
    	new MivorioActivity.ParentChecker();

	/**
	 * An accent of -1 asks for the colour from the toolbar_theme attribute; if that attribute
	 * resolves to 0, accentColor keeps its previous value, which on the first call is the field's
	 * initial value. The chosen colour then tints the play and pause icons and the current time,
	 * status, total time, track and date texts, skipping any view the inflated layout lacks.
	 */
	private void applyAccentColor(int accent) {
		if (accent == -1) {
			int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				accent = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, themeId));
				accentColor = accent;
			}
		} else {
			accentColor = accent;
		}

		ImageView img = (ImageView) findViewById(R.id.play);
		if (img != null)
			img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		img = (ImageView) findViewById(R.id.pause);
		if (img != null)
			img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

		TextView tv = (TextView) findViewById(R.id.time_current);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView) findViewById(R.id.status_text);
		if (tv != null)
			tv.setTextColor(accentColor);
		tv = (TextView) findViewById(R.id.time_total);
		if (tv != null)
			tv.setTextColor(accentColor);

		tv = (TextView) findViewById(R.id.track_text);
		if (tv != null)
			tv.setTextColor(accentColor);

		tv = (TextView) findViewById(R.id.date_text);
		if (tv != null)
			tv.setTextColor(accentColor);
	}

	/**
	 * Set on the play button and, while nothing plays, on the whole buttons container; it starts
	 * playback in the preferred playMode.
	 */
	final class PlayClickListener implements View.OnClickListener {
    	public void onClick(View v) {
    		startPlayback(playMode);
    		getActivityTitleForAnalytics();
    	}
    }

    /**
     * Shows exactly one of play or pause and retargets the container's click, so while playing a
     * tap anywhere on it pauses and otherwise it plays. Views missing from the layout are skipped,
     * so calling this before the controls are inflated changes nothing.
     */
    private void updatePlayPauseButtons(boolean playing) {

    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
    	if (pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);

    	if (buttonsLayout == null)
    		buttonsLayout = findViewById(R.id.buttons);
    	if (buttonsLayout != null) {
    		buttonsLayout.setOnClickListener(playing ? pauseListener : playListener);
    	}

    	if (playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }

    /**
     * Rebuilds the controls from the service's current state; showTrack calls it last, after the
     * texts are filled in. It returns at once until audioService is bound. Its branches match the
     * STATE_CHANGED handling in AudioServiceReceiver, but it reads the service directly instead of
     * a broadcast.
     */
    private void syncPlaybackState() {
    	if (audioService == null)
    		return;
    	boolean playing = audioService.isPlaying();
    	updatePlayPauseButtons(playing);
    	PlaybackState state = audioService.getState();
    	if (state == PlaybackState.Playing) {
    		updateSeekBar();
    		stopBlinking();
    		String file = getCurrentFile();
    		// resolveCacheState shows the cache's own label whenever it knows the file, for
    		// example DOWNLOADED, and falls back to PLAYING only when the cache reports NONE or is
    		// unbound.
    		setStatusText(resolveCacheState(file, CacheState.PLAYING));
    	} else if (state == PlaybackState.Paused) {
    		startBlinking();
    		setStatusText(CacheState.PAUSED);
    	} else if (state == PlaybackState.Stopped) {
    		resetSeekBar();
    		stopBlinking();
    		String file = getCurrentFile();
    		setStatusText(resolveCacheState(file, CacheState.STOPPED));
    	} else if (state == PlaybackState.Preparing) {
    		stopBlinking();
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(trackIndex);
    			if (item != null && item.isRemote()) {
    				// The buffering message is shown only for remote items without a cached copy;
    				// a cached remote item leaves the status text as it was.
    				if (cacheService == null || cacheService.isCached(item.uri) == false) {
    					setStatusMessage(getString(R.string.buffering));
    				}
    			}
    		}
    	}
    }

    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Podcast Episode";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Podcast810_activity_title);
    }

    private PauseClickListener pauseListener = new PauseClickListener();

    final class PauseClickListener implements View.OnClickListener {
    	public void onClick(View v) {
    		pausePlayback();
    	}
    }

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it runs the delayed status reset after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Chooses how to play the episode at trackIndex. Local files and assets go straight to
     * AudioService. Remote, non-live items need the cache service: a cached copy plays at once,
     * while an uncached one either streams in STREAM mode or is queued for download in any other
     * mode. Every PLAY intent carries the track index, player type 2 and the seek bar position as
     * SEEK_TO, and that position is also stored as the item's progress in the cache so the saved
     * position matches where playback starts.
     */
    private void startPlayback(PlayerType playerType) {

    	if (playlist == null)
    		return;

    	if (playlist.isValidIndex(trackIndex) == false)
    		return;

    	// The playlist is handed over and auto-play enabled before the item is even looked up;
    	// when the service is not yet bound, onServiceConnected hands the list over later.
    	if (audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.playerType = 2;
    		audioService.setAutoPlay(true);
    	}

    	AudioItem item = playlist.getItem(trackIndex);

    	if (item == null)
    		return;

    	// Items that are neither local nor assets but are live streams or not remote match neither
    	// inner branch, so for them only the service setup above takes effect.
    	if (!item.isLocalFile() && !item.isAsset()) {

    		if (!item.isLiveStream() && item.isRemote()) {
    			if (cacheService != null) {
	    			if (cacheService.isCached(item.uri)) {

	    				Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY",
	        					null, getApplicationContext(), AudioService.class);
	        			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
	        			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
	        			int seekTo = getSeekPosition();
	        			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
	        			cacheService.setProgress(item.uri, seekTo);

	    				CacheState state = CacheState.PLAYING;
	    				// The label starts as PLAYING but switches to STREAMING when the service
	    				// is already on this very file and reports that it is streaming it.
	    				if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
	    					if (audioService.isStreaming())
	    						state = CacheState.STREAMING;
	    				}
	        			setStatusText(state);
	        			startAudioService(intent);

	    			} else {

	        			// For an uncached item, STREAM mode plays straight from the network; any
	        			// other mode downloads the file first.
	        			if (playerType == PlayerType.STREAM) {
	        				Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY",
		        					null, getApplicationContext(), AudioService.class);
		        			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
		        			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
		        			int seekTo = getSeekPosition();
		        			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
		        			cacheService.setProgress(item.uri, seekTo);
		        			CacheState state = CacheState.STREAMING;
		        			if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri)) {
		        				// Mirror of the cached case: if the service already plays this
		        				// file from cache, PLAYING is shown instead of STREAMING.
		        				if (audioService.isPlayingFromCache())
		        					state = CacheState.PLAYING;
		        			}
		        			setStatusText(state);
		        			startAudioService(intent);

	        			} else {

			    			// canDownload refuses items already queued, downloading, downloaded or
			    			// playing, so repeated taps do not request a second download.
			    			if (canDownload(item.uri)) {

			    				String uri = item.uri;
			    				if (uri == null || uri.length() == 0)
			    					return;

			        			// Stores the seek position first, then requests the download; a
			        			// false return means the cache service could not start it, and the
			        			// user gets a toast.
			        			if (NetworkChecker.isExternalStorageAvailable()) {
			        				cacheService.setProgress(item.uri, getSeekPosition());
			        				if (!cacheService.download(uri, true))
			        					Toast.makeText(Podcast810_Episode.this,
			        							R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			        			} else {
			        				Toast.makeText(Podcast810_Episode.this,
			        						R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();

			        			}
			    			}
	        			}
	    			}
	    		} else {
	    			// Both the cached and the uncached remote paths consult the cache service, so
	    			// without it nothing is played and the user is told instead.
	    			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	        	}
    		}
    	} else {
    		// Local files and assets skip every cache check; the cache is used only to store the
    		// starting position, and only when it is bound.
    		Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY",
        			null, getApplicationContext(), AudioService.class);
    		intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
    		intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
    		int seekTo = getSeekPosition();
    		intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
    		if (cacheService != null)
    			cacheService.setProgress(item.uri, seekTo);
			setStatusText(CacheState.PLAYING);
			startAudioService(intent);
    	}
    }

    private PlayClickListener playListener = new PlayClickListener();

    @Override
    public void onDelayedAdLoad() {
    	super.onDelayedAdLoad();
    	findViewById(R.id.contentAdLayout);
    	AdManager.loadContentAds();
    }

    /**
     * Position to resume from: the seek bar's progress, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {

    	int seekTo = 0;
		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		}
		return seekTo;
    }

    /**
     * True when a download may be requested: the cache must be bound and the file's state must not
     * be QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Any other state, such as NONE, PAUSED,
     * STREAMING, CANCELLED or ERROR, allows it.
     */
    private boolean canDownload(String uri) {

    	if (cacheService == null)
    		return false;

    	CacheState state = cacheService.getState(uri);

    	if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING
    			|| state == CacheState.DOWNLOADED || state == CacheState.PLAYING)
    		return false;

    	return true;
    }

    /**
     * Returns the cached seek bar, looking it up on first use; callers then use the seekBar field
     * directly after this non-null check.
     */
    private SeekBar getSeekBar() {

		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
    	return seekBar;
    }

    private void startBlinking() {
    	if (blinker != null)
    		blinker.start();
    }

    /**
     * Acts only when the time text exists, because it forces the text back to VISIBLE after the
     * last toggle may have hidden it.
     */
    private void stopBlinking() {
    	if (blinker != null && currentTimeText != null) {
    		blinker.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

	private void setTotalTime(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}

    private void setCurrentTime(String text) {
    	if (currentTimeText == null)
    		currentTimeText = (TextView) findViewById(R.id.time_current);
    	if (currentTimeText != null)
    		currentTimeText.setText(text);
    }

    /**
     * STOPPED and READY clear the status line instead of showing a label, so an idle episode shows
     * no status; every other state shows its localized label.
     */
    private void setStatusText(CacheState status) {

    	if (statusText == null)
    		statusText = (TextView) findViewById(R.id.status_text);

    	if (statusText != null) {
    		if (status == CacheState.STOPPED || status == CacheState.READY) {
    			statusText.setText("");
    			return;
    		}
    		statusText.setText(status.getLabel(this));
    	}
    }

    /**
     * Free-text counterpart of setStatusText, used for buffering, download progress, deletion and
     * error messages that have no CacheState label.
     */
    private void setStatusMessage(String message) {

    	if (statusText == null)
    		statusText = (TextView) findViewById(R.id.status_text);

    	if (statusText != null)
    		statusText.setText(message);
    }

    /**
     * Puts the bar and the current time back to the start; used when the player reports Stopped or
     * when the player is busy with another track.
     */
    private void resetSeekBar() {

    	if (seekBar == null)
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null)
    		seekBar.setProgress(0);
    	setCurrentTime("0:00");
    }

    /**
     * audioConnected turns true only once onServiceConnected gets a live service; audioBindPending
     * turns true whenever bindService is called. Together they stop onStart and startAudioService
     * from binding twice, and onStop unbinds when either is set, then clears both.
     */
    private AudioService audioService;
    private boolean audioConnected;
    private boolean audioBindPending;
    /**
     * cacheBound turns true as soon as the connection reports, even if
     * binder.serviceReference.get() returned null; cacheBindPending guards the bind in onStart and
     * is cleared only in onStop.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private boolean cacheBindPending;

    /**
     * Connection to AudioService. The binder exposes the service through serviceReference.get();
     * the screen then refreshes the seek bar and reconciles its own playlist with the one the
     * service holds.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();

            // the service may already be gone
            if (audioService == null) {
            	return;
            }

            audioConnected = true;

            // Runs before the playlist is reconciled, so the bar reflects only what the service
            // already holds at this point.
            updateSeekBar();

            // With a playlist of its own, the screen replaces a missing or empty service list with
            // its own; a different service list is kept while it is preparing, playing or paused
            // and replaced otherwise; an equal list makes this screen adopt the service's instance
            // so both share the current index and state.
            if (playlist != null) {
	            Playlist loadedPlaylist = audioService.getPlaylist();
	            if (loadedPlaylist == null || loadedPlaylist.size() == 0) {
	            	audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
	            } else if (!playlist.isSameAs(loadedPlaylist)) {
	            	if (loadedPlaylist.playbackState == PlaybackState.Preparing
	            			|| loadedPlaylist.playbackState == PlaybackState.Playing
	                        || loadedPlaylist.playbackState == PlaybackState.Paused) {
	            		// don't overwrite currently playing list
	            	} else {
	            		// replace the list with one that's not playing
	            		audioService.setPlaylist(playlist);
	                    audioService.playerType = 2;
	            	}
	            } else {

	            	playlist = loadedPlaylist;
	            }

	            // Rebuilds the options menu so the go-to-current-track entry reflects the
	            // reconciled list.
	            supportInvalidateOptionsMenu();

	            // When the reconnection finds this very episode paused in the service, the
	            // blinking time that marks a pause is resumed, as syncPlaybackState and the
	            // STATE_CHANGED handler do for Paused.
	            if (audioService != null && playlist.getCurrentIndex() == trackIndex
	            		&& audioService.state == PlaybackState.Paused) {

	            	AudioItem item = playlist.getCurrentItem();
	            	if (item != null) {
		            	AudioItem playingItem = audioService.getCurrentItem();
	            		if (item.isSameAs(playingItem))
	            			startBlinking();
	            	}
	            }

            } else {
            	// Without a playlist of its own, the screen adopts the service's list only when
            	// the service runs player type 2 and the list names this activity, either by full
            	// class name or by a name the class name contains; it then shows the service's
            	// current track.
            	Playlist loadedPlaylist = audioService.getPlaylist();
	            if (loadedPlaylist != null && loadedPlaylist.size() > 0) {
	            	if (audioService.getPlayerType() == 2) {
	            		String activityClass = Podcast810_Episode.this.getClass().getName();
	            		if (activityClass.equals(loadedPlaylist.activityClassName)
	            				|| activityClass.contains(loadedPlaylist.activityName)) {
	            			playlist = loadedPlaylist;
	            			showTrack(playlist.getCurrentIndex());
	            		}
	            	}
	            }
            }
        }

        // Only drops the references; audioBindPending stays set, so onStop still unbinds.
        public void onServiceDisconnected(ComponentName arg0) {
            audioConnected = false;
            audioService = null;
        }
    };

    /**
     * Connection to AudioCacheService. On connect it refreshes status, saved seek position and
     * menus for the shown episode.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;

            if (cacheService != null) {

            	// Selects the shared cache file and loads this podcast's own cache file when
            	// present; a LOADED broadcast for either name later refreshes the menus.
            	cacheService.setCurrentFile("audio_cache.dat");
            	cacheService.loadIfNotMissing("Podcast810_cache.dat");

            	if (playlist != null) {
            		AudioItem item = playlist.getItem(trackIndex);
            		if (item != null) {
            			updateCacheStatus(item.uri);

	            		// When the player is on this same track, the live position set by
	            		// updateSeekBar wins; otherwise the last saved position is put back on the
	            		// bar.
	            		boolean isAudioItem = false;
	            		if (audioService != null
	                			&& playlist.isSameAs(audioService.getPlaylist())
	            				&& audioService.currentTrackIndex == trackIndex) {
	            			isAudioItem = true;
	            		}

	                	if (!isAudioItem)
	                		restoreSeekProgress(item.uri);
            		}

                	updateMenuItems();
            	}
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
        	cacheBound = false;
        	cacheService = null;
        }
    };

    /**
     * Only a positive saved position is applied; 0 leaves the bar where it is. For example, a
     * saved 65000 sets the bar to 65000 and shows that value through TimeFormatter.formatTime.
     */
    private void restoreSeekProgress(String uri) {
    	if (cacheService != null) {
    		int progress = cacheService.getProgress(uri);
    		if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
    			setCurrentTime(TimeFormatter.formatTime(progress));
    		}
    	}
    }

    /**
     * Receives the downloader's local broadcasts. Each branch first requires FROM_URI to equal the
     * shown episode's uri, and an empty uri never matches, so events for other episodes are
     * ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

    	public FileDownloaderReceiver() {
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
	    		if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(getCurrentFile()))
	    			return;

    			// Missing byte extras default to 0; a total of 0 means the size is unknown, and
    			// then only the downloaded bytes are shown.
    			long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
    			long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
    			if (totalBytes > 0) {
    				setStatusMessage(TimeFormatter.formatProgress(
    						context, progressBytes, totalBytes,
    						context.getString(R.string.downloading_x_of_y_bytesize)
    						));
    				// Both counts go through the same unit conversion, so the bar's max and
    				// progress share one scale; if they convert to 40 and 100, the bar shows 40 of
    				// 100 and stays visible, while equal values hide it.
    				int progress = TimeFormatter.toProgressUnits(progressBytes);
    				int total = TimeFormatter.toProgressUnits(totalBytes);

    				if (downloadProgress == null)
    					downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

    				if (downloadProgress != null) {
    					downloadProgress.setMax(total);
    					downloadProgress.setProgress(progress);
    					downloadProgress.setVisibility(progress < total ?
    							View.VISIBLE : View.GONE);
    				}
    			} else {
	    			setStatusMessage(
    						TimeFormatter.formatProgress(context, progressBytes,
    	    						context.getString(R.string.downloading_x_bytesize)
    	    						));
    			}

    			// A running download decides whether the download or the cancel entry applies, so
    			// menus are rechecked on each progress step.
    			updateMenuItems();

    		} else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {

    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
	    		if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(getCurrentFile()))
	    			return;

    			setStatusText(CacheState.CANCELLED);

    			hideDownloadProgress();
    			updateMenuItems();

    		} else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {

    			String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
	    		if (fromUri == null || fromUri.length() == 0 || !fromUri.equals(getCurrentFile()))
	    			return;

    			String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
    			if (message != null && message.length() > 0) {
    				setStatusMessage(context.getString(R.string.error_message, message));
    			} else {
	    			setStatusText(CacheState.ERROR);
    			}

    			hideDownloadProgress();
    			updateMenuItems();
    		}
    	}
    }
    
    private void hideDownloadProgress() {

		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
    }

    /**
     * Receives the cache service's local broadcasts. LOADED refreshes menus when either cache file
     * this screen uses finishes loading; every other action changes this screen only when its uri
     * extra equals getCurrentFile.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

    	public AudioCacheServiceReceiver()
    	{
    	}

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();

    		if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
    			String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
    			if (filename != null) {
    				if (filename.equals("audio_cache.dat") ||
    						filename.equals("Podcast810_cache.dat")) {
	    				// refresh menu status
    					updateMenuItems();
    				}
    			}
    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {
        			updateMenuItems();
        		}
    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action)
    				|| "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {

        			hideDownloadProgress();
        			updateMenuItems();
        			setStatusText(CacheState.DOWNLOADED);

        			// Records the new DOWNLOADED state; if the player holds this track, its
        			// current position is stored with it so the saved progress matches the player.
        			// isPlayingCurrentTrack returning true guarantees audioService is bound before
        			// it is used.
        			if (cacheService != null && playlist != null) {
        				int progress = -1;
        				if (isPlayingCurrentTrack())
        					progress = audioService.getCurrentPosition();
        				if (progress != -1)
        					cacheService.setProgressState(fromUri, progress, CacheState.DOWNLOADED);
        				else
        					cacheService.setState(fromUri, CacheState.DOWNLOADED);
        			}
        		}
    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {

        		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {

        			// Shows the deleted message for 4500 ms, then restores the normal status:
        			// PLAYING or PAUSED from the player, otherwise the cache's state for the file.
        			// Menus are refreshed at that point as well.
        			setStatusMessage(context.getString(R.string.status_deleted));
        			if (handler != null) {
        				handler.postDelayed(new Runnable() {
        					public void run()  {
            					if (audioService != null) {
            						if (audioService.isPlaying())
            							setStatusText(CacheState.PLAYING);
            						else if (audioService.isPaused())
            							setStatusText(CacheState.PAUSED);
            						else {
            							// reset to the cached state
            							if (cacheService != null)
            								setStatusText(cacheService.getState(getCurrentFile()));
            						}
            					} else {
        							if (cacheService != null)
        								setStatusText(cacheService.getState(getCurrentFile()));
            					}
            					updateMenuItems();
        					}
        				}, 4500);
        			}

        			Toast.makeText(Podcast810_Episode.this,
    						context.getString(R.string.downloaded_file_deleted),
    						Toast.LENGTH_LONG).show();
        		}

    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {

        		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {

        			setStatusText(CacheState.CANCELLED);
        			updateMenuItems();
        		}

    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {

        		// This branch matches the uri from the FILE extra rather than FROM_URI, the same
        		// extra STATUS_CHANGE uses.
        		String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
        		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile())) {

        			String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
        			if (message != null && message.length() > 0) {
        				setStatusMessage(context.getString(R.string.error_message, message));
        			} else {
        				setStatusText(CacheState.ERROR);
        			}

        			updateMenuItems();
        		}

    		} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        		String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
        		if (file != null && file.length() > 0 && file.equals(getCurrentFile())) {
	        		String stateName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
	        		if (stateName != null) {
	        			// valueOf requires the extra to be the exact name of a CacheState
	        			// constant; any other string throws IllegalArgumentException.
	        			CacheState status = CacheState.valueOf(stateName);
	        	        setStatusText(status);
	    				updateMenuItems();
	        		}
	    		}
    		}
    	}
    }

	/**
	 * Uri of the shown episode, or "" when there is no playlist or no item at trackIndex. Code
	 * that compares against it also rejects empty strings, so "" never matches an incoming
	 * broadcast.
	 */
	private String getCurrentFile() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				return item.uri;
			}
		}
		return "";
	}

	private void updateCacheStatus(String uri)
    {
    	if (cacheService != null) {
    		CacheState state = cacheService.getState(uri);
    		setStatusText(state);
    	}
    }

    /**
     * Refreshes the seek bar and times, installs the drag listener and sets the buttons. It always
     * looks the bar up again and returns early until both the bar and audioService exist. If the
     * service has prepared this exact track, the player's duration and position are used and
     * polling starts while playing; otherwise the bar shows the cache's saved position for the
     * episode.
     */
    private void updateSeekBar() {

		seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null || audioService == null)
        	return;

        boolean currentPlaylist = false;
        if (playlist != null && playlist.isSameAs(audioService.getPlaylist()))
        	currentPlaylist = true;

        // A track counts as current only when both the playlist and the index match; the same
        // index in another playlist is a different episode.
        boolean currentTrack = false;
		if (currentPlaylist &&
				(audioService.currentTrackIndex == trackIndex)) {
			currentTrack = true;
		}

        if (audioService.isPrepared() && currentTrack) {

        	seekBar.setMax(audioService.getDuration());
			int progress = audioService.getCurrentPosition();
			if (progress > 0) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int total = audioService.getDuration();
			if (total > 0) {
				setTotalTime(TimeFormatter.formatTime(total));
			} else {
				setTotalTime("0:00");
			}

        	// Starts the once-a-second poll that keeps the bar and time moving; progressUpdater
        	// re-posts itself only while the player is playing.
        	if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);

        } else {

			AudioItem item = null;
			if (playlist != null)
				item = playlist.getItem(trackIndex);

			if (cacheService != null && item != null) {
	        	// get progress from cache
	        	int progress = cacheService.getProgress(item.uri);
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatTime(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
        }

		// Replaced on each call. A drag seeks the player only when it is on this track, but in
		// every case the time text and the cache's saved position follow the thumb; since
		// startPlayback reads the bar, a drag on an idle episode sets where the next play starts.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	             if (fromUser && audioService != null) {

	            	 boolean currentPlaylist = false;
	                 if (playlist != null && playlist.isSameAs(audioService.getPlaylist()))
	                	 currentPlaylist = true;
	                 boolean currentTrack = false;
	        		if (currentPlaylist &&
	        				(audioService.currentTrackIndex == trackIndex)) {
	        			currentTrack = true;
	        		}
	                if (currentTrack)
	                	audioService.seekTo(progress);
					setCurrentTime(TimeFormatter.formatTime(progress));
					if (cacheService != null) {
						// remember the position for this file
						cacheService.setProgress(
								getCurrentFile(),
								progress);
					}
	             }
             }
             public void onStartTrackingTouch(SeekBar arg0) {
             }
             public void onStopTrackingTouch(SeekBar arg0) {
             }
		});

		// Pause is shown only while the player plays this track; another episode playing leaves
		// this screen's play button visible.
		boolean isPlaying = audioService.isPlaying();
		if (isPlaying && currentTrack) {
			updatePlayPauseButtons(true);
		} else {
			updatePlayPauseButtons(false);
		}
    }

    /**
     * Polling step posted by updateSeekBar and by itself. A paused player gets one last update but
     * no re-post, so polling ends on pause and starts again when updateSeekBar runs for the
     * Playing state.
     */
    private Runnable progressUpdater = new Runnable() {
		public void run() {
    		if (seekBar != null && audioService != null &&
    				(audioService.isPlaying() || audioService.isPaused())) {
    			boolean currentPlaylist = false;
                if (playlist != null && playlist.isSameAs(audioService.getPlaylist()))
                	currentPlaylist = true;
                boolean currentTrack = false;
        		if (currentPlaylist &&
        				(audioService.currentTrackIndex == trackIndex)) {
        			currentTrack = true;
        		}
    			if (currentTrack) {
    				int progress = audioService.getCurrentPosition();
    				if (progress > 0) {
    					seekBar.setProgress(progress);
    					setCurrentTime(TimeFormatter.formatTime(progress));
    				} else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    			}
    			if (audioService.isPlaying())
    				seekBar.postDelayed(progressUpdater, 1000);
    		}
    	}
    };

    /**
     * Sets up views and listeners only; binding the services and choosing the episode happen in
     * onStart, which the platform calls after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
        
        //
        // Set the activity title (in the toolbar)
        //
        setToolbarTitle(R.string.Podcast810_activity_title);

        //
        // Inflate the music controls
        //
        ViewStub music_controls = (ViewStub) findViewById(R.id.music_controls);
        if (music_controls != null) {
            // -1 equals View.NO_ID, so the inflated layout keeps its own root id instead of taking
            // the stub's.
            music_controls.setLayoutResource(R.layout.episode_controls);
            music_controls.setInflatedId(-1);
            View inflatedView = music_controls.inflate();
            if (inflatedView == null) {
            	// make sure layout is hidden
            	music_controls.setVisibility(View.GONE);
            }
        }
        
        //
        // Configure the play and pause buttons
        //
        if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(playListener);
        	// Long-pressing the play button, the pause button or the whole controls area opens the
        	// menu built in onCreateContextMenu.
        	registerForContextMenu(playButton);
        }
        
        if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseListener);
        	registerForContextMenu(pauseButton);
        }
        
        if (buttonsLayout == null)
        	buttonsLayout = findViewById(R.id.buttons);
        if (buttonsLayout != null) {
        	registerForContextMenu(buttonsLayout);
        }

        //
        // Resolve the nav ID for this section
        //
        if (navId == -1)
        	navId = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast810");
        
        //
        // Restore track index from the saved state
        //
        if (savedInstanceState != null) {
        	
        	// The restored index is displayed by onStart, which runs next and calls showTrack once
        	// it has loaded the playlist.
        	trackIndex = savedInstanceState.getInt("Track");
        	
            // Do we have a playlist?
            if (playlist != null) {
            	
            	// If we have a playlist and a restored trackIndex, display that track
            	if (trackIndex != -1) {
            		showTrack(trackIndex);
            	}
            }
        }
        
        //
        // Load an existing playlist, and check for a track index passed into the activity
        //
        if (playlist != null) {

        	// If we have a playlist and didn't restore an index, look for one
            if (trackIndex == -1) {
        	
	            Intent intent = getIntent();
	            if (intent != null) {
	        		int extra = intent.getIntExtra("TRACK_INDEX", -1);
	        		playlist = Podcast810_PlaylistManager.getLoadedPlaylist();
	        		showTrack(extra);
	            }
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadContentAds();
        
        //
        // Audio settings
        //
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Apply the accent color from the toolbar theme.
        applyAccentColor(-1);
    }

	/**
	 * A background of -1 means no swatch colour, leaving the controls and header as they are; the
	 * accent goes to applyAccentColor, where -1 falls back to the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int background, int accent) {
        
		if (background != -1) {
			toolbarColor = background;

			LinearLayout lay2 = (LinearLayout) findViewById(R.id.music_controls);
			if (lay2 != null)
				lay2.setBackgroundColor(toolbarColor);

			LinearLayout lay3 = (LinearLayout) findViewById(R.id.episode_header);
	        if (lay3 != null)
	            lay3.setBackgroundColor(toolbarColor);
		}

		applyAccentColor(accent);
	}

    /**
     * Starting the service before binding keeps it running after this screen unbinds in onStop. A
     * bind is issued only when no connection exists; otherwise the bar is refreshed at once.
     */
    private void startAudioService(Intent intent) {

    	startService(intent);

    	if (!audioConnected) {
	    	audioBindPending = true;
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		updateSeekBar();
    	}
    }

    /**
     * Recomputes visibility each time the menu is shown. Go to current track appears only when the
     * service holds this playlist and its current index is a real track other than the shown one.
     * Download, cancel and delete need downloads enabled, the cache bound and a playlist: download
     * needs a remote uncached item that canDownload allows, cancel a remote uncached item that is
     * queued or downloading, delete a remote item with a cached copy.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
            	boolean currentPlaylist = playlist.isSameAs(audioService.getPlaylist());
            	int activeTrack = playlist.getCurrentIndex();
            	gotoTrackItem.setVisible(currentPlaylist && activeTrack != -1
            			&& activeTrack != trackIndex);
            } else {
            	gotoTrackItem.setVisible(false);
            }
        }

        boolean canDownload = downloadsEnabled;

        if (canDownload && cacheService != null && playlist != null) {

        	String uri = getCurrentFile();

        	AudioItem item = playlist.getItem(trackIndex);
        	boolean canBeDownloaded = false;
        	if (item != null) {
        		canBeDownloaded = item.isRemote() && !cacheService.isCached(uri);
        	}

        	if (downloadItem != null)
        		downloadItem.setVisible(canBeDownloaded && canDownload(uri));
        	if (cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(canBeDownloaded && isQueuedOrDownloading(uri));
        	if (deleteItem != null)
        		deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentFile()));
        } else {
        	if (downloadItem != null)
        		downloadItem.setVisible(false);
        	if (cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(false);
        	if (deleteItem != null)
        		deleteItem.setVisible(false);
        }

    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The new intent is stored with setIntent so onStart later reads the same TRACK_INDEX; the
     * manager's loaded playlist replaces the current one only when it is non-null.
     */
    @Override
    public void onNewIntent(Intent intent) {
    	if (intent != null) {
    		setIntent(intent);
    		Playlist loadedPlaylist = Podcast810_PlaylistManager.getLoadedPlaylist();
            if (loadedPlaylist != null) {
            	playlist = loadedPlaylist;
            }
    		int extra = intent.getIntExtra("TRACK_INDEX", -1);
            if (extra != -1) {
            	showTrack(extra);
            }
    	}
    }

    /**
     * Runs on every start. It takes the playlist from the playlist manager if none is held, shows
     * the restored or requested track, reloads the play mode, binds both services unless bound or
     * pending, and registers the three receivers. onStop undoes the bindings and registrations, so
     * each start and stop pair leaves none behind.
     */
    @Override
    public void onStart() {
    	
    	super.onStart();

    	if (playlist == null) {
    		playlist = Podcast810_PlaylistManager.getLoadedPlaylist();
    	}
    	
    	if (playlist != null) {
    		//
    		// Show the restored track if we have one
    		//
    		if (trackIndex != -1) {
        		showTrack(trackIndex);
            	
    		} else {
    			//
            	// If we don't have a track index, use one passed into the activity
            	//
                Intent intent = getIntent();
        		if (intent != null) {
        	        int extra = intent.getIntExtra("TRACK_INDEX", -1);
        			if (extra != -1) {
            			showTrack(extra);
        			}
        		}
            }
    	}
    	
    	// Read again on every start, so a change made in PodcastPreferences applies when the user
    	// comes back.
    	playMode = PodcastPreferences.getDefaultPlayMode(this);

    	// The audio service is only bound here, not started; it is started when startAudioService
    	// sends a PLAY intent. Player type 2 travels with the bind intent.
    	if (!audioConnected && !audioBindPending) {
	    	audioBindPending = true;
	    	Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START",
	    			null, getApplicationContext(), AudioService.class);
	    	intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
        // The cache service is both started and bound, with BIND_IMPORTANT. If it is already
        // bound, the two cache files are selected and loaded again directly.
        if (!cacheBound && !cacheBindPending) {
        	cacheBindPending = true;
        	Intent cacheIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null,
        			getApplicationContext(), AudioCacheService.class);
        	startService(cacheIntent);
        	this.bindService(cacheIntent, cacheConnection, 
        			Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else if (cacheBound && cacheService != null) {
        	cacheService.setCurrentFile("audio_cache.dat");
        	cacheService.loadIfNotMissing("Podcast810_cache.dat");
        }
        
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters and nulls it, so registrations do not pile up across restarts.
		if (audioReceiver == null) {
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
        if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new FileDownloaderReceiver();
	        if (downloaderReceiver != null)
				broadcastManager.registerReceiver(downloaderReceiver, filter);
		}
        if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new AudioCacheServiceReceiver();
	        if (cacheReceiver != null)
				broadcastManager.registerReceiver(cacheReceiver, filter);
		}
        
        // Returns early when the audio service is not yet bound; onServiceConnected repeats it
        // once the connection arrives.
        updateSeekBar();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Saves the cache through the bound service before unbinding, since unbinding clears
     * cacheService. It then releases both bindings, all three receivers and the cached statusText
     * and seekBar views.
     */
    @Override
    public void onStop() {
    	super.onStop();

    	AudioCacheService.saveCache(this, cacheService);
		
    	if (audioConnected || audioBindPending) {
    		unbindService(audioConnection);
    		audioConnected = false;
    		audioBindPending = false;
    		audioService = null;
    	}
    	if (cacheBound || cacheBindPending) {
        	this.unbindService(cacheConnection);
        	cacheBound = false;
        	cacheBindPending = false;
        	cacheService = null;
        }

    	if (audioReceiver != null) {
    		broadcastManager.unregisterReceiver(audioReceiver);
    		audioReceiver = null;
    	}
    	if (downloaderReceiver != null) {
    		broadcastManager.unregisterReceiver(downloaderReceiver);
    		downloaderReceiver = null;
    	}
    	if (cacheReceiver != null) {
    		broadcastManager.unregisterReceiver(cacheReceiver);
    		cacheReceiver = null;
    	}
    	
    	statusText = null;
    	seekBar = null;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);

        // Lets a recreated screen reopen the same episode; onCreate reads it back and onStart
        // shows it.
        outState.putInt("Track", trackIndex);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    	super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
        switch (item.getItemId()) {
            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
        		startActivity(intent);
                return true;
            // Jumps the screen to the playlist's current index; a toast explains when there is no
            // current track or no playlist.
            case R.id.goto_current_track: {
            	if (playlist != null) {
            		int activeTrack = playlist.getCurrentIndex();
                	if (activeTrack != -1) {
                    	showTrack(activeTrack);
                    	return true;
                	} else {
                		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                	}
            	} else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            	return true;
            }
            // Stop is sent whenever the service holds this playlist, even if it plays another
            // track from it.
            case R.id.stop:
            	if (isPlaylistActive()) {
            		intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP",
                			null, getApplicationContext(), AudioService.class);
            		startService(intent);
            	}
            	return true;
            // Rewinds whatever the service plays from this playlist: the player seeks to 0 and the
            // saved progress of the playlist's current item is cleared, but the bar resets only if
            // that item is the shown one.
            case R.id.rewind:
            	if (isPlaylistActive()) {
        			audioService.seekTo(0);

        			if (cacheService != null) {
						if (playlist != null) {
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								cacheService.setProgress(currentItem.uri, 0);
						}
					}

        			if (getSeekBar() != null) {
        				if (isPlayingCurrentTrack()) {
    			            seekBar.setProgress(0);
    						setCurrentTime("0:00");
						}
					}
            	}
            	return true;
            // Builds the shared text as the title, then a parenthesised group of artist, album and
            // short date in that order joined by commas, then a space and the uri. For example,
            // title "Intro", no artist, album "Season 1" and no date give "Intro (Season 1) "
            // followed by the uri. Without a playlist the activity title is shared; with a
            // playlist but no item at trackIndex the text is empty.
            case R.id.share: {
            	String name = "";
            	String title = getTitle().toString();
    			if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(trackIndex);
            		if (audioItem != null) {
            			name = audioItem.title;
                        String artist = audioItem.artist;
                        String album = audioItem.album;
                        String pubDate = audioItem.date;
            			boolean hasArtist = artist != null && artist.length() > 0;
            			boolean hasAlbum = album != null && album.length() > 0;
            			boolean hasDisplayDate = pubDate != null && pubDate.length() > 0;
            			if (hasArtist || hasAlbum || hasDisplayDate) {
            				name += " (";
            				if (hasArtist) {
            					name += artist;
            					if (hasAlbum)
            						name += ", " + album;
            					if (hasDisplayDate) {
            						Date date = DateParser.parse(pubDate);
            						if (date != null)
            							name += ", " + DateUtils.formatDateTime(this, date.getTime(),
            									DateUtils.FORMAT_SHOW_DATE
            									| DateUtils.FORMAT_ABBREV_ALL
            	            					);
            					}
            				} else if (hasAlbum) {
            					name += album;
            					if (hasDisplayDate) {
            						Date date = DateParser.parse(pubDate);
            						if (date != null)
            							name += ", " + DateUtils.formatDateTime(this, date.getTime(),
            									DateUtils.FORMAT_SHOW_DATE
            		                   				| DateUtils.FORMAT_ABBREV_ALL
            	            					);
            					}
            				} else if (hasDisplayDate) {
            					Date date = DateParser.parse(pubDate);
        						if (date != null)
        							name += DateUtils.formatDateTime(this, date.getTime(),
        		                					DateUtils.FORMAT_SHOW_DATE
        		                   					| DateUtils.FORMAT_ABBREV_ALL
        	            					);
            				}
            				name += ")";
            			}

                		name += " ";
                		name += audioItem.uri;
                	}
    			} else {
                	name = title;
                }
    			intent = new Intent(Intent.ACTION_SEND);
    			intent.setType("text/plain");
    			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, name));
    			startActivity(intent);
            	return true;
            }
            // Delete and download act on the shown file; when the cache is unbound they fall back
            // to an intent that starts the cache service with the uri, while cancel then does
            // nothing.
            case R.id.delete: {
            	if (cacheService != null) {
            		cacheService.deleteCachedFile(getCurrentFile());
            	} else {
	            	Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
		    				getApplicationContext(), AudioCacheService.class);
		        	deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
		        	startService(deleteIntent);
            	}
            	return true;
            }
            case R.id.download: {
            	if (cacheService != null) {
            		cacheService.download(getCurrentFile(), false);
            	} else {
	            	Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
		    				getApplicationContext(), AudioCacheService.class);
		        	downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
		        	downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
		        	startService(downloadIntent);
            	}
            	return true;
            }
            case R.id.cancel_download:
            	if (cacheService != null)
            		cacheService.cancelDownload(getCurrentFile());
            	return true;
            default:
            	// Invoke the superclass to handle it.
            	return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * True when the playlist's current index equals the shown track; it does not check that the
     * service holds this playlist.
     */
    private boolean isCurrentTrack() {
    	if (playlist != null && playlist.getCurrentIndex() == trackIndex)
    		return true;
    	return false;
    }
    
    private boolean isCurrentFile(String file) {
    	if (file == null || file.length() == 0)
    		return false;
    	return file.equals(getCurrentFile());
    }
    
    /**
     * True only when the player holds this playlist and its current index equals the shown track,
     * so a true result also means audioService is non-null.
     */
    private boolean isPlayingCurrentTrack() {
    	if (audioService != null && playlist != null &&
    			playlist.isSameAs(audioService.getPlaylist()) &&
        				audioService.currentTrackIndex == trackIndex) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns the cache's state for file, or the given fallback when the cache is unbound or
     * reports NONE.
     */
    private CacheState resolveCacheState(String file, CacheState fallback)
    {
    	CacheState cacheState;
    	if (cacheService != null) {
    		cacheState = cacheService.getState(file);
    	} else {
    		cacheState = CacheState.NONE;
    	}
    	if (cacheState == CacheState.NONE)
    		return fallback;
    	return cacheState;
    }
    
    /**
     * Whether the service holds this playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
    	if (audioService != null && playlist != null &&
    			playlist.isSameAs(audioService.getPlaylist())) {
    		return true;
    	}
    	return false;
    }
    
    private boolean isDownloading(String uri) {
    	if (cacheService == null)
    		return false;
    	return cacheService.getState(uri) == CacheState.DOWNLOADING;
    }
    
    private boolean isQueuedOrDownloading(String uri) {
    	if (cacheService == null)
    		return false;
    	CacheState state = cacheService.getState(uri);
    	return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
    }
    
    /**
     * Pauses only when the player is on this exact track, so the pause control cannot pause
     * another episode. The cache state is set to PAUSED first, then the PAUSE intent goes to the
     * service.
     */
    private void pausePlayback() {

    	if (audioService != null && playlist != null &&
    			playlist.isSameAs(audioService.getPlaylist()) &&
    					audioService.currentTrackIndex == trackIndex) {
    		if (cacheService != null) {
    			cacheService.setState(getCurrentFile(), CacheState.PAUSED);
    		}
    		Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null,
    				getApplicationContext(), AudioService.class);
	    	startService(intent);
    	}
    }

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    
    /**
     * findItem guards against adding an id twice when several conditions in onCreateContextMenu
     * ask for the same entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
    	if (menu.findItem(id) == null) {
    		menu.add(0, id, 0, stringId);
    	}
    }

    private int accentColor = 0xdfffffff;

    /**
     * Builds the long-press menu from the shown episode's state; beyond the header, nothing is
     * added until both the cache service and the playlist exist. The ids 11 to 19 are the ones
     * onContextItemSelected switches on. A cached or non-remote item gets only transport entries;
     * a remote uncached item gets download, cancel, stream, pause and stop entries as they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu == null)
    		return;
    	
    	menu.setHeaderTitle(R.string.audio_context_menu_title);

    	if (cacheService != null && playlist != null) {

        	AudioItem item = playlist.getItem(trackIndex);
        	if (item == null || !item.isRemote() || cacheService.isCached(getCurrentFile())) {

        		// if it's cached, or not cacheable
                // show only the play/pause/stop options

        		if (audioService == null) {
        			// not playing
        			if (!isPlayingCurrentTrack() || !audioService.isPlaying())
        				addMenuItem(menu, 15, R.string.audio_context_menu_play);
        		} else {
	        		// Play unless this track is playing now, pause only while it plays, stop while
	        		// it plays or is paused.
	        		if (!isPlayingCurrentTrack() || !audioService.isPlaying())
	        			addMenuItem(menu, 15, R.string.audio_context_menu_play);
	        		if (isPlayingCurrentTrack() && audioService.isPlaying()) {
	        			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	        		}
	        		if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	        		}
        		}

        	} else {

        		// we have cache and this item is cacheable
        		// we need to show download options

        		String uri = getCurrentFile();
        		// Download entries need downloads enabled and a state that canDownload allows.
        		if (downloadsEnabled && canDownload(uri)) {
        			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
        			addMenuItem(menu, 12, R.string.audio_context_menu_download);
        		}

        		if (isQueuedOrDownloading(getCurrentFile())) {
        			addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
        		}

        		CacheState state = CacheState.NONE;
        		if (cacheService != null) {
        			state = cacheService.getState(uri);
        		}

        		// Streaming is offered only when the item is not already streaming, downloading,
        		// downloaded, playing or paused, so NONE, QUEUED or ERROR allow it.
        		boolean canStream = (state != CacheState.STREAMING
        				&& state != CacheState.DOWNLOADING
        				&& state != CacheState.DOWNLOADED
        				&& state != CacheState.PLAYING
        				&& state != CacheState.PAUSED);

        		if (canStream) {
        			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
        		}

        		if (audioService != null) {
	        		if (isPlayingCurrentTrack() && audioService.isPlaying()) {
	        			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	        		}
	        		if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	        			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	        		}
        		}
        	}

        	// Rewind appears whenever the bar is past 0; its handler then acts only if the service
        	// holds this playlist.
        	if (seekBar != null && seekBar.getProgress() > 0) {
        		addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        	}

        	if (cacheService.isCached(getCurrentFile())) {
        		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        	}
        }
    }

    /**
     * Handles the ids 11 to 19 added in onCreateContextMenu. Most cases return directly; the ones
     * that break reach the final return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	PendingIntent autoplayIntent;
    	int requestCode;
    	Intent intent;
        switch (item.getItemId()) {
            case 11:
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(trackIndex);
		        	if (audioItem != null) {
			        	// A fresh request code per PendingIntent, because Android treats intents
			        	// that differ only in extras as one PendingIntent unless the request code
			        	// differs; each download-and-play keeps its own target track.
			        	requestCode = IdGenerator.next();
			        	autoplayIntent = Podcast810.createPlayPendingIntent(
			        			this, playlist, trackIndex, audioItem.title, requestCode);
			        	if (cacheService != null) {
			        		cacheService.download(getCurrentFile(), false, true, autoplayIntent);
			        	} else {
				        	intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
				    				getApplicationContext(), AudioCacheService.class);
				        	intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
				        	intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
				        	intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", autoplayIntent);
				        	startService(intent);
			        	}
			        	break;
		        	}
	        	}
	        	// Reached when there is no playlist or no item at trackIndex, in which case
	        	// nothing is downloaded.
	        	return true;
            case 12:
	        	if (cacheService != null) {
	        		cacheService.download(getCurrentFile(), false);
	        	} else {
		        	intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
		    				getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
		        	intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
		        	startService(intent);
	        	}
	        	return true;
            case 13:
            	if (cacheService != null) {
            		cacheService.cancelDownload(getCurrentFile());
            	}
            	return true;
            case 14:
            	// Stream always uses STREAM whatever the preferred mode; Play uses playMode.
            	startPlayback(PlayerType.STREAM);
            	break;
            case 15:
            	startPlayback(playMode);
            	break;
            case 16:
            	if (isPlayingCurrentTrack()) {
                	pausePlayback();
                }
                return true;
            case 17:
            	if (isPlaylistActive()) {
            		intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP",
                			null, getApplicationContext(), AudioService.class);
            		startService(intent);
            	}
            	return true;
            case 18:
            	if (isPlaylistActive()) {
        			audioService.seekTo(0);
        			if (cacheService != null) {
						if (playlist != null) {
							AudioItem playlistItem = playlist.getCurrentItem();
							if (playlistItem != null)
								cacheService.setProgress(playlistItem.uri, 0);
						}
					}

        			if (getSeekBar() != null) {
        				if (isPlayingCurrentTrack()) {
    			            seekBar.setProgress(0);
    						setCurrentTime("0:00");
						}
					}
            	}
            	return true;
            case 19: {
            	if (cacheService != null) {
            		cacheService.deleteCachedFile(getCurrentFile());
            	} else {
	            	intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
		    				getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
		        	startService(intent);
            	}
            	return true;
            }
            default:
            	return super.onContextItemSelected(item);
        }
        // Reached only by the cases that break: 11 after a download request, 14 and 15.
        getActivityTitleForAnalytics();
        return true;
    }    
    
    /**
     * Keeps references to the four items whose visibility changes later, then either pins share to
     * the action bar with its icon or removes it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		shareItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
        		if (shareItem != null) {
        			shareItem.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
        	        shareItem.setIcon(R.drawable.ic_share_black_24dp);
        		}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Receives the player's local broadcasts: state, position, now-playing text, track changes and
     * errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
    	
    	public AudioServiceReceiver() {
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
    			
    			String stateName =
    					intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
    			int playerType =
    					intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
    			AudioItem stateItem =
    					(AudioItem)intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
    			
    			// Only a player type 2 broadcast that carries an item while a playlist is loaded
    			// can refer to this screen; anything else resets the controls to idle.
    			if (playerType == 2
    					&& playlist != null
    			    	&& stateItem != null) {
    				
    				// The state is applied only when the current index is the shown track and the
    				// broadcast item is the same episode; otherwise the controls go idle, because
    				// the player is busy with something else.
    				if (playlist.getCurrentIndex() == trackIndex) {
    		    	
	    				AudioItem currentItem = playlist.getCurrentItem();
	    				if (stateItem.isSameAs(currentItem)) {
	    					
				    		// valueOf requires stateName to be the exact name of a PlaybackState
				    		// constant.
				    		PlaybackState trackState = PlaybackState.valueOf(stateName);
				    		updatePlayPauseButtons(trackState == PlaybackState.Playing);

				    		if (trackState == PlaybackState.Playing) {
				    			
				    			updateSeekBar();
				    			stopBlinking();
				    			
				    			String file = getCurrentFile();
				    			setStatusText(resolveCacheState(file, CacheState.PLAYING));
				    			
				    		} else if (trackState == PlaybackState.Paused) {
				    			
				    			startBlinking();
				    			setStatusText(CacheState.PAUSED);
				    			
				    		} else if (trackState == PlaybackState.Stopped) {
				    			
				    			resetSeekBar();
				    			stopBlinking();
				    			
				    			String file = getCurrentFile();
				    			setStatusText(resolveCacheState(file, CacheState.STOPPED));
				    			
				    		} else if (trackState == PlaybackState.Preparing) {
				    			
				    			stopBlinking();
				    			
				    			if (playlist != null) {
				    				AudioItem item = playlist.getItem(trackIndex);
				    				if (item != null && item.isRemote()) {
				    					if (cacheService == null || cacheService.isCached(item.uri) == false) {
				    						setStatusMessage(getString(R.string.buffering));
						    			}
				    				}
				    			}
				    		}
				    		
				    		// Refreshes the go-to entry after play starts; it stays hidden while
				    		// the shown track is the current one.
				    		if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
				    			updateGotoMenu();
				    		}
				    		return;
	    				}
    				}
			    	resetSeekBar();
			    	updatePlayPauseButtons(false);
		    		stopBlinking();
    				
    			} else {
    				
    				resetSeekBar();
    		    	updatePlayPauseButtons(false);
    	    		stopBlinking();
    			}

    		} else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
    				
    			// Positions for other files are ignored; a match moves the bar and time and stores
    			// the position in the cache, where restoreSeekProgress finds it the next time the
    			// episode opens.
    			String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
    			if (isCurrentFile(file) == false)
    				return;
    			
    			int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

    			if (getSeekBar() != null) {
		            seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
    			}

				if (cacheService != null) {
					cacheService.setProgress(file, position);
				}

    		} else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

    			// nothing to update for now-playing text
    			
    		} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
    			
    			// This local shadows the field. When the service holds this playlist, the screen
    			// follows it to its new track and ignores a repeat of the track already shown.
    			int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
    			if (isPlaylistActive()
    					&& trackIndex != Podcast810_Episode.this.trackIndex) {
        			showTrack(trackIndex);
    			}
    			
    		} else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
    			// Errors are shown only while the player is bound, as the plain ERROR label.
    			if (audioService != null) {
    				setStatusText(CacheState.ERROR);
    			}
    		}
    	}
    }
    
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Gates the download entries in both the options and the context menu.
     */
    private static boolean downloadsEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Displays the playlist item at the given index and makes it the shown track; an invalid index
     * or missing playlist leaves the screen as it was. After the title, position, date and
     * description, it refreshes cache status, download bar, saved seek position, total time, menus
     * and finally the play state, in that order, because those later steps read trackIndex through
     * getCurrentFile.
     */
    private void showTrack(int extra) {
    	
    	if (playlist == null)
    		return;
    	
    	AudioItem item = playlist.getItem(extra);
    	if (item == null)
    		return;
    	
    	trackIndex = extra;

    	String title = item.title;
        String description = item.description;
        String displayDate = "";
        // A parseable date is shown relative to now at minute resolution with abbreviated month
        // and units; an unparseable one is shown as given.
        if (item.date != null && item.date.length() > 0) {
        	Date date = DateParser.parse(item.date);
        	Date currentDate = new Date();
        	if (date != null)
        		displayDate = DateUtils.getRelativeTimeSpanString(
        				date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS,
        				DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        	else
        		displayDate = item.date;
        }
    	TextView targetView = (TextView) findViewById(R.id.title_text);
    	if (targetView != null)
    		targetView.setText(title);

    	targetView = (TextView) findViewById(R.id.track_text);
    	if (trackIndex != -1 && playlist != null) {

    		// Track numbers are shown 1-based: index 0 in a 12-item list gives the arguments 1 and
    		// 12.
    		String trackText = getString(R.string.x_of_y,
    				trackIndex + 1,
    				playlist.size());

    		if (targetView != null) {
    			targetView.setText(trackText);
    			targetView.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (targetView != null) {
    			targetView.setVisibility(View.GONE);
    		}
    	}
    	targetView = (TextView) findViewById(R.id.date_text);
    	if (displayDate != null && displayDate.length() > 0) {
    		if (targetView != null) {
    			targetView.setText(displayDate);
    			targetView.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (targetView != null) {
    			targetView.setVisibility(View.GONE);
    		}
    	}
    	targetView = (TextView) findViewById(R.id.description_text);
    	if (targetView != null) {
    		String useDescription = description;
    		// A null description shows the no_description string; an empty one is shown as it is.
    		if (useDescription == null)
    			useDescription = getString(R.string.no_description);
    		targetView.setText(useDescription);
    	}

    	TextView headingView = (TextView) findViewById(R.id.artist_heading);
    	View targetView2 = findViewById(R.id.artist_line);
    	targetView = (TextView) findViewById(R.id.artist_text);

        if ("".length() > 0) {

        	if (headingView != null) {
        		headingView.setVisibility(View.VISIBLE);
        	}
        	if (targetView2 != null) {
        		targetView2.setVisibility(View.VISIBLE);
        	}
        	if (targetView != null) {
        		targetView.setText("");
        		targetView.setVisibility(View.VISIBLE);
        	}

        } else {

        	if (headingView != null) {
        		headingView.setVisibility(View.GONE);
        	}
        	if (targetView2 != null) {
        		targetView2.setVisibility(View.GONE);
        	}
        	if (targetView != null) {
        		targetView.setVisibility(View.GONE);
        	}
        }

    	updateCacheStatus(item.uri);
    	
    	CacheState state = getCacheState(item.uri);
    	// The download bar stays only while this file is downloading, so switching tracks does not
    	// leave another file's progress on screen.
    	if (state != CacheState.DOWNLOADING) {
    		hideDownloadProgress();
    	}
    	
    	restoreSeekProgress(item.uri);

    	// Only a positive duration sets the total time and the bar's max; the max is the duration
    	// times 1000, so 90 gives 90000.
    	if (item.duration > 0) {
	        setTotalTime(TimeFormatter.formatDuration(item.duration));
	        if (getSeekBar() != null) {
	        	seekBar.setMax(item.duration * 1000);
	        }
    	}
    	
    	updateGotoMenu();
    	updateMenuItems();
    	syncPlaybackState();

    	getActivityTitleForAnalytics();
    	StringBuilder sb = new StringBuilder();
    	sb.append("Podcast (").append(ThemeResolver.getThemeName(this, navId)).append(")");
    }

    /**
     * Visible only when the player is bound, a track is shown, the service holds this playlist and
     * the playlist's current index is another track. The menu is invalidated only when visibility
     * actually flips.
     */
    private void updateGotoMenu() {
        if (gotoTrackItem != null) {
            boolean wasVisible = gotoTrackItem.isVisible();
            boolean isVisible = audioService != null && trackIndex != -1;
            if (isVisible) {
            	isVisible = isPlaylistActive();
            	if (isVisible)
            		isVisible = !isCurrentTrack();
            }
            if (wasVisible != isVisible) {
            	gotoTrackItem.setVisible(isVisible);
            	supportInvalidateOptionsMenu();
            }
        }
    }

	/**
	 * Incremental counterpart of onPrepareOptionsMenu: it compares each item's visibility with the
	 * wanted one and invalidates the menu once if any changed. Here cancel follows only the
	 * DOWNLOADING state. Without a bound cache or a playlist, every download-related item is
	 * hidden.
	 */
	private void updateMenuItems()
	{
        if (cacheService != null && playlist != null) {
        	
        	boolean requestRefresh = false;
        	String uri = getCurrentFile();
        	AudioItem item = playlist.getItem(trackIndex);
        	boolean canBeDownloaded = false;
        	if (item != null) {
        		canBeDownloaded = item.isRemote() && !cacheService.isCached(uri);
        	}

        	if (downloadItem != null) {
        		boolean wasVisible = downloadItem.isVisible();
        		boolean isVisible = canBeDownloaded && canDownload(uri);
        		if (wasVisible != isVisible) {
        			downloadItem.setVisible(isVisible);
        			requestRefresh = true;
        		}
        	}
        	if (cancelDownloadItem != null) {
        		boolean wasVisible = cancelDownloadItem.isVisible();
        		boolean isVisible = canBeDownloaded && isDownloading(uri);

        		if (wasVisible != isVisible) {
        			cancelDownloadItem.setVisible(isVisible);
        			requestRefresh = true;
        		}
        	}
        	if (deleteItem != null) {
        		boolean wasVisible = deleteItem.isVisible();
        		boolean isVisible = item != null && item.isRemote() && cacheService.isCached(getCurrentFile());
        		if (wasVisible != isVisible) {
        			deleteItem.setVisible(isVisible);
        			requestRefresh = true;
        		}
        	}
        	
    		if (requestRefresh) {
    			supportInvalidateOptionsMenu();
    		}
        	
        } else {
        	boolean requestRefresh = false;

        	boolean wasVisible = downloadItem != null && downloadItem.isVisible();
        	if (downloadItem != null && wasVisible) {
        		downloadItem.setVisible(false);
        		requestRefresh = true;
        	}
        	
        	wasVisible = cancelDownloadItem != null && cancelDownloadItem.isVisible();
        	if (cancelDownloadItem != null && wasVisible) {
        		cancelDownloadItem.setVisible(false);
        		requestRefresh = true;
        	}

        	wasVisible = deleteItem != null && deleteItem.isVisible();
        	if (deleteItem != null && wasVisible) {
    			deleteItem.setVisible(false);
    			requestRefresh = true;
        	}
        	
        	if (requestRefresh) {
        		supportInvalidateOptionsMenu();
        	}
        }
	}

	/**
	 * NONE when the cache is unbound, the same value resolveCacheState treats as unknown.
	 */
	private CacheState getCacheState(String uri) {
    	if (cacheService != null) {
    		return cacheService.getState(uri);
    	}
		return CacheState.NONE;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	/**
	 * Parent class names come from a string array resource.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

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
	 * Supplies the layout whose music_controls stub onCreate fills with the episode controls.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

}
