/*
 * Shows one podcast episode from a playlist and drives its playback and offline caching through
 * two bound services, AudioService and AudioCacheService. onStart takes the playlist from
 * Podcast864_PlaylistManager, picks the track index from saved state or the intent, binds both
 * services and registers three local broadcast receivers; onStop saves the cache, unbinds and
 * unregisters them. Taps on the play and pause buttons and choices in the options and context
 * menus become direct service calls or service intents. Service broadcasts flow back into the
 * status text, seek bar, play/pause buttons and download menu items. The shared state is playlist
 * plus trackIndex, from which the current file URI is derived.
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

public class Podcast864_Episode extends MivorioActivity {
    // whether the download actions are offered
    private static final boolean downloadEnabled = true;

    /**
     * Static, so every instance of this screen shares it; isParentReachable queries it with the
     * key "material".
     */
    private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();

    /**
     * Ids for entries of the long-press menu built in onCreateContextMenu and dispatched in
     * onContextItemSelected; the values 11 to 19 are distinct so the switch can tell them apart,
     * and addMenuItem looks them up to avoid adding an entry twice.
     */
    private static final int TRACK_CONTEXT_DOWNLOAD = 12;
    private static final int TRACK_CONTEXT_STREAM = 14;
    private static final int TRACK_CONTEXT_PLAY = 15;
	private static final int TRACK_CONTEXT_DELETE = 19;
    private static final int TRACK_CONTEXT_PAUSE = 16;
	private static final int TRACK_CONTEXT_STOP = 17;
	private static final int TRACK_CONTEXT_REWIND = 18;
    private static final int TRACK_CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int TRACK_CONTEXT_DOWNLOAD_AND_PLAY = 11;

	/**
	 * View references are looked up lazily and cached by their setters; onStop clears statusText
	 * and seekBar so those two are found again on the next use.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView statusText;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ProgressBar downloadProgress;

	/**
	 * Created once and reused; setPlayPauseVisibility also swaps them onto buttonsView, so the
	 * whole button area follows the visible button.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

    /**
     * Stays -1 until onCreate resolves it through ThemeResolver.getThemeId.
     */
    int activityIndex = -1;
	/**
	 * Index into playlist of the episode on screen, or -1 while none is shown; showTrack sets it
	 * only after the playlist yields an item for the index, and it survives recreation under the
	 * "Track" key.
	 */
	private int trackIndex = -1;
    /**
     * Play mode used by the play button and the context Play entry; it holds STREAM only until
     * onStart reads the default from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    /**
     * The connected flags are set by the ServiceConnection callbacks and the requested flags just
     * before bindService; onStart binds only when both are false so a pending bind is not
     * repeated, and onStop unbinds when either is true.
     */
    private boolean audioServiceConnected;
    private boolean audioBindRequested;
    private boolean cacheServiceConnected;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver is null while unregistered; onStart registers one only when its field is null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Passed to applyThemeColor to mean "take the tint from the toolbar_theme attribute";
     * onToolbarSwatchReady treats a -1 title colour the same way, as no colour given.
     */
    private static final int toolbarColorDefault = -1;
    private static final int tintColorDefault = -536870913;
    /**
     * Set from the title colour in onToolbarSwatchReady and painted onto the controls and header
     * backgrounds.
     */
    private int toolbarColor;
	private int tintColor = tintColorDefault;
    private boolean shareEnabled = true;
	private Playlist playlist;
	/**
	 * Captured in onCreateOptionsMenu so their visibility can be toggled later from
	 * onPrepareOptionsMenu, updateDownloadMenuItems and updateGotoMenuItem; they stay null until
	 * the menu is first created, and each user checks for null.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

    /**
     * Created with the thread that constructs the activity; used only to post the delayed status
     * refresh after a cached file is deleted.
     */
    private final Handler handler = new Handler();

    /**
     * Finds the seek bar on first use and caches it; after onStop clears the field, the next call
     * looks it up again.
     */
    private SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		return seekBar;
	}

    /**
     * Prefers the cache's own state for the URI and falls back to the given state when the cache
     * service is unbound or reports NONE. For example a downloaded episode that starts playing
     * shows DOWNLOADED, while an uncached one passed PLAYING shows PLAYING.
     */
    private CacheItem.CacheState resolveCacheState(String currentFileUri, CacheItem.CacheState fallback) {
		CacheItem.CacheState cacheItemState = audioCacheService != null
				? audioCacheService.getState(currentFileUri)
				: CacheItem.CacheState.NONE;
		return (cacheItemState != CacheItem.CacheState.NONE) ? cacheItemState : fallback;
	}

    /**
     * With -1 the tint comes from the colour behind the toolbar_theme attribute, and if that
     * attribute resolves to 0 tintColor keeps its previous value; any other value becomes the tint
     * directly. The tint then recolours the play and pause icons with SRC_IN, which keeps their
     * shape and replaces their colour, and the time, status, track and date texts; views absent
     * from the layout are skipped.
     */
    private void applyThemeColor(int secondaryColor) {
		if (secondaryColor == -1) {
			int secondaryResId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
			if (secondaryResId != 0) {
				secondaryColor = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, secondaryResId));
				tintColor = secondaryColor;
			}
		} else {
			tintColor = secondaryColor;
		}

		ImageView playView = (ImageView) this.findViewById(R.id.play);
		if (playView != null) {
			playView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
		if (pauseView != null) {
			pauseView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setTextColor(tintColor);
		}
		TextView statusView = (TextView) this.findViewById(R.id.status_text);
		if (statusView != null) {
			statusView.setTextColor(tintColor);
		}
		TextView timeTotalView = (TextView) this.findViewById(R.id.time_total);
		if (timeTotalView != null) {
			timeTotalView.setTextColor(tintColor);
		}
		TextView trackTextView = (TextView) this.findViewById(R.id.track_text);
		if (trackTextView != null) {
			trackTextView.setTextColor(tintColor);
		}
        TextView dateTextView = (TextView) this.findViewById(R.id.date_text);
		if (dateTextView != null) {
			dateTextView.setTextColor(tintColor);
		}
	}

	/**
	 * Attached to the pause button, and to buttonsView while the pause button is the visible one.
	 */
	final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pausePlayback();
		}
	}

	/**
	 * Plays the shown track in the current playerType, which onStart reads from preferences.
	 */
	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			playTrack(playerType);
            getActivityTitleForAnalytics();
        }
	}

	/**
	 * Flipped by doBlink on each tick; true means the next tick makes the current time visible.
	 */
	private boolean statusBlinkVisible;

    /**
     * Reconciles this screen's playlist with the one the audio service already holds once the bind
     * completes, then updates the seek bar, menu and paused blinking.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service; if that reference comes back null the
            // callback returns without marking the service connected.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			if (audioService == null) {
				return;
			}
			audioServiceConnected = true;
			// Runs before the playlist reconciliation below, so it compares the service against
			// whatever playlist this screen held when the bind completed.
			updateSeekBar();
			if (playlist != null) {
				// playlist is set, but we still need to determine if we need to use the service playlist first, or the one we already set
				Playlist playlistToUse = audioService.getPlaylist();
				// An empty or missing service playlist is replaced by ours, together with player
				// type 2, the same value this activity puts into its play and start intents.
				if (playlistToUse == null || playlistToUse.size() == 0) {
					playlistToUse = playlist;
					audioService.setPlaylist(playlistToUse);
					audioService.playerType = 2;
				} else {
					// the service already has a playlist, so we need to figure out which one we need to use
					if (playlist.isSameAs(playlistToUse)) {
						// they are the same, so use the service's one
						playlist = playlistToUse;
					} else if (playlistToUse.playbackState != AudioService.PlaybackState.Preparing &&
							playlistToUse.playbackState != AudioService.PlaybackState.Playing &&
							playlistToUse.playbackState != AudioService.PlaybackState.Paused) {
						// they are not the same and the service is not playing or paused, so use the current one
						playlistToUse = playlist;
						audioService.setPlaylist(playlistToUse);
						audioService.playerType = 2;
					}
				}
				// When the service is busy with a different playlist neither side is replaced, so
				// this screen keeps showing its own playlist while the service keeps playing the
				// other. Invalidating the menu makes onPrepareOptionsMenu recompute the
				// goto-current entry now that the service is bound.
				supportInvalidateOptionsMenu();
				// The blinking paused display resumes only when the service is paused on exactly
				// the item this screen shows.
				if (audioService != null && playlist.getCurrentIndex() == trackIndex && audioService.state == AudioService.PlaybackState.Paused) {
					AudioItem item = playlist.getCurrentItem();
					if (item != null && item.isSameAs(audioService.getCurrentItem())) {
						startBlink();
					}
				}
			} else {
				// playlist is not set, use the playlist in the service
				Playlist playlistToUse = audioService.getPlaylist();
				// A service playlist is adopted only when it has items and was started with player
				// type 2.
				if (playlistToUse != null && playlistToUse.size() > 0) {
					if (audioService.getPlayerType() == 2) {
						// The playlist records which activity started it. An exact class-name
						// match, or this class name containing the playlist's activityName, both
						// lead to adopting it and showing its current track; any other playlist is
						// left alone.
						String shortActivityClassName = getClass().getName();
						if (!shortActivityClassName.equals(playlistToUse.activityClassName)) {
							if (shortActivityClassName.contains(playlistToUse.activityName)) {
								playlist = playlistToUse;
								showTrack(playlist.getCurrentIndex());
							}
						} else {
							playlist = playlistToUse;
							showTrack(playlist.getCurrentIndex());
						}
					}
				}
			}
        }

        // The binding itself stays in place after this callback, so audioBindRequested is left set
        // and onStop still unbinds.
        public void onServiceDisconnected(ComponentName className) {
            audioServiceConnected = false;
			audioService = null;
        }
    };

    /**
     * On bind, points the cache service at its two data files, then refreshes the status text,
     * seek position and download menu for the shown track.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheServiceConnected = true;
			if (audioCacheService != null) {
				// onStart repeats setCurrentFile and loadIfNotMissing when the service is already
				// connected, so both paths select the same two files.
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing("Podcast864_cache.dat");
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        updateCacheStatus(item.uri);
                        // True only when the audio service holds this playlist and sits on the
                        // shown track; in that case the service's live position is kept, otherwise
                        // the position stored in the cache is put onto the seek bar.
                        final boolean serviceMatchesPlaylist = audioService != null && !(!playlist.isSameAs(audioService.getPlaylist()) || audioService.currentTrackIndex != trackIndex);
						if (!serviceMatchesPlaylist) {
                            restoreSeekProgress(item.uri);
                        }
                    }
                    updateDownloadMenuItems();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
			cacheServiceConnected = false;
            audioCacheService = null;
        }
    };

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }
	
    /*
     * Instantiation
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Podcast864_activity_title);
		// The controls layout is inflated into the music_controls stub; an inflated id of -1
		// (View.NO_ID) lets the inflated root keep the id it has in episode_controls, and the stub
		// is hidden if inflation returns nothing.
		ViewStub controlsViewStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (controlsViewStub != null) {
			controlsViewStub.setLayoutResource(R.layout.episode_controls);
			controlsViewStub.setInflatedId(-1);
            View controlsView = controlsViewStub.inflate();
			if (controlsView == null) {
				controlsViewStub.setVisibility(View.GONE);
			}
		}
		// Each button is looked up once, given its click listener and registered for the context
		// menu, so a long press on it opens the episode actions built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = (View) this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

        // The theme id is resolved once per instance; any value other than -1 is kept.
        if (activityIndex == -1) {
            activityIndex = ThemeResolver.getThemeId(this, "com.mivorio.dev22397.app21851.Podcast864");
        }

		// Restores the shown track index; showTrack runs here only when a playlist is already
		// present, otherwise onStart shows the index once the playlist is loaded.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
        // a playlist without a track index takes the index from the intent
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
				// The playlist is replaced by the manager's loaded one before showing the index;
				// showTrack ignores an index for which getItem returns null, so a missing
				// TRACK_INDEX shows nothing.
				playlist = Podcast864_PlaylistManager.getLoadedPlaylist();
				showTrack(index);
            }
        }
		findViewById(R.id.contentAdLayout);
		AdManager.loadContentAds();
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The -1 value takes the tint from the theme until onToolbarSwatchReady supplies a colour.
        applyThemeColor(toolbarColorDefault);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        findViewById(R.id.contentAdLayout);
        AdManager.loadContentAds();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reuses this screen for a new episode request: the manager's playlist replaces the
        // current one when present, and an absent or -1 TRACK_INDEX leaves the shown track as it
        // was.
        if (intent != null) {
            setIntent(intent);
			// we get a new intent, so we need to respond accordingly.
			Playlist possiblePlaylist = Podcast864_PlaylistManager.getLoadedPlaylist();
			if (possiblePlaylist != null) {
				playlist = possiblePlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
        }
    }
	
    /*
     * Options Menu
     */

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            // Builds "title (artist, album, date) uri" from whichever of the three extras are
            // non-empty and shares it as plain text inside the listening_to string. For example
            // artist "Host", no album and a parseable date give "Title (Host, <formatted date>) "
            // followed by the episode URI. Without a playlist the activity title is shared
            // instead.
            case R.id.share: {
                String shareText = "";
                String audioTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        String itemTitle = selectedItem.title;
                        String extra1 = selectedItem.artist;
                        String extra2 = selectedItem.album;
                        String extra3 = selectedItem.date;

                        boolean hasExtra1 = extra1 != null && extra1.length() > 0;
                        boolean hasExtra2 = extra2 != null && extra2.length() > 0;
                        boolean hasExtra3 = extra3 != null && extra3.length() > 0;

                        // build the 'title (extra1, extra2, extra3)' string, only including existing extras
                        if (hasExtra1 || hasExtra2 || hasExtra3) {
                            String audioInfo = itemTitle + " (";
                            if (hasExtra1) {
                                // start with just extra1 (if it exists)
                                audioInfo += extra1;
                                if (hasExtra2) {
                                    // add a comma between extra1 and extra2
                                    audioInfo += ", " + extra2;
                                }
                                if (hasExtra3) {
                                    // The date part is added only when DateParser understands it,
                                    // formatted as a date with abbreviated month and no time;
                                    // unparseable text is left out rather than shown raw.
                                    Date longDate = DateParser.parse(extra3);
                                    if (longDate != null) {
                                        final int shareDateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
                                        String longDateString = DateUtils.formatDateTime(this, longDate.getTime(), shareDateFlags);
                                        audioInfo += ", " + longDateString;
                                    }
                                }
                            } else if (hasExtra2) {
                                // start with just extra2 (if it exists)
                                audioInfo += extra2;
                                if (hasExtra3) {
                                    Date longDate = DateParser.parse(extra3);
                                    if (longDate != null) {
                                        final int shareDateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
                                        String longDateString = DateUtils.formatDateTime(this, longDate.getTime(), shareDateFlags);
                                        audioInfo += ", " + longDateString;
                                    }
                                }
                            } else if (hasExtra3) {
                                // only extra3, showing the date and not the time
                                Date shortDate = DateParser.parse(extra3);
                                if (shortDate != null) {
                                    final int shareDateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
                                    String shortDateFormatted = DateUtils.formatDateTime(this, shortDate.getTime(), shareDateFlags);
                                    audioInfo += shortDateFormatted;
                                }
                            }
                            itemTitle = audioInfo + ")";
                        }

                        String trackTitle = itemTitle + " ";
                        String mediaUrl = selectedItem.uri;

                        // include podcast title plus episode link
                        shareText = trackTitle + mediaUrl;
                    }
                    // With a playlist, the built text replaces the activity title even when no
                    // item exists at trackIndex, in which case the shared title is empty.
                    audioTitle = shareText;
                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String message = getString(R.string.listening_to, audioTitle);
                i.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(i);
                return true;
            }
            // Stop is sent as a service intent, and only while the service holds this playlist,
            // whichever track it is on.
            case R.id.stop: {
				boolean isPlaying = isPlaylistPlaying();
				if (isPlaying) {
					Intent stopIntent = new Intent(Action_Stop, null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
            }
            return true;
			case R.id.rewind: {
				// isPlaylistPlaying guarantees audioService is non-null before seekTo. The stored
				// progress is zeroed for the playlist's current item, which need not be the shown
				// one, while the seek bar and time are reset only when the service is on the shown
				// track.
				boolean isPlaying = isPlaylistPlaying();
				if (isPlaying) {
					audioService.seekTo(0);
					// immediately write the progress back to disk for convenience
					if (audioCacheService != null && playlist != null) {
						AudioItem playingItem = playlist.getCurrentItem();
						if (playingItem != null) {
							audioCacheService.setProgress(playingItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
                }
            }
            return true;
            case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
            }
            return true;
			// Moves the display to the playlist's current index; a toast explains why nothing
			// happened when there is no playlist or no current track.
			case R.id.goto_current_track: {
				int currentTrackIndex = -1;
				int messageId = -1;
				if (playlist != null) {
					currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						showTrack(currentTrackIndex);
					} else {
						messageId = R.string.no_current_track;
					}
				} else {
					messageId = R.string.error_no_playlist;
				}
				if (messageId != -1) {
					Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				}
            }
            return true;
            // Uses the bound cache service directly, or starts it with a DOWNLOAD intent carrying
            // the same URI and autoplay false when it is not bound yet.
            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileUri());
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
            }
            return true;
            // Cancelling needs the bound cache service; without it nothing happens.
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUri());
                }
            }
            return true;
            // Deletes through the bound service, or sends a DELETE intent with the URI when the
            // service is not bound.
            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFileUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileUri());
                    startService(deleteIntent);
                }
            }
            return true;

        }

		return super.onOptionsItemSelected(item);
	}

	/*
     * Contextual Menu
     */

	private boolean canDownload(String fromUri) {
		// Without the cache service no download is offered. Otherwise a download is refused only
		// for a URI that is queued, downloading, downloaded or playing; NONE and every other state
		// are accepted.
		if (audioCacheService == null) {
			return false;
		}
		// note that state may be 'NONE', but we'll start a download anyway, so everything is OK
		CacheItem.CacheState state = audioCacheService.getState(fromUri);
		return state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
	}

	/**
	 * Adds the entry only if the menu has no item with that id yet, so an id appears at most once.
	 */
	private void addMenuItem(ContextMenu menu, int id, int stringResourceId) {
		MenuItem playerModeItem = menu.findItem(id);
		if (playerModeItem == null) {
			menu.add(0, id, 0, stringResourceId);
		}
	}

	/**
	 * Builds the long-press menu from the shown track's state; nothing beyond the header is added
	 * until both the cache service and the playlist are available.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
        }
		menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (audioCacheService != null && playlist != null) {
            AudioItem currentItem = playlist.getItem(trackIndex);
            boolean isMedia = currentItem != null && currentItem.isRemote();

		    // Remote episodes not yet in the cache get the download, cancel and stream entries;
		    // cached or non-remote items fall to the branch that plays from the file.
		    if (isMedia && !audioCacheService.isCached(getCurrentFileUri())){
				if (downloadEnabled && canDownload(getCurrentFileUri())) {
					addMenuItem(menu, TRACK_CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, TRACK_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
				}
				if (isQueuedOrDownloading(getCurrentFileUri())) {
					addMenuItem(menu, TRACK_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

                // Stream is offered only while the cache is not already streaming, downloading,
                // holding, playing or pausing this file.
                boolean isCacheStateCommitted = false;
                if (audioCacheService != null) {
                    CacheItem.CacheState state = audioCacheService.getState(getCurrentFileUri());
                    isCacheStateCommitted = state == CacheItem.CacheState.STREAMING || state == CacheItem.CacheState.DOWNLOADING || state == CacheItem.CacheState.DOWNLOADED || state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.PAUSED;
                }
                if (!isCacheStateCommitted) {
                    addMenuItem(menu, TRACK_CONTEXT_STREAM, R.string.audio_context_menu_stream);
                }

				// isCurrentTrackPlaying checks audioService for null first, so isPlaying and
				// isPaused are reached only with a bound service that is on this playlist and
				// track.
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, TRACK_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, TRACK_CONTEXT_STOP, R.string.audio_context_menu_stop);
				}
			} else { // using cache file for playing and play/pause/stop
                if (audioService == null) {
					// service is not available, so we do not have the ability to stop
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, TRACK_CONTEXT_PLAY, R.string.audio_context_menu_play);
					}
                } else {
					// Play is offered whenever the shown track is not the one actively playing,
					// which includes a paused track.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, TRACK_CONTEXT_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, TRACK_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, TRACK_CONTEXT_STOP, R.string.audio_context_menu_stop);
					}
				}
            }
			// Rewind depends only on the seek bar having moved past zero, whatever the service
			// state.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, TRACK_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
			}
			// Delete appears for any cached file, regardless of which branch above ran.
			if (audioCacheService.isCached(getCurrentFileUri())) {
				addMenuItem(menu, TRACK_CONTEXT_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * STREAM, PLAY and a successful DOWNLOAD_AND_PLAY leave the switch through break and reach the
	 * analytics title call at the end; every other handled entry returns true directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
		switch (item.getItemId()) {
			// Stream forces STREAM mode regardless of the preference held in playerType.
			case TRACK_CONTEXT_STREAM: {
				playTrack(PlayerType.STREAM);
            }
            break;
			case TRACK_CONTEXT_PLAY: {
				playTrack(playerType);
            }
            break;
			case TRACK_CONTEXT_PAUSE: {
				if (isCurrentTrackPlaying()) {
					pausePlayback();
                }
            }
            return true;
			case TRACK_CONTEXT_STOP: {
				if (isPlaylistPlaying()) {
					intent = new Intent(Action_Stop, null, getApplicationContext(), AudioService.class);
					startService(intent);
                }
            }
            return true;
			case TRACK_CONTEXT_REWIND: {
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					// immediately write the progress back to disk for convenience
					if (audioCacheService != null && playlist != null) {
						AudioItem playingItem = playlist.getCurrentItem();
						if (playingItem != null) {
							audioCacheService.setProgress(playingItem.uri, 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
                }
            }
            return true;

			// TRACK context menu download items
			case TRACK_CONTEXT_DOWNLOAD_AND_PLAY: {
                // Creates a PendingIntent that plays this playlist at the shown track and hands it
                // to the download with autoplay set, so playback can start once the file is ready.
                // Without a playlist or an item at trackIndex the case returns true without doing
                // anything.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        int requested_id = IdGenerator.next();
						PendingIntent autoPlayIntent = Podcast864.createPlayPendingIntent(this, playlist, trackIndex, selectedItem.title, requested_id);
						if (audioCacheService != null) {
                            audioCacheService.download(getCurrentFileUri(), false, true, autoPlayIntent);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileUri());
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(downloadIntent);
                        }
                        break;
                    }
                }
            }
            return true;
			case TRACK_CONTEXT_DOWNLOAD: {
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFileUri(), false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileUri());
					downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
            }
            return true;
			case TRACK_CONTEXT_CANCEL_DOWNLOAD: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFileUri());
                }
            }
            return true;
			case TRACK_CONTEXT_DELETE: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFileUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentFileUri());
                    startService(deleteIntent);
                }
            }
            return true;
			default:
				return super.onContextItemSelected(item);
		}

        getActivityTitleForAnalytics();
        return true;
	}

    /*
     * Options Menu
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the items whose visibility changes later. The share item is forced
        // into the toolbar with its share icon while sharing is enabled, and removed from the menu
        // otherwise.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		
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

    /**
     * Goto-current appears only when the service holds this playlist and the playlist's current
     * index is set and differs from the shown track; for example a current index of 3 while track
     * 5 is shown makes it visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			// enable or disable goto current based on playlist and trackIndex
			if (playlist == null || audioService == null) {
				gotoCurrentItem.setVisible(false);
			} else {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				int playlistTrackIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaylistPlaying && (playlistTrackIndex != -1 && playlistTrackIndex != trackIndex));
            }
        }

		// Download and cancel follow the cache state for remote, uncached episodes; delete is
		// hidden here in every branch, and all three are hidden without the cache service or a
		// playlist.
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFileUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isMedia = currentItem != null && currentItem.isRemote();
            if (isMedia && !audioCacheService.isCached(fromUri)){
				if (downloadItem != null) {
					downloadItem.setVisible(canDownload(fromUri));
				}
				if (cancelDownloadItem != null) {
					cancelDownloadItem.setVisible(isQueuedOrDownloading(fromUri));
				}
				if (deleteItem != null) {
					deleteItem.setVisible(false);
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

	/**
	 * Returns "" when there is no playlist or no item at trackIndex; isCurrentFile and the
	 * receivers reject empty URIs, so this value never matches a broadcast.
	 */
	private String getCurrentFileUri() {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) return item.uri;
		}
		return "";
	}

	/*
     * Lifecycle
     */

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the playlist and shown track, reads the play mode, binds both services if needed and
     * registers the receivers; onStop undoes the binding and registration.
     */
    @Override
    public void onStart() {
        super.onStart();

		// The playlist loaded by Podcast864_PlaylistManager is taken only when none is set yet.
		if (playlist == null) {
			playlist = Podcast864_PlaylistManager.getLoadedPlaylist();
		}

		if (playlist != null) {
            // This local shadows the field; a saved or previously shown index wins over the
            // intent's TRACK_INDEX, and the field changes only through showTrack.
            int trackIndex = -1;
            if (this.trackIndex != -1) {
                trackIndex = this.trackIndex;
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
            }
        }

		// Read again on each start, so a changed preference applies when the user returns to this
		// screen.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		// The Start intent carries player type 2; BIND_AUTO_CREATE creates the service if it is
		// not running.
		if (!audioServiceConnected && !audioBindRequested) {
            audioBindRequested = true;
			// Create the intent
			Intent intent = new Intent(Action_Start, null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
			// Bind to the service
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

        // The cache service is started as well as bound, so it keeps running after onStop unbinds;
        // BIND_IMPORTANT raises its priority while bound. When it is already connected, the two
        // cache files are selected again instead.
        if (!cacheServiceConnected && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent audioCacheServiceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            startService(audioCacheServiceIntent);
			bindService(audioCacheServiceIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } else {
            if (cacheServiceConnected && audioCacheService != null) {
				audioCacheService.setCurrentFile("audio_cache.dat");
				audioCacheService.loadIfNotMissing("Podcast864_cache.dat");
            }
        }

		// Created only when null; onStop unregisters and clears all three, so each start registers
		// exactly one of each.
		if (audioServiceReceiver == null) {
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

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
            }
        }
		// If the audio service is not bound yet this only looks up the seek bar; the connection
		// callback calls it again once bound.
		updateSeekBar();
}

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The cache is saved first, while audioCacheService still refers to the bound service, because
     * the unbind below clears that field.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Save the cache service state
        AudioCacheService.saveCache(this, audioCacheService);

        // Disconnect from the services
        if (audioServiceConnected || audioBindRequested) {
            // Unbinding when only a request is pending also drops a bind that has not connected
            // yet; both flags are reset so the next onStart binds again.
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioBindRequested = false;
			audioService = null;
        }
        if (cacheServiceConnected || cacheBindRequested) {
            unbindService(audioCacheServiceConnection);
            cacheServiceConnected = false;
            cacheBindRequested = false;
            audioCacheService = null;
        }
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if (fileDownloaderReceiver != null) {
            broadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
		// These two cached views are dropped here; their lazy getters and setters look them up
		// again later.
		statusText = null;
		seekBar = null;
    }

    /**
     * Only the track index is saved; onStart reads the playlist again from
     * Podcast864_PlaylistManager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Miscellaneous
     */
 
    @Override
    protected void setContentView() {
		setContentView(R.layout.audio_episode_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast864_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A title colour of -1 leaves the controls and header backgrounds unchanged; the secondary
     * colour is always passed on, so -1 there makes applyThemeColor fall back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int titleTextColor, int secondaryTextColor) {
        // update controls toolbar and header bar
        if (titleTextColor != -1) {
            toolbarColor = titleTextColor;
            LinearLayout controlsView = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(toolbarColor);
            }
            LinearLayout episodeHeaderView = (LinearLayout) this.findViewById(R.id.episode_header);
            if (episodeHeaderView != null) {
                episodeHeaderView.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColor(secondaryTextColor);
    }

	/*
     * Music Player
     */

    static final String Action_Start = "com.mivorio.dev22397.app21851.audio.action.START";
    /**
     * Actions for AudioService intents: Start is used when binding, Stop and Pause go through
     * startService, Play goes through startAudioIntent.
     */
    static final String Action_Stop = "com.mivorio.dev22397.app21851.audio.action.STOP";
    static final String Action_Play = "com.mivorio.dev22397.app21851.audio.action.PLAY";
    static final String Action_Pause = "com.mivorio.dev22397.app21851.audio.action.PAUSE";

	/**
	 * Nothing happens unless the service is on this playlist and shown track; the cache entry is
	 * marked PAUSED before the pause intent is sent to the service.
	 */
	private void pausePlayback() {
		// can pause if the current playlist is playing and the current track is the one playing in the playlist
		boolean isPlaying = audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex);
		if (isPlaying) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentFileUri(), CacheItem.CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent(Action_Pause, null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
        }
	}

    /**
     * Local files and assets play directly. Remote, non-live items play from the cache when
     * downloaded, stream when playMode is STREAM, or otherwise start a download; no other item
     * kind has a branch, so nothing is sent for it. Each play path puts the current seek bar
     * position both into SEEK_TO and into the cache's stored progress.
     */
    private void playTrack(PlayerType playMode) {
        // For an invalid track index nothing is sent to the service.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // When bound, the service receives this playlist and autoplay before any intent is
            // sent.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (!item.isLocalFile() && !item.isAsset()) {
                    if (!item.isLiveStream() && item.isRemote()) {
                        if (audioCacheService != null) {
                            if (audioCacheService.isCached(item.uri)) {
                                // already downloaded, so play the cached file
                                Intent intent = new Intent(Action_Play, null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                                audioCacheService.setProgress(item.uri, seekPosition);
                                // The status shows STREAMING when the service is already streaming
                                // this same file, PLAYING otherwise.
                                setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                startAudioIntent(intent);
                                return;
                            }
                            if (playMode == PlayerType.STREAM) {
                                Intent intent = new Intent(Action_Play, null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                                audioCacheService.setProgress(item.uri, seekPosition);
                                // The status shows PLAYING when the service already plays this
                                // file from the cache, STREAMING otherwise.
                                setStatusText(audioService != null && isCurrentFile(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache()
                                        ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                startAudioIntent(intent);
                                return;
                            }
                            // Download mode stores the seek position before the download starts
                            // and passes true as the second argument, where the menu downloads
                            // pass false; a failed start or missing external storage is reported
                            // by toast.
                            if (canDownload(item.uri)) {
                                // download first, playback starts from the cache
                                String fromUri = item.uri;
                                if (fromUri != null && fromUri.length() > 0) {
                                    if (NetworkChecker.isExternalStorageAvailable()) {
                                        audioCacheService.setProgress(item.uri, getSeekPosition());
                                        if (!audioCacheService.download(fromUri, true)) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                        return;
                                    }
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                                return;
                            }
                        } else {
                            // With no cache service bound, a remote item is neither played nor
                            // downloaded; only the toast appears.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // local content is played directly
                    Intent intent = new Intent(Action_Play, null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(item.uri, seekPosition);
                    }
                    setStatusText(CacheItem.CacheState.PLAYING);
                    startAudioIntent(intent);
                }
            }
        }
    }

    /**
     * Starts the service with the play intent, then binds with that same intent when not yet
     * connected, setting audioBindRequested so onStop unbinds; when already connected it refreshes
     * the seek bar at once.
     */
    private void startAudioIntent(Intent intent) {
        startService(intent);
        if (!audioServiceConnected) {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

	/**
	 * True when the service holds a playlist isSameAs this one, whatever its state or track;
	 * playback state is not checked.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Also requires the service's current track to be the shown one; play state is not checked
	 * here either, so callers add isPlaying or isPaused where they need it.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && (playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex);
	}

	/*
     * UI
     */

    private void showTrack(int idx) {
        // Fills the header for idx, then refreshes status, download progress, total time, seek
        // position, menus and play state in that order. An index with no item is ignored and
        // leaves trackIndex unchanged.
        if (playlist != null) {
            AudioItem item = playlist.getItem(idx);
            if (item != null) {
                trackIndex = idx;
                String rawTitleString = item.title;
                String rawDescriptionString = item.description;
                String rawOtherString = item.date;
                String dateString = "";
                // A date DateParser understands is shown relative to now, abbreviated and at
                // minute resolution; unparseable text is shown as it is, and an empty date hides
                // the view below.
                if (rawOtherString != null && rawOtherString.length() > 0) {
                    Date date = DateParser.parse(rawOtherString);
                    Date today = new Date();
                    if (date != null) {
                        dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateString = rawOtherString;
                    }
                }
                TextView textView = (TextView) this.findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(rawTitleString);
				}
                TextView trackView = (TextView) this.findViewById(R.id.track_text);
				String trackString = null;
				if (trackIndex == -1 || playlist == null) {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				} else {
					// x_of_y receives a 1-based position, so index 0 of a 12-item playlist reads
					// as 1 of 12.
					trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackString);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				TextView dateView = (TextView) this.findViewById(R.id.date_text);
                if (dateString != null && dateString.length() > 0) {
                    if (dateView != null) {
						dateView.setText(dateString);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView descriptionView = (TextView) this.findViewById(R.id.description_text);
				if (descriptionView != null) {
					descriptionView.setText(rawDescriptionString != null ? rawDescriptionString : getString(R.string.no_description));
				}

				// set the artist attribution if it exists
				TextView artistHeader = (TextView) this.findViewById(R.id.artist_heading);
				View artistLine = (View) this.findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);
				CharSequence artistText = "";
				if (artistText.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(artistText);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				updateCacheStatus(item.uri);
				// The download bar stays only while this file is downloading;
				// FileDownloaderReceiver keeps it updated.
				if (getCacheState(item.uri) != CacheItem.CacheState.DOWNLOADING) {
					hideDownloadProgress();
				}
				// if media, get media info if it exists and show it
				if (item.duration > 0) {
					// The seek bar uses the same units as the service position, so a duration of
					// 90 gives a max of 90000.
					setTotalTimeText(TimeFormatter.formatDuration(item.duration));
					// if media, update the max of the seekbar accordingly
					if (getSeekBar() != null) {
						seekBar.setMax(item.duration * 1000);
					}
				}
				// The stored progress is restored before syncPlaybackState, which replaces it with
				// the live position when the service is playing this track.
				restoreSeekProgress(item.uri);
				updateGotoMenuItem();
				updateDownloadMenuItems();
				// audio state sync
				syncPlaybackState();
				getActivityTitleForAnalytics();
                String trackFormatted = "Podcast (" + ThemeResolver.getThemeName(this, activityIndex) + ")";
			}
        }
    }

	/**
	 * Sets visibility from the cache state and invalidates the options menu only when some item
	 * actually changed, so the many calls from broadcasts cause no redraw while nothing changes.
	 */
	private void updateDownloadMenuItems() {
		boolean toolbarNeedsRedraw = false;
		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentFileUri();
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean isMedia = currentItem != null && currentItem.isRemote();
			boolean canDownloadNow = isMedia && !audioCacheService.isCached(fromUri);
			// state is valid, let services keep track
			if (downloadItem != null) {
				boolean current = downloadItem.isVisible();
				// Download needs a remote, uncached episode whose state canDownload accepts.
				boolean next = canDownloadNow && canDownload(fromUri);
				if (current != next) {
					downloadItem.setVisible(next);
					toolbarNeedsRedraw = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean current = cancelDownloadItem.isVisible();
				// Only DOWNLOADING counts here, while onPrepareOptionsMenu and the context menu
				// also count QUEUED.
				boolean next = canDownloadNow && isDownloading(fromUri);
				if (current != next) {
					cancelDownloadItem.setVisible(next);
					toolbarNeedsRedraw = true;
				}
			}
			if (deleteItem != null) {
				boolean current = deleteItem.isVisible();
				boolean next = canDownloadNow && audioCacheService.isCached(getCurrentFileUri());
				if (current != next) {
					deleteItem.setVisible(next);
					toolbarNeedsRedraw = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					toolbarNeedsRedraw = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					toolbarNeedsRedraw = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					toolbarNeedsRedraw = true;
				}
			}
		}
		if (toolbarNeedsRedraw) {
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * False without the cache service; otherwise true only for the DOWNLOADING state.
	 */
	private boolean isDownloading(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState state = audioCacheService.getState(uri);
		return state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * False without the cache service; QUEUED counts as well as DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		if (audioCacheService == null) {
			return false;
		}
		CacheItem.CacheState state = audioCacheService.getState(uri);
		return state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING;
	}

	/**
	 * Reports NONE while the cache service is unbound.
	 */
	private CacheItem.CacheState getCacheState(String mediaUri) {
		if (audioCacheService != null) {
			return audioCacheService.getState(mediaUri);
		}
		return CacheItem.CacheState.NONE;
	}

	/**
	 * A null or empty name is never current, so broadcasts without a file are ignored.
	 */
	private boolean isCurrentFile(String file) {
		boolean isCurrent = file != null && file.length() > 0 && file.equals(getCurrentFileUri());
		return isCurrent;
	}

	/**
	 * Re-finds the seek bar on each call and returns early without a seek bar or a bound service.
	 * Otherwise it shows the service's live position and duration when the service is prepared on
	 * the shown track, or the progress stored in the cache for the shown item, and schedules
	 * progressUpdater one second later while playing. It then installs the touch listener and sets
	 * the play/pause buttons.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService == null) {
			return;
		}
		boolean isPlaylistPlaying = playlist != null && playlist.isSameAs(audioService.getPlaylist());
		boolean isCurrentTrack = isPlaylistPlaying && audioService.currentTrackIndex == trackIndex;
		if (audioService.isPrepared() && isCurrentTrack) {
			// if media, get max and update the seek bar, set the progress, and set the totalTimeText to max
			seekBar.setMax(audioService.getDuration());
			int progress = audioService.getCurrentPosition();
			String progressTime = "0:00";
			if (progress > 0) {
				seekBar.setProgress(progress);
				progressTime = TimeFormatter.formatTime(progress);
			} else {
				seekBar.setProgress(0);
			}
			setCurrentTimeText(progressTime);
			int max = audioService.getDuration();
			String totalTime = "0:00";
			if (max > 0) {
				totalTime = TimeFormatter.formatTime(max);
			}
			setTotalTimeText(totalTime);

			boolean isPlaying = audioService.isPlaying();
			if (isPlaying) {
				int delay = 1000;
				seekBar.postDelayed(progressUpdater, delay);
			}
		} else {
			AudioItem currentItem = null;
			if (playlist != null) {
				currentItem = playlist.getItem(trackIndex);
			}
			if (audioCacheService != null && currentItem != null) {
				// restore the position from our cache
				int progress = audioCacheService.getProgress(currentItem.uri);
				String progressTime = "0:00";
				if (progress > 0) {
					seekBar.setProgress(progress);
					progressTime = TimeFormatter.formatTime(progress);
				} else {
					seekBar.setProgress(0);
				}
				setCurrentTimeText(progressTime);
			} else {
				seekBar.setProgress(0);
			}
		}
		// Programmatic setProgress calls arrive with fromTouch false and are ignored. A drag seeks
		// the service only when it is on the shown track, but with a bound service the time text
		// and the stored cache progress follow the drag either way.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				if (fromTouch) {
					if (audioService != null) {
						boolean isPlaylistPlaying = playlist != null && playlist.isSameAs(audioService.getPlaylist());
						boolean isCurrentTrack = isPlaylistPlaying && audioService.currentTrackIndex == trackIndex;
						if (isCurrentTrack) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(TimeFormatter.formatTime(progress));
						if (audioCacheService != null) {
							audioCacheService.setProgress(getCurrentFileUri(), progress);
						}
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The pause button shows only while the service is playing the shown track of this
		// playlist.
		boolean playing = audioService.isPlaying();
		boolean currentTrack = (playlist != null && playlist.isSameAs(audioService.getPlaylist())) && audioService.currentTrackIndex == trackIndex;
		setPlayPauseVisibility(playing && currentTrack);
	}

	/**
	 * Returns 0 when no seek bar is in the layout.
	 */
	private int getSeekPosition() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else return 0;
	}

    /**
     * Polls the service once a second while it plays, moving the seek bar and time only when the
     * service is on the shown track. It reschedules itself only while isPlaying, so after a pause
     * or stop the next tick ends the loop; a seek bar cleared by onStop ends it as well.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (seekBar != null) {
                // check for media playing and the UI exists
				if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
					int progress;
					boolean isPlaylistPlaying = playlist != null && playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = isPlaylistPlaying && audioService.currentTrackIndex == trackIndex;
					if (isCurrentTrack) {
						progress = audioService.getCurrentPosition();
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTimeText(TimeFormatter.formatTime(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
                    }
					if (audioService.isPlaying()) {
						int delay = 1000;
						seekBar.postDelayed(progressUpdater, delay);
                    }
                }
            }
        }
    };

	/**
	 * Puts the seek bar and the current time back to zero, looking the seek bar up if onStop
	 * cleared it.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Exactly one of the two buttons is visible, and buttonsView gets the matching listener, so
	 * tapping the area around the buttons does what the visible one does.
	 */
	private void setPlayPauseVisibility(boolean showPauseButton) {
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View) this.findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(showPauseButton ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPauseButton ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPauseButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Pulls the service's current state and applies nearly the same display rules as the
	 * STATE_CHANGED branch of AudioServiceReceiver, but without checking that the service is on
	 * the shown track.
	 */
	private void syncPlaybackState() {
		if (audioService != null) {
			setPlayPauseVisibility(audioService.isPlaying());

            AudioService.PlaybackState playbackState = audioService.getState();
            if (playbackState == AudioService.PlaybackState.Playing) {
				updateSeekBar();
				stopBlink();

				CacheItem.CacheState cacheState = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
				setStatusText(cacheState);
            } else if (playbackState == AudioService.PlaybackState.Paused) {
				startBlink();
				setStatusText(CacheItem.CacheState.PAUSED);
            } else if (playbackState == AudioService.PlaybackState.Stopped) {
				resetSeekBar();
				stopBlink();
				CacheItem.CacheState cacheState = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
				setStatusText(cacheState);
            } else if (playbackState == AudioService.PlaybackState.Preparing) {
                stopBlink();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        boolean isMedia = currentItem != null && currentItem.isRemote();
						boolean isCached = audioCacheService != null && audioCacheService.isCached(currentItem.uri);
                        if (isMedia && !isCached) {
                            // Buffering is shown only for remote episodes missing from the cache,
                            // since cached ones play from the stored file.
                            String buffering = getString(R.string.buffering);
							setDownloadStatusText(buffering);
                        }
                    }
                }
            }
        }
    }

	private void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * A stored progress of 0 or less leaves the seek bar as it is.
	 */
	private void restoreSeekProgress(String forTrack) {
		// restore the position from our cache
		if (audioCacheService != null) {
			int progress = audioCacheService.getProgress(forTrack);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.formatTime(progress));
				}
			}
		}
	}

	private void updateCacheStatus(String mediaUri) {
		if (audioCacheService != null) {
			CacheItem.CacheState state = audioCacheService.getState(mediaUri);
			setStatusText(state);
		}
	}

	/**
	 * STOPPED and READY clear the text; any other state shows its own label from getLabel.
	 */
	private void setStatusText(CacheItem.CacheState state) {
		if (statusText == null) {
			statusText = (TextView) this.findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// stopped and ready show no status
			CharSequence status;
			if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
				status = "";
			} else {
				status = state.getLabel(this);
			}
			statusText.setText(status);
		}
	}

	/**
	 * Writes free text into the same status view; a later setStatusText call replaces it.
	 */
	private void setDownloadStatusText(String statusString) {
		if (statusText == null) {
			statusText = (TextView) this.findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusString);
		}
	}

	private void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) this.findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) this.findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Recomputes the goto-current visibility after the shown track changes and invalidates the
	 * menu only when the value flips.
	 */
	private void updateGotoMenuItem() {
		if (gotoCurrentItem != null) {
			boolean currentValue = gotoCurrentItem.isVisible();
			boolean newValue = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !isCurrentTrack();
			if (currentValue != newValue) {
				gotoCurrentItem.setVisible(newValue);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Compares against the playlist's own current index, not the service's track index.
	 */
	private boolean isCurrentTrack() {
		return playlist != null && playlist.getCurrentIndex() == trackIndex;
	}

	/**
	 * Registered only between onStart and onStop; handles state, position, track and error
	 * broadcasts from the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
				// The display follows the broadcast only for player type 2, and only when the item
				// it names is the playlist's current item and that item is the shown track; any
				// other state broadcast resets the controls.
				int playerTypeValue = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
				AudioItem intentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
				// if there is no playlist or the intentItem is not our current item then we can conclude
				// that we need to reset the UI
				if (playerTypeValue == 2 && playlist != null && intentItem != null && (playlist.getCurrentIndex() == trackIndex && intentItem.isSameAs(playlist.getCurrentItem()))) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaybackState, and NullPointerException when the STATE extra is missing.
					setPlayPauseVisibility((AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing));

                    if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Playing) {
                        updateSeekBar();
						stopBlink();
						CacheItem.CacheState cacheState = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.PLAYING);
						setStatusText(cacheState);
						updateGotoMenuItem();
                    } else if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Paused) {
						startBlink();
						CacheItem.CacheState cacheState = CacheItem.CacheState.PAUSED;
						setStatusText(cacheState);
                    } else if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Stopped) {
						resetSeekBar();
						stopBlink();
						CacheItem.CacheState cacheState = resolveCacheState(getCurrentFileUri(), CacheItem.CacheState.STOPPED);
						setStatusText(cacheState);
                    } else if (AudioService.PlaybackState.valueOf(stateString) == AudioService.PlaybackState.Preparing) {
                        stopBlink();
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(trackIndex);
                            if (currentItem != null) {
                                boolean isMedia = currentItem != null && currentItem.isRemote();
								boolean isCached = audioCacheService != null && audioCacheService.isCached(currentItem.uri);
								if (isMedia && !isCached) {
                                    String buffering = getString(R.string.buffering);
									setDownloadStatusText(buffering);
								}
                            }
                        }
					}
				} else {
					// the state is not about the track shown here, so reset the controls
					resetSeekBar();
					setPlayPauseVisibility(false);
					stopBlink();
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
				// The service's position for the shown file moves the seek bar and is stored in
				// the cache, which restoreSeekProgress reads when the episode is shown again.
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				boolean isCurrent = isCurrentFile(fromUri);
				if (isCurrent) {
					int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatTime(position));
					}
					// save the position of this file
					if (audioCacheService != null) {
						audioCacheService.setProgress(fromUri, position);
					}
				}
			} else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
                int index = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
                // Follow the service to its new track when it holds this playlist.
                if (index != trackIndex && isPlaylistPlaying()) {
                    showTrack(index);
                }
            } else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
            	// The error status is shown only while the audio service is bound.
            	if (audioService != null) {
        			setStatusText(CacheItem.CacheState.ERROR);
            	}
            }
		}
    }

	/**
	 * Does nothing until a BlinkController exists; doBlink then toggles the current time on each
	 * tick.
	 */
	private void startBlink() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Acts only once currentTimeText has been looked up, and leaves the time visible after
	 * stopping so it is not stuck hidden mid-blink.
	 */
	private void stopBlink() {
		if (blinkTimer != null && currentTimeText != null) {
			blinkTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each tick flips currentTimeText between visible and invisible.
	 */
	private Runnable doBlink = new Runnable() {
		public void run() {
			if (currentTimeText != null) {
				if (statusBlinkVisible) {
					currentTimeText.setVisibility(View.VISIBLE);
				} else {
					currentTimeText.setVisibility(View.INVISIBLE);
				}
				statusBlinkVisible = !statusBlinkVisible;
			}
		}
	};

	/**
	 * Must stay below doBlink: field initializers run in textual order, and above it
	 * BlinkController would receive a null runnable.
	 */
	private BlinkController blinkTimer = new BlinkController(doBlink);

    /**
     * Reacts only to broadcasts whose FROM_URI equals the shown episode's URI, updating status
     * text, progress bar and download menu.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFileUri())) {
                        long progress = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
                        // With a known total the status reads x of y and the bar hides once
                        // progress reaches the total; both byte counts pass through the same
                        // conversion before reaching the int-based ProgressBar. A total of 0 shows
                        // only the downloaded size.
                        if (total > 0) {
                            String statusString = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
							setDownloadStatusText(statusString);

							int intProgress = TimeFormatter.toProgressUnits(progress);
							int intTotal = TimeFormatter.toProgressUnits(total);

							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) Podcast864_Episode.this.findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(intTotal);
								downloadProgress.setProgress(intProgress);
								downloadProgress.setVisibility((intProgress < intTotal) ? View.VISIBLE : View.GONE);
							}
                        } else {
                            String statusString = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
							setDownloadStatusText(statusString);
                        }
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFileUri())) {
						setStatusText(CacheItem.CacheState.CANCELLED);
						hideDownloadProgress();
						updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFileUri())) {
						String errorString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
						if (errorString != null && errorString.length() > 0) {
							String statusErrorString = context.getString(R.string.error_message, errorString);
							setDownloadStatusText(statusErrorString);
						} else {
							setStatusText(CacheItem.CacheState.ERROR);
						}
						hideDownloadProgress();
						updateDownloadMenuItems();
                    }
                }
            }
        }
    }

    /**
     * Handles cache load, download, delete, cancel, error and status broadcasts; everything except
     * LOADED is filtered to the shown episode's URI.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                if (filename != null) {
					// A load of either of the two files selected in onStart refreshes the download
					// menu.
					if (filename.equals("audio_cache.dat") || filename.equals("Podcast864_cache.dat")) {
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFileUri())) {
                        updateDownloadMenuItems();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (fromUri.equals(getCurrentFileUri())) {
						hideDownloadProgress();
						updateDownloadMenuItems();
						setStatusText(CacheItem.CacheState.DOWNLOADED);
						if (audioCacheService != null && playlist != null) {
							// -1 means the audio service is not playing or paused on this file.
							// Otherwise the service's current position is stored together with DOWNLOADED.
							int playState = -1;
							// For example, with the service paused on this track at position
							// 42000, the entry is stored as DOWNLOADED with progress 42000.
							if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
								playState = audioService.getCurrentPosition();
							}
							if (playState != -1) {
								audioCacheService.setProgressState(fromUri, playState, CacheItem.CacheState.DOWNLOADED);
							} else {
								audioCacheService.setState(fromUri, CacheItem.CacheState.DOWNLOADED);
							}
						}
					}
                }
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFileUri())) {
						setDownloadStatusText(context.getString(R.string.status_deleted));
						// The deleted notice stays for 4500 ms; the status then comes from the
						// audio service when it plays or is paused, otherwise from the cache
						// state, and the download menu is refreshed.
						if (Podcast864_Episode.this.handler != null) {
							Runnable delayedViewSwitcher = new Runnable() {
								@Override
								public void run() {
									if (audioService != null) {
										if (audioService.isPlaying()) {
											setStatusText(CacheItem.CacheState.PLAYING);
										} else if (audioService.isPaused()) {
											setStatusText(CacheItem.CacheState.PAUSED);
										} else {
											if (audioCacheService != null) {
												CacheItem.CacheState cacheState = audioCacheService.getState(getCurrentFileUri());
												setStatusText(cacheState);
											}
										}
									} else {
										if (audioCacheService != null) {
											CacheItem.CacheState cacheState = audioCacheService.getState(getCurrentFileUri());
											setStatusText(cacheState);
										}
									}
									updateDownloadMenuItems();
								}
							};
							int delayMillis = 4500;
							handler.postDelayed(delayedViewSwitcher, delayMillis);
						}
						Toast.makeText(Podcast864_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFileUri())) {
						setStatusText(CacheItem.CacheState.CANCELLED);
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				if (fromUri != null && fromUri.length() > 0) {
					if (fromUri.equals(getCurrentFileUri())) {
						String errorString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
						if (errorString != null && errorString.length() > 0) {
							String statusErrorString = context.getString(R.string.error_message, errorString);
							setDownloadStatusText(statusErrorString);
						} else {
							setStatusText(CacheItem.CacheState.ERROR);
						}
						updateDownloadMenuItems();
					}
				}
			} else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
				// Status changes for other files are ignored; valueOf throws when STATUS does not
				// name a CacheState.
				if (file == null || file.length() <= 0 || !file.equals(getCurrentFileUri())) {
					return;
				}
				String statusString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
				if (statusString != null) {
					CacheItem.CacheState state = CacheItem.CacheState.valueOf(statusString);
					setStatusText(state);
					updateDownloadMenuItems();
                }
            }
        }
    }
}
