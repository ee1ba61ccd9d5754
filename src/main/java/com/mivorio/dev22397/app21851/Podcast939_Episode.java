/*
 * Shows one episode from a podcast playlist and controls how it is played and cached, using two
 * bound services: an audio service and an audio cache service. onStart chooses the playlist and
 * track, binds both services and registers three local broadcast receivers. onStop saves the
 * cache, unbinds both services and unregisters the receivers. The connection callbacks match this
 * page's playlist against the one the audio service already holds. The receivers keep the seek
 * bar, play/pause buttons, status text, download bar and menu items in step with playback,
 * position, download and cache events. Play and pause clicks and menu choices go to startPlayback,
 * pausePlayback or straight to the cache service, and most handlers act only when an event
 * concerns the track at trackIndex.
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

/**
 * Podcast player
 */
public class Podcast939_Episode extends MivorioActivity {

	/**
	 * The analytics title is the localized activity title resource, read fresh on each call.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		String title = getString(R.string.Podcast939_activity_title);
		return title;
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Podcast Episode"; }

	/**
	 * Parent activity class names come from a string array resource, read on every call.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * The text color is passed to applyAccentColor whether or not a background was given, and
	 * there a WHITE value makes the theme color take over.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int primaryTextColor) {
		// A background of -1 leaves toolbarColor and both bars as they were. Any other value is
		// stored and painted on the control bar and the episode header, each only if it is present
		// in the layout.
		if( backgroundColor != -1 ) {
			this.toolbarColor = backgroundColor;
			LinearLayout layout = findViewById(R.id.music_controls);
			if( layout != null ) {
				layout.setBackgroundColor(this.toolbarColor);
			}
			layout = findViewById(R.id.episode_header);
			if( layout != null ) {
				layout.setBackgroundColor(this.toolbarColor);
			}
		}
		applyAccentColor(primaryTextColor);
	}

	/**
	 * Adds an entry only when no item with that id is in the menu yet, so building the menu more
	 * than once never gives duplicate entries; group and order are both 0.
	 */
	private static void addContextMenuItem(ContextMenu menu, final int id, final int resID) {
		if( menu.findItem(id) == null ) {
			menu.add(0, id, 0, resID);
		}
	}

