/*
 * Shows one episode of a shared podcast playlist and drives its playback and offline copy through
 * two bound services, an audio player service and an audio cache service. onStart loads the
 * playlist, shows the chosen track, binds both services and registers three local broadcast
 * receivers. onStop saves the cache, unbinds and unregisters, so the service references are usable
 * only between those two calls. User actions from the play and pause buttons, the options and
 * context menus and seek bar drags become direct service calls or start-service intents. Service
 * broadcasts come back through the receivers and update the status text, seek bar, buttons and
 * menu items. Nearly every method reads the shared playlist and trackIndex fields, and
 * getCurrentFile turns them into the URI that broadcasts are matched against.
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
 * Detail screen for a single episode. Its state is spread across fields filled lazily: view
 * references are looked up on first use, service references arrive through the two
 * ServiceConnections, and menu items are captured in onCreateOptionsMenu. Any method may therefore
 * run while some of them are still null, which is why nearly every helper checks for null first.
 */
public class Podcast940_Episode extends MivorioActivity
{
	/**
	 * Intent extra naming the playlist index to show. onCreate, onStart and onNewIntent read it
	 * with -1 as the default, and -1 means no track was requested.
	 */
	private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
	
	private static ParentChecker themeChecker = new ParentChecker();

	/**
	 * Static and never assigned after initialisation in this class. When false,
	 * onPrepareOptionsMenu hides the download, cancel and delete items and the context menu leaves
	 * out the download entries.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Theme id resolved once in onCreate. -1 means not yet resolved, and showTrack passes it to
	 * ThemeResolver.getThemeName.
	 */
	int sourceId = -1;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Index into playlist of the episode on screen, with -1 for none. showTrack sets it only after
	 * the playlist has an item at that index, and onSaveInstanceState stores it under the key
	 * "Track".
	 */
	private int trackIndex = -1;
	
	/**
	 * Taken from ServiceBinder.serviceReference in onServiceConnected. It is null before the
	 * connection completes, after a disconnect and after onStop, so every use checks it first.
	 */
	private AudioService audioService;
	private AudioCacheService audioCache;
	
	private Playlist playlist;

	/**
	 * True only after onServiceConnected has obtained a live service. bindingInProgress is set as
	 * soon as bindService is called, and onStop unbinds when either flag is set, so a bind that
	 * never connected is still released.
	 */
	private boolean serviceBound;
	private boolean cacheBound;
	
	/**
	 * Guards against a second bind request in onStart while one is pending. Only onStop clears it,
	 * so after onServiceDisconnected no new bind is issued until the screen has been stopped and
	 * started again.
	 */
	private boolean bindingInProgress;
	private boolean cacheBinding;
	
	private ProgressBar downloadProgress;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView statusView;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Mode used by the play button and the context menu's Play entry. onStart replaces it with the
	 * preference value each time the screen starts.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	
	/**
	 * Runs the delayed status refresh that follows a deletion broadcast.
	 */
	private final Handler handler = new Handler();

	private AudioServiceReceiver audioReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Tint for the play and pause icons and for the header texts. applyToolbarColor overwrites it
	 * with the theme colour or the swatch text colour.
	 */
	private int toolbarTextColor = (int) 0xdfffffff;
	private int toolbarColor;
	private boolean showShareItem = true;
	
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Flipped by the blink runnable on every run to decide whether the current time is shown or
	 * hidden on the next one.
	 */
	private boolean blinkOn;
	
