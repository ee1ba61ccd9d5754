/*
 * Runs one MediaPlayer at a time for the track at an index of the held playlist. PLAY goes through
 * play, which builds a player, sets its source (asset, cached file, network or local path) and
 * prepares it asynchronously. onPrepared then starts the track or leaves it paused, and
 * onCompletion asks the playlist for the next one. Every state change goes through setState, which
 * mirrors it into the playlist, refreshes or removes the foreground notification and broadcasts
 * it. All work runs on the main thread, since the static hooks that playlist managers call from
 * worker threads post to the handler.
 */
package com.mivorio.dev22397.app21851;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a Playlist with MediaPlayer. Screens bind to it to query and hand over their
 * playlist, and start it with PLAY, PAUSE, STOP, NEXT and PREVIOUS intents. It reports its state,
 * position, track changes and errors by local broadcast and shows a notification with controls
 * while a track is under way.
 */
public class AudioService
extends Service
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum PlaybackState {
		Preparing,
		Playing,
		Paused,
		Stopped
	}

	public static final String ACTION_START = "com.mivorio.dev22397.app21851.audio.action.START";
	public static final String ACTION_PLAY = "com.mivorio.dev22397.app21851.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.mivorio.dev22397.app21851.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.mivorio.dev22397.app21851.audio.action.STOP";
	public static final String ACTION_NEXT = "com.mivorio.dev22397.app21851.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.mivorio.dev22397.app21851.audio.action.PREVIOUS";

	/**
	 * Extras a PLAY intent may carry: the track index, the screen's player type, a start position
	 * in milliseconds, and a playlist id with a PendingIntent that loads it.
	 */
	public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev22397.app21851.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev22397.app21851.extra.PLAYER_TYPE";
	public static final String EXTRA_SEEK_TO = "com.mivorio.dev22397.app21851.extra.SEEK_TO";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev22397.app21851.extra.PLAYLIST_ID";
	public static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT";
	/**
	 * Extras of the outgoing broadcasts. STATE_CHANGED carries state name, player type and current
	 * item; POSITION_CHANGED carries uri and position; ERROR carries message and uri;
	 * NOW_PLAYING_TEXT_CHANGED carries the title.
	 */
	public static final String EXTRA_STATE = "com.mivorio.dev22397.app21851.extra.STATE";
	public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev22397.app21851.extra.CURRENT_ITEM";
	public static final String EXTRA_FILE = "com.mivorio.dev22397.app21851.extra.FILE";
	public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev22397.app21851.extra.SEEK_POSITION";
	public static final String EXTRA_TITLE = "com.mivorio.dev22397.app21851.extra.TITLE";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE";

	public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev22397.app21851.broadcast.ERROR";

	private static final String NOTIFICATION_CHANNEL = "audio_playback";
	private static final int NOTIFICATION_ID = 1;
	private static final int POSITION_INTERVAL_MILLISECS = 1000;

	/** The running instance, for the static hooks the playlist managers call. */
	private static volatile AudioService instance;

	/** Which kind of screen handed over the playlist (the podcast screens use 2). */
	public int playerType;
	/**
	 * Is -1 before any track starts, or after a new playlist lacks the track under way.
	 */
	public int currentTrackIndex = -1;
	public PlaybackState state = PlaybackState.Stopped;

	private Playlist playlist;
	private AudioItem currentItem;
	private MediaPlayer player;
	/**
	 * True only between onPrepared and releasePlayer; the position, duration and seek methods use
	 * the player only then.
	 */
	private boolean prepared;
	/**
	 * This and fromCache are cleared for each new track, and setDataSource sets one of them for a
	 * remote track.
	 */
	private boolean streaming;
	private boolean fromCache;
	/**
	 * Read in onPrepared to choose between starting and Paused; every call of play sets it to
	 * true.
	 */
	private boolean autoPlay;
	/**
	 * Milliseconds to seek to once prepared; -1 and also 0 mean the start, since onPrepared only
	 * seeks above 0.
	 */
	private int pendingSeek = -1;
	/** A PLAY for a playlist the service does not hold waits here until the manager loads it. */
	private String pendingPlaylistId;
	/**
	 * The index and position of the waiting PLAY, used once onPlaylistLoaded brings the matching
	 * playlist.
	 */
	private int pendingTrackIndex = -1;
	private int pendingTrackSeek = -1;
	private Handler handler;
	private LocalBroadcastManager broadcastManager;
	private AudioCacheService cacheService;

	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run()
		{
			// The chain ends by itself once the state leaves Playing, and setState(Stopped) also
			// removes it.
			if (state == PlaybackState.Playing)
			{
				broadcastPosition(player.getCurrentPosition());
				handler.postDelayed(this, POSITION_INTERVAL_MILLISECS);
			}
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder)
		{
			// cacheService stays null until the bind completes, and remote tracks stream in the
			// meantime.
			if (binder instanceof ServiceBinder)
			{
				cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			cacheService = null;
		}
	};

	/**
	 * Called by a playlist manager on its worker thread when it has read a saved playlist. A PLAY
	 * that waits for this playlist starts now.
	 */
	public static void onPlaylistLoaded(final Playlist playlist)
	{
		// instance is read once into a local, since onDestroy may clear the field meanwhile.
		final AudioService service = instance;
		if (service != null && playlist != null)
		{
			// Posted to the main thread, so the service's fields are touched only there.
			service.handler.post(new Runnable() {
				@Override
				public void run()
				{
					// Only the id of the PLAY still waiting counts; a load for another id, or one
					// after the wait was cleared, changes nothing.
					if (playlist.id != null && playlist.id.equals(service.pendingPlaylistId))
					{
						service.pendingPlaylistId = null;
						service.setPlaylist(playlist);
						service.play(service.pendingTrackIndex, service.pendingTrackSeek);
					}
				}
			});
		}
	}

	/**
	 * Called by a playlist manager on its worker thread with the playlist it expanded. When the
	 * service holds that playlist, it takes the expanded one, keeps its repeat and shuffle modes and
	 * looks its track up in it.
	 */
	public static void onPlaylistExpanded(final Playlist playlist)
	{
		final AudioService service = instance;
		if (service != null && playlist != null)
		{
			service.handler.post(new Runnable() {
				@Override
				public void run()
				{
					if (playlist.isSameAs(service.playlist))
					{
						// The expanded playlist is a new object, so the held one's repeat and
						// shuffle choices are carried over before it is replaced.
						playlist.repeatMode = service.playlist.repeatMode;
						playlist.shuffleMode = service.playlist.shuffleMode;
						service.setPlaylist(playlist);
					}
				}
			});
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		// Uses the main looper, so positionUpdater and the hooks posted from worker threads run on
		// the thread of the lifecycle calls.
		handler = new Handler(Looper.getMainLooper());
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// The cache service knows which remote tracks are downloaded; they play from the file.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Binding clients get this instance wrapped in a ServiceBinder.
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		final String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action))
		{
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			// Without a track index, PLAY means the playlist's current track, or -1 when there is
			// no playlist, in which case play returns at once.
			final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : -1);
			final int seek = intent.getIntExtra(EXTRA_SEEK_TO, -1);
			final String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
			final PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
			// Deferred only when the request names a playlist other than the held one and carries
			// a way to load it; otherwise the held playlist is played.
			if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id)))
			{
				// Started by a finished download (its autoplay intent): the playlist is read back
				// from its file first, and onPlaylistLoaded plays the track.
				pendingPlaylistId = playlistId;
				pendingTrackIndex = index;
				pendingTrackSeek = seek;
				try
				{
					loadIntent.send();
				}
				catch (PendingIntent.CanceledException e)
				{
					pendingPlaylistId = null;
					// A cancelled load intent ends the wait and reports an error, with the
					// no_track text in place of a title.
					broadcastError(null);
				}
			}
			else
			{
				play(index, seek);
			}
		}
		else if (ACTION_PAUSE.equals(action))
		{
			pause();
		}
		else if (ACTION_STOP.equals(action))
		{
			stop();
		}
		else if (ACTION_NEXT.equals(action))
		{
			// next with MANUAL, and previous, move the playlist's index; play then starts the new
			// track from 0, and nothing happens when they return false.
			if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL))
			{
				play(playlist.getCurrentIndex(), 0);
			}
		}
		else if (ACTION_PREVIOUS.equals(action))
		{
			if (playlist != null && playlist.previous())
			{
				play(playlist.getCurrentIndex(), 0);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		instance = null;
		// The updater is removed before the player is released, since it calls
		// player.getCurrentPosition.
		handler.removeCallbacks(positionUpdater);
		releasePlayer();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * The track under way keeps playing; its index is looked up in the new playlist.
	 */
	public void setPlaylist(final Playlist newPlaylist)
	{
		playlist = newPlaylist;
		// Say the uri under way sits at index 2 and the new playlist has it at 5: the index
		// becomes 5 and playback goes on. When indexOf gives -1, the playlist is told Stopped
		// instead.
		currentTrackIndex = (newPlaylist != null && currentItem != null) ? newPlaylist.indexOf(currentItem) : -1;
		if (newPlaylist != null)
		{
			newPlaylist.playbackState = (currentTrackIndex != -1) ? state : PlaybackState.Stopped;
		}
	}

	public void setRepeatMode(final Playlist.RepeatMode mode)
	{
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	/**
	 * Tells the service its playlist changed, so it looks up the track under way in it again and
	 * puts its playback state into it.
	 */
	public void setPlaylistChanged(final boolean changed)
	{
		if (changed)
		{
			// Passing the same playlist runs the index lookup and state copy in setPlaylist again.
			setPlaylist(playlist);
		}
	}

	/** Whether a track being prepared starts once it is ready. PAUSE while preparing clears it. */
	public void setAutoPlay(final boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	/** The track in play, or AudioItem.empty() when there is none: the screens read its uri without a check. */
	public AudioItem getCurrentItem()
	{
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public PlaybackState getState()
	{
		return state;
	}

	public int getPlayerType()
	{
		return playerType;
	}

	/** In milliseconds, -1 when no track is prepared. */
	public int getCurrentPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** In milliseconds, -1 when no track is prepared. */
	public int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	/**
	 * Seeks now and broadcasts the new position when prepared; otherwise the position waits in
	 * pendingSeek for onPrepared.
	 */
	public void seekTo(final int millisecs)
	{
		if (prepared)
		{
			player.seekTo(millisecs);
			broadcastPosition(millisecs);
		}
		else
		{
			pendingSeek = millisecs;
		}
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	/** Playing (or about to) a remote track straight from the network. */
	public boolean isStreaming()
	{
		return streaming && state != PlaybackState.Stopped;
	}

	/** Playing (or about to) the cached copy of a remote track. */
	public boolean isPlayingFromCache()
	{
		return fromCache && state != PlaybackState.Stopped;
	}

	/** Whether there is a track under way (preparing, playing or paused). */
	public boolean isActive()
	{
		return currentItem != null && state != PlaybackState.Stopped;
	}

	public String getNowPlayingText()
	{
		// Falls back to the no_track string when stopped or when the track has no title.
		if (isActive() && currentItem.title != null)
		{
			return currentItem.title;
		}
		return getString(R.string.no_track);
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	/**
	 * Plays the track at index (the current one when -1), from seekTo milliseconds when that is not
	 * negative. A paused or playing current track is resumed in place.
	 */
	private void play(int index, final int seekTo)
	{
		if (playlist == null)
		{
			return;
		}
		if (index == -1)
		{
			index = playlist.getCurrentIndex();
		}
		final AudioItem item = playlist.getItem(index);
		if (item == null)
		{
			return;
		}
		// The playlist's index moves to the requested track before anything can fail, so even a
		// failed source leaves it pointing there.
		playlist.setCurrentIndex(index);
		// Reset on each play, so an earlier PAUSE during preparation does not keep this track from
		// starting.
		autoPlay = true;
		// Resuming in place needs a prepared player on the same index and uri; any other case
		// builds a new player.
		if (prepared && index == currentTrackIndex && item.isSameAs(currentItem))
		{
			if (seekTo >= 0)
			{
				player.seekTo(seekTo);
			}
			start();
			return;
		}
		// Only one MediaPlayer lives at a time: the old one is released before the new track's
		// fields are set.
		releasePlayer();
		currentItem = item;
		currentTrackIndex = index;
		// For example, play(3, 45000) on a new track stores 45000 here and onPrepared seeks there,
		// while play(3, 0) starts from the beginning.
		pendingSeek = seekTo;
		streaming = false;
		fromCache = false;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Listeners are set before prepareAsync, so onPrepared, onCompletion and onError all reach
		// this service.
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			setDataSource(item);
		}
		catch (IOException | RuntimeException e)
		{
			// A source that cannot be opened ends here: no TRACK_CHANGED is sent, only Stopped and
			// an error for the item.
			e.printStackTrace();
			releasePlayer();
			setState(PlaybackState.Stopped);
			broadcastError(item);
			return;
		}
		// TRACK_CHANGED goes out before Preparing, so listeners know the new index when the state
		// arrives.
		broadcastTrackChanged();
		setState(PlaybackState.Preparing);
		player.prepareAsync();
	}

	private void setDataSource(final AudioItem item) throws IOException
	{
		if (item.isAsset())
		{
			final String folder = playlist.folder;
			// For example, folder music and uri a.mp3 open the asset music/a.mp3; with no folder,
			// the uri is the asset path.
			final String path = (folder != null && folder.length() > 0) ? folder + "/" + item.uri : item.uri;
			final AssetFileDescriptor descriptor = getAssets().openFd(path);
			try
			{
				// The descriptor is closed as soon as setDataSource returns; the player does not
				// depend on it staying open.
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			}
			finally
			{
				descriptor.close();
			}
		}
		else if (item.isRemote())
		{
			// A cached copy is used only when the cache service is bound, marks the uri cached,
			// and the file still exists; in any other case the uri streams.
			final String cachedPath = (cacheService != null && cacheService.isCached(item.uri)) ? cacheService.getFilePath(item.uri) : null;
			if (cachedPath != null && new File(cachedPath).exists())
			{
				fromCache = true;
				player.setDataSource(cachedPath);
			}
			else
			{
				streaming = true;
				player.setDataSource(item.uri);
			}
		}
		else
		{
			player.setDataSource(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
		}
	}

	private void start()
	{
		player.start();
		setState(PlaybackState.Playing);
		// Removing before posting keeps a single updater chain when start runs again while already
		// playing.
		handler.removeCallbacks(positionUpdater);
		handler.post(positionUpdater);
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
			broadcastPosition(player.getCurrentPosition());
		}
		else if (state == PlaybackState.Preparing)
		{
			// While preparing there is no started player to pause, so the state is only marked
			// Paused and onPrepared will not start it.
			autoPlay = false;
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		releasePlayer();
		setState(PlaybackState.Stopped);
		// Ends the service too, so stopping at the end of the list or by STOP lets it be
		// destroyed.
		stopSelf();
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		// Cleared even with no player, so the getters return -1 after any release.
		prepared = false;
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer)
	{
		prepared = true;
		if (pendingSeek > 0)
		{
			mediaPlayer.seekTo(pendingSeek);
		}
		pendingSeek = -1;
		if (autoPlay)
		{
			start();
		}
		else
		{
			setState(PlaybackState.Paused);
		}
	}

	/**
	 * Moves on by the playlist's repeat and shuffle modes; at the end of the list the service stops.
	 */
	@Override
	public void onCompletion(final MediaPlayer mediaPlayer)
	{
		broadcastPosition(player.getCurrentPosition());
		if (playlist != null && playlist.isValidIndex(currentTrackIndex))
		{
			// The playlist's index is set back to the finished track first, so next moves on from
			// it and not from an index changed meanwhile.
			playlist.setCurrentIndex(currentTrackIndex);
			if (playlist.next(Playlist.AdvanceReason.COMPLETED))
			{
				if (playlist.getCurrentIndex() == currentTrackIndex && prepared)
				{
					// Repeating one track: the prepared player starts again from the beginning.
					mediaPlayer.seekTo(0);
					start();
				}
				else
				{
					play(playlist.getCurrentIndex(), 0);
				}
				return;
			}
		}
		// Reached with no playlist, with an index outside it, or when next gives false.
		stop();
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra)
	{
		final AudioItem item = currentItem;
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcastError(item);
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	private void setState(final PlaybackState newState)
	{
		state = newState;
		if (playlist != null)
		{
			playlist.playbackState = newState;
		}
		if (newState == PlaybackState.Stopped)
		{
			handler.removeCallbacks(positionUpdater);
			stopForeground(true);
		}
		else
		{
			// Each non-stopped state keeps the service in the foreground and replaces the
			// notification under the same id.
			startForeground(NOTIFICATION_ID, buildNotification());
		}
		final Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastTrackChanged()
	{
		final Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_TRACK_INDEX, currentTrackIndex);
		broadcastManager.sendBroadcast(intent);
		final Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		textIntent.addCategory(Intent.CATEGORY_DEFAULT);
		textIntent.putExtra(EXTRA_TITLE, currentItem.title);
		broadcastManager.sendBroadcast(textIntent);
	}

	private void broadcastPosition(final int position)
	{
		if (currentItem != null)
		{
			final Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILE, currentItem.uri);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastError(final AudioItem item)
	{
		final Intent intent = new Intent(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track,
				(item != null && item.title != null) ? item.title : getString(R.string.no_track)));
		if (item != null)
		{
			intent.putExtra(EXTRA_FILE, item.uri);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private PendingIntent serviceIntent(final String action)
	{
		// Each action gets its own request code, its string's hash, so the PendingIntents are kept
		// apart; FLAG_UPDATE_CURRENT refreshes an existing one.
		return PendingIntent.getService(this, action.hashCode(), new Intent(action, null, this, AudioService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private android.app.Notification buildNotification()
	{
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Creating a channel that already exists leaves it in place, so this can run on every
			// rebuild.
			final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		// The notification is ongoing while preparing or playing, so only a paused one can be
		// swiped away; the first action is play when paused and pause otherwise.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getNowPlayingText())
				.setContentText((playlist != null) ? playlist.title : null)
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setOnlyAlertOnce(true)
				.setOngoing(state != PlaybackState.Paused);
		if (state == PlaybackState.Paused)
		{
			builder.addAction(android.R.drawable.ic_media_play, getString(R.string.audio_action_play), serviceIntent(ACTION_PLAY));
		}
		else
		{
			builder.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_action_pause), serviceIntent(ACTION_PAUSE));
		}
		builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.audio_action_stop), serviceIntent(ACTION_STOP));
		builder.addAction(android.R.drawable.ic_media_next, getString(R.string.audio_action_next), serviceIntent(ACTION_NEXT));
		if (playlist != null && playlist.activityName != null && playlist.activityName.length() > 0)
		{
			// The list screen is named after the playlist's folder, e.g. Podcast864.
			final Intent screen = new Intent().setClassName(this, "com.mivorio.dev22397.app21851." + playlist.activityName)
					.putExtra("fromNotification", true)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tapping opens the playlist's screen, clearing activities above it if it is already
			// in the task; no content intent is set when activityName is empty.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}
}