	/** Static checker instance for parent activities. */
	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		// Reachability is handed to the shared static checker with the key "material", so all
		// instances use one checker.
		return parentChecker.isReachable(this, "material");
	}

    /**
     * The playlist shown by this page. When the audio service holds an equal list, this field is
     * set to the service's own instance so both sides see the same current index and state.
     */
    private Playlist playlist;

	/**
	 * The tint for buttons and labels; it keeps this initial ARGB value until applyAccentColor
	 * stores a swatch color or a theme color.
	 */
	private int accentColor = 0xDFFFFFFF;
	/**
	 * The last swatch background other than -1; it is written only in onToolbarSwatchReady.
	 */
	private int toolbarColor;

	/**
	 * Pause clicks go to pausePlayback, which does nothing unless the service is on this page's
	 * playlist and track.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			pausePlayback();
		}
	}

	/**
	 * Play clicks use playerMode, which onStart reads from preferences. That mode matters only for
	 * remote items that are not yet cached, where STREAM streams and any other mode downloads.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			startPlayback(playerMode);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Each listener is created once and reused, so setPlayPauseVisible can swap the buttons
	 * container between them on every state change.
	 */
	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();
	/**
	 * These view references are looked up lazily on first use. statusTextView and seekBar are
	 * cleared in onStop, so they are found again after a restart.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView statusTextView;
	private TextView timeCurrentView;
	private TextView timeTotalView;
	private SeekBar seekBar;
	/**
	 * Set from the binder in onServiceConnected and cleared on disconnect or in onStop, so it is
	 * null whenever the page is not bound.
	 */
	private AudioService audioService;
	/**
	 * serviceConnected turns true only once a live service reference has arrived.
	 * serviceBindRequested marks a bind in progress, so onStart does not bind twice and onStop
	 * knows it must unbind.
	 */
	private boolean serviceConnected;
	private boolean serviceBindRequested;
	/**
	 * On connect, this page's playlist is matched against the service's. If the service has none
	 * or an empty list, it takes the page's list. If the lists are the same, the page adopts the
	 * service's instance. If they differ, the page's list replaces the service's only when that
	 * list is not preparing, playing or paused, so active playback of another list is left alone.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The binder holds a reference to the service. If it yields null, the callback returns
			// without setting serviceConnected.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			if( audioService == null ) {
				return;
			}
			serviceConnected = true;
			// The seek bar is refreshed as soon as the service exists, before the playlists are
			// matched; it is not refreshed again after a playlist is handed over.
			updateSeekBar();
			if( playlist != null ) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if( (servicePlaylist == null) || (servicePlaylist.size() == 0) ) {
					audioService.setPlaylist(playlist);
					// The value 2 is the player type that this page also puts in its PLAYER_TYPE
					// extras and checks in STATE_CHANGED broadcasts.
					audioService.playerType = 2;
				}
				else if( playlist.isSameAs(servicePlaylist) ) {
					playlist = servicePlaylist;
				}
				else if( (servicePlaylist.playbackState != AudioService.PlaybackState.Preparing) &&
						(servicePlaylist.playbackState != AudioService.PlaybackState.Playing) &&
						(servicePlaylist.playbackState != AudioService.PlaybackState.Paused)) {
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				// The goto-current menu item depends on which playlist the service holds, so the
				// menu is rebuilt after matching.
				supportInvalidateOptionsMenu();
				if( audioService != null ) {
					// If the service is paused on this very item (same index, and the items are
					// the same), the time label stops blinking to match the paused state.
					if( (playlist.getCurrentIndex() == trackIndex) && (audioService.state == AudioService.PlaybackState.Paused)) {
						AudioItem playlistItem = playlist.getCurrentItem();
						if( playlistItem != null ) {
							if( playlistItem.isSameAs(audioService.getCurrentItem()) ) {
								stopStatusBlink();
							}
						}
					}
				}
			}
			else {
				// With no playlist of its own, the page takes over the service's playlist. This
				// happens only when that playlist was started with this player type and its
				// activityClassName equals this class, or this class name contains its activityName.
				Playlist servicePlaylist = audioService.getPlaylist();
				if( (servicePlaylist != null) && (servicePlaylist.size() > 0) && (audioService.getPlayerType() == 2) ) {
					String className2 = getClass().getName();
					if( className2.equals(servicePlaylist.activityClassName) || className2.contains(servicePlaylist.activityName) ) {
						playlist = servicePlaylist;
						// loadTrack sets trackIndex and refreshes the labels, menu and play/pause
						// state for the service's current index.
						loadTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Android calls this when a bound service's process goes away without an unbind.
		// serviceBindRequested stays set, so onStop still unbinds and onStart does not bind again.
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			serviceConnected = false;
			audioService = null;
		}
	};

    /**
     * These mirror the audio service's flags for the cache service connection.
     */
    private boolean cacheServiceConnected;
    private boolean cacheBindRequested;
	private AudioCacheService audioCacheService;
	/**
	 * On connect, the cache data files are chosen, and then status and stored progress are shown
	 * for the shown track.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheServiceConnected = true;
			if( audioCacheService != null ) {
				// The shared cache file is made current and this page's own cache file is passed
				// to loadIfNotMissing. onStart repeats both calls when the service is already
				// connected.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing("Podcast939_cache.dat");
				if( playlist != null ) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if( audioItem != null ) {
						updateCacheStatus(audioItem.uri);
						// Stored progress is restored when there is no audio service, or when the
						// service holds another playlist or another index. Example: the service
						// plays index 3 of this list while the page shows index 5, so
						// restoreDownload is true and the bar jumps to index 5's stored position.
						boolean restoreDownload = (audioService == null);
						if( !restoreDownload ) {
							restoreDownload = !playlist.isSameAs(audioService.getPlaylist()) || (audioService.currentTrackIndex != trackIndex);
						}
						if( restoreDownload ) {
							// Restore download progress if not currently playing
							restoreDownloadProgress(audioItem.uri);
						}
					}
					// The menu is refreshed whenever a playlist exists, even if the shown index
					// has no item.
					updateMenuItems();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Clearing the reference makes every cache-dependent menu and status path fall back to
			// its "no service" branch.
			cacheServiceConnected = false;
			audioCacheService = null;
		}
	};

	/**
	 * Each tick applies statusVisible to the current-time label and then flips it, so the label
	 * shows and hides in turn; nothing happens until the label has been looked up.
	 */
	private BlinkController statusBlinker = new BlinkController(new Runnable() {
		@Override
		public void run() {
			if( timeCurrentView != null ) {
				timeCurrentView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
				statusVisible = !statusVisible;
			}
		}
	});

	/**
	 * The visibility the next blink tick applies.
	 */
	private boolean statusVisible = false;

	private void stopStatusBlink() {
		if( statusBlinker != null ) {
			statusBlinker.stop();
		}
	}

	/**
	 * Blinking needs the time label, which setCurrentTime looks up. The label is set visible right
	 * after start, so it never begins the cycle hidden from an earlier run.
	 */
	private void startStatusBlink() {
		if( (statusBlinker != null) && (timeCurrentView != null) ) {
			statusBlinker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing until the cache service is bound; the status is then read for the given URI and
	 * shown.
	 */
	private void updateCacheStatus(String uri) {
		if( audioCacheService != null ) {
			CacheItem.CacheState state = audioCacheService.getState(uri);
			showCacheStatus(state);
		}
	}

	/**
	 * The view is looked up on first use. STOPPED and READY clear the status line, and every other
	 * state shows its localized label.
	 */
	private void showCacheStatus(CacheItem.CacheState newState) {
		if( statusTextView == null ) {
			statusTextView = findViewById(R.id.status_text);
		}
		if( statusTextView != null ) {
			if( (newState == CacheItem.CacheState.STOPPED) || (newState == CacheItem.CacheState.READY) ) {
				statusTextView.setText("");
			}
			else {
				statusTextView.setText(newState.getLabel(this));
			}
		}
	}

	/**
	 * Used for free text such as buffering, download progress and error messages, which replace
	 * any cache status label.
	 */
	private void showStatusText(String message) {
		if( statusTextView == null ) {
			statusTextView = findViewById(R.id.status_text);
		}
		if( statusTextView != null ) {
			statusTextView.setText(message);
		}
	}

	/**
	 * Moves the seek bar and time label to the cache's stored position for uri. A stored value of
	 * 0 or less, or no cache service, leaves both as they are.
	 */
	private void restoreDownloadProgress(String uri) {
		if( audioCacheService != null ) {
			int progressMillis = audioCacheService.getProgress(uri);
			if( progressMillis > 0 ) {
				if( getSeekBar() != null ) {
					seekBar.setProgress(progressMillis);
					setCurrentTime(TimeFormatter.formatTime(progressMillis));
				}
			}
		}
	}

	/**
	 * Sets the bar and label to the start. The label is set even when no seek bar is in the
	 * layout.
	 */
	private void resetProgress() {
		if( seekBar == null ) {
			seekBar = findViewById(R.id.seekbar);
		}
		if( seekBar != null ) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Callers check this for null and then use the seekBar field directly, since this call fills
	 * it.
	 */
	private SeekBar getSeekBar() {
		if( seekBar == null ) {
			seekBar = findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * WHITE counts as "no swatch color". The toolbar_theme attribute is resolved, and when it
	 * resolves to something other than 0 its color becomes the accent; when it resolves to 0 the
	 * old accent stays. Any other color is used as it is. The play and pause icons are then tinted
	 * with SRC_IN, and five labels get the accent as their text color.
	 */
	private void applyAccentColor(int accentColor) {
		if( accentColor == android.graphics.Color.WHITE ) {
			// Try to use a resolvable theme value
			int themeAttr = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if( themeAttr != 0 ) {
				int color = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, themeAttr));
				this.accentColor = color;
			}
		}
		else {
			this.accentColor = accentColor;
		}
		ImageView button = findViewById(R.id.play);
		if( button != null ) {
			button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		button = findViewById(R.id.pause);
		if( button != null ) {
			button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView label = findViewById(R.id.time_current);
		if( label != null ) {
			label.setTextColor(this.accentColor);
		}
		label = findViewById(R.id.status_text);
		if( label != null ) {
			label.setTextColor(this.accentColor);
		}
		label = findViewById(R.id.time_total);
		if( label != null ) {
			label.setTextColor(this.accentColor);
		}
		label = findViewById(R.id.track_text);
		if( label != null ) {
			label.setTextColor(this.accentColor);
		}
		label = findViewById(R.id.date_text);
		if( label != null ) {
			label.setTextColor(this.accentColor);
		}
	}

	/**
	 * Created when the activity is constructed, so it posts to the thread that built the activity.
	 * It is used for the delayed status restore after a file is deleted.
	 */
	private final Handler handler = new Handler();

	/**
	 * Polls the service while it plays. The bar and label change only when the service is playing
	 * or paused on this playlist and index. The task posts itself again one second later only
	 * while the service is playing, so polling ends by itself after a pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if( seekBar == null || audioService == null ) {
				return;
			}
			boolean isCurrentTrack = false;
			if( audioService.isPlaying() || audioService.isPaused() ) {
				isCurrentTrack = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
				if( isCurrentTrack ) {
					isCurrentTrack = (audioService.currentTrackIndex == trackIndex);
				}
				if (isCurrentTrack) {
					int pos = audioService.getCurrentPosition();
					// A position of 0 or less shows 0:00 instead of a formatted time.
					if( pos > 0 ) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			if( audioService.isPlaying() ) {
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * The seek bar is always looked up again here. If the service is prepared on this track, the
	 * bar's maximum and progress come from the service and the total time is shown. Otherwise the
	 * progress comes from the cache entry for the track. The change listener is then installed
	 * again and the play/pause buttons are set.
	 */
	private void updateSeekBar()
	{
		seekBar = findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean isCurrentPlaylist = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
			boolean isCurrentTrack = false;
			if( isCurrentPlaylist ) {
				isCurrentTrack = (audioService.currentTrackIndex == trackIndex);
			}
			if (audioService.isPrepared() && isCurrentTrack) {
				// Service duration and position use the same units as the bar, which loadTrack
				// sets to the item duration times 1000.
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getCurrentPosition();
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatTime(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				String timeText = "0:00";
				// A duration of 0 or less shows 0:00 as the total time.
				if (duration > 0) {
					timeText = TimeFormatter.formatTime(duration);
				}
				setTotalTime(timeText);
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem playlistItem = null;
				// Restart from cache position
				if (playlist != null) {
					playlistItem = playlist.getItem(trackIndex);
				}
				if ((audioCacheService != null) && (playlistItem != null)) {
					int progressMillis = audioCacheService.getProgress(playlistItem.uri);
					if (progressMillis > 0) {
						seekBar.setProgress(progressMillis);
						setCurrentTime(TimeFormatter.formatTime(progressMillis));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// Only user drags take effect. On the live track the service seeks to the new point.
			// In every case the label and the stored cache progress follow, so a later play starts
			// from the dragged point through getSeekPosition.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

					if (fromUser && (audioService != null)) {
						boolean isCurrentTrack = (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
						if (isCurrentTrack) {
							isCurrentTrack = (audioService.currentTrackIndex == trackIndex);
						}
						if (isCurrentTrack) {
							audioService.seekTo(i);
						}
						setCurrentTime(TimeFormatter.formatTime(i));
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentUri(), i);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// The pause button shows only while the service is playing this exact track. A
			// prepared but paused track shows play.
			setPlayPauseVisible(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * Compares the playlist's own current index with the shown index and does not ask the service;
	 * false when there is no playlist.
	 */
	private boolean isCurrentTrack() {
		if( playlist != null ) {
			return playlist.getCurrentIndex() == trackIndex;
		}
		return false;
	}

	private void setTotalTime(String timeText) {
		if( timeTotalView == null ) {
			timeTotalView = findViewById(R.id.time_total);
		}
		if( timeTotalView != null ) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * The label is looked up lazily. startStatusBlink depends on this lookup having already
	 * happened.
	 */
	private void setCurrentTime(String timeText) {
		if( timeCurrentView == null ) {
			timeCurrentView = findViewById(R.id.time_current);
		}
		if( timeCurrentView != null ) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * The default until onStart reads the preference. It decides only between streaming and
	 * downloading for remote items that are not cached.
	 */
	private PlayerType playerMode = PlayerType.STREAM;

	/**
	 * The command intent is always sent with startService, so the service receives the action in
	 * onStartCommand. Binding with the same intent happens only while not connected; when already
	 * connected, the seek bar is refreshed instead.
	 */
	private void startAndBindAudioService(Intent intent) {
		startService(intent);
		if (!serviceConnected) {
			this.serviceBindRequested = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Binds without starting, with a START action and player type 2. BIND_AUTO_CREATE creates the
	 * service if it is not running, and it stays only while bound until some startService call
	 * arrives.
	 */
	private void bind() {
		Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
		serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
		bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * visible means the track is playing: pause shows, play hides, and a click on the buttons
	 * container pauses. false means the reverse.
	 */
	private void setPlayPauseVisible(boolean visible)
	{
		if( playButton == null ) {
			playButton = findViewById(R.id.play);
		}
		if( pauseButton == null ) {
			pauseButton = findViewById(R.id.pause);
		}
		if( buttonsView == null ) {
			buttonsView = findViewById(R.id.buttons);
		}
		if( buttonsView != null ) {
			buttonsView.setOnClickListener(visible ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((!visible) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * True when the service holds this page's playlist, whichever track it is on.
	 */
	private boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Adds the index check to isPlayingThisPlaylist, so only the shown track counts.
	 */
	private boolean isPlayingCurrentTrack() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && (audioService.currentTrackIndex == trackIndex);
	}

	/**
	 * Decides how to play the shown track. Local files and assets play directly. Live streams and
	 * items that are not remote do nothing. Remote items need the cache service, and then play
	 * from the cache if cached, stream if the mode is STREAM, or start a download. Every play path
	 * sends PLAY with the track index, player type 2 and the current bar position, saves that
	 * position to the cache, shows a status, and starts and binds the service.
	 */
	private void startPlayback(final PlayerType playerMode) {
		if( (playlist == null) || !playlist.isValidIndex(trackIndex) ) {
			return;
		}
		// When already bound, the service is given this playlist and autoplay before the PLAY
		// intent is sent. When not bound, only the intent's extras carry the request.
		if( audioService != null ) {
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}
		AudioItem playlistItem = playlist.getItem(trackIndex);
		if( playlistItem == null ) {
			return;
		}
		// Local or saved items are played directly
		if (playlistItem.isLocalFile() || playlistItem.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			int progressMillis = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", progressMillis);
			if( audioCacheService != null ) {
				audioCacheService.setProgress(playlistItem.uri, progressMillis);
			}
			showCacheStatus(CacheItem.CacheState.PLAYING);
			startAndBindAudioService(intent);
			return;
		}
		if (playlistItem.isLiveStream()) {
			return;
		}
		if (!playlistItem.isRemote()) {
			return;
		}
		// Remote items cannot be checked against the cache without the service, so a toast is
		// shown and nothing plays.
		if (audioCacheService == null) {
			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			return;
		}

		// See if already in cache
		if( audioCacheService.isCached(playlistItem.uri) ) {
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			int progressMillis = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", progressMillis);
			audioCacheService.setProgress(playlistItem.uri, progressMillis);
			// STREAMING is shown only if the service is already streaming this same file;
			// otherwise PLAYING.
			CacheItem.CacheState newState = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
			showCacheStatus(newState);
			startAndBindAudioService(intent);
			return;
		}
		
		// Not cached, should just stream?
		if (playerMode == PlayerType.STREAM) {
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			int progressMillis = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", progressMillis);
			audioCacheService.setProgress(playlistItem.uri, progressMillis);
			// The other way round: PLAYING is shown if the service is already playing this file
			// from the cache; otherwise STREAMING.
			CacheItem.CacheState newState = (audioService != null) && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING;
			showCacheStatus(newState);
			startAndBindAudioService(intent);
			return;
		}
		
		// Download path. Items that are queued, downloading, downloaded or playing are not
		// requested again.
		if (!isDownloadable(playlistItem.uri)) {
			return;
		}

		String uri = playlistItem.uri;
		if( (uri == null) || (uri.length() <= 0) ) return;
		if( !NetworkChecker.isExternalStorageAvailable() ) {
			Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			return;
		}

		// The current bar position is saved as the item's progress before the download request.
		int progress = getSeekPosition();
		audioCacheService.setProgress(playlistItem.uri, progress);
		// A false return from the cache service shows an error toast and nothing else.
		if( !audioCacheService.download(uri, true) ) {
			Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pauses only when the service holds this playlist at this index. The cache entry is first
	 * marked PAUSED, and then PAUSE is sent as a start command.
	 */
	private void pausePlayback() {
		if( (audioService != null) && (playlist != null) ) {
			boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist());
			if (isCurrentTrack) {
				isCurrentTrack = (audioService.currentTrackIndex == trackIndex);
			}
			if (isCurrentTrack) {
				if( audioCacheService != null ) {
					audioCacheService.setState(getCurrentUri(), CacheItem.CacheState.PAUSED);
				}
				startService(new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}

	/**
	 * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		int progress = 0;
		if( getSeekBar() != null ) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	/**
	 * Handles audio service broadcasts for state changes, position updates, track changes and
	 * errors. The now-playing-text action is registered, but its branch is empty.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
				String arg1 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				int playerTypeValue = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				AudioItem playlistItem = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
				// A state is applied only if it has player type 2, the page has a playlist, the
				// playlist's current index is the shown track, and the broadcast item matches that
				// current item. Any other state broadcast resets progress, shows the play button
				// and starts blinking.
				if( (playerTypeValue == 2) && (playlist != null) && (playlistItem != null)
						&& (playlist.getCurrentIndex() == trackIndex) && playlistItem.isSameAs(playlist.getCurrentItem()) ) {
					// valueOf throws IllegalArgumentException for a name that is not a constant,
					// and NullPointerException when the STATE extra is missing.
					AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(arg1);
					setPlayPauseVisible(newState == AudioService.PlaybackState.Playing);
					CacheItem.CacheState newCacheState;
					if (newState == AudioService.PlaybackState.Playing) {
						updateSeekBar();
						startStatusBlink();
						// Playing shows the file's own cache state if it has one, or else PLAYING.
						// For example, a DOWNLOADED file keeps showing DOWNLOADED while it plays.
						newCacheState = getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheState.PLAYING);
					} else if (newState == AudioService.PlaybackState.Paused) {
						stopStatusBlink();
						newCacheState = CacheItem.CacheState.PAUSED;
					} else if (newState == AudioService.PlaybackState.Stopped) {
						resetProgress();
						startStatusBlink();
						newCacheState = getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheState.STOPPED);
					} else {
						// Preparing, and any state not handled above, returns before the status is
						// updated. The only change is a buffering notice for remote files that are
						// not cached.
						if (newState == AudioService.PlaybackState.Preparing) {
							startStatusBlink();
							if( playlist != null ) {
								AudioItem audioItem = playlist.getItem(trackIndex);
								if( (audioItem != null) && audioItem.isRemote() &&
										((audioCacheService == null) || !audioCacheService.isCached(audioItem.uri)) ) {
									showStatusText(getString(R.string.buffering));
								}
							}
						}
						return;
					}
					showCacheStatus(newCacheState);
					// The goto-current item is refreshed only when the state is Playing.
					if( AudioService.PlaybackState.valueOf(arg1) == AudioService.PlaybackState.Playing ) {
						updateGotoItem();
					}
				}
				else {
					resetProgress();
					setPlayPauseVisible(false);
					startStatusBlink();
				}
			}
			else if("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				// Position updates are matched by file URI rather than by index. The position is
				// also stored in the cache, so it is kept after leaving the page.
				boolean isCurrentTrack = isCurrentFile(uri);
				if( isCurrentTrack ) {
					int pos = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
					if( getSeekBar() != null ) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					}
					if( audioCacheService != null ) {
						audioCacheService.setProgress(uri, pos);
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
				// -1 when the extra is missing. loadTrack ignores any index for which the playlist
				// has no item.
				int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
				// The page follows the service, on this playlist, when it moves to another track.
				if( newTrackIndex != trackIndex && isPlayingThisPlaylist() ) {
					loadTrack(newTrackIndex);
				}
			}
			else if("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
				// The error status is shown while bound, without checking which track failed.
				if( audioService != null ) {
					showCacheStatus(CacheItem.CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Shows the goto-current entry when the service holds this playlist but its current index
	 * differs from the shown track. The menu is rebuilt only when the visibility actually changes.
	 */
	private void updateGotoItem() {
		if( gotoCurrentItem != null ) {
			boolean isVisible = gotoCurrentItem.isVisible();
			boolean shouldShow = (audioService != null) && (trackIndex != -1) && isPlayingThisPlaylist() && !isCurrentTrack();
			if( isVisible != shouldShow ) {
				gotoCurrentItem.setVisible(shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex. Receivers
	 * compare broadcast URIs with this value after rejecting null or empty ones, so an empty
	 * current URI never matches.
	 */
	private String getCurrentUri() {
		String uri = "";
		if( playlist != null ) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if( audioItem != null ) {
				uri = audioItem.uri;
			}
		}
		return uri;
	}

	/**
	 * Null or empty URIs never count as the current file, whatever track is shown.
	 */
	private boolean isCurrentFile(String uri) {
		boolean isCurrentTrack;
		if( (uri != null) && (uri.length() > 0) ) {
			String currentUri = getCurrentUri();
			isCurrentTrack = uri.equals(currentUri);
		}
		else {
			isCurrentTrack = false;
		}
		return isCurrentTrack;
	}

	/**
	 * Reacts to progress, cancel and error broadcasts from the file downloader, but only when
	 * their FROM_URI equals the shown track's URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						long bytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
						// With a known total, "x of y" text is shown and the bar is set in units
						// from toProgressUnits, then hidden once progress reaches the maximum.
						// With a total of 0, only the byte count is shown and the bar is left as
						// it is.
						if( total > 0 ) {
							showStatusText(TimeFormatter.formatProgress(context, bytes, total, context.getString(R.string.downloading_x_of_y_bytesize)));

							int progress = TimeFormatter.toProgressUnits(bytes);
							int max = TimeFormatter.toProgressUnits(total);
							if (downloadProgress == null) {
								downloadProgress = findViewById(R.id.download_progress);
							}
							if( downloadProgress != null ) {
								downloadProgress.setMax(max);
								downloadProgress.setProgress(progress);
								downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
							}
						}
						else {
							showStatusText(TimeFormatter.formatProgress(context, bytes, context.getString(R.string.downloading_x_bytesize)));
						}
						// Each progress tick also refreshes the menu, so cancel and download items
						// follow the download state.
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						// A cancel shows the CANCELLED label, removes the bar and refreshes the
						// menu.
						showCacheStatus(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						String arg1 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
						// A non-empty message is shown through the error_message format; otherwise
						// the generic ERROR label is shown. In both cases the bar is hidden.
						if ((arg1 != null) && (arg1.length() > 0)) {
							showStatusText(context.getString(R.string.error_message, arg1));
						} else {
							showCacheStatus(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateMenuItems();
					}
				}
			}
		}
	}

	private void hideDownloadProgress() {
		if( downloadProgress == null ) {
			downloadProgress = findViewById(R.id.download_progress);
		}
		if( downloadProgress != null ) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Reacts to cache service events: file loaded, downloading, downloaded or already cached,
	 * deleted, cancelled, error and status change. Apart from LOADED, each acts only for the shown
	 * track's URI.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
				if( (filename != null) ) {
					// The menu is refreshed only for the two cache files this page picks when it
					// binds.
					if( filename.equals("audio_cache.dat") ||
							filename.equals("Podcast939_cache.dat") ) {
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				// Only if download is for the current track
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						hideDownloadProgress();
						updateMenuItems();
						showCacheStatus(CacheItem.CacheState.DOWNLOADED);
						// Store the downloaded state, with the playback position when known
						if( (uri != null) && (audioCacheService != null) && (playlist != null) ) {
							int progressMillis = -1;
							if( isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()) ) {
								progressMillis = audioService.getCurrentPosition();
							}
							if( progressMillis != -1 ) {
								audioCacheService.setProgressState(uri, progressMillis, CacheItem.CacheState.DOWNLOADED);
							}
							else {
								audioCacheService.setState(uri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						// Shows a deleted notice and a toast. After 4500 ms the notice is replaced
						// by PLAYING or PAUSED from the service, or else by the cache state, and
						// the menu is refreshed.
						showStatusText(context.getString(R.string.status_deleted));
						if( handler != null ) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if( audioService != null ) {
										if( audioService.isPlaying() ) {
											showCacheStatus(CacheItem.CacheState.PLAYING);
										}
										else if( audioService.isPaused() ) {
											showCacheStatus(CacheItem.CacheState.PAUSED);
										}
										else if( audioCacheService != null ) {
											showCacheStatus(audioCacheService.getState(getCurrentUri()));
										}
									}
									else if( audioCacheService != null ) {
										showCacheStatus(audioCacheService.getState(getCurrentUri()));
									}
									updateMenuItems();
								}
							}, 4500);
						}
						Toast.makeText(Podcast939_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						showCacheStatus(CacheItem.CacheState.CANCELLED);
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				// Cache errors and status changes carry the URI in FILE, while the other cache
				// actions use FROM_URI.
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if( (uri != null) && (uri.length() > 0) ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						String arg1 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
						if ((arg1 != null) && (arg1.length() > 0)) {
							showStatusText(context.getString(R.string.error_message, arg1));
						} else {
							showCacheStatus(CacheItem.CacheState.ERROR);
						}
						updateMenuItems();
					}
				}
			}
			else if("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// Only if the status is for the current track
				String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				boolean shouldHandle = (uri != null) && (uri.length() > 0);
				if( shouldHandle ) {
					String currentUri = getCurrentUri();
					if( uri.equals(currentUri) ) {
						String status = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
						if( status != null ) {
							// valueOf throws IllegalArgumentException if the status name is not a
							// constant; a missing STATUS extra is skipped by the null check above.
							CacheItem.CacheState newCacheState = CacheItem.CacheState.valueOf(status);
							showCacheStatus(newCacheState);
							updateMenuItems();
						}
					}
				}
			}
		}
	}

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of pinning it to the action
	 * bar.
	 */
	private boolean showShareOption = true;
	/**
	 * These menu item references are taken in onCreateOptionsMenu and stay null until the menu is
	 * first built, so updates before then do nothing.
	 */
	private MenuItem gotoCurrentItem;
	/**
	 * Static, so shared by every instance. It gates the download entries in onPrepareOptionsMenu
	 * and the context menu, but updateMenuItems does not read it.
	 */
	private static boolean downloadMenuEnabled = true;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Found lazily; it is shown only while a download with a known total is still below its
	 * maximum.
	 */
	private ProgressBar downloadProgress;

	/**
	 * Sets the visibility of the download, cancel and delete items from the cache service.
	 * Download shows for remote, uncached, downloadable items; cancel for remote, uncached items
	 * that are downloading; delete for remote, cached items. Without a cache service or playlist
	 * all three are hidden. The menu is rebuilt only if some visibility changed.
	 */
	private void updateMenuItems() {
		boolean optionsMenuChanged = false;
		if( (audioCacheService != null) && (playlist != null) ) {
			String uri = getCurrentUri();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean haveRemoteUri = (audioItem != null) && audioItem.isRemote() && (!audioCacheService.isCached(uri));
			if( downloadItem != null ) {
				boolean hasDownloadOption = downloadItem.isVisible();
				boolean shouldShowDownloadOption = haveRemoteUri && isDownloadable(uri);
				if( hasDownloadOption != shouldShowDownloadOption ) {
					downloadItem.setVisible(shouldShowDownloadOption);
					optionsMenuChanged = true;
				}
			}
			if( cancelDownloadItem != null ) {
				boolean hasCancelOption = cancelDownloadItem.isVisible();
				boolean shouldShowCancelOption = haveRemoteUri && isDownloading(uri);
				if( hasCancelOption != shouldShowCancelOption ) {
					cancelDownloadItem.setVisible(shouldShowCancelOption);
					optionsMenuChanged = true;
				}
			}
			if( deleteItem != null ) {
				boolean hasDeleteOption = deleteItem.isVisible();
				boolean shouldShowDeleteOption = audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri());
				if( hasDeleteOption != shouldShowDeleteOption ) {
					deleteItem.setVisible(shouldShowDeleteOption);
					optionsMenuChanged = true;
				}
			}
		}
		else {
			if( downloadItem != null ) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					optionsMenuChanged = true;
				}
			}
			if( cancelDownloadItem != null ) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					optionsMenuChanged = true;
				}
			}
			if( deleteItem != null ) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					optionsMenuChanged = true;
				}
			}
		}
		if( optionsMenuChanged ) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * False without a cache service. The context menu uses this check, so cancel is also offered
	 * for queued items.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if( audioCacheService == null ) return false;
		CacheItem.CacheState state = audioCacheService.getState(uri);
		if( (state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING) ) {
			return true;
		}
		return false;
	}

	/**
	 * Only DOWNLOADING counts, so updateMenuItems hides cancel while an item is merely queued.
	 */
	private boolean isDownloading(String uri) {
		if( audioCacheService == null ) return false;
		CacheItem.CacheState state = audioCacheService.getState(uri);
		if( (state == CacheItem.CacheState.DOWNLOADING) ) {
			return true;
		}
		return false;
	}

	/**
	 * False without a cache service, and false for queued, downloading, downloaded or playing
	 * items. For example, a PAUSED or STOPPED item is downloadable.
	 */
	private boolean isDownloadable(String uri) {
		if( audioCacheService == null ) return false;
		CacheItem.CacheState state = audioCacheService.getState(uri);
		if( (state == CacheItem.CacheState.QUEUED) || (state == CacheItem.CacheState.DOWNLOADING) || (state == CacheItem.CacheState.DOWNLOADED) || (state == CacheItem.CacheState.PLAYING) ) {
			return false;
		}
		return true;
	}

	/**
	 * -1 means not yet looked up; onCreate resolves it from a theme name, and loadTrack reads it.
	 */
	int categoryIndex = -1;

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Fills the control bar from its stub, wires the play, pause and container clicks and their
	 * context menus, and sets the initial accent color.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast939_activity_title);

		ViewStub stub = findViewById(R.id.music_controls);
		if( stub != null ) {
			stub.setLayoutResource(R.layout.episode_controls);
			// NO_ID lets the inflated root keep the id from its own layout instead of taking one
			// from the stub.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
		}

		if( playButton == null ) {
			playButton = findViewById(R.id.play);
		}
		if( playButton != null ) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if( pauseButton == null ) {
			pauseButton = findViewById(R.id.pause);
		}
		if( pauseButton != null ) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if( buttonsView == null ) {
			buttonsView = findViewById(R.id.buttons);
		}
		if( buttonsView != null ) {
			registerForContextMenu(buttonsView);
		}

		if (categoryIndex == -1) {
			categoryIndex = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast939");
		}

		if( savedInstanceState != null ) {
			// The Track key is the one written in onSaveInstanceState; an absent key reads as 0.
			trackIndex = savedInstanceState.getInt("Track");
			if( (playlist != null) && (trackIndex != -1) ) {
				loadTrack(trackIndex);
			}
		}
		if( (playlist != null) && (trackIndex == -1) ) {
			Intent intent = getIntent();
			if( intent != null ) {
				int pos = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast939_PlaylistManager.getCurrentPlaylist();
				loadTrack(pos);
			}
		}

		findViewById(R.id.contentAdLayout);
		// Content ads are requested here and again in onDelayedAdLoad.
		AdManager.loadContentAds();

		// While this page is in front, the hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// WHITE makes applyAccentColor use the theme's toolbar color until a swatch arrives.
		applyAccentColor(android.graphics.Color.WHITE);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}

	/**
	 * Receivers are created and registered in onStart, then unregistered and set to null in
	 * onStop, so each start registers new instances once.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Keeps the goto, download, cancel and delete items for later visibility updates. When sharing
	 * is enabled, the share item is pinned to the action bar with a share icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareOption) {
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

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/** Handles item selections. */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.share:
				// The share text is the item title, then in parentheses the author, album and
				// short date joined by ", " where present, then a space and the item URI. For
				// example, title T with author A and no album or date gives "T (A) uri". Without a
				// playlist the window title is used; with a playlist but no item the text stays
				// empty.
				String title = "";
				String titleText = getTitle().toString();
				if( playlist != null ) {
					AudioItem playlistItem = playlist.getItem(trackIndex);
					if( playlistItem != null ) {
						title = playlistItem.title;
						String author = playlistItem.artist;
						String album = playlistItem.album;
						String pubDate = playlistItem.date;
						boolean hasAuthor = (author != null) && (author.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (pubDate != null) && (pubDate.length() > 0);
						if( hasAuthor || hasAlbum || hasDate ) {
							title += " (";
							if( hasAuthor ) {
								title += author;
								if( hasAlbum ) {
									title += ", ";
									title += album;
								}
								if( hasDate ) {
									// A date that does not parse is left out, and the text keeps
									// the parts before it.
									Date dateValue = DateParser.parse(pubDate);
									if (dateValue != null) {
										int flags = 0;
										flags |= DateUtils.FORMAT_SHOW_DATE;
										flags |= DateUtils.FORMAT_ABBREV_ALL;
										title += ", ";
										title += DateUtils.formatDateTime(this, dateValue.getTime(), flags);
									}
								}
							}
							else if( hasAlbum ) {
								title += album;
								if( hasDate ) {
									Date dateValue = DateParser.parse(pubDate);
									if (dateValue != null) {
										int flags = 0;
										flags |= DateUtils.FORMAT_SHOW_DATE;
										flags |= DateUtils.FORMAT_ABBREV_ALL;
										title += ", ";
										title += DateUtils.formatDateTime(this, dateValue.getTime(), flags);
									}
								}
							}
							else if( hasDate ) {
								Date dateValue = DateParser.parse(pubDate);
								if (dateValue != null) {
									int flags = 0;
									flags |= DateUtils.FORMAT_SHOW_DATE;
									flags |= DateUtils.FORMAT_ABBREV_ALL;
									title += DateUtils.formatDateTime(this, dateValue.getTime(), flags);
								}
							}
							title += ")";
						}
						title += " ";
						title += playlistItem.uri;
					}
				}
				else {
					title = titleText;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
				startActivity(intent);
				return true;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				return true;
			case R.id.goto_current_track:
				if( playlist != null ) {
					// Jumps to the playlist's current index; -1 shows a toast saying there is no
					// current track.
					int pos = playlist.getCurrentIndex();
					if (pos != -1) {
						loadTrack(pos);
						return true;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.download:
				// Uses the bound cache service when there is one. Otherwise a DOWNLOAD start
				// command with autoplay off is sent, so the request works before binding
				// completes.
				if( audioCacheService != null ) {
					audioCacheService.download(getCurrentUri(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				// Cancel has no fallback intent and does nothing while unbound.
				if( audioCacheService != null ) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case R.id.delete:
				if( audioCacheService != null ) {
					audioCacheService.deleteCachedFile(getCurrentUri());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			case R.id.stop:
				// STOP is sent only when the service holds this playlist, whichever track it is
				// on.
				if( isPlayingThisPlaylist() ) {
					startService(new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				return true;
			case R.id.rewind:
				// Seeks the service to 0 and zeroes the stored progress of the playlist's current
				// item, which may differ from the shown one. The bar resets only if the service is
				// on the shown track.
				if( isPlayingThisPlaylist() ) {
					audioService.seekTo(0);
					if( (audioCacheService != null) && (playlist != null) ) {
						AudioItem playlistItem = playlist.getCurrentItem();
						if( playlistItem != null ) {
							audioCacheService.setProgress(playlistItem.uri, 0);
						}
					}
					if( getSeekBar() != null ) {
						if( isPlayingCurrentTrack() ) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if( menu == null ) return;

		// Local item ids 11 to 19 must match the ids used in onContextItemSelected.
		final int download_and_play_id = 11;
		final int download_id = 12;
		final int cancel_download_id = 13;
		final int stream_only_id = 14;
		final int play_id = 15;
		final int pause_id = 16;
		final int stop_id = 17;
		final int rewind_id = 18;
		final int delete_id = 19;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if( (audioCacheService != null) && (playlist != null) ) {
			AudioItem playlistItem = playlist.getItem(trackIndex);
			boolean showDownload = (playlistItem != null) && (playlistItem.isRemote()) && !audioCacheService.isCached(getCurrentUri());
			if( showDownload ) {
				if( downloadMenuEnabled ) {
					if( isDownloadable(getCurrentUri()) ) {
						addContextMenuItem(menu, download_and_play_id, R.string.audio_context_menu_download_and_play);
						addContextMenuItem(menu, download_id, R.string.audio_context_menu_download);
					}
				}
				if( isQueuedOrDownloading(getCurrentUri()) ) {
					addContextMenuItem(menu, cancel_download_id, R.string.audio_context_menu_cancel_download);
				}
				if( audioCacheService != null ) {
					CacheItem.CacheState state = audioCacheService.getState(getCurrentUri());
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded, playing or paused.
					boolean canStream = (state != CacheItem.CacheState.STREAMING) && (state != CacheItem.CacheState.DOWNLOADING) &&
							(state != CacheItem.CacheState.DOWNLOADED) &&
							(state != CacheItem.CacheState.PLAYING) &&
							(state != CacheItem.CacheState.PAUSED);
					if (canStream) {
						addContextMenuItem(menu, stream_only_id, R.string.audio_context_menu_stream);
					}
				}
				if( isPlayingCurrentTrack() ) {
					if (audioService.isPlaying()) {
						addContextMenuItem(menu, pause_id, R.string.audio_context_menu_pause);
					}
				}
				if( isPlayingCurrentTrack() ) {
					if (audioService.isPlaying() || audioService.isPaused()) {
						addContextMenuItem(menu, stop_id, R.string.audio_context_menu_stop);
					}
				}
			}
			else if (audioService == null) {
				if( !isPlayingCurrentTrack() || !audioService.isPlaying() ) {
					addContextMenuItem(menu, play_id, R.string.audio_context_menu_play);
				}
			} else {
				if( !isPlayingCurrentTrack() || !audioService.isPlaying() ) {
					addContextMenuItem(menu, play_id, R.string.audio_context_menu_play);
				}
				if( isPlayingCurrentTrack() ) {
					if (audioService.isPlaying()) {
						addContextMenuItem(menu, pause_id, R.string.audio_context_menu_pause);
					}
				}
				if( isPlayingCurrentTrack() ) {
					if (audioService.isPlaying() || audioService.isPaused()) {
						addContextMenuItem(menu, stop_id, R.string.audio_context_menu_stop);
					}
				}
			}
			// Rewind depends only on the bar's position, not on whether the service is on this
			// track.
			if( (seekBar != null) && (seekBar.getProgress() > 0) ) {
				addContextMenuItem(menu, rewind_id, R.string.audio_context_menu_rewind);
			}
			if( audioCacheService.isCached(getCurrentUri()) ) {
				addContextMenuItem(menu, delete_id, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Ids match those set in onCreateContextMenu. Cases that break instead of returning reach the
	 * analytics title call after the switch, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final int download_and_play_id = 11;
		final int download_id = 12;
		final int cancel_download_id = 13;
		final int stream_only_id = 14;
		final int play_id = 15;
		final int pause_id = 16;
		final int stop_id = 17;
		final int rewind_id = 18;
		final int delete_id = 19;
		Intent intent;

		switch (item.getItemId()) {
			case download_and_play_id:
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(trackIndex);
					if( playlistItem != null ) {
						// A new offset from IdGenerator goes with the playlist, index and title
						// into the pending intent that is handed to the download.
						int offset = IdGenerator.next();
						PendingIntent activityIntent = Podcast939.createPlayPendingIntent(this, playlist, trackIndex, playlistItem.title, offset);

						// Download and auto-play
						if( audioCacheService != null ) {
							// With the service bound, the pending intent goes straight to it;
							// otherwise it travels as the AUTOPLAY_INTENT extra with autoplay on.
							audioCacheService.download(getCurrentUri(), false, true, activityIntent);
						}
						else {
							intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
							intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
							intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", activityIntent);
							startService(intent);
						}
						// The break leaves the switch; without a playlist or an item the case
						// returns true instead.
						break;
					}
				}
				return true;
			case download_id:
				if( audioCacheService != null ) {
					audioCacheService.download(getCurrentUri(), false);
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case cancel_download_id:
				if( audioCacheService != null ) {
					audioCacheService.cancelDownload(getCurrentUri());
				}
				return true;
			case stream_only_id:
				startPlayback(PlayerType.STREAM);
				break;
			case play_id:
				startPlayback(playerMode);
				break;
			case pause_id:
				if( isPlayingCurrentTrack() ) {
					pausePlayback();
				}
				return true;
			case stop_id:
				if (isPlayingThisPlaylist()) {
					intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case rewind_id:
				if( isPlayingThisPlaylist() ) {
					audioService.seekTo(0);
					if( audioCacheService != null ) {
						if( playlist != null ) {
							AudioItem playlistItem = playlist.getCurrentItem();
							if( playlistItem != null ) {
								audioCacheService.setProgress(playlistItem.uri, 0);
							}
						}
					}
					if( getSeekBar() != null ) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				return true;
			case delete_id:
				if( audioCacheService != null ) {
					audioCacheService.deleteCachedFile(getCurrentUri());
				}
				else {
					intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
		getActivityTitleForAnalytics();
		return true;
	}

	/**
	 * -1 means no track is loaded. It is set by loadTrack and by restoring the saved Track value.
	 */
	private int trackIndex = -1;	// current track
	
	/**
	 * Stores the new intent so getIntent returns it later. The manager's current playlist replaces
	 * this one when present, and the requested index is loaded; -1 keeps the shown track.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast939_PlaylistManager.getCurrentPlaylist();
			if( playlist != null ) {
				this.playlist = playlist;
			}
			int pos = intent.getIntExtra("TRACK_INDEX", -1);
			if( pos != -1 ) {
				loadTrack(pos);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The playlist is taken from Podcast939_PlaylistManager only when the page has none, so
		// one adopted from the service is kept.
		if( playlist == null ) {
			playlist = Podcast939_PlaylistManager.getCurrentPlaylist();
		}
		if( playlist != null ) {
			int pos = -1;
			// A loaded track takes priority over the launch intent, so returning to the page keeps
			// the track the user moved to.
			if( trackIndex != -1 ) {
				pos = trackIndex;
			}
			else {
				Intent intent = getIntent();
				if( intent != null ) {
					pos = intent.getIntExtra("TRACK_INDEX", -1);
				}
			}
			if( pos != -1 ) {
				loadTrack(pos);
			}
		}

		// The play mode is read again from preferences on every start, so changes made in
		// PodcastPreferences apply when coming back.
		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// The flags stop a second bind while one is pending; onStop resets them.
		if (!serviceConnected && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			bind();
		}

		// Start audio cache service too
		if( !this.cacheServiceConnected && !this.cacheBindRequested ) {
			this.cacheBindRequested = true;
			// The cache service is both started and bound, with BIND_IMPORTANT added to the bind
			// flags.
			Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(serviceIntent);
			bindService(serviceIntent, cacheServiceConnection, BIND_AUTO_CREATE + BIND_IMPORTANT);
		}
		else if( this.cacheServiceConnected ) {
			if( audioCacheService != null ) {
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing("Podcast939_cache.dat");
			}
		}

		// Register a broadcast receiver to receive feedback when playback state changes
		if (audioServiceReceiver == null) {
			// Filters match the actions tested in each receiver, all with the default category,
			// through the local broadcast manager.
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				broadcastManager.registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if( audioCacheReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if( audioCacheReceiver != null ) {
				broadcastManager.registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Until the audio service is connected, updateSeekBar only looks up the bar, because
		// everything else needs audioService.
		updateSeekBar();
	}

    @Override
    public void onResume() {
		super.onResume();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save current item
		super.onSaveInstanceState(outState);
		// Saves trackIndex under Track, which onCreate reads back.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Sets visibility each time the menu is prepared. Goto-current shows when the service holds
	 * this playlist and its current index is set and differs from the shown track. The download
	 * items follow updateMenuItems, except that cancel also shows while queued. All three are
	 * hidden when downloads are off or the cache service or playlist is missing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if( this.gotoCurrentItem != null ) {
			if( (playlist == null) || (audioService == null) ) {
				gotoCurrentItem.setVisible(false);
			}
			else {
				boolean showItem = false;
				if (playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean isCurrentPlaylist = playlist.isSameAs(servicePlaylist);
					if (isCurrentPlaylist) {
						int pos = playlist.getCurrentIndex();
						showItem = (pos != -1) && (pos != trackIndex);
					}
				}
				gotoCurrentItem.setVisible(showItem);
			}
		}
		if( downloadMenuEnabled && (audioCacheService != null) && (playlist != null) ) {
			String uri = getCurrentUri();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean haveRemoteUri = (audioItem != null) && audioItem.isRemote() && (!audioCacheService.isCached(uri));
			if( downloadItem != null ) {
				downloadItem.setVisible(haveRemoteUri && isDownloadable(uri));
			}
			if( cancelDownloadItem != null ) {
				cancelDownloadItem.setVisible(haveRemoteUri && isQueuedOrDownloading(uri));
			}
			if( deleteItem != null ) {
				deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
			}
		}
		else {
			if( downloadItem != null ) {
				downloadItem.setVisible(false);
			}
			if( cancelDownloadItem != null ) {
				cancelDownloadItem.setVisible(false);
			}
			if( deleteItem != null ) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Saves the cache and releases the services and receivers when the activity stops.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// The cache is saved first, while the service reference is still set.
		AudioCacheService.saveCache(this, audioCacheService);

		// A pending bind must also be undone, since bindService keeps the connection registered
		// before the callback arrives.
		if (serviceConnected || this.serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			this.serviceBindRequested = false;
			audioService = null;
		}
		if (cacheServiceConnected || this.cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
			this.cacheBindRequested = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null ) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null ) {
			broadcastManager.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if( audioCacheReceiver != null ) {
			broadcastManager.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// The view caches are cleared, so the next start looks the views up again.
		statusTextView = null;
		seekBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing when there is no playlist or no item at pos. Otherwise it sets trackIndex and
	 * fills in the title, the position in the list, the relative date, the description and the
	 * artist rows, then the cache status, download bar, stored progress, duration, menu items and
	 * playback state.
	 */
	private void loadTrack(int pos) {
		AudioItem audioItem = null;
		if( playlist != null ) {
			audioItem = playlist.getItem(pos);
			if( audioItem == null ) {
				return;
			}
		}
		else {
			return;
		}

		trackIndex = pos;
		String title = audioItem.title;
		String author = "";
		String description = audioItem.description;
		String pubDate = audioItem.date;
		String timestamp = "";

		// A date that parses is shown as an abbreviated time span from now at minute resolution;
		// one that does not parse is shown as it is; an empty date hides the row.
		if( (pubDate != null) && (pubDate.length() > 0) ) {
			Date date = DateParser.parse(pubDate);
			Date nowDate = new Date();
			if (date != null) {
				timestamp = DateUtils.getRelativeTimeSpanString(date.getTime(), nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				timestamp = pubDate;
			}
		}
		TextView label = findViewById(R.id.title_text);
		if( label != null ) {
			label.setText(title);
		}

		label = findViewById(R.id.track_text);
		if( (trackIndex != -1) && (playlist!=null) ) {
			// The position is 1-based: index 0 of a 12-item list passes 1 and 12.
			String timestamp2 = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if( label != null ) {
				label.setText(timestamp2);
				label.setVisibility(View.VISIBLE);
			}
		}
		else if( label != null ) {
			label.setVisibility(View.GONE);
		}

		label = findViewById(R.id.date_text);
		if( (timestamp != null) && (timestamp.length() > 0) ) {
			if( label != null ) {
				label.setText(timestamp);
				label.setVisibility(View.VISIBLE);
			}
		}
		else {
			if( label != null ) {
				label.setVisibility(View.GONE);
			}
		}

		label = findViewById(R.id.description_text);
		if( label != null ) {
			String descriptionText = description;
			// Only a null description shows the no_description text; an empty one is shown as it
			// is.
			if( descriptionText == null ) {
				descriptionText = getString(R.string.no_description);
			}
			label.setText(descriptionText);
		}
		TextView artistHeading = findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistLabel = findViewById(R.id.artist_text);
		if( author.length() > 0 ) {
			if( artistHeading != null ) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if( artistLine != null ) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if( artistLabel != null ) {
				artistLabel.setText(author);
				artistLabel.setVisibility(View.VISIBLE);
			}
		}
		else {
			if( artistHeading != null ) {
				artistHeading.setVisibility(View.GONE);
			}
			if( artistLine != null ) {
				artistLine.setVisibility(View.GONE);
			}
			if( artistLabel != null ) {
				artistLabel.setVisibility(View.GONE);
			}
		}
		String uri = audioItem.uri;
		updateCacheStatus(uri);
		CacheItem.CacheState cacheState = getCacheState(uri);
		// The download bar stays only while the newly shown track is downloading.
		if( cacheState != CacheItem.CacheState.DOWNLOADING ) {
			hideDownloadProgress();
		}
		// Stored progress is restored on every load, so switching tracks shows each track's saved
		// position if it has one.
		restoreDownloadProgress(uri);
		// Set total time
		if (audioItem.duration > 0) {
			setTotalTime(TimeFormatter.formatDuration(audioItem.duration));
			if (getSeekBar() != null) {
				seekBar.setMax(audioItem.duration * 1000);
			}
		}
		updateGotoItem();
		updateMenuItems();
		// Play/pause and status follow the service's current state, while the labels above follow
		// the newly loaded item.
		syncPlaybackState();
		getActivityTitleForAnalytics();
		String category = "Podcast (" + ThemeResolver.getThemeName(this, categoryIndex) + ")";
	}

	/**
	 * When the state is NONE, or there is no cache service, the default is returned.
	 */
	private CacheItem.CacheState getCacheStatusOrDefault(String uri, final CacheItem.CacheState defaultState) {
		CacheItem.CacheState state;
		if( audioCacheService != null ) {
			state = audioCacheService.getState(uri);
		}
		else {
			state = CacheItem.CacheState.NONE;
		}
		if( state == CacheItem.CacheState.NONE ) {
			state = defaultState;
		}
		return state;
	}

	/**
	 * NONE when the cache service is not bound.
	 */
	private CacheItem.CacheState getCacheState(String uri) {
		CacheItem.CacheState cacheState = CacheItem.CacheState.NONE;
		if( audioCacheService != null ) {
			cacheState = audioCacheService.getState(uri);
		}
		return cacheState;
	}

	/**
	 * Uses the service's overall state. Playing refreshes the bar and blinks; paused stops
	 * blinking; stopped resets progress and blinks. Preparing shows a buffering notice for remote
	 * items that are not cached, and any other state leaves the status as it is.
	 */
	private void syncPlaybackState() {
		if( audioService == null ) {
			return;
		}
		setPlayPauseVisible(audioService.isPlaying());
		AudioService.PlaybackState state = audioService.getState();
		CacheItem.CacheState newState = CacheItem.CacheState.NONE;
		if( state == AudioService.PlaybackState.Playing ) {
			updateSeekBar();
			newState = getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheState.PLAYING);
			startStatusBlink();
		}
		else if( state == AudioService.PlaybackState.Paused ) {
			newState = CacheItem.CacheState.PAUSED;
			stopStatusBlink();
		}
		else if( state == AudioService.PlaybackState.Stopped ) {
			resetProgress();
			newState = getCacheStatusOrDefault(getCurrentUri(), CacheItem.CacheState.STOPPED);
			startStatusBlink();
		}
		else if( state == AudioService.PlaybackState.Preparing ) {
			startStatusBlink();
			if( playlist != null ) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if( audioItem != null ) {
					if( audioItem.isRemote() ) {
						if ((audioCacheService == null) || !audioCacheService.isCached(audioItem.uri)) {
							showStatusText(getString(R.string.buffering));
						}
					}
				}
			}
			return;
		}
		else {
			return;
		}
		showCacheStatus(newState);
	}
}
