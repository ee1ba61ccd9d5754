/*
 * Shows one podcast episode from a shared playlist and drives its playback and offline caching
 * through two bound services: an audio service that plays tracks and a cache service that
 * downloads files and remembers each file's state and saved position. onStart binds both services
 * and registers three local broadcast receivers, and onStop saves the cache, unbinds and
 * unregisters them. Between those calls, state flows in from the service connections, from audio,
 * cache and downloader broadcasts, and from a self-rescheduling progress runnable. Clicks and
 * menus flow out as intents or direct service calls. Shared fields (playlist, trackIndex,
 * audioService, cacheService) decide whether "this track" is the one the service is playing, and
 * nearly every UI update checks that first.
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

import com.mivorio.dev22397.app21851.CacheItem.CacheState;

import java.util.Date;

public class Podcast_1607870696_7ea9cdab3d_Episode extends MivorioActivity {
	/**
	 * Both cache file names are passed to the cache service each time it connects or the screen
	 * restarts while still bound; the LOADED broadcast refreshes the menus only when it names one
	 * of these two files.
	 */
	private static final String CACHE_FILE = "audio_cache.dat";
	private static final String MY_CACHE_FILE = "Podcast_1607870696_7ea9cdab3d_cache.dat";
	/**
	 * Static, so it is shared by every instance; it gates the download entries in both the context
	 * menu and the options menu.
	 */
	private static boolean cacheEnabled = true;
	private static ParentChecker parentChecker = new ParentChecker();
	/**
	 * Stays -1 until onCreate resolves it through ThemeResolver; loadTrack passes it to
	 * ThemeResolver.getThemeName.
	 */
	int sectionId = -1;
	private Playlist playlist;
	/**
	 * -1 means no track is shown; only loadTrack changes it, and only after the playlist yields an
	 * item for the new index. onSaveInstanceState stores it under "Track".
	 */
	private int trackIndex = -1;
	private boolean shareEnabled = true;
	/**
	 * STREAM is only the starting value; onStart replaces it with the preference from
	 * PodcastPreferences, and the play button and context play entry use it.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	private AudioService audioService;
	/**
	 * serviceBound becomes true only once a live service reference arrives; the matching pending
	 * flag is set before bindService so that onStart does not bind a second time while a
	 * connection is still on its way.
	 */
	private boolean serviceBound;
	private boolean audioBindPending;
	private AudioServiceReceiver audioReceiver;
	private AudioCacheService cacheService;
	private boolean cacheServiceBound;
	/**
	 * Same role as audioBindPending, but for the cache service connection; onStop clears both
	 * flags together with the bound flag.
	 */
	private boolean cacheBindPending;
	private AudioCacheServiceReceiver cacheReceiver;
	private FileDownloaderReceiver downloadReceiver;
	/**
	 * Flipped on each blink tick so the current-time text alternates between visible and
	 * invisible.
	 */
	private boolean blinkVisible;
	private final Handler handler = new Handler();
	/**
	 * These menu item references are filled in by onCreateOptionsMenu and stay null until the
	 * options menu exists, so every user checks them for null.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ProgressBar downloadProgress;
	/**
	 * Starting tint for icons and texts; applyFilterColor overwrites it with either a theme color
	 * or the toolbar swatch's text color.
	 */
	private int filterColor = 0xDFFFFFFF;
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private int toolbarColor;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Reconciles this screen's playlist with the one the audio service holds once the binding
	 * completes.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The service comes from a reference held by the binder; if that reference is already
			// empty the method returns early, leaving serviceBound false and the seek bar
			// untouched.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

			if (audioService == null) {
				return;
			}

			serviceBound = true;

			// The seek bar is set up before any playlist reconciliation, so it uses whatever
			// playlist the screen had when the connection arrived.
			setupSeekBar();

			if (playlist != null) {
				Playlist sPlaylist = audioService.getPlaylist();

				if (sPlaylist != null && sPlaylist.size() != 0) {
					// When both playlists describe the same content, the screen adopts the
					// service's instance so that its current index and playbackState are the ones
					// the service updates.
					if (playlist.isSameAs(sPlaylist)) {
						playlist = sPlaylist;
					} else if (sPlaylist.playbackState != AudioService.PlaybackState.Preparing &&
							sPlaylist.playbackState != AudioService.PlaybackState.Playing &&
							sPlaylist.playbackState != AudioService.PlaybackState.Paused) {
						// A different playlist replaces the service's playlist only when the
						// service is not preparing, playing or paused; a busy service keeps
						// playing its own list, and this screen merely shows its own track.
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				} else {
					// The service has no playlist or an empty one, so this screen's playlist is
					// installed with player type 2.
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}

				// Menu visibility depends on audioService, which was null until now, so the
				// options menu is rebuilt.
				supportInvalidateOptionsMenu();

				// When the service is paused on the very item shown here, the time text stops
				// blinking, matching what updatePlaybackState does for Paused.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex) {
					if (audioService.state == AudioService.PlaybackState.Paused) {
						AudioItem playItem = playlist.getCurrentItem();
						if (playItem != null && playItem.isSameAs(audioService.getCurrentItem())) {
							stopBlink();
						}
					}
				}
			} else {
				// With no playlist of its own, the screen takes the service's playlist only when
				// that playlist was started with player type 2 by this class, matched by activityClassName
				// or altClassName. It then shows the service's current track.
				Playlist sPlaylist = audioService.getPlaylist();

				if (sPlaylist != null &&
					sPlaylist.size() > 0 &&
					audioService.getPlayerType() == 2) {
					// The comparison uses the runtime class name, so a subclass matches
					// activityClassName only through the contains test against activityName.
					String className2 = Podcast_1607870696_7ea9cdab3d_Episode.this.getClass().getName();

					if (className2.equals(sPlaylist.activityClassName) ||
						className2.contains(sPlaylist.activityName)) {
						playlist = sPlaylist;
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
			audioService = null;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// cacheServiceBound is set even when the reference is empty, so onStart will not
			// rebind until onStop clears it.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheServiceBound = true;

			if (cacheService != null) {
				// Both cache files are handed over on every connection; loadIfNotMissing is called
				// with the screen's own cache file.
				cacheService.setCurrentFile(CACHE_FILE);
				cacheService.loadIfNotMissing(MY_CACHE_FILE);

				if (playlist != null) {
					AudioItem current = playlist.getItem(trackIndex);

					if (current != null) {
						updateCacheStatus(current.uri);

						// When the audio service is on this exact track, setupSeekBar shows its
						// live position, so the saved cache position is restored only otherwise.
						boolean isSamePlaylist = audioService != null &&
							playlist.isSameAs(audioService.getPlaylist()) &&
							audioService.currentTrackIndex == trackIndex;

						if (!isSamePlaylist) {
							restoreProgress(current.uri);
						}
					}

					// Download, cancel and delete entries depend on the cache service, so they are
					// refreshed once it is available.
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			cacheServiceBound = false;
			cacheService = null;
		}
	};

	/**
	 * Looks the seek bar up lazily and caches it; onStop clears the cache so the next lookup finds
	 * the current view.
	 */
	private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Asks the cache service for the file's state and falls back to the given default when that
	 * state is NONE or the service is unbound. Example: while playing a file the cache reports as
	 * NONE, the result is PLAYING; if the cache reports DOWNLOADING, that state wins.
	 */
	private CacheState statusOrDefault(String uri, CacheState defaultValue) {
		CacheState cacheState;

		if (cacheService != null) {
			cacheState = cacheService.getState(uri);
		} else {
			cacheState = CacheState.NONE;
		}

		if (cacheState != CacheState.NONE) {
			return cacheState;
		}

		return defaultValue;
	}

	/**
	 * With -1 the tint comes from the theme's toolbar_theme attribute; when that attribute does
	 * not resolve (0), filterColor keeps its previous value. Any other value is used as the color
	 * directly. The same color is then applied to the play and pause icons and to five text views,
	 * each skipped if absent from the layout.
	 */
	private void applyFilterColor(int color) {
		if (color == -1) {
			int filterResId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);

			if (filterResId != 0) {
				filterColor = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, filterResId));
			}
		} else {
			filterColor = color;
		}

		// Change icon filter colors
		ImageView imageView;
		imageView = (ImageView) findViewById(R.id.play);

		if (imageView != null) {
			imageView.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);

		if (imageView != null) {
			imageView.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		}

		// Change text colors too
		TextView textView;
		textView = (TextView) findViewById(R.id.time_current);

		if (textView != null) {
			textView.setTextColor(filterColor);
		}

		textView = (TextView) findViewById(R.id.status_text);

		if (textView != null) {
			textView.setTextColor(filterColor);
		}

		textView = (TextView) findViewById(R.id.time_total);

		if (textView != null) {
			textView.setTextColor(filterColor);
		}

		textView = (TextView) findViewById(R.id.track_text);

		if (textView != null) {
			textView.setTextColor(filterColor);
		}

		textView = (TextView) findViewById(R.id.date_text);

		if (textView != null) {
			textView.setTextColor(filterColor);
		}
	}

	/**
	 * Starting the service before binding keeps it running after this screen unbinds in onStop. If
	 * no binding exists yet, a new bind is issued and the seek bar is set up later by the
	 * connection callback; otherwise it is set up right away.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);

		if (!serviceBound) {
			audioBindPending = true;

			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

	/**
	 * Adds an entry only when the menu does not already hold that id, so the branches of
	 * onCreateContextMenu that test the same condition twice produce no duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int titleId) {
		MenuItem menuItem = menu.findItem(menuId);

		if (menuItem == null) {
			menu.add(0, menuId, 0, titleId);
		}
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label, and every other state
	 * shows its own label from getLabel.
	 */
	private void showCacheStatus(CacheState cacheState) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (cacheState == CacheState.STOPPED ||
				cacheState == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(cacheState.getLabel(this));
			}
		}
	}

	/**
	 * The bar shows only while min is below max. Example: 40 of 100 keeps it visible; 100 of 100
	 * or 0 of 0 hides it.
	 */
	private void setDownloadProgress(int min, int max) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(min);

			boolean showProgress = min < max;

			downloadProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Maps a playback state from a broadcast to the buttons, the blinking time text and the status
	 * line; syncWithService applies the same mapping to the state read from the bound service.
	 */
	private void updatePlaybackState(AudioService.PlaybackState playbackState) {
		updatePlayPauseButtons(playbackState == AudioService.PlaybackState.Playing);

		CacheState cacheState;

		// Playing re-runs setupSeekBar, which restarts the one-second progress updater.
		if (playbackState == AudioService.PlaybackState.Playing) {
			setupSeekBar();
			startBlink();

			cacheState = statusOrDefault(getCurrentUrl(), CacheState.PLAYING);
		} else if (playbackState == AudioService.PlaybackState.Paused) {
			stopBlink();

			cacheState = CacheState.PAUSED;
		} else if (playbackState == AudioService.PlaybackState.Stopped) {
			// Stopped returns the seek bar to 0:00 and leaves the time text blinking.
			resetProgress();
			startBlink();

			cacheState = statusOrDefault(getCurrentUrl(), CacheState.STOPPED);
		} else if (playbackState == AudioService.PlaybackState.Preparing) {
			startBlink();

			// Preparing does not update the status line from the cache; "buffering" is shown only
			// for a remote item that is not cached. The early return keeps the status from being
			// overwritten.
			if (playlist != null) {
				AudioItem current = playlist.getItem(trackIndex);

				if (current != null && current.isRemote() && (cacheService == null || !cacheService.isCached(current.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}

			return;
		} else {
			// Any other state leaves the screen unchanged.
			return;
		}

		showCacheStatus(cacheState);
	}

	/**
	 * Nothing is recorded without a file name, cache service or playlist. When the audio service
	 * is on this exact track, its position is saved along with the state. Otherwise, when position stays -1, only
	 * the state is saved.
	 */
	private void setCacheState(String fileName, CacheState state) {
		if (fileName == null || cacheService == null || playlist == null) {
			return;
		}

		int position = -1;

		if (isPlayingThisTrack()) {
			position = audioService.getCurrentPosition();
		}

		if (position != -1) {
			cacheService.setProgressState(fileName, position, state);
		} else {
			cacheService.setState(fileName, state);
		}
	}

	/**
	 * Does nothing without a playlist or a valid trackIndex. Otherwise it installs the playlist on
	 * the bound service with auto-play and chooses how to play: local files and assets go straight
	 * to the service, and remote non-live items play from the cache if cached, stream when the
	 * mode is STREAM, or else download.
	 */
	private void playWithMode(PlayerType playMode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// When no service is bound yet, the PLAY intent still reaches the service, and the
		// playlist is installed later by the connection callback.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem current = playlist.getItem(trackIndex);

		if (current == null) {
			return;
		}

		Intent playIntent;
		int seekTo;

		// Local files and assets are sent straight to the service. The seek bar value is passed
		// as SEEK_TO and saved as the item's progress.
		if (current.isLocalFile() || current.isAsset()) {
			playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			seekTo = getSeekPosition();
			playIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
			if (cacheService != null) {
				cacheService.setProgress(current.uri, seekTo);
			}
			showCacheStatus(CacheState.PLAYING);
			startAudioService(playIntent);
		} else if (!current.isLiveStream() && current.isRemote()) {
			if (cacheService != null) {
				if (cacheService.isCached(current.uri)) {
					playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
					cacheService.setProgress(current.uri, seekTo);
					CacheState newState;

					// A cached file normally shows PLAYING; STREAMING is kept only when the
					// service is already streaming this same file.
					if (audioService != null &&
						isCurrentFile(audioService.getCurrentItem().uri) &&
						audioService.isStreaming()) {
						newState = CacheState.STREAMING;
					} else {
						newState = CacheState.PLAYING;
					}

					showCacheStatus(newState);
					startAudioService(playIntent);
				} else if (playMode == PlayerType.STREAM) {
					// Stream mode for an uncached file: the status reads STREAMING unless the
					// service already plays this file from the cache.
					playIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekTo);
					cacheService.setProgress(current.uri, seekTo);
					CacheState newState;

					if (audioService != null &&
						isCurrentFile(audioService.getCurrentItem().uri) &&
						audioService.isPlayingFromCache()) {
						newState = CacheState.PLAYING;
					} else {
						newState = CacheState.STREAMING;
					}

					showCacheStatus(newState);
					startAudioService(playIntent);
				} else if (canDownload(current.uri)) {
					// Download mode: reached only when the file's cache state allows a new
					// download; an empty uri is ignored without a message.
					String fileName = current.uri;

					if (fileName != null && fileName.length() > 0) {
						if (NetworkChecker.isExternalStorageAvailable()) {
							// The current seek position is stored as the item's progress before
							// the download starts; download(fileName, true) returning false is
							// reported with a toast.
							cacheService.setProgress(current.uri, getSeekPosition());

							if (!cacheService.download(fileName, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				// A remote item needs the cache service for every choice, so without a binding the
				// user only gets an error toast.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Looks up the three views on first use. Exactly one of play or pause is visible, and the
	 * surrounding buttons layout gets the listener for the action that button shows.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}

		if (buttonsLayout != null) {
			buttonsLayout.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Without a cache service nothing can be downloaded. Any state other than QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING allows it, so NONE, CANCELLED and ERROR all return true.
	 */
	private boolean canDownload(String uri) {
		if (cacheService == null) {
			return false;
		}

		CacheState state = cacheService.getState(uri);

		return state != CacheState.QUEUED &&
			state != CacheState.DOWNLOADING &&
			state != CacheState.DOWNLOADED &&
			state != CacheState.PLAYING;
	}

	/**
	 * Fills the screen for the item at index and makes it the current track. An index with no item
	 * returns before trackIndex changes, so the previous track stays shown.
	 */
	private void loadTrack(int index) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(index);

		if (item == null) {
			return;
		}

		trackIndex = index;

		String title = item.title;
		String description = item.description;
		String dateText = "";

		// A date that DateParser can read is shown relative to now, abbreviated and measured in
		// minutes at the finest. An unparsable date is shown as the raw text, and an empty one
		// hides the date view.
		if (item.date != null && item.date.length() > 0) {
			Date date = DateParser.parse(item.date);
			Date currentDate = new Date();

			if (date != null) {
				dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				dateText = item.date;
			}
		}

		TextView textView;

		textView = (TextView) findViewById(R.id.title_text);

		if (textView != null) {
			textView.setText(title);
		}

		textView = (TextView) findViewById(R.id.track_text);

		// Shows a one-based position. Example: index 0 in a 5-item playlist passes 1 and 5 to the
		// x_of_y string.
		if (trackIndex != -1 && playlist != null) {
			String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

			if (textView != null) {
				textView.setText(trackText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		textView = (TextView) findViewById(R.id.date_text);

		if (dateText != null && dateText.length() > 0) {
			if (textView != null) {
				textView.setText(dateText);
				textView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		}

		textView = (TextView) findViewById(R.id.description_text);

		if (textView != null) {
			if (description == null) {
				description = getString(R.string.no_description);
			}

			textView.setText(description);
		}

		textView = (TextView) findViewById(R.id.artist_heading);

		View artistLineView = findViewById(R.id.artist_line);

		TextView artistTextView = (TextView) findViewById(R.id.artist_text);

		// With artistName empty, the else branch hides the artist heading, line and text.
		String artistName = "";

		if (artistName.length() > 0) {
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
			}

			if (artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}

			if (artistTextView != null) {
				artistTextView.setText(artistName);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}

			if (artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}

			if (artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}
		}

		// The status line and the download bar follow the cache: the bar is hidden unless the file
		// is still DOWNLOADING.
		updateCacheStatus(item.uri);

		CacheState cacheStatus = getCacheStatus(item.uri);

		if (cacheStatus != CacheState.DOWNLOADING) {
			hideDownloadProgress();
		}

		if (item.duration > 0) {
			setTotalTime(TimeFormatter.formatDuration(item.duration));

			if (getSeekBar() != null) {
				// The item duration is scaled by 1000 for the seek bar range. Example: a duration
				// of 90 gives a maximum of 90000. With no positive duration, the range and total
				// time text stay as they were.
				seekBar.setMax(item.duration * 1000);
			}
		}

		// The saved position is restored before syncWithService, so a bound service on another
		// state can still overwrite the buttons and status.
		restoreProgress(item.uri);

		updateGotoItem();
		updateMenuItems();
		syncWithService();

		getActivityTitleForAnalytics();
		new StringBuilder("Podcast (").append(ThemeResolver.getThemeName(this, sectionId)).append(")");
	}

	/**
	 * True when the service holds a playlist with the same content as this screen's, whatever
	 * track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null &&
			playlist != null &&
			playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}

		return cacheService.getState(uri) == CacheState.DOWNLOADING;
	}

	/**
	 * Compares the playlist's own current index with the track shown here; it says nothing about
	 * the service.
	 */
	private boolean isCurrentTrack() {
		return playlist != null &&
			playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Used for the cancel entries: unlike canDownload, it is true for the QUEUED and DOWNLOADING
	 * states.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null) {
			return false;
		}

		CacheState state = cacheService.getState(uri);

		return state == CacheState.QUEUED ||
			state == CacheState.DOWNLOADING;
	}

	/**
	 * Stricter than isPlaylistPlaying: the service must also be on the index shown here. Positions
	 * are read from or written to the service only when this holds.
	 */
	private boolean isPlayingThisTrack() {
		return audioService != null &&
			playlist != null &&
			playlist.isSameAs(audioService.getPlaylist()) &&
			audioService.currentTrackIndex == trackIndex;
	}

	/**
	 * getCurrentUrl returns "" when there is no item, and the empty check keeps such a name from
	 * ever matching.
	 */
	private boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
	}

	/**
	 * Pauses only when the service is on this exact track; the PAUSED state is written to the
	 * cache first, so the cache already reads PAUSED when a status is next shown.
	 */
	private void pausePlayback() {
		if (audioService == null || playlist == null) {
			return;
		}

		boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist()) &&
			audioService.currentTrackIndex == trackIndex;

		if (isSamePlaylist) {
			if (cacheService != null) {
				cacheService.setState(getCurrentUrl(), CacheState.PAUSED);
			}

			Intent pauseIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	/**
	 * Unlike statusOrDefault, it reports NONE without substituting a default.
	 */
	private CacheState getCacheStatus(String uri) {
		if (cacheService != null) {
			return cacheService.getState(uri);
		} else {
			return CacheState.NONE;
		}
	}

	/**
	 * Returns 0 when the seek bar is not in the layout, so playback then starts from the
	 * beginning.
	 */
	private int getSeekPosition() {
		int seekTo;

		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		} else {
			seekTo = 0;
		}

		return seekTo;
	}

	private void setStatusMessage(String msg) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(msg);
		}
	}

	/**
	 * Returns "" rather than null for a missing playlist or item, so callers can call equals and
	 * length on it without null checks.
	 */
	private String getCurrentUrl() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				return item.uri;
			}
		}

		return "";
	}

	private void updateCacheStatus(String uri) {
		if (cacheService != null) {
			showCacheStatus(cacheService.getState(uri));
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
	 * Applies the position the cache saved for uri. A saved position of 0 or below leaves the seek
	 * bar and time text untouched.
	 */
	private void restoreProgress(String uri) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(uri);

			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}
		}
	}

	/**
	 * The "go to current track" entry is shown when a service is bound, a track is chosen, the
	 * service plays this playlist and that playlist's current index differs from the track shown
	 * here.
	 */
	private void updateGotoItem() {
		if (gotoTrackItem == null) {
			return;
		}

		boolean showMenuItem = gotoTrackItem.isVisible();

		boolean visible = audioService != null &&
			trackIndex != -1 &&
			isPlaylistPlaying() &&
			!isCurrentTrack();

		// The menu is rebuilt only when the visibility actually changes, which avoids an
		// invalidation on every call.
		if (showMenuItem != visible) {
			gotoTrackItem.setVisible(visible);

			supportInvalidateOptionsMenu();
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Hides all three cache entries without a cache service or playlist. Otherwise download needs
	 * a remote, uncached item whose state allows a download, cancel needs such an item in
	 * DOWNLOADING, and delete needs a remote cached item.
	 */
	private void updateMenuItems() {
		boolean optionsMenu = false;

		if (cacheService == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);

				optionsMenu = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);

				optionsMenu = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);

				optionsMenu = true;
			}
		} else {
			String uri = getCurrentUrl();

			AudioItem current = playlist.getItem(trackIndex);
			// Download and cancel are offered only for downloadable items that are not cached yet,
			// delete only for cached ones.
			boolean isDownloadable = current != null && current.isRemote() && !cacheService.isCached(uri);
			boolean showMenuItem;
			boolean enabled;

			if (downloadItem != null) {
				showMenuItem = downloadItem.isVisible();
				enabled = isDownloadable && canDownload(uri);

				if (showMenuItem != enabled) {
					downloadItem.setVisible(enabled);

					optionsMenu = true;
				}
			}

			if (cancelDownloadItem != null) {
				showMenuItem = cancelDownloadItem.isVisible();
				// Here cancel requires DOWNLOADING, while onPrepareOptionsMenu also shows it for
				// QUEUED.
				enabled = isDownloadable && isDownloading(uri);

				if (showMenuItem != enabled) {
					cancelDownloadItem.setVisible(enabled);

					optionsMenu = true;
				}
			}

			if (deleteItem != null) {
				showMenuItem = deleteItem.isVisible();
				enabled = current != null && current.isRemote() && cacheService.isCached(getCurrentUrl());

				if (showMenuItem != enabled) {
					deleteItem.setVisible(enabled);

					optionsMenu = true;
				}
			}
		}

		// Several changed items still cause a single menu rebuild.
		if (optionsMenu) {
			supportInvalidateOptionsMenu();
		}
	}

	private void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Reads the live state from the bound service and applies the same mapping as
	 * updatePlaybackState; without a service nothing changes.
	 */
	private void syncWithService() {
		if (audioService == null) {
			return;
		}

		updatePlayPauseButtons(audioService.isPlaying());

		AudioService.PlaybackState playbackState = audioService.getState();
		CacheState cacheState;

		if (playbackState == AudioService.PlaybackState.Playing) {
			setupSeekBar();
			startBlink();

			cacheState = statusOrDefault(getCurrentUrl(), CacheState.PLAYING);
		} else if (playbackState == AudioService.PlaybackState.Paused) {
			stopBlink();

			cacheState = CacheState.PAUSED;
		} else if (playbackState == AudioService.PlaybackState.Stopped) {
			resetProgress();
			startBlink();

			cacheState = statusOrDefault(getCurrentUrl(), CacheState.STOPPED);
		} else if (playbackState == AudioService.PlaybackState.Preparing) {
			startBlink();

			if (playlist != null) {
				AudioItem current = playlist.getItem(trackIndex);

				if (current != null && current.isRemote() && (cacheService == null || !cacheService.isCached(current.uri))) {
					setStatusMessage(getString(R.string.buffering));
				}
			}

			return;
		} else {
			return;
		}

		showCacheStatus(cacheState);
	}

	/**
	 * Looks the seek bar up if needed and sets both it and the time text back to the start.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is looked up again on every call rather than taken from the cache. Without the
	 * view or a bound service the method returns before installing its listener.
	 */
	private void setupSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar == null || audioService == null) {
			return;
		}

		boolean isSamePlaylist = playlist != null &&
			playlist.isSameAs(audioService.getPlaylist()) &&
			audioService.currentTrackIndex == trackIndex;

		// Live values are shown only when the service has prepared this exact track; progress and
		// duration of 0 or below show as 0:00.
		if (audioService.isPrepared() && isSamePlaylist) {
			seekBar.setMax(audioService.getDuration());

			int progress = audioService.getCurrentPosition();

			if (progress > 0) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();

			if (duration > 0) {
				setTotalTime(TimeFormatter.formatTime(duration));
			} else {
				setTotalTime("0:00");
			}

			// Starts the one-second progress loop; progressUpdater keeps re-posting itself only
			// while the service is playing.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		} else {
			// Without live playback the position saved in the cache for the shown item is used, or
			// 0 when nothing is saved.
			AudioItem item = null;

			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}

			if (cacheService != null && item != null) {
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

		// A new listener replaces the previous one on each call. Only changes made by the user are
		// acted on, so setProgress calls from this class do not seek.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && audioService != null) {
					boolean isSamePlaylist = playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) &&
						audioService.currentTrackIndex == trackIndex;

					// A drag seeks the service only when it is on this track, but the position is
					// always saved to the cache, so a later play on another track starts from it.
					if (isSamePlaylist) {
						audioService.seekTo(progress);
					}

					setCurrentTime(TimeFormatter.formatTime(progress));

					if (cacheService != null) {
						cacheService.setProgress(getCurrentUrl(), progress);
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The pause button is shown only when the service is playing this very track.
		updatePlayPauseButtons(audioService.isPlaying() && isSamePlaylist);
	}

	/**
	 * Stops the blink timer without changing the time text's current visibility.
	 */
	private void stopBlink() {
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
	}

	/**
	 * Does nothing until currentTimeText has been found, which happens in the first setCurrentTime
	 * call; the text is made visible as the timer starts.
	 */
	private void startBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.start();

			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Podcast_1607870696_7ea9cdab3d_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
	public void onBackPressed() {
		finish();

		super.onBackPressed();
	}

	/**
	 * Handles the audio context menu. Ids 11 to 19 stand for download and play, download, cancel
	 * download, stream, play, pause, stop, rewind and delete, as added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Download and play builds a pending intent for playing this track, then either hands
			// it to the bound cache service or sends it in a DOWNLOAD intent with AUTOPLAY set.
			case 11:
				if (playlist != null) {
					AudioItem current = playlist.getItem(trackIndex);

					if (current != null) {
						int notificationId = IdGenerator.next();
						PendingIntent playPendingIntent = Podcast_1607870696_7ea9cdab3d.createPlayPendingIntent(
							this, playlist, trackIndex, current.title, notificationId);

						if (cacheService != null) {
							cacheService.download(getCurrentUrl(), false, true, playPendingIntent);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUrl());
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", playPendingIntent);
							startService(downloadIntent);
						}

						// The break leaves the switch and reaches the return after it; when the
						// item is missing, the case returns true directly.
						break;
					}
				}

				return true;

			// Plain download: the bound service is called directly, or a DOWNLOAD intent with
			// AUTOPLAY false starts the cache service.
			case 12:
				if (cacheService != null) {
					cacheService.download(getCurrentUrl(), false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}

				return true;

			case 13:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}

				return true;

			// Stream forces STREAM mode, while play uses the preferred mode; both fall through to
			// the shared return after the switch.
			case 14:
				playWithMode(PlayerType.STREAM);

				break;

			case 15:
				playWithMode(playerMode);

				break;

			// Pause is acted on only when the service is on this track.
			case 16:
				if (isPlayingThisTrack()) {
					pausePlayback();
				}

				return true;

			case 17:
				if (isPlaylistPlaying()) {
					Intent stopIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}

				return true;

			// Rewind seeks the service to 0 and clears the saved progress of the playlist's
			// current item; the seek bar is reset only when that item is the one shown here.
			case 18:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem playItem = playlist.getCurrentItem();

						if (playItem != null) {
							cacheService.setProgress(playItem.uri, 0);
						}
					}

					if (getSeekBar() != null) {
						if (isPlayingThisTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}

				return true;

			// Delete works without a binding by sending a DELETE intent to the cache service.
			case 19:
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}

				return true;

			default:
				return super.onContextItemSelected(item);
		}

		// Reached only by the cases that break; each case that returns skips it.
		getActivityTitleForAnalytics();

		return true;
	}

	/**
	 * Inflates the playback controls into the music_controls stub, wires the play and pause
	 * buttons and the layout around them to their click listeners and the context menu, resolves
	 * the section theme and tints the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast_1607870696_7ea9cdab3d_activity_title);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.episode_controls);
			// -1 is View.NO_ID, so the inflated layout keeps the id from its own layout file.
			stub.setInflatedId(-1);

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
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}

		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}

		if (sectionId == -1) {
			sectionId = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d");
		}

		// The restored index is kept in trackIndex; onStart loads it once the playlist is
		// available.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}

		// The TRACK_INDEX extra is read only when no index was restored.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast_1607870696_7ea9cdab3d_PlaylistManager.getCurrentPlaylist();

				loadTrack(index);
			}
		}

		findViewById(R.id.contentAdLayout);

		AdManager.loadContentAds();

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// -1 makes the tint come from the theme until onToolbarSwatchReady supplies a swatch
		// color.
		applyFilterColor(-1);
	}

	/**
	 * Builds the audio context menu; without both a cache service and a playlist it holds only the
	 * header title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (cacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null &&
				item.isRemote() &&
				!cacheService.isCached(getCurrentUrl())) {
				// Both download entries need caching enabled and a cache state that allows a new
				// download.
				if (cacheEnabled && canDownload(getCurrentUrl())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentUrl())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}

				String url = getCurrentUrl();
				boolean showStream = false;

				// Stream is offered only while the file is not already streaming, downloading,
				// downloaded, playing or paused.
				if (cacheService != null) {
					CacheState urlState = cacheService.getState(url);

					showStream = urlState != CacheState.STREAMING &&
						urlState != CacheState.DOWNLOADING &&
						urlState != CacheState.DOWNLOADED &&
						urlState != CacheState.PLAYING &&
						urlState != CacheState.PAUSED;
				}

				if (showStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}

				if (isPlayingThisTrack() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}

				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// isPlayingThisTrack is false when audioService is null, so the play entry is
				// always added and audioService.isPlaying is never reached in this branch.
				if (audioService == null) {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if (!isPlayingThisTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isPlayingThisTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
			}

			// Rewind appears for any seek position above zero, whether or not this track is
			// playing.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}

			// Delete is offered for any cached file, local or remote.
			if (cacheService.isCached(getCurrentUrl())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Inflates the options menu and keeps references to the four items whose visibility changes
	 * later; the share item is either pinned to the toolbar with its icon or removed.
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
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		findViewById(R.id.contentAdLayout);

		AdManager.loadContentAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Switches to the playlist manager's current playlist when it has one and loads the track in
	 * the new intent; without a TRACK_INDEX extra the shown track stays as it was.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist sPlaylist = Podcast_1607870696_7ea9cdab3d_PlaylistManager.getCurrentPlaylist();

			if (sPlaylist != null) {
				playlist = sPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);

			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	/**
	 * Handles the options menu. Download, cancel and delete act on the current file as the
	 * matching context entries do, and rewind and stop affect the service only while it plays this
	 * playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String source;
		String title;
		String date;
		String author;
		boolean hasSource;
		boolean hasDate;
		boolean hasAuthor;
		Date itemDate;

		switch (item.getItemId()) {
			case R.id.download:
				if (cacheService != null) {
					cacheService.download(getCurrentUrl(), false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}

				return true;

			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentUrl());
				}

				return true;

			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentUrl());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}

				return true;

			// Jumps to the track the playlist marks as current; -1 there, or no playlist, only
			// shows a toast.
			case R.id.goto_current_track:
				int index;

				if (playlist != null) {
					index = playlist.getCurrentIndex();

					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				return true;

			// Same steps as the context menu's rewind.
			case R.id.rewind:
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);

					if (cacheService != null && playlist != null) {
						AudioItem playItem = playlist.getCurrentItem();

						if (playItem != null) {
							cacheService.setProgress(playItem.uri, 0);
						}
					}

					if (getSeekBar() != null) {
						if (isPlayingThisTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}

				return true;

			case R.id.stop:
				if (isPlaylistPlaying()) {
					Intent stopIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}

				return true;

			case R.id.preferences:
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);

				startActivity(prefsIntent);

				return true;

			// Shares the title with author, source and date in parentheses, followed by the uri.
			// Example: title "Ep", author "A", source "S" and a parsable date give "Ep (A, S,
			// <date>) <uri>". Without any item the text is empty, and without a playlist it is the
			// screen title.
			case R.id.share:
				String shareText = getTitle().toString();

				if (playlist != null) {
					AudioItem current = playlist.getItem(trackIndex);
					String itemText = "";

					if (current != null) {
						title = current.title;
						author = current.artist;
						source = current.album;
						date = current.date;
						hasAuthor = author != null && author.length() > 0;
						hasSource = source != null && source.length() > 0;
						hasDate = date != null && date.length() > 0;

						// A date that fails to parse is dropped, so with only such a date the text
						// ends in "()".
						if (hasAuthor || hasSource || hasDate) {
							title += " (";

							if (hasAuthor) {
								title += author;

								if (hasSource) {
									title += ", " + source;
								}

								if (hasDate) {
									itemDate = DateParser.parse(date);

									if (itemDate != null) {
										title += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasSource) {
								title += source;

								if (hasDate) {
									itemDate = DateParser.parse(date);

									if (itemDate != null) {
										title += ", " + DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								itemDate = DateParser.parse(date);

								if (itemDate != null) {
									title += DateUtils.formatDateTime(this, itemDate.getTime(), DateUtils.FORMAT_SHOW_DATE |
										DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							title += ")";
						}

						itemText = title + " ";

						itemText += current.uri;
					}

					shareText = itemText;
				}

				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The text is wrapped by the listening_to string and sent with ACTION_SEND as
				// plain text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				startActivity(sendIntent);

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sets each item's visibility from scratch before the menu is shown, while updateMenuItems
	 * only changes items that differ.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist == null || audioService == null) {
				gotoTrackItem.setVisible(false);
			} else {
				boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();

				// Go to current track is offered when the service holds this playlist and its
				// current index is set and differs from the track shown here.
				boolean visible = isSamePlaylist &&
					currentIndex != -1 &&
					currentIndex != trackIndex;

				gotoTrackItem.setVisible(visible);
			}
		}

		// Unlike updateMenuItems, this path also honours cacheEnabled and shows cancel for QUEUED
		// as well as DOWNLOADING files.
		if (cacheEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUrl();

			AudioItem current = playlist.getItem(trackIndex);
			boolean isDownloadable = current != null && current.isRemote() && !cacheService.isCached(uri);

			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(uri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(current != null && current.isRemote() && cacheService.isCached(getCurrentUrl()));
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

		outState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist and track, reads the preferred play mode, binds both services, registers
	 * the receivers and sets up the seek bar. onStop undoes each of these steps.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (playlist == null) {
			playlist = Podcast_1607870696_7ea9cdab3d_PlaylistManager.getCurrentPlaylist();
		}

		// A restored or previous index takes priority; otherwise the intent's TRACK_INDEX is
		// loaded, and -1 loads nothing.
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);

					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is only bound here, not started, so it stays alive on its own only
		// once a PLAY intent goes through startAudioService.
		if (!serviceBound && !audioBindPending) {
			audioBindPending = true;

			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);

			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, so it keeps running after onStop unbinds
		// it.
		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;

			Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			startService(intent);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
		} else if (cacheServiceBound && cacheService != null) {
			// When the binding survived, no new connection callback will come, so the cache files
			// are handed over again here.
			cacheService.setCurrentFile(CACHE_FILE);
			cacheService.loadIfNotMissing(MY_CACHE_FILE);
		}

		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and sets the field back to null, so no receiver is registered twice.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();

			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloadReceiver = new FileDownloaderReceiver();

			if (downloadReceiver != null) {
				broadcastManager.registerReceiver(downloadReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();

			if (cacheReceiver != null) {
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}

		// Applies whatever service and cache state is already available; the connection callbacks
		// run it again once the bindings complete.
		setupSeekBar();
	}

	/**
	 * Saves the cache before unbinding because the call needs cacheService, which is cleared a few
	 * steps later.
	 */
	@Override
	public void onStop() {
		super.onStop();

		AudioCacheService.saveCache(this, cacheService);

		// A pending bind is undone as well, so a connection that arrives after this point is not
		// kept.
		if (serviceBound || audioBindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			audioBindPending = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			broadcastManager.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropping these cached views makes the next lookups find the views of the current layout.
		statusText = null;
		seekBar = null;
	}

	/**
	 * -1 means the swatch has no color, and the backgrounds keep their previous color; the text
	 * color is applied either way, and -1 there falls back to the theme color.
	 */
	@Override
	protected void onToolbarSwatchReady(int rgb, int textRgb) {
		if (rgb != -1) {
			toolbarColor = rgb;

			LinearLayout buttonsLayout;

			buttonsLayout = (LinearLayout) findViewById(R.id.music_controls);

			if (buttonsLayout != null) {
				buttonsLayout.setBackgroundColor(toolbarColor);
			}

			buttonsLayout = (LinearLayout) findViewById(R.id.episode_header);

			if (buttonsLayout != null) {
				buttonsLayout.setBackgroundColor(toolbarColor);
			}
		}

		applyFilterColor(textRgb);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Reacts to cache service broadcasts. Every branch except LOADED ignores broadcasts about any
	 * file other than the one shown, and most then refresh the status line and the menu items.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// LOADED names a cache file rather than an audio file, so only the two files used by
			// this screen refresh the menus.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");

				if (fileName != null &&
					(fileName.equals(Podcast_1607870696_7ea9cdab3d_Episode.CACHE_FILE) ||
						fileName.equals(Podcast_1607870696_7ea9cdab3d_Episode.MY_CACHE_FILE))) {
					updateMenuItems();
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (downloadUri != null && downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					updateMenuItems();
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A finished download and an "already in cache" reply are treated alike: the bar
				// is hidden and the status reads DOWNLOADED.
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (downloadUri != null &&
					downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					hideDownloadProgress();
					updateMenuItems();
					showCacheStatus(CacheState.DOWNLOADED);
					// The DOWNLOADED state is recorded together with the current playback
					// position, if the service is on this track.
					setCacheState(downloadUri, CacheState.DOWNLOADED);
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				String deleteUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (deleteUri != null &&
					deleteUri.length() > 0 &&
					deleteUri.equals(getCurrentUrl())) {
					setStatusMessage(context.getString(R.string.status_deleted));

					if (handler != null) {
						// The "deleted" message stays for 4500 ms before the status reverts to
						// playing, paused or the cache state of the current file.
						handler.postDelayed(new Runnable() {
							public void run() {
								// Restore current cache state
								if (audioService == null) {
									if (cacheService != null) {
										showCacheStatus(cacheService.getState(getCurrentUrl()));
									}
								} else if (audioService.isPlaying()) {
									showCacheStatus(CacheState.PLAYING);
								} else if (audioService.isPaused()) {
									showCacheStatus(CacheState.PAUSED);
								} else if (cacheService != null) {
									showCacheStatus(cacheService.getState(getCurrentUrl()));
								}

								updateMenuItems();
							}
						}, 4500);
					}

					Toast.makeText(Podcast_1607870696_7ea9cdab3d_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
				String cancelUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (cancelUri != null &&
					cancelUri.length() > 0 &&
					cancelUri.equals(getCurrentUrl())) {
					showCacheStatus(CacheState.CANCELLED);
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				// ERROR and STATUS_CHANGE carry the file under the FILE extra, not under FROM_URI.
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");

				if (downloadUri != null &&
					downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						showCacheStatus(CacheState.ERROR);
					}

					updateMenuItems();
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");

				if (fileName != null &&
					fileName.length() > 0 &&
					fileName.equals(getCurrentUrl())) {
					String status = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");

					if (status != null) {
						// The status must be the exact name of a CacheState constant; valueOf
						// throws IllegalArgumentException for any other text.
						CacheState cacheState = CacheState.valueOf(status);
						showCacheStatus(cacheState);
						updateMenuItems();
					}
				}

				return;
			}
		}
	}

	/**
	 * Reacts to downloader progress, cancel and error broadcasts for the current file only,
	 * updating the status line and the progress bar.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (downloadUri != null && downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					long downloaded = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);

					// With a known total, the bar is shown in the units returned by
					// toProgressUnits; with a total of 0 only the downloaded amount is shown and
					// the bar is left unchanged.
					if (total > 0) {
						setStatusMessage(TimeFormatter.formatProgress(context, downloaded, total,
							context.getString(R.string.downloading_x_of_y_bytesize)));

						setDownloadProgress(TimeFormatter.toProgressUnits(downloaded), TimeFormatter.toProgressUnits(total));
					} else {
						setStatusMessage(TimeFormatter.formatProgress(context, downloaded,
							context.getString(R.string.downloading_x_bytesize)));
					}

					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (downloadUri != null &&
					downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					showCacheStatus(CacheState.CANCELLED);
					hideDownloadProgress();
					updateMenuItems();
				}
			} else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
				String downloadUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (downloadUri != null &&
					downloadUri.length() > 0 &&
					downloadUri.equals(getCurrentUrl())) {
					String message = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");

					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						showCacheStatus(CacheState.ERROR);
					}

					hideDownloadProgress();
					updateMenuItems();
				}
			}
		}
	}

	/**
	 * Reacts to audio service broadcasts about state, position and track changes;
	 * NOW_PLAYING_TEXT_CHANGED is received but changes nothing.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
				boolean currentState = false;
				boolean isPlaylist = playerType == 2;
				// The state applies to this screen only when it comes from player type 2, the
				// playlist's current index equals the shown track and the broadcast item matches
				// that track.
				boolean isSamePlaylist = isPlaylist && playlist != null;

				if (isSamePlaylist) {
					isSamePlaylist = audioItem != null && playlist.getCurrentIndex() == trackIndex &&
						audioItem.isSameAs(playlist.getCurrentItem());

					if (isSamePlaylist) {
						currentState = true;
					}
				}

				if (currentState) {
					updatePlaybackState(AudioService.PlaybackState.valueOf(state));

					if (AudioService.PlaybackState.valueOf(state) == AudioService.PlaybackState.Playing) {
						updateGotoItem();
					}
				} else {
					// A state for another track puts this screen back to its idle look: position
					// 0:00, play button and blinking time.
					resetProgress();
					updatePlayPauseButtons(false);
					startBlink();
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");

				// Positions for other files are ignored; matching ones move the seek bar and are
				// saved as the file's progress.
				if (isCurrentFile(fileName)) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}

					if (cacheService != null) {
						cacheService.setProgress(fileName, position);
					}
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
				int newIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);

				// A track is loaded only when the service, on this playlist, has moved to a different one.
				if (newIndex != trackIndex && isPlaylistPlaying()) {
					loadTrack(newIndex);
				}

				return;
			} else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
				// Audio errors are shown only while a service is bound.
				if (audioService != null) {
					showCacheStatus(CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Pause is shared by the pause button and the buttons layout while playing.
	 */
	final class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Play uses the preferred play mode read in onStart.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			playWithMode(playerMode);

			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Runs every 1000 ms while the service plays. The seek bar moves only when the service is on
	 * this track, and the loop ends once playback stops or the seek bar or service goes away.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (seekBar != null && audioService != null) {
				boolean isAudioLoaded = audioService.isPlaying() || audioService.isPaused();

				if (isAudioLoaded) {
					boolean isSamePlaylist = playlist != null &&
						playlist.isSameAs(audioService.getPlaylist()) &&
						audioService.currentTrackIndex == trackIndex;

					if (isSamePlaylist) {
						int progress = audioService.getCurrentPosition();

						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(TimeFormatter.formatTime(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Each tick shows or hides the current-time text in turn; nothing happens until
	 * currentTimeText has been found.
	 */
	private BlinkController blinkTimer = new BlinkController(new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				currentTimeText.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});
}