	/**
	 * Connects to the audio player service and reconciles its playlist with the one this screen
	 * holds.
	 */
	private final ServiceConnection audioConnection = new ServiceConnection()
	{
		public void onServiceConnected(final ComponentName className, final IBinder service)
		{
			// If the binder's reference no longer yields a service, the connection is ignored and
			// serviceBound stays false, so onStop still unbinds only because bindingInProgress is
			// set.
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceReference.get();
			if (audioService == null)
				return;
			
			serviceBound = true;

			// Refreshes the seek bar now that live position and duration can be read from the
			// service.
			updateSeekBar();

			// Three cases: the service has no tracks, so it takes ours; it holds the same
			// playlist, so we adopt its instance and share its current index and state; or it
			// holds a different one, which is replaced only when nothing is preparing, playing or
			// paused. For example, if another podcast is playing, ours is not pushed,
			// isPlaylistActive stays false and the controls leave that playback alone.
			if (playlist != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.playerType = 2;
				}
				else if (playlist.isSameAs(servicePlaylist))
					playlist  = servicePlaylist;
				else
				{
					//Only force a new playlist if not preparing, playing or paused
					if (!(servicePlaylist.playbackState == PlaybackState.Preparing 
							|| servicePlaylist.playbackState == PlaybackState.Playing 
							|| servicePlaylist.playbackState == PlaybackState.Paused))
					{
						audioService.setPlaylist(playlist);
						audioService.playerType = 2;
					}
				}
				// The menu is rebuilt because the goto and download items depend on which playlist
				// the service now holds.
				supportInvalidateOptionsMenu();
				if (audioService == null)
					return;
				// When the service is paused on exactly the episode shown, the current time starts
				// blinking to mark the paused position.
				if (playlist.getCurrentIndex() == trackIndex && audioService.state == PlaybackState.Paused)
				{
					AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack == null)
						return;
					if (currentTrack.isSameAs(audioService.getCurrentItem()))
					{
						startBlinking();
					}
				}
			}
			else
			{
				// Opened without a playlist: adopt the service's only when it is non-empty, of
				// player type 2, and owned by this class. Ownership is a match on the full class
				// name, or the class name containing activityName.
				Playlist servicePlaylist = audioService.getPlaylist();
				// Player type 2 is the value this screen writes to the service whenever it hands
				// over a playlist, so only a playlist set that way can be adopted.
				if (servicePlaylist != null 
					&& servicePlaylist.size() > 0
					&& audioService.getPlayerType() == 2)
				{
					String targetClassName = getClass().getName();
					if (targetClassName.equals(servicePlaylist.activityClassName)
						|| targetClassName.contains(servicePlaylist.activityName))
					{
						playlist = servicePlaylist;
						// The service's current index becomes the displayed track, so reopening
						// the screen without extras lands on the episode being played.
						showTrack(playlist.getCurrentIndex());
					}
				}
			}
		}

		// Both references are dropped so every null check elsewhere treats the service as gone.
		// bindingInProgress is left as it is.
		public void onServiceDisconnected(final ComponentName arg0)
		{
			serviceBound = false;
			audioService = null;
		}
	};

	/**
	 * Connects to the cache service, points it at its data files and refreshes the status, seek
	 * position and menu of the shown track.
	 */
	private final ServiceConnection cacheConnection = new ServiceConnection()
	{
		public void onServiceConnected(final ComponentName className, final IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;
			audioCache = (AudioCacheService) binder.serviceReference.get();
			
			// Marked bound even when the reference is null, so onStop still unbinds.
			cacheBound = true;
			
			if (audioCache != null)
			{
				// The same two calls run again in onStart when the cache is already bound, so both
				// paths leave the cache set up the same way.
				audioCache.setCurrentFile("audio_cache.dat");
				audioCache.loadIfNotMissing("Podcast940_cache.dat");
			
				if (playlist != null)
				{
					AudioItem itemToShow = playlist.getItem(trackIndex);
					if (itemToShow != null)
					{
						// The status text shows the cache state of the episode as soon as the
						// cache is available.
						updateStatusFor(itemToShow.uri);

						// The stored position is restored only when the service is not already
						// playing this track. Otherwise the live position set by updateSeekBar
						// would be overwritten with the saved one.
						boolean skipProgressReset = false;
						if (audioService != null
							&& playlist.isSameAs(audioService.getPlaylist())
							&& audioService.currentTrackIndex == trackIndex)
						{
							skipProgressReset = true;
						}
						if (!skipProgressReset)
							restoreSeekProgress(itemToShow.uri);
					}
					
					// Download, cancel and delete visibility depend on cache state that was
					// unknown before the bind.
					updateMenuItems();
				}
			}
		}

		public void onServiceDisconnected(final ComponentName arg0)
		{
			cacheBound = false;
			audioCache = null;
		}
	};
	
	/**
	 * Each run flips currentTimeView between visible and invisible. stopBlinking forces it back to
	 * visible, so the text never stays hidden after blinking ends.
	 */
	private BlinkController blinker = new BlinkController(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView == null)
				return;
			if (blinkOn)
			{
				currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				currentTimeView.setVisibility(View.INVISIBLE);
			}
			blinkOn = !blinkOn;
		}
	});

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Podcast Episode";
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Podcast940_activity_title);
	}

	/**
	 * Polls the service once a second while it plays and mirrors the position on the seek bar and
	 * time text. It stops rescheduling as soon as the service is neither playing nor paused, and
	 * updateSeekBar starts the chain again.
	 */
	private final Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (seekBar == null)
				return;
			if (audioService == null)
				return;
			if ( ! audioService.isPlaying() && ! audioService.isPaused())
				return;

			// The position is applied only when the service plays this screen's playlist and is on
			// the shown track. Otherwise another episode's position would appear on this one.
			boolean updateTime = false;
			if (playlist == null || ! playlist.isSameAs(audioService.getPlaylist()))
			{
				updateTime = false;
			}
			else if (audioService.currentTrackIndex == trackIndex)
			{
				updateTime = true;
			}

			if (updateTime)
			{
				int seekPosition = audioService.getCurrentPosition();
				// A zero or negative position is shown as 0:00 with an empty bar.
				if (seekPosition > 0)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}

			// The next run is posted only while playing. A paused service gets one last update and
			// then the chain ends.
			if (audioService.isPlaying())
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Starts playback in the mode read from preferences in onStart. setPlayPauseVisibility also
	 * attaches this listener to the buttons container.
	 */
	final class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			startPlayback(playbackMode);
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Pauses only when the service is on this episode; see pausePlayback.
	 */
	final class PauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			pausePlayback();
		}
	}

	/**
	 * Reacts to the player service's local broadcasts. Each branch handles one action and returns,
	 * and actions not listed are ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();

			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action))
			{
				String strState = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
				
				// A state change counts for this screen only when the player type is 2, the
				// playlist's current index is the shown track and the broadcast item matches that
				// entry. Any other state change resets the seek bar, shows the play button and
				// stops blinking.
				boolean currentTrack = false;
				if (playerType == 2)
				{
					if (playlist != null && currentItem != null
							&& playlist.getCurrentIndex() == trackIndex 
							&& currentItem.isSameAs(playlist.getCurrentItem()))
						currentTrack = true;
				}
				
				if (currentTrack)
				{

					// The STATE extra must hold the exact name of a PlaybackState constant.
					// Enum.valueOf throws for any other name and for null.
					PlaybackState state = PlaybackState.valueOf(strState);
					setPlayPauseVisibility(state == PlaybackState.Playing);
					if (state == PlaybackState.Playing)
					{
						updateSeekBar();
						stopBlinking();
						// A cache state other than NONE wins over the playing label. For example,
						// a downloaded episode shows DOWNLOADED while playing, and an unknown one
						// shows PLAYING.
						CacheState cacheStatus = stateOrDefault(getCurrentFile(), CacheState.PLAYING);
						setStatusState(cacheStatus);
					}
					else if (state == PlaybackState.Paused)
					{
						startBlinking();
						setStatusState(CacheState.PAUSED);
					}
					else if (state == PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlinking();
						CacheState cacheStatus = stateOrDefault(getCurrentFile(), CacheState.STOPPED);
						setStatusState(cacheStatus);
					}
					else if (state == PlaybackState.Preparing)
					{
						stopBlinking();
						if (playlist != null)
						{
							AudioItem itemToShow = playlist.getItem(trackIndex);
							boolean isBuffering = false;
							if (itemToShow != null
								&& itemToShow.isRemote()
								&& (audioCache == null || ! audioCache.isCached(itemToShow.uri)))
							{
								isBuffering = true;
							}
							if (isBuffering)
							{
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
					// The goto item is refreshed only when playback has started, since that is
					// when the playlist's current track can differ from the one shown.
					if (PlaybackState.valueOf(strState) == PlaybackState.Playing)
					{
						updateGotoTrackItem();
					}
				}
				else
				{
					resetSeekBar();
					setPlayPauseVisibility(false);
					stopBlinking();
				}
				return;
			}
			// Position updates are matched by file URI, not by index. Each one is also stored in
			// the cache so the position is restored the next time this episode is opened.
			if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (isCurrentFile(fileName))
				{
					int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);

					if (getSeekBar() != null)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
					}
					
					if (audioCache != null)
					{
						audioCache.setProgress(fileName, seekPosition);
					}
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				return;
			}
			// The local trackIndex shadows the field. The screen follows the service to the new
			// track only when it shows the playlist being played, and a repeat of the shown index
			// is ignored.
			if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action))
			{
				int trackIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast940_Episode.this.trackIndex && isPlaylistActive())
					showTrack(trackIndex);
				return;
			}
			if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action))
			{
				// The error label is shown only while the service is bound.
				if (audioService != null)
				{
					setStatusState(CacheState.ERROR);
				}
				return;
			}
		}
	}

	/**
	 * Reacts to the cache service's broadcasts. Every branch except LOADED acts only when the
	 * broadcast URI equals the shown episode's URI, and blank URIs are ignored.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action))
			{
				String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");

				// Only the two files this screen asks the cache to load trigger a menu refresh.
				if (fileName != null 
					&& (fileName.equals("audio_cache.dat")
							|| fileName.equals("Podcast940_cache.dat"))
					)
				{
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					hideDownloadProgress();
					updateMenuItems();
					setStatusState(CacheState.DOWNLOADED);
					// Stores the download result in the cache together with the live position, so
					// the status and the resume point stay consistent.
					if (audioCache != null && playlist != null)
					{
						// -1 means the service is not playing this episode. Then only the status is
						// written and the previously stored position is kept.
						int seekPosition = -1;
						// isCurrentPlaying checks audioService for null, so the calls that follow
						// cannot dereference a missing service.
						if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused()))
						{
							seekPosition = audioService.getCurrentPosition();
						}
						if (seekPosition != -1)
						{
							audioCache.setProgressState(fromUri, seekPosition, CacheState.DOWNLOADED);
						}
						else
						{
							audioCache.setState(fromUri, CacheState.DOWNLOADED);
						}
					}
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					// The "deleted" message is shown at once, then after 4.5 seconds the status is
					// recomputed: playing or paused from the service, otherwise the cache state,
					// followed by a menu refresh.
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null)
					{
						handler
							.postDelayed(
								new Runnable()
								{
									public void run()
									{
										if (audioService != null)
										{
											if (audioService.isPlaying())
											{
												setStatusState(CacheState.PLAYING);
											}
											else if (audioService.isPaused())
											{
												setStatusState(CacheState.PAUSED);
											}
											else if (audioCache != null)
											{
												setStatusState(audioCache.getState(getCurrentFile()));
											}
										}
										else if (audioCache != null)
										{
											setStatusState(audioCache.getState(getCurrentFile()));
										}
										updateMenuItems();
									}
								}
								, 4500
							);
					}

					Toast.makeText(
							Podcast940_Episode.this, 
							context.getString(R.string.downloaded_file_deleted), 
							Toast.LENGTH_LONG)
					.show();
				}
				return;
			}
			// A cancelled download resets the status and the menu so Download is offered again.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					setStatusState(CacheState.CANCELLED);
					updateMenuItems();
				}
				return;
			}
			// Unlike the other cache actions, the URI of this one is read from the FILE extra, not
			// FROM_URI.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					// A non-empty message from the service is shown in the error string resource;
					// otherwise the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						setStatusState(CacheState.ERROR);
					}
					updateMenuItems();
				}
				return;
			}
			// The STATUS extra must name a CacheState constant exactly, or Enum.valueOf throws. A
			// missing status is ignored.
			if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action))
			{
				String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");

				if (file != null && file.length() > 0
						&& file.equals(getCurrentFile()))
				{
					String strStatus = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
					if (strStatus != null)
					{
						CacheState status = CacheState.valueOf(strStatus);
						setStatusState(status);
						updateMenuItems();
					}
				}
				return;
			}
		}
	}

	/**
	 * Shows download progress reported by the file downloader for the episode on screen, along
	 * with its cancellation and errors.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				
				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					long progressBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
					
					// With a known size the status shows the bytes done out of the total and the
					// progress bar is updated. With an unknown size, a total of zero, only the
					// byte count is shown and the bar is left as it is.
					if (totalBytes > 0)
					{
						setStatusMessage(
								TimeFormatter.formatProgress(
									context,
									progressBytes, 
									totalBytes, 
									context.getString(R.string.downloading_x_of_y_bytesize)));
	
						// Both byte counts pass through TimeFormatter.toProgressUnits before
						// reaching the int-based ProgressBar. The bar is visible only while
						// progress is below max, so it disappears once the two converted values
						// meet.
						int progress = TimeFormatter.toProgressUnits(progressBytes);
						int max = TimeFormatter.toProgressUnits(totalBytes);
						
						if (downloadProgress == null)
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						if (downloadProgress != null)
						{
							downloadProgress.setMax(max);
							downloadProgress.setProgress(progress);
							downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						setStatusMessage(
								TimeFormatter.formatProgress( 
									context, 
									progressBytes, 
									context.getString(R.string.downloading_x_bytesize)));
					}
						
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
	
				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					setStatusState(CacheState.CANCELLED);
					// The progress bar is hidden on cancel and on error so a stale partial bar
					// does not remain.
					hideDownloadProgress();
					updateMenuItems();
				}
				return;
			}
			if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action))
			{
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

				if (fromUri != null && fromUri.length() > 0
						&& fromUri.equals(getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						setStatusState(CacheState.ERROR);						
					}
					hideDownloadProgress();
					updateMenuItems();
				}
				return;
			}
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_episode_main);
	}

	/**
	 * Adds a context menu item unless one with that id already exists. The ids 11 to 19 used with
	 * it are the ones onContextItemSelected switches on.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		if (menu.findItem(id) != null)
			return;
		menu.add(Menu.NONE, id, Menu.NONE, resourceId);
	}	
	
	/**
	 * Inflates the controls, wires the buttons and context menus, and sets colours. The playlist
	 * is not loaded here, so the track is first shown in onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Podcast940_activity_title);
	
		// The stub is replaced by the episode controls layout. NO_ID leaves the inflated root with
		// the id given in that layout.
		ViewStub topBarStub = (ViewStub) findViewById(R.id.music_controls);
		if (topBarStub != null)
		{
			topBarStub.setLayoutResource(R.layout.episode_controls);
			topBarStub.setInflatedId(View.NO_ID);
			

			View inflatedStub = topBarStub.inflate();
			if (inflatedStub == null)
			{
				topBarStub.setVisibility(View.GONE);
			}
		}
	
		// The buttons are looked up only if not already cached. They, and the container, are
		// registered for the context menu so a long press opens the episode actions.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = (View) findViewById(R.id.buttons);
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
	
		// The theme id is looked up once per instance. -1 is the unresolved marker.
		if (sourceId == -1)
			sourceId = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast940");
	
		// getInt returns 0 if "Track" is missing. The restored index is shown by onStart, which
		// loads the playlist and then calls showTrack with the trackIndex set here.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null)
			{
				if (trackIndex != -1)
					this.showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
				playlist = Podcast940_PlaylistManager.getCurrentPlaylist();
				
				showTrack(trackIndex);
			}
		}

		//Content ad
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();

		// While this screen is in front, the volume keys adjust the music stream instead of the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// -1 makes applyToolbarColor take the text colour from the toolbar theme attribute.
		applyToolbarColor(-1);
	}

	/**
	 * Applies a colour swatch to the controls panel and header. A colour of -1 leaves their
	 * backgrounds unchanged, and a text colour of -1 falls back to the theme colour.
	 */
	@Override
	protected void onToolbarSwatchReady(int color, int textColor)
	{
		if (color != -1)
		{
			toolbarColor = color;
			LinearLayout topPanel = (LinearLayout) findViewById(R.id.music_controls);
			if (topPanel != null)
			{
				topPanel.setBackgroundColor(toolbarColor);
			}
			LinearLayout statusPanel = (LinearLayout) findViewById(R.id.episode_header);
			if (statusPanel != null)
			{
				statusPanel.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(textColor);
	}

	/**
	 * Resolves the text colour and tints the play and pause icons and the header texts with it. If
	 * the theme attribute resolves to 0, the previous toolbarTextColor is kept. SRC_IN keeps each
	 * icon's shape and replaces its colour.
	 */
	private void applyToolbarColor(int textColor)
	{
		if (textColor == -1)
		{
			int themeId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (themeId != 0)
			{
				textColor = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, themeId));
				toolbarTextColor = textColor;
			}
		}
		else
		{
			toolbarTextColor = textColor;
		}

		ImageView imgPlay = (ImageView) findViewById(R.id.play);
		if (imgPlay != null)
		{
    		imgPlay.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView imgPause = (ImageView) findViewById(R.id.pause);
		if (imgPause != null)
		{
    		imgPause.setColorFilter(toolbarTextColor, PorterDuff.Mode.SRC_IN);
		}
		
		TextView txtTimeCurrent = (TextView) findViewById(R.id.time_current);
		if (txtTimeCurrent != null)
		{
			txtTimeCurrent.setTextColor(toolbarTextColor);
		}
		TextView txtStatusText = (TextView) findViewById(R.id.status_text);
		if (txtStatusText != null)
		{
			txtStatusText.setTextColor(toolbarTextColor);
		}
		TextView txtTimeTotal = (TextView) findViewById(R.id.time_total);
		if (txtTimeTotal != null)
		{
			txtTimeTotal.setTextColor(toolbarTextColor);
		}
		TextView txtTrackText = (TextView) findViewById(R.id.track_text);
		if (txtTrackText != null)
		{
			txtTrackText.setTextColor(toolbarTextColor);
		}
		TextView txtDateText = (TextView) findViewById(R.id.date_text);
		if (txtDateText != null)
		{
			txtDateText.setTextColor(toolbarTextColor);
		}
	}

	/**
	 * The service is always started as well as bound, so the PLAY intent reaches it. The bind is
	 * requested only when not yet bound. When already bound, the seek bar is refreshed here,
	 * because onServiceConnected will not run again.
	 */
	private void startAndBind(Intent intent)
	{
		startService(intent);

		if ( ! serviceBound)
		{
			bindingInProgress = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Plays the shown episode. Local files and assets, and cached remote files, are sent to the
	 * service with a PLAY intent. Remote files stream in STREAM mode, and any other mode downloads
	 * instead. Live streams do nothing. An invalid index or a missing playlist returns at once.
	 */
	private void startPlayback(PlayerType type)
	{
		if (playlist == null)
			return;

		if ( ! playlist.isValidIndex(trackIndex))
			return;

		// The playlist is handed to the service before the intent is sent, so the PLAY intent's
		// track index refers to this playlist.
		if (audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playerType = 2;
			audioService.setAutoPlay(true);
		}

		AudioItem itemToPlay = playlist.getItem(trackIndex);
		if (itemToPlay == null)
			return;

		if (itemToPlay.isLocalFile() || itemToPlay.isAsset())
		{
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			// SEEK_TO comes from the seek bar, which holds the restored or dragged position, so
			// playback resumes where the bar stands. The same value is written to the cache.
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
			if (audioCache != null)
				audioCache.setProgress(itemToPlay.uri, seekPosition);
			// The status is set before the service reports back. The later STATE_CHANGED broadcast
			// replaces it.
			setStatusState(CacheState.PLAYING); 
			startAndBind(intent);
		}
		else if (itemToPlay.isLiveStream())
		{
			//Do Nothing
			return;
		}
		else if (itemToPlay.isRemote())
		{
			if (audioCache != null)
			{
				if (audioCache.isCached(itemToPlay.uri))
				{
					Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
					audioCache.setProgress(itemToPlay.uri, seekPosition);
					// For a cached file, STREAMING is shown only if the service is already
					// streaming this same file; otherwise PLAYING.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming())
					{
						setStatusState(CacheState.STREAMING);
					}
					else
					{
						setStatusState(CacheState.PLAYING); 
					}
					startAndBind(intent);
					return;
				}

				if (type == PlayerType.STREAM)
				{
					Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
					audioCache.setProgress(itemToPlay.uri, seekPosition);
					// In stream mode, PLAYING is shown if the service already plays this file from
					// the cache; otherwise STREAMING.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache())
					{
						setStatusState(CacheState.PLAYING);
					}
					else
					{
						setStatusState(CacheState.STREAMING);
					}
					startAndBind(intent);
					return;
				}

				// In a mode other than STREAM, an uncached episode is downloaded instead of
				// played. If canDownload is false, for example because it is already queued or
				// downloading, nothing happens.
				if (canDownload(itemToPlay.uri))
				{
					String fromUri = itemToPlay.uri;

					if (fromUri == null || fromUri.length() == 0)
						return;
					
					if (NetworkChecker.isExternalStorageAvailable())
					{
						// The current bar position is stored first, so it survives until the
						// downloaded file is played.
						audioCache.setProgress(itemToPlay.uri, getSeekPosition());
						if (!audioCache.download(fromUri, true))
						{
							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
					}
					return;
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is shown. The container's click listener is switched too, so
	 * tapping anywhere on it toggles the state.
	 */
	private void setPlayPauseVisibility(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = (View) findViewById(R.id.buttons);

		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True when the cache is bound and the episode is not queued, downloading, downloaded or
	 * playing. For example, CANCELLED or ERROR gives true, so a retry is offered.
	 */
	private boolean canDownload(String uri)
	{
		if (audioCache == null)
			return false;
		
		CacheState status = audioCache.getState(uri);
		return 
			status != CacheState.QUEUED
			&& status != CacheState.DOWNLOADING
			&& status != CacheState.DOWNLOADED
			&& status != CacheState.PLAYING;
	}

	/**
	 * Fills every episode view from the playlist entry, then refreshes status, progress, menus and
	 * play state. An index with no item leaves trackIndex and the screen unchanged.
	 */
	private void showTrack(final int newTrackIndex)
	{
		if (playlist == null)
			return;

		AudioItem audioItem = playlist.getItem(newTrackIndex);
		if (audioItem == null)
			return;

		trackIndex = newTrackIndex;
		String displayTitle = audioItem.title;
		String displayDescription = audioItem.description;
		String displayDate = "";
		
		if (audioItem.date != null && audioItem.date.length() > 0)
		{
			// A parsable date becomes an abbreviated relative time at minute resolution. An
			// unparsable date is shown as written in the item.
			Date itemDate = DateParser.parse(audioItem.date);
			Date now = new Date();
			if (itemDate != null)
			{
				displayDate = 
						DateUtils.getRelativeTimeSpanString(
								itemDate.getTime(), 
								now.getTime(), 
								DateUtils.MINUTE_IN_MILLIS, 
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
						.toString();
			}
			else
			{
				displayDate = audioItem.date;
			}
		}
		// displayArtist starts empty and nothing here sets it, so the artist heading, divider and
		// text are hidden.
		String displayArtist = "";

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(displayTitle);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1
				&& playlist != null)
		{
			// The string receives the 1-based position and the size. For example, index 0 of a
			// 12-item playlist passes 1 and 12.
			String displayText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null)
			{
				trackText.setText(displayText);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null)
		{
			trackText.setVisibility(View.GONE);
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (displayDate != null && displayDate.length() > 0)
		{
			if (dateText != null)
			{
				dateText.setText(displayDate);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else if (dateText != null)
		{
			dateText.setVisibility(View.GONE);
		}
		
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null)
		{
			// A null description shows the placeholder string. An empty one is shown as is.
			descriptionText.setText(displayDescription == null ? getString(R.string.no_description) : displayDescription);
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = (View) findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		if (displayArtist.length() > 0)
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
				artistText.setText(displayArtist);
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

		updateStatusFor(audioItem.uri);
		// The progress bar is kept only while a download runs, so returning to a downloading
		// episode still shows it.
		CacheState status = getCacheState(audioItem.uri);
		if (status != CacheState.DOWNLOADING)
			hideDownloadProgress();

		if (audioItem.duration > 0)
		{
			setTotalTimeText(TimeFormatter.formatDuration(audioItem.duration));
			// The duration is scaled by 1000 for the seek bar max. For example, 1800 gives a max
			// of 1,800,000.
			if (getSeekBar() != null)
				seekBar.setMax(audioItem.duration * 1000);
		}

		// Only a positive stored position is applied to the bar and time text.
		restoreSeekProgress(audioItem.uri);

		updateGotoTrackItem();
		updateMenuItems();
		// The play state is synchronised last, after the views have been filled for the new track.
		syncPlaybackState();

		getActivityTitleForAnalytics();
		new StringBuilder("Podcast (").append(ThemeResolver.getThemeName(this, sourceId)).append(")");
	}

	private void hideDownloadProgress()
	{
		if (downloadProgress == null)
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		if (downloadProgress != null)
		{
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cache's stored position for a URI. It does nothing without a bound cache or when
	 * the stored value is zero or below.
	 */
	private void restoreSeekProgress(String uri)
	{
		if (audioCache != null)
		{
			int lastPosition = audioCache.getProgress(uri);
			if (lastPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(lastPosition);
					setCurrentTimeText(TimeFormatter.formatTime(lastPosition));
				}
			}
		}
	}

	/**
	 * STOPPED and READY clear the text; every other state shows its label. The view is looked up
	 * again after onStop clears the reference.
	 */
	private void setStatusState(CacheState status)
	{
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView == null)
			return;

		if (status != CacheState.STOPPED
				&& status != CacheState.READY)
		{
			statusView.setText(status.getLabel(this));
		}
		else
		{
			statusView.setText("");
		}
	}

	/**
	 * Free text that replaces the status label until the next state update overwrites it.
	 */
	private void setStatusMessage(String message)
	{
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView == null)
			return;

		statusView.setText(message);
	}

	/**
	 * Goto is shown when the service is bound, a track is shown, this playlist is active and the
	 * shown track is not the playlist's current one. The menu is invalidated only when the
	 * visibility actually changes.
	 */
	private void updateGotoTrackItem()
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			boolean shouldShow = 
				audioService != null 
				&& trackIndex != -1 
				&& isPlaylistActive() 
				&& !isCurrentTrack();
			if (visible != shouldShow)
			{
				gotoTrackItem.setVisible(shouldShow);
				supportInvalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String totalTimeDescription)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView == null)
			return;

		totalTimeView.setText(totalTimeDescription);
	}

	/**
	 * Brings the download, cancel and delete items in line with the cache state and invalidates
	 * the menu only if one of them changed. onPrepareOptionsMenu recomputes the same items on
	 * redraw, where QUEUED also counts for cancel and downloadsEnabled is checked.
	 */
	private void updateMenuItems()
	{
		boolean cacheInvalidated = false;
		if (audioCache == null || playlist == null)
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				cacheInvalidated = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				cacheInvalidated = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				cacheInvalidated = true;
			}
		}
		else
		{
			String uri = getCurrentFile();
			boolean streamable = false;
			AudioItem itemToShow = playlist.getItem(trackIndex);
			// Streamable means remote and not yet cached; only such an episode can be downloaded
			// or cancelled.
			if (itemToShow != null
				&& itemToShow.isRemote()
				&& (audioCache == null || ! audioCache.isCached(uri))
				)
			{
				streamable = true;
			}
			boolean isDownloadable = streamable;
			if (streamable)
				isDownloadable = canDownload(uri);
			if (downloadItem != null && downloadItem.isVisible() != isDownloadable)
			{
				downloadItem.setVisible(isDownloadable);
				cacheInvalidated = true;
			}
			boolean isDownloading = streamable;
			if (streamable)
				isDownloading = isDownloading(uri);
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible() != isDownloading)
			{
				cancelDownloadItem.setVisible(isDownloading);
				cacheInvalidated = true;
			}
			// Delete is offered only for a remote episode that already has a cached copy.
			boolean isDeletable = itemToShow != null && itemToShow.isRemote() && audioCache.isCached(getCurrentFile());
			if (deleteItem != null && deleteItem.isVisible() != isDeletable)
			{
				deleteItem.setVisible(isDeletable);
				cacheInvalidated = true;
			}
		}
		if (cacheInvalidated)
			supportInvalidateOptionsMenu();
	}

	/**
	 * True when the bound service holds a playlist that isSameAs this screen's.
	 */
	private boolean isPlaylistActive()
	{
		return audioService != null 
			&& playlist != null
			&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Used to decide whether cancelling makes sense. A queued download can be cancelled as well as
	 * a running one.
	 */
	private boolean isQueuedOrDownloading(String fromUri)
	{
		if (audioCache == null)
			return false;
		
		CacheState status = audioCache.getState(fromUri);
		return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
	}

	private boolean isDownloading(String fromUri)
	{
		if (audioCache == null)
			return false;
		
		CacheState status = audioCache.getState(fromUri);
		return status == CacheState.DOWNLOADING;
	}

	/**
	 * URI of the shown entry, or an empty string when there is no playlist or no item at
	 * trackIndex. Broadcasts are compared against this value.
	 */
	private String getCurrentFile()
	{
		if (playlist != null)
		{
			AudioItem itemToShow = playlist.getItem(trackIndex);
			if (itemToShow != null)
			{
				String fileName = itemToShow.uri; 
				return fileName;
			}
		}
		return "";
	}

	/**
	 * NONE when the cache is not bound; otherwise the cache's state for the URI.
	 */
	private CacheState getCacheState(String uri)
	{
		CacheState status = CacheState.NONE;
		if (audioCache != null)
			status = audioCache.getState(uri);
		return status;
	}

	/**
	 * Like getCacheState, but NONE is replaced by the given default. For example, NONE with
	 * PLAYING gives PLAYING, while DOWNLOADED stays DOWNLOADED.
	 */
	private CacheState stateOrDefault(String uri, CacheState defaultState)
	{
		CacheState status = CacheState.NONE;
		if (audioCache != null)
			status = audioCache.getState(uri);
		if (status == CacheState.NONE)
			status = defaultState;
		return status;
	}

	//Updates the status area with the current cache state
	private void updateStatusFor(String uri)
	{
		if (audioCache == null)
			return;

		setStatusState(getCacheState(uri));
	}

	/**
	 * True when the service is on the shown track of this playlist. It compares the service's
	 * track index, unlike isCurrentTrack, which compares the playlist's current index.
	 */
	private boolean isCurrentPlaying()
	{
		return audioService != null 
			&& playlist != null
			&& playlist.isSameAs(audioService.getPlaylist())
			&& audioService.currentTrackIndex == trackIndex;
	}

	private boolean isCurrentTrack()
	{
		return playlist != null
			&& playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Blank names never match, so broadcasts without a file are ignored.
	 */
	private boolean isCurrentFile(String fileName)
	{
		if (fileName == null || fileName.length() == 0)
			return false;
		return fileName.equals(getCurrentFile());
	}

	private SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Zeroes the bar and sets the time text to 0:00, even if the bar view is not found.
	 */
	private void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private void setCurrentTimeText(String currentTimeDescription)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView == null)
			return;

		currentTimeView.setText(currentTimeDescription);
	}

	//Ensures that the UI reflects the current playback state
	private void syncPlaybackState()
	{
		if (audioService == null)
			return;

		boolean isPlaying = audioService.isPlaying();
		setPlayPauseVisibility(isPlaying);
		
		PlaybackState state = audioService.getState();
		if (state == PlaybackState.Playing)
		{
			updateSeekBar();
			stopBlinking();
			CacheState cacheStatus = stateOrDefault(getCurrentFile(), CacheState.PLAYING);
			setStatusState(cacheStatus);
		}
		else if (state == PlaybackState.Stopped)
		{
			resetSeekBar();
			stopBlinking();
			CacheState cacheStatus = stateOrDefault(getCurrentFile(), CacheState.STOPPED);
			setStatusState(cacheStatus);
		}
		else if (state == PlaybackState.Paused)
		{
			startBlinking();
			setStatusState(CacheState.PAUSED);
		}
		else if (state == PlaybackState.Preparing)
		{
			stopBlinking();
			if (playlist != null)
			{
				AudioItem itemToShow = playlist.getItem(trackIndex);
				boolean isBuffering = false;
				if (itemToShow != null
					&& itemToShow.isRemote()
					&& (audioCache == null || ! audioCache.isCached(itemToShow.uri)))
				{
					isBuffering = true;
				}
				if (isBuffering)
				{
					setStatusMessage(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Looks the bar up again on every call. When the service is prepared on this track, it shows
	 * live duration and position and starts the once-a-second poll. Otherwise it shows the cache's
	 * stored position. Each call installs a new seek listener and updates play and pause
	 * visibility.
	 */
	private void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;

		boolean isCurrent = isCurrentPlaying();

		// Live duration and position are read only when the service is prepared and on the shown
		// track.
		if (audioService.isPrepared() && isCurrent)
		{
			seekBar.setMax(audioService.getDuration());
			int seekPosition = audioService.getCurrentPosition();
			if (seekPosition > 0)
			{
				seekBar.setProgress(seekPosition);
				setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
			}
			else
			{
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int totalTime = audioService.getDuration();
			setTotalTimeText(totalTime > 0 ? TimeFormatter.formatTime(totalTime) : "0:00");

			// Starts the progressUpdater chain, which keeps itself going while playing.
			if (audioService.isPlaying())
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
		else
		{
			AudioItem itemToShow = null;
			if (playlist != null)
			{
				itemToShow = playlist.getItem(trackIndex);
			}
			if (audioCache != null && itemToShow != null)
			{
				int lastPosition = audioCache.getProgress(itemToShow.uri);
				if (lastPosition > 0)
				{
					seekBar.setProgress(lastPosition);
					setCurrentTimeText(TimeFormatter.formatTime(lastPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			else
			{
				// Without a cache or item the bar is zeroed and the time text is left as it is.
				seekBar.setProgress(0);
			}
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Do Nothing
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Do Nothing
			}

			// A user drag seeks the service only when it plays this playlist's shown track. In
			// every case the time text and stored position follow the drag, so a later
			// startPlayback passes that position as SEEK_TO through getSeekPosition.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (audioService == null)
					return;

				if (fromUser)
				{
					boolean shouldHandle = true;
					if (playlist != null && playlist.isSameAs(audioService.getPlaylist()))
					{
						if (audioService.currentTrackIndex != trackIndex)
							shouldHandle = false;
					}
					else
					{
						shouldHandle = false;
					}
					if (shouldHandle)
						audioService.seekTo(progress);

					setCurrentTimeText(TimeFormatter.formatTime(progress));

					if (audioCache != null)
					{
						audioCache.setProgress(getCurrentFile(), progress);
					}
				}
			}
		});

		// The pause button is shown only when the service is playing this episode.
		setPlayPauseVisibility(audioService.isPlaying() && isCurrent);
	}

	/**
	 * Stores trackIndex under "Track", which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates the options menu and keeps the item references that updateMenuItems and
	 * updateGotoTrackItem change later. Share is pinned to the toolbar with an icon, or removed
	 * when showShareItem is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareItem)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Recomputes item visibility whenever the menu is prepared. Goto is visible only when the
	 * service holds this playlist and its current index is set and differs from the shown one. For
	 * example, showing track 3 while track 5 plays makes it visible.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoTrackItem != null)
		{
			if (playlist == null || audioService == null)
			{
				gotoTrackItem.setVisible(false);
			}
			else
			{
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
				if (isPlaying)
				{
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex == -1 || currentTrackIndex == trackIndex)
						gotoTrackItem.setVisible(false);
					else
						gotoTrackItem.setVisible(true);
				}
				else
				{
					gotoTrackItem.setVisible(false);
				}
			}
		}

		// With downloads disabled, no cache or no playlist, all three download items are hidden.
		if ((!downloadsEnabled) || audioCache == null || playlist == null)
		{
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		else
		{
			String uri = getCurrentFile();
			boolean streamable = false;
			AudioItem itemToShow = playlist.getItem(trackIndex);
			if (itemToShow != null
				&& itemToShow.isRemote()
				&& (audioCache == null || ! audioCache.isCached(uri))
				)
			{
				streamable = true;
			}
			if (downloadItem != null)
				downloadItem.setVisible(streamable && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(streamable && isQueuedOrDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible(itemToShow != null && itemToShow.isRemote()
						&& audioCache.isCached(getCurrentFile()));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the long-press menu for the buttons. A streamable episode gets download, cancel,
	 * stream, pause and stop entries as its state allows. Otherwise it gets play, pause and stop.
	 * Rewind and delete are added when a position or cached copy exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without a cache or playlist only the header is set.
		if (audioCache == null || playlist == null)
			return;

		boolean streamable = false;
		String uri = getCurrentFile();
		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem != null)
		{
			if (audioItem.isRemote() && ! audioCache.isCached(getCurrentFile()))
			{
				streamable = true;
			}
		}

		if (streamable)
		{
			if (downloadsEnabled && canDownload(getCurrentFile()))
			{
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFile()))
			{
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			// Stream is offered unless the episode is already streaming, downloading, downloaded,
			// playing or paused.
			if (isDownloadable(uri))
			{
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if (isCurrentPlaying() && audioService.isPlaying())
			{
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if (this.isCurrentPlaying() 
					&& 
						(   audioService.isPlaying()
						 || audioService.isPaused()
						)
					)
			{
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		else
		{
			// With no service, isCurrentPlaying is false, so the condition short-circuits before
			// audioService is used and Play is always added.
			if (audioService == null)
			{
				if ( ! isCurrentPlaying() || !audioService.isPlaying())
				{
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
			else
			{
				if ( ! isCurrentPlaying() || !audioService.isPlaying())
				{
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if (isCurrentPlaying() && audioService.isPlaying())
				{
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentPlaying() 
						&& 
							(   audioService.isPlaying()
							 || audioService.isPaused()
							)
						)
				{
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			}
		}
		// Rewind is offered only when the bar shows a position past zero.
		if (seekBar != null && seekBar.getProgress() > 0)
		{
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		// audioCache is known to be non-null here because of the earlier return.
		if (audioCache.isCached(getCurrentFile()))
		{
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}
	
	/**
	 * Handles the context menu ids 11 to 19 added by onCreateContextMenu. Download and delete go
	 * to the bound cache when possible and otherwise through a service intent. Stop and rewind act
	 * only when this playlist is active.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem menuItem)
	{
		Intent intent = null;
		switch (menuItem.getItemId())
		{
			case 11:
			{
				if (playlist != null)
				{
					AudioItem itemToPlay = playlist.getItem(trackIndex);
					if (itemToPlay != null)
					{
						// A distinct request code keeps this PendingIntent from being treated as
						// the same as earlier ones with equal intents. The cache uses it to start
						// playback after the download finishes.
						int requestId = IdGenerator.next();
						PendingIntent downloadPending =
							Podcast940.createPlayPendingIntent(Podcast940_Episode.this, 
									playlist,
									trackIndex, 
									itemToPlay.title, 
									requestId
									);
						if (audioCache != null)
						{
							audioCache
								.download(getCurrentFile(), false, true, downloadPending);
						}
						else
						{
							//Download the file and then play
							Intent downloadIntent = new Intent(
									"com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", downloadPending);
							startService(downloadIntent);
						}
						break;
					}
				}
				return true;
			}
			case 12:
			{
				if (audioCache != null)
				{
					audioCache.download(getCurrentFile(), false);
				}
				else
				{
					//Download the file only
					intent = new Intent(
							"com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			}
			case 13:
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			// Stream forces STREAM mode, whatever the preferred mode is.
			case 14:
				startPlayback(PlayerType.STREAM);
				break;
			case 15:
				startPlayback(playbackMode);
				break;
			case 16:
				if (isCurrentPlaying())
				{
					pausePlayback();
				}
				return true;
			case 17:
				if (isPlaylistActive())
				{
					intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(),
							AudioService.class);
					startService(intent);
				}
				return true;
			// The service seeks to 0 and the playlist's current item gets a stored position of 0.
			// That item may not be the shown one, so the bar is zeroed only when the shown track
			// is the one playing.
			case 18:
				if (isPlaylistActive())
				{
					//Update the player
					audioService.seekTo(0);
					
					//Update the local cache
					if (audioCache != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								audioCache.setProgress(currentItem.uri, 0);
						}
					}
					
					//Update the local UI
					if (getSeekBar() != null)
					{
						if (isCurrentPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			case 19:
				if (audioCache != null)
				{
					audioCache.deleteCachedFile(getCurrentFile());
				}
				else
				{
					//Delete the cached file
					intent = new Intent(
							"com.mivorio.dev22397.app21851.AudioCache.action.DELETE",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
		}
		// Reached only by the cases that break: 11 with a playable item, 14 and 15.
		getActivityTitleForAnalytics();
		return true;
	}

	/**
	 * Pauses only when the service is on the shown track of this playlist. The cache state is set
	 * to PAUSED before the PAUSE intent goes to the service.
	 */
	private void pausePlayback()
	{
		if (! (audioService != null 
				&& playlist != null
				&& playlist.isSameAs(audioService.getPlaylist())
				&& audioService.currentTrackIndex == trackIndex))
		{
			return;
		}

		if (audioCache != null)
		{
			audioCache.setState(getCurrentFile(), CacheState.PAUSED);
		}

		Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
		startService(intent);
	}

	/**
	 * Decides whether Stream is offered. It is false without a cache and for the streaming,
	 * downloading, downloaded, playing and paused states.
	 */
	private boolean isDownloadable(String uri)
	{
		if (audioCache == null)
			return false;
		
		CacheState status = audioCache.getState(uri);
		return 	      status != CacheState.STREAMING
					&& status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING
					&& status != CacheState.PAUSED
				;
	}
	
	/**
	 * The bar's progress, or 0 when the bar is not found. It becomes the SEEK_TO value and the
	 * stored position.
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
	 * Reuses this instance for a new request. The newest playlist replaces the current one when
	 * there is one, and the track is shown only when the intent names an index; otherwise the
	 * previous track stays.
	 */
	@Override
	public void onNewIntent(final Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
	
			Playlist newPlaylist = Podcast940_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;
	
			int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			if (trackIndex != -1)
			{
				showTrack(trackIndex);
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	/**
	 * Stop, rewind, download, cancel, delete and goto act and return. Preferences and share build
	 * an intent that is started after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (isPlaylistActive())
				{
					intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				return true;
			case R.id.rewind:
				if (isPlaylistActive())
				{
					//Update the player
					audioService.seekTo(0);
					
					//Update the local cache
					if (audioCache != null)
					{
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getCurrentItem();
							if (currentItem != null)
								audioCache.setProgress(currentItem.uri, 0);
						}
					}
					
					//Update the local UI
					if (getSeekBar() != null)
					{
						if (isCurrentPlaying())
						{
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			case R.id.download:
				if (audioCache != null)
				{
					audioCache.download(getCurrentFile(), false);
				}
				else
				{
					//Download the file only
					intent = new Intent(
							"com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentFile());
				}
				return true;
			case R.id.delete:
				if (audioCache != null)
				{
					audioCache.deleteCachedFile(getCurrentFile());
				}
				else
				{
					//Delete the cached file
					intent = new Intent(
							"com.mivorio.dev22397.app21851.AudioCache.action.DELETE",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				return true;
			// Jumps to the playlist's current track, or shows a toast when there is no playlist or
			// no current index.
			case R.id.goto_current_track:
			{
				int messageId = 0;
				if (playlist != null)
				{
					int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1)
					{
						showTrack(currentTrackIndex);
						return true;
					}
					else
					{
						messageId = R.string.no_current_track;
					}
				}
				else
				{
					messageId = R.string.error_no_playlist;
				}
				if (messageId != 0)
					Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
			}
			return true;
			case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				break;
			// The text is the title, then artist, album and date in parentheses when present, then
			// the URI. For example, a title "Ep 4" with artist "A" and a parsable date gives "Ep 4
			// (A, <date>) <uri>". Without a playlist the screen title is used.
			case R.id.share:
				String trackBrief = "";
				trackBrief = getTitle().toString();
				if (playlist != null)
				{
					trackBrief = "";
					AudioItem currentPlaying = playlist.getItem(trackIndex);
					if (currentPlaying != null)
					{
						trackBrief = currentPlaying.title;
						
						String artist = currentPlaying.artist;
						String album = currentPlaying.album;
						String dateString = currentPlaying.date;

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = dateString != null && dateString.length() > 0;
						
						if ( hasArtist || hasAlbum || hasDate )
						{
							trackBrief += " (";
							
							Date date;
							if (hasArtist)
							{
								trackBrief += artist;
								if (hasAlbum)
									trackBrief += ", " + album;
								if (hasDate)
								{
									date = DateParser.parse(dateString);
									if (date != null)
									{
										String formattedDate = 
											DateUtils
												.formatDateTime(
													this, 
													date.getTime(), 
													DateUtils.FORMAT_SHOW_DATE 
														| DateUtils.FORMAT_ABBREV_ALL);
										trackBrief += ", " + formattedDate;
									}
								}
							}
							else if (hasAlbum)
							{
								trackBrief += album;
								if (hasDate)
								{
									date = DateParser.parse(dateString);
									if (date != null)
									{
										String formattedDate = 
											DateUtils
												.formatDateTime(
													this, 
													date.getTime(), 
													DateUtils.FORMAT_SHOW_DATE 
														| DateUtils.FORMAT_ABBREV_ALL);
										trackBrief += ", " + formattedDate;
									}
								}
							}
							else if (hasDate)
							{
								Date itemDate = DateParser.parse(dateString);
								if (itemDate != null)
								{
									String formattedDate = 
										DateUtils.formatDateTime(
											Podcast940_Episode.this, 
											itemDate.getTime(),  
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									// With the date alone, no leading comma is added inside the
									// parentheses.
									trackBrief += formattedDate;
								}
							}
							trackBrief += ")";						
						}
						
						trackBrief += " ";
						trackBrief += currentPlaying.uri;
					}
				}
				
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, trackBrief));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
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

	/**
	 * Whether the parent screen can be reached is decided by the theme checker for "material".
	 */
	@Override
	protected boolean isParentReachable()
	{
		return themeChecker
				.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Starts BlinkController, which runs the toggle runnable.
	 */
	private void startBlinking()
	{
		if (blinker != null)
			blinker.start();
	}

	/**
	 * Does nothing until currentTimeView has been looked up. Otherwise it stops the controller and
	 * leaves the time visible.
	 */
	private void stopBlinking()
	{
		if (blinker == null || currentTimeView == null)
			return;
		
		blinker.stop();
		currentTimeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the playlist if needed, shows the saved or requested track, reads the play mode, binds
	 * both services unless bound or pending, registers the three receivers and refreshes the seek
	 * bar. onStop undoes the binds and registrations.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		if (playlist == null)
		{
			playlist = Podcast940_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			// A trackIndex already set, by the saved state or an earlier start, wins over the
			// intent's extra.
			if (trackIndex != -1)
			{
				this.showTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
					if (trackIndex != -1)
					{
						showTrack(trackIndex);
					}
				}
			}
		}
		
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// The player service is only bound here, with the START action and player type 2.
		// startAndBind starts it when playback begins.
		if ( ! serviceBound && ! bindingInProgress)
		{
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is both started and bound, with BIND_IMPORTANT, so its downloads keep
		// running after this screen unbinds.
		if ( ! cacheBound && ! cacheBinding)
		{
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			startService(intent);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		}
		else if (cacheBound && audioCache != null)
		{
			audioCache.setCurrentFile("audio_cache.dat");
			audioCache.loadIfNotMissing("Podcast940_cache.dat");
		}

		// Each receiver is created and registered once per start. onStop sets it back to null, so
		// the next onStart registers it again.
		if (audioReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
			{
				broadcastManager.registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null)
			{
				broadcastManager.registerReceiver(downloaderReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null)
		{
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
			if (cacheReceiver != null)
			{
				broadcastManager.registerReceiver(cacheReceiver, intentFilter);
			}
		}
		// Runs even before the services connect. It returns after the bar lookup when audioService
		// is still null, and onServiceConnected calls it again.
		updateSeekBar();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Saves the cache before the reference is dropped, then unbinds both services, unregisters the
	 * receivers and clears the cached status and seek bar views so they are looked up again.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		AudioCacheService.saveCache(this, audioCache);

		// Unbinds when bound or when a bind is still pending, and resets both flags so the next
		// onStart binds again.
		if (serviceBound || bindingInProgress)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBinding)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		if (audioReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null)
		{
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null)
		{
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		statusView = null;
		seekBar = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Runs the same content ad load as onCreate when the delayed ad load fires.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
	}
}
