/*
 * Shows one podcast's episode list and drives playback, downloads, ringtone setting and track-info
 * dialogs through AudioService, AudioCacheService, SetRingtoneService and the playlist manager
 * service, using intents, bound connections and local broadcasts. The list is built from resource
 * arrays or, when those arrays make it expandable, loaded from or expanded into a saved JSON file
 * by the manager, whose broadcast hands it to this activity and on to the player. onStart binds
 * the audio and cache services and registers four receivers; onStop saves, unbinds and
 * unregisters. Pending ringtone requests wait in fields across permission prompts, and track-info
 * state crosses recreation in the saved bundle.
 */
package com.mivorio.dev22397.app21851;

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

/**
 * Acts as the click listener for the player controls and as both TrackListAdapter callbacks, so
 * setupRecycler passes this activity to the adapter in three roles: row clicks open the episode
 * screen, long presses build the per-track context menu, and onClick handles the player control
 * ids.
 */
public class Podcast_1607870696_7ea9cdab3d extends MivorioActivity implements View.OnClickListener, TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {
    /**
     * Static, so it is shared by every instance; while true, onCreateTrackContextMenu may offer
     * the download entries for remote uncached items.
     */
    private static boolean downloadEnabled = true;
    /**
     * Shared checker that isParentReachable consults with the key material.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set once onServiceConnected has stored audioService; together with audioBindPending it tells
     * onStart not to bind twice and tells onStop that unbindService is needed.
     */
    private boolean audioBound;
    /**
     * True from the moment bindService is called until onStop unbinds, so a bind whose connection
     * has not arrived yet is still released in onStop.
     */
    private boolean audioBindPending;
    private AudioService audioService;
    /**
     * Cache-service counterpart of audioBound, set in cacheConnection.onServiceConnected and
     * cleared on disconnect or in onStop.
     */
    private boolean cacheBound;
    /**
     * Set before the cache service is bound in onStart and cleared in onStop, so a second onStart
     * does not bind again while the first bind is still pending.
     */
    private boolean cacheBindPending;
    private AudioCacheService cacheService;
    /**
     * Holds the latest CacheSyncTask; each new run replaces the reference, and onStop cancels only
     * the task held here.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Code of a sound request waiting on a permission: 1 ringtone, 2 notification sound, 3 alarm,
     * -1 none. It doubles as the runtime permission request code, so onRequestPermissionsResult
     * can switch on it.
     */
    private int pendingRequestCode;
    /**
     * Playlist position for that pending request; reset to -1 together with pendingRequestCode
     * after every outcome, whether granted, refused or cancelled.
     */
    private int pendingTrackIndex;
    private Playlist playlist;
    /**
     * Starts as STREAM and is replaced in each onStart by the default play mode from
     * PodcastPreferences.
     */
    private PlayerType playerMode;
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private TextView trackTitleText;
    /**
     * Last status line shown in the track title view; kept so onSaveInstanceState can write it and
     * onCreate can show it again.
     */
    private String statusText;
    private TextView currentTimeText;
    /**
     * Remembers a refresh animation requested while refreshItem was still null;
     * onCreateOptionsMenu starts it once the item exists, and the bundle carries it across
     * recreation.
     */
    private boolean progressActive;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it for expandable
     * playlists and the bundle restores it.
     */
    private boolean needRefresh;
    private MenuItem refreshItem;
    /**
     * Track index from the AutoPlayTrack extra, read only on a fresh start; -1 means none.
     * Whichever of onServiceConnected or setupRecycler first finds both a playlist and the service
     * plays it and resets it to -1.
     */
    private int autoPlayTrack;
    /**
     * When true and no autoPlayTrack is pending, the service connection or setupRecycler plays
     * track 0 and clears it.
     */
    private boolean startPlayback;
    /**
     * Single toast reused by setRepeatMode, so each repeat-mode change updates the same toast's
     * text instead of building a new one.
     */
    private Toast toast;
    /**
     * Gates context group 3, the alarm sound, in onContextItemSelected; starts false.
     */
    private boolean alarmEnabled;
    protected LinearLayoutManager layoutManager;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Gates context group 2, the notification sound, in onContextItemSelected; starts false.
     */
    private boolean notificationEnabled;
    /**
     * Gates context group 1, the ringtone, in onContextItemSelected; starts false.
     */
    private boolean ringtoneEnabled;
    /**
     * Controls the per-track share entry in the context menu and its handling in group 4.
     */
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareMenuVisible;
    /**
     * True when the track resource arrays make an expandable playlist; then the list comes from
     * the manager's file instead of being built in onCreate, and onStop and onRestart save or
     * reload it.
     */
    private boolean playlistExpandable;
    private boolean retaining;
    /**
     * Theme colour resolved in onCreate while still -1; used to put the theme name into the share
     * text when nothing better is available.
     */
    int themeColor;
    private int filterColor;
    private int toolbarColor;
    private int toolbarSwatch;
    private CacheSource cacheSource;
    /**
     * Visibility the next blink tick applies to the time text; the tick flips it after applying,
     * so consecutive ticks alternate.
     */
    private boolean blinkVisible;
    /**
     * Created in the constructor, which runs on the main thread, so runnables posted from the
     * info-fetch callbacks run on the UI thread where dialogs may be touched.
     */
    private final Handler handler;
    /**
     * Display rotation taken at the end of onCreate; -1 until then.
     */
    private int lastRotation;
    /**
     * Content view inflated in onCreateDialog for dialog 2; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view; reset to 0 for each new info, saved while
     * the dialog shows, and reapplied after layout in onPrepareDialog.
     */
    int infoScrollY;
    /**
     * Texts for the sections of dialog 2; a null or empty value hides that section, and all of
     * them are carried through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for dialog 3. Non-null while a fetch is pending;
     * onSaveInstanceState stores it, and onCreate treats a restored value like an open info
     * dialog.
     */
    AudioItem trackInfoItem;
    /**
     * Running info fetch, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    InfoTask infoTask;
    /**
     * Compared by isNewUrl to decide whether a live stream's metadata must be fetched; volatile so
     * a write on one thread is seen by reads on others, and saved under the bundle key
     * LastBad7Html.
     */
    volatile String lastUrl;
    /**
     * True while dialog 2 holds freshly fetched info; the OK button and cancelling clear it, and
     * onPrepareDialog fills the view only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * Kept as fields so onStop passes unbindService the same connection objects that onStart and
     * playTrack bound with.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private BlinkController blinkController;
    private Runnable progressUpdater;

    /**
     * Field defaults are set here; -1 marks no pending request, no auto-play track, an unresolved
     * theme colour and an unknown rotation.
     */
    public Podcast_1607870696_7ea9cdab3d() {
        super();
        this.themeColor = -1;
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
        this.playerMode = PlayerType.STREAM;
        this.toast = null;
        this.filterColor = -536870913;
        this.toolbarColor = -536870913;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = true;
        this.shareMenuVisible = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.autoPlayTrack = -1;
        // On connection the activity either hands its playlist to an idle service or adopts the
        // service's own instance when both describe the same list; a different list already in the
        // service is left untouched.
        this.audioConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder is a ServiceBinder whose serviceReference yields the service object;
                // audioService is checked for null below before any use.
                Podcast_1607870696_7ea9cdab3d.this.audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                Podcast_1607870696_7ea9cdab3d.this.audioBound = true;
                if (Podcast_1607870696_7ea9cdab3d.this.playlist != null && Podcast_1607870696_7ea9cdab3d.this.audioService != null) {
                    final Playlist servicePlaylist = Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist();
                    // A service with no playlist or an empty one takes this activity's playlist;
                    // player type 2 is the value this activity sends throughout, and
                    // setPlaylistChanged(true) flags the new list to the service.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylist(Podcast_1607870696_7ea9cdab3d.this.playlist);
                        Podcast_1607870696_7ea9cdab3d.this.audioService.playerType = 2;
                        Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylistChanged(true);
                    } else if (Podcast_1607870696_7ea9cdab3d.this.playlist.isSameAs(servicePlaylist)) {
                        // Same list already loaded: this activity switches to the service's
                        // Playlist instance, so the current index and playback state are shared,
                        // and the adapter is pointed at it too.
                        Podcast_1607870696_7ea9cdab3d.this.playlist = servicePlaylist;
                        Podcast_1607870696_7ea9cdab3d.this.audioService.playerType = 2;
                        Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylistChanged(true);
                        final TrackListAdapter trackListAdapter = (TrackListAdapter)Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                        if (trackListAdapter != null) {
                            trackListAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // A sync runs after each connection so row cache states reflect what the
                    // service is now playing.
                    Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask = new CacheSyncTask();
                    if (Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask != null) {
                        Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask.execute(new Void[0]);
                    }
                    // An explicit auto-play track wins over startPlayback; both are cleared so a
                    // later reconnection does not start playback again.
                    if (Podcast_1607870696_7ea9cdab3d.this.autoPlayTrack >= 0) {
                        Podcast_1607870696_7ea9cdab3d.this.playTrack(Podcast_1607870696_7ea9cdab3d.this.autoPlayTrack);
                        Podcast_1607870696_7ea9cdab3d.this.autoPlayTrack = -1;
                        Podcast_1607870696_7ea9cdab3d.this.startPlayback = false;
                    }
                    else if (Podcast_1607870696_7ea9cdab3d.this.startPlayback) {
                        Podcast_1607870696_7ea9cdab3d.this.playTrack(0);
                        Podcast_1607870696_7ea9cdab3d.this.startPlayback = false;
                    }
                }
                // Rebuilds the options menu so onPrepareOptionsMenu can show goto_current_track
                // now that the service is known.
                Podcast_1607870696_7ea9cdab3d.this.supportInvalidateOptionsMenu();
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the bound flag is cleared; audioService keeps its reference until
                // onDestroy.
                Podcast_1607870696_7ea9cdab3d.this.audioBound = false;
            }
        };
        // The cache connection loads the cache files, flags the playing list as changed when it is
        // this one, gives the adapter its cache source and starts a sync.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                Podcast_1607870696_7ea9cdab3d.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                Podcast_1607870696_7ea9cdab3d.this.cacheBound = true;
                // The shared audio_cache.dat file is selected first, then this activity's own
                // cache file is loaded; a LOADED broadcast naming either file makes
                // AudioCacheServiceReceiver run another sync.
                Podcast_1607870696_7ea9cdab3d.this.cacheService.setCurrentFile("audio_cache.dat");
                Podcast_1607870696_7ea9cdab3d.this.cacheService.loadIfNotMissing("Podcast_1607870696_7ea9cdab3d_cache.dat");
                // The service is told the list changed only when it is playing this same list, so
                // a different list in the service is not flagged.
                if (Podcast_1607870696_7ea9cdab3d.this.audioService != null && Podcast_1607870696_7ea9cdab3d.this.playlist != null && Podcast_1607870696_7ea9cdab3d.this.playlist.isSameAs(Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist())) {
                    Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylistChanged(true);
                }
                // Setting the cache source here covers an adapter that setupRecycler created
                // before the cache service connected, when it was given null.
                final TrackListAdapter trackListAdapter = (TrackListAdapter)Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                if (trackListAdapter != null) {
                    trackListAdapter.setCacheSource(Podcast_1607870696_7ea9cdab3d.this.cacheService);
                }
                Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask = new CacheSyncTask();
                if (Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask != null) {
                    Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask.execute(new Void[0]);
                }
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // On disconnect the adapter loses its cache source so rows stop querying the
                // service; cacheService itself is nulled only in onStop.
                Podcast_1607870696_7ea9cdab3d.this.cacheBound = false;
                Podcast_1607870696_7ea9cdab3d.this.cacheSource = null;
                final TrackListAdapter trackListAdapter = (TrackListAdapter)Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                if (trackListAdapter != null) {
                    trackListAdapter.setCacheSource(null);
                }
            }
        };
        // Each tick flips the current-time text between VISIBLE and INVISIBLE. INVISIBLE
        // keeps the view's space, so the row layout does not shift while it blinks.
        this.blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (Podcast_1607870696_7ea9cdab3d.this.currentTimeText != null) {
                    Podcast_1607870696_7ea9cdab3d.this.currentTimeText.setVisibility(Podcast_1607870696_7ea9cdab3d.this.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                    Podcast_1607870696_7ea9cdab3d.this.blinkVisible = !Podcast_1607870696_7ea9cdab3d.this.blinkVisible;
                }
            }
        });
        // Polls the service position and reschedules itself on the seek bar every 1000 ms while
        // the service reports playing; it ends by itself when playback stops, the seek bar is
        // null, or there is no service.
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (Podcast_1607870696_7ea9cdab3d.this.audioService != null) {
                    if (Podcast_1607870696_7ea9cdab3d.this.seekBar != null) {
                        final int position = Podcast_1607870696_7ea9cdab3d.this.audioService.getCurrentPosition();
                        // A position of -1 still goes to the seek bar, but the time text shows
                        // 0:00 instead of a formatted value.
                        if (position != -1) {
                            Podcast_1607870696_7ea9cdab3d.this.seekBar.setProgress(position);
                            Podcast_1607870696_7ea9cdab3d.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                        }
                        else {
                            Podcast_1607870696_7ea9cdab3d.this.seekBar.setProgress(position);
                            Podcast_1607870696_7ea9cdab3d.this.setCurrentTimeText("0:00");
                        }
                        // Rescheduling only while playing keeps one post alive at a time, and a
                        // pause or stop ends the loop after its last update.
                        if (Podcast_1607870696_7ea9cdab3d.this.audioService.isPlaying()) {
                            Podcast_1607870696_7ea9cdab3d.this.seekBar.postDelayed(Podcast_1607870696_7ea9cdab3d.this.progressUpdater, 1000L);
                        }
                    }
                }
            }
        };
    }

    /**
     * requestCode becomes the PendingIntent request code. Extras are not part of Intent equality, so with
     * flags 0 two play intents differing only in track would share one PendingIntent. Callers
     * therefore pass a fresh IdGenerator value.
     */
    static PendingIntent createPlayPendingIntent(final Context context, final Playlist playlist, final int trackIndex, final String title, final int requestCode) {
        // Flag 0 neither cancels nor updates a matching PendingIntent, so a reused request code
        // would bring back an earlier intent with its old extras.
        return PendingIntent.getService(context, requestCode, createPlayIntent(context, playlist, trackIndex, title), 0);
    }

    /**
     * Builds the PLAY intent for AudioService: the track index, PLAYER_TYPE 2, the playlist id when
     * a playlist is given, and the manager's action prefix. It also carries a PendingIntent that
     * starts the playlist manager loading "Podcast_1607870696_7ea9cdab3d_playlist.json".
     */
    private static Intent createPlayIntent(final Context context, final Playlist playlist, final int trackIndex, final String title) {
        final Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
        if (playlist != null) {
            // Without a playlist the PLAYLIST_ID extra is left out entirely.
            intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
        }
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX", Podcast_1607870696_7ea9cdab3d_PlaylistManager.getActionPrefix());
        // The title is added only when non-empty, so a receiver sees the extra missing rather than
        // blank.
        if (title != null && !title.isEmpty()) {
            intent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", title);
        }
        final Intent loadIntent = Podcast_1607870696_7ea9cdab3d_PlaylistManager.createLoadIntent(context, "Podcast_1607870696_7ea9cdab3d_playlist.json");
        // The nested load PendingIntent gets its own IdGenerator request code, so each play intent
        // carries a separate PendingIntent rather than one matched from an earlier call with an
        // equal load intent.
        intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0));
        return intent;
    }

    /**
     * Builds the argument for R.string.listening_to. With a title, the non-empty artist, album and
     * formatted date go in brackets, then a space and the uri: title Ep 5, artist Ann, album
     * Talks, no date gives Ep 5 (Ann, Talks) followed by the uri. Without a title the uri alone is
     * used, and with neither an empty string is passed.
     */
    private String buildShareText(final AudioItem audioItem) {
        String c;
        // The assignment inside the condition stores the title in c only when the item exists; a
        // missing or empty title sends control to the uri fallback.
        if (audioItem == null || (c = audioItem.title) == null || c.length() <= 0) {
            c = "";
            if (audioItem != null) {
                final String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    c = audioItem.uri;
                }
            }
        }
        else {
            final String c2 = audioItem.title;
            final String f = audioItem.artist;
            final String g = audioItem.album;
            final String h = audioItem.date;
            // Each flag records a non-empty value, and only flagged parts enter the brackets,
            // joined by a comma and a space.
            final boolean b = f != null && f.length() > 0;
            final boolean b2 = g != null && g.length() > 0;
            final boolean b3 = h != null && h.length() > 0;
            // With no artist, album or date the bare title is used, without brackets.
            if (b || b2 || b3) {
                String string = c2 + " (";
                if (b) {
                    String string2 = string + f;
                    if (b2) {
                        string2 = string2 + ", " + g;
                    }
                    if (b3) {
                        // The stored date string is parsed by DateParser and reformatted with
                        // DateUtils for the device locale, using the fixed flag value passed here.
                        string = string2 + ", " + DateUtils.formatDateTime(this, DateParser.parse(h).getTime(), 524304);
                    }
                    else {
                        string = string2;
                    }
                }
                else if (b2) {
                    // With no artist the album opens the bracket and a date, if any, follows after
                    // a comma: Ep 5 (Talks, date).
                    final String string3 = string + g;
                    string = string3;
                    if (b3) {
                        string = string3 + ", " + DateUtils.formatDateTime(this, DateParser.parse(h).getTime(), 524304);
                    }
                }
                else {
                    // without artist or album the date follows the bracket directly
                    if (b3) {
                        string = string + DateUtils.formatDateTime(this, DateParser.parse(h).getTime(), 524304);
                    }
                }
                c = string + ")";
            }
            else {
                c = c2;
            }
            // A space separates the text from the uri, which ends the share text in this branch.
            if (c.length() > 0) {
                c += " ";
            }
            c += audioItem.uri;
        }
        return this.getString(R.string.listening_to, c);
    }

    /**
     * Stores the request, then makes sure external storage may be written before setting the
     * sound. Already granted: the code maps straight to a type (1 to 1, 2 to 2, 3 to 4) and the
     * pending state is cleared. Otherwise the system request uses the pending code itself as
     * requestCode, so onRequestPermissionsResult finishes the job; a rationale dialog comes first
     * when Android asks for one.
     */
    private void saveWithPermission(final int pendingRequestCode, final int pendingTrackIndex) {
        this.pendingRequestCode = pendingRequestCode;
        this.pendingTrackIndex = pendingTrackIndex;
        // A non-zero result means not granted, since PERMISSION_GRANTED is 0.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        // Both dialog buttons share this listener; -1 is the positive button, and
                        // anything else counts as a refusal that drops the pending request.
                        switch (n) {
                            case -1: {
                                ActivityCompat.requestPermissions(Podcast_1607870696_7ea9cdab3d.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Podcast_1607870696_7ea9cdab3d.this.pendingRequestCode);
                                return;
                            }
                            default: {
                                Podcast_1607870696_7ea9cdab3d.this.pendingRequestCode = -1;
                                Podcast_1607870696_7ea9cdab3d.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Dismissing the dialog with back or an outside touch also drops the
                        // pending request.
                        Podcast_1607870696_7ea9cdab3d.this.pendingRequestCode = -1;
                        Podcast_1607870696_7ea9cdab3d.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The pending fields stay set here; onRequestPermissionsResult reads the index and
            // then resets both.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
            return;
        }
        // Code 3 maps to type 4, the value setAsRingtone and getRingtoneTypeName use for the alarm
        // sound; other codes do nothing.
        switch (pendingRequestCode) {
            case 1: {
                this.setAsRingtone(pendingTrackIndex, 1);
                break;
            }
            case 2: {
                this.setAsRingtone(pendingTrackIndex, 2);
                break;
            }
            case 3: {
                this.setAsRingtone(pendingTrackIndex, 4);
                break;
            }
            default: {
                break;
            }
        }
        // Cleared on the direct path too, so onActivityResult cannot replay a stale code.
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager to load the saved playlist file. maxAgeMillis is sent as MAX_AGE_MILLISECS:
     * onCreate passes 86400000 (24 h) or 0, and onRestart passes 24 h. The outcome arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.action.LOAD", null, this, Podcast_1607870696_7ea9cdab3d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607870696_7ea9cdab3d_playlist.json");
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        // The manager runs as a started service; this call returns at once and the reply comes
        // through PlaylistManagerReceiver.
        this.startService(intent);
    }

    /**
     * Shows dialog 2 for a live stream, with statistics when metadata arrived. The fetch fields
     * are cleared at once, so a state save from here on records no pending fetch, and the dialog
     * work is posted to handler so it runs on the main thread whichever thread delivers the
     * metadata.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        this.infoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Progress dialog 3 is removed before dialog 2 is shown, so only one of the
                    // two is on screen.
                    Podcast_1607870696_7ea9cdab3d.this.removeDialog(3);
                    String trackInfoShoutcast;
                    // Metadata counts as present when non-null and not the object returned by
                    // TrackMetadata.empty(); the comparison is by reference.
                    if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
                        final String property = System.getProperty("line.separator");
                        String c;
                        // With a stream title the dialog title becomes the item title, a blank
                        // line and the stream title, for example Radio, an empty line, then Song.
                        if (trackMetadata.getStreamTitle().length() > 0) {
                            c = audioItem.title + property + property + trackMetadata.getStreamTitle();
                        }
                        else {
                            c = audioItem.title;
                        }
                        Podcast_1607870696_7ea9cdab3d.this.trackInfoTitle = c;
                        final StringBuilder sb = new StringBuilder();
                        String s;
                        // A non-zero status selects the online text and zero the offline text;
                        // current and unique listeners, peak, maximum and bitrate follow on
                        // separate lines.
                        if (trackMetadata.status != 0) {
                            s = Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_status_online);
                        }
                        else {
                            s = Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_status_offline);
                        }
                        trackInfoShoutcast = sb.append(s).append(property).append(Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.uniqueListeners)).append(property).append(Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners)).append(property).append(Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_max_listeners, trackMetadata.maxListeners)).append(property).append(Podcast_1607870696_7ea9cdab3d.this.getString(R.string.metadata_bitrate, trackMetadata.bitrate)).toString();
                    }
                    else {
                        // Without metadata the title is shown alone and the empty statistics text
                        // hides that section.
                        Podcast_1607870696_7ea9cdab3d.this.trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    Podcast_1607870696_7ea9cdab3d.this.trackInfoShoutcast = trackInfoShoutcast;
                    // Artist, album and year are set empty, so those sections are hidden for
                    // streams.
                    Podcast_1607870696_7ea9cdab3d.this.trackInfoArtist = "";
                    Podcast_1607870696_7ea9cdab3d.this.trackInfoAlbum = "";
                    Podcast_1607870696_7ea9cdab3d.this.trackInfoYear = "";
                    Podcast_1607870696_7ea9cdab3d.this.trackInfoDescription = audioItem.description;
                    Podcast_1607870696_7ea9cdab3d.this.infoScrollY = 0;
                    Podcast_1607870696_7ea9cdab3d.this.showingTrackInfo = true;
                    Podcast_1607870696_7ea9cdab3d.this.showDialog(2);
                    Podcast_1607870696_7ea9cdab3d.this.isNewUrl(audioItem.uri);
                }
            });
        }
    }

    /**
     * Applies the mode to the service and the local playlist. It also persists it as REPEAT_MODE
     * in the "com.mivorio.dev22397.app21851.SoundBoardActivity" preferences; commit writes
     * synchronously. A null or empty message sets the mode without a toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        // The local playlist is updated as well, because onClick reads repeatMode from it to pick
        // the next mode in the cycle.
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev22397.app21851.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (this.toast == null) {
                    this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (this.toast != null) {
                    this.toast.setText(message);
                    this.toast.show();
                }
            }
        }
    }

    /**
     * OK and Cancel both go to onClickListener, which tells them apart by the button argument;
     * back or an outside touch goes to onCancelListener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * False when no cache service is bound or the name is null or empty; otherwise true only if a
     * file exists at the path the service gives for that name. The field is read once into a
     * local, so a cacheService nulled by onStop during a background sync cannot turn null between
     * the check and the call.
     */
    private boolean cachedFileExists(final String fileName) {
        final AudioCacheService cacheService = this.cacheService;
        return cacheService != null && fileName != null && fileName.length() > 0 && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * True only for a non-null url that differs from lastUrl: with lastUrl a, isNewUrl(b) is true
     * while isNewUrl(a) and isNewUrl(null) are false.
     */
    private boolean isNewUrl(final String url) {
        return url != null && !url.equals(this.lastUrl);
    }

    /**
     * Stores the pending request and asks the user to allow changing system settings. Confirming
     * opens the system screen for this app's package with request code 50, and onActivityResult
     * continues through saveWithPermission once the permission is granted; refusing or cancelling
     * clears the pending request.
     */
    private void requestWriteSettingsPermission(final int pendingRequestCode, final int pendingTrackIndex) {
        this.pendingRequestCode = pendingRequestCode;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                switch (n) {
                    case -1: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev22397.app21851"));
                        Podcast_1607870696_7ea9cdab3d.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Podcast_1607870696_7ea9cdab3d.this.pendingRequestCode = -1;
                        Podcast_1607870696_7ea9cdab3d.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Podcast_1607870696_7ea9cdab3d.this.pendingRequestCode = -1;
                Podcast_1607870696_7ea9cdab3d.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Brings the playing playlist of the audio service in line with a freshly loaded playlist.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // When the service playlist isSame the activity's playlist, the index work is
                // skipped; otherwise it must be isSameAs the new list, or the method returns
                // without handing the new list over.
                if (!servicePlaylist.isSame(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when its item matches the service's current
                    // item; otherwise the current item is looked up in newPlaylist, first as an
                    // item and then by its uri. Example: service index 3 points at another episode
                    // while the current item sits at 5 in newPlaylist, so 5 is chosen.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index the new playlist rejects, such as -1 when the item was not found,
                    // leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the player state so menus and rows built from newPlaylist.playbackState match the
                // service.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // Also reached when the service had no playlist, so in that case the new list is
            // handed over directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.playerType = 2;
        }
    }

    /**
     * Stores the text for saving, then shows it in the track title view, looked up lazily;
     * playTrack and onStop null the cached view so the next call searches again.
     */
    private void setStatusText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleText == null) {
            this.trackTitleText = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleText != null) {
            this.trackTitleText.setText(statusText);
        }
    }

    /**
     * Looks up time_current once and reuses it; nothing is shown when the layout has no such view.
     */
    private void setCurrentTimeText(final String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    /**
     * Makes trackIndex current in the local playlist, then asks the service to play it. Nothing is
     * sent unless the adapter yields an item at that index and the service is bound. A cached
     * progress of 0 or more is passed as SEEK_TO, so a track rewound to 0 starts from the
     * beginning and one stopped midway resumes; a negative progress adds no extra.
     */
    private void playTrack(final int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        final TrackListAdapter trackListAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
        AudioItem item;
        if (trackListAdapter != null) {
            item = (AudioItem)trackListAdapter.getItem(trackIndex);
        }
        else {
            item = null;
        }
        if (item != null && this.audioService != null) {
            // The service receives this list and the changed flag before the play intent is sent,
            // so the index in the intent is read against this playlist.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.playerType = 2;
            this.audioService.setPlaylistChanged(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
            if (this.cacheService != null) {
                final int progress = this.cacheService.getProgress(item.uri);
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", progress);
                }
            }
            // A started service keeps running after the activity unbinds; the bind is added only
            // when none exists yet.
            this.startService(intent);
            this.trackTitleText = null;
            if (!this.audioBound) {
                this.audioBindPending = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * ringtoneType must be 1, 2 or 4, the same values getRingtoneTypeName accepts. Checks run in order:
     * external storage mounted, playlist present, valid index, not a live stream, and for type 1 a
     * phone radio. Each failure ends with a long toast. The work and its RINGTONE_SET or ERROR
     * broadcast belong to SetRingtoneService.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // hasPhoneService is true when no TelephonyManager is available, so only a
                    // device reporting phone type 0 is refused, and only for type 1.
                    if (!hasPhoneService() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // SetRingtoneService receives the item, the playlist folder and the type; the
                    // activity does not wait for its answer.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three accepted types to their labels: 1 ringtone, 2 notification sound, 4 alarm
     * sound. Any other value, 3 included, throws IllegalArgumentException, and saveWithPermission
     * turns request code 3 into type 4 before calling.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }

    /**
     * Returns podcast_event.
     */
    private static String getEventName() {
        return "Podcast".toLowerCase() + "_event";
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it to
     * the JSON file. A template with this screen's name, MANUAL expansion, the current play order,
     * repeat OFF and the episode detail class is published first through setCurrentPlaylist;
     * PLAYLIST_EXPANDED later replaces the activity's list and stops the refresh animation started
     * here.
     */
    private void startPlaylistExpand() {
        final Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast_1607870696_7ea9cdab3d_PlaylistManager.class);
        final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = "Podcast_1607870696_7ea9cdab3d/podcast_playlist_37";
        playlistBuilder.expandMode = Playlist.ExpandMode.MANUAL;
        // getPlayOrder still reads the current playlist here, so a shuffle choice made before the
        // refresh carries into the rebuilt list.
        playlistBuilder.shuffleMode = getPlayOrder();
        playlistBuilder.repeatMode = Playlist.RepeatMode.OFF;
        playlistBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d_Episode";
        Podcast_1607870696_7ea9cdab3d_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast_1607870696_7ea9cdab3d_track_files);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast_1607870696_7ea9cdab3d_track_titles);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast_1607870696_7ea9cdab3d_track_descriptions);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast_1607870696_7ea9cdab3d_track_types);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607870696_7ea9cdab3d_playlist.json");
        // The manager writes the file itself after expanding, and the PLAYLIST_EXPANDED handler,
        // unlike PLAYLIST_LOADED, does not call savePlaylistToFile.
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist and cache
     * service, then restores the saved scroll position. With the service bound, a pending
     * auto-play or start request is then honoured, but only when the service is stopped, or paused
     * on a different list; a paused episode of this same list is not restarted.
     */
    private void setupRecycler() {
        if (this.recyclerView == null) {
            // Without the recycler view there is nothing to fill, and the auto-play handling is
            // skipped too.
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            // The adapter is created with the cache service as it is now, possibly null;
            // cacheConnection supplies it later.
            this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, this.cacheService, R.layout.podcast_list_row_podcast_1607870696_7ea9cdab3d));
        }
        else {
            final TrackListAdapter trackListAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
            if (trackListAdapter != null) {
                trackListAdapter.setPlaylist(this.playlist);
                if (this.cacheService != null) {
                    trackListAdapter.setCacheSource(this.cacheService);
                }
            }
        }
        this.restoreScrollPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean a = this.playlist.isSameAs(this.audioService.getPlaylist());
                // Example: service paused on another list with autoPlayTrack 2: a is false, so
                // track 2 plays; paused on this list, nothing plays but autoPlayTrack is still
                // cleared.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !a)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else {
                // Nothing pending: return before touching startPlayback.
                if (!this.startPlayback) {
                    return;
                }
                final boolean a2 = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !a2)) {
                    this.playTrack(0);
                }
            }
            this.startPlayback = false;
        }
    }

    /**
     * The playlist's mode, else the service's, else SEQUENTIAL.
     */
    private Playlist.ShuffleMode getPlayOrder() {
        Playlist.ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            // A playlist decides even when its shuffleMode is null; the service is asked only when
            // there is no playlist.
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Reads listIndex, default 0, from this activity's private preferences as written by
     * saveState, and scrolls there.
     */
    private void restoreScrollPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Writes the first fully visible row, or 0 when none is fully visible, plus the playlist's
     * playback state name and current index when a playlist exists. commit writes synchronously,
     * so the values are stored before onPause returns or a refresh rebuilds the list.
     */
    private void saveState() {
        if (this.layoutManager != null) {
            int n;
            if ((n = this.layoutManager.findFirstCompletelyVisibleItemPosition()) == -1) {
                n = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", n);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * True when the service is bound and holds a list isSameAs this one; onClick uses it to choose
     * between service commands and moving the local index, and AudioServiceReceiver ignores
     * broadcasts otherwise.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * True unless a TelephonyManager exists and reports phone type 0; a missing manager counts as
     * having a phone.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Compares with mounted, the state getExternalStorageState reports for storage that can be
     * read and written.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * With a refresh item the action view is expanded now and the deferred flag cleared; without
     * one the flag is set so onCreateOptionsMenu starts the animation once the item exists.
     */
    private void startRefreshAnimation() {
        boolean progressActive = true;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            progressActive = false;
        }
        this.progressActive = progressActive;
    }

    /**
     * Collapses the action view if present and always clears the deferred flag, so a later menu
     * rebuild does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.progressActive = false;
    }

    /**
     * Publishes the current playlist through setCurrentPlaylist and then sends SAVE with the file
     * name; the intent itself carries no playlist.
     */
    private void savePlaylistToFile() {
        final Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.action.SAVE", null, this, Podcast_1607870696_7ea9cdab3d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast_1607870696_7ea9cdab3d_playlist.json");
        Podcast_1607870696_7ea9cdab3d_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Negative positions are ignored. The episode screen opens at TRACK_INDEX with the playlist
     * published through setCurrentPlaylist, and the launch goes through AdManager.launch with an
     * ActivityLauncher holding the intent.
     */
    @Override
    public final void onTrackClick(final int position) {
        if (position < 0) {
            return;
        }
        final Intent intent = new Intent(this, Podcast_1607870696_7ea9cdab3d_Episode.class);
        intent.addFlags(67108864);
        intent.putExtra("TRACK_INDEX", position);
        Podcast_1607870696_7ea9cdab3d_PlaylistManager.setCurrentPlaylist(this.playlist);
        AdManager.launch(this, new ActivityLauncher(this, intent));
    }

    /**
     * Builds the long-press menu for one row. Each entry's group id names the action and its item
     * id carries the row position, which onContextItemSelected reads back. Groups: 11 download and
     * play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19
     * delete, 6 track info, 4 share. Without a cache service only info and share can appear.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu, final int position) {
        // No playlist or an invalid position leaves the menu empty.
        if (this.playlist == null || !this.playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
        }
        else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.cacheService != null) {
            boolean isCurrentTrack = true;
            // Remote items that are neither local files nor cached take this branch; local or
            // cached items take the play, pause, stop, rewind and delete branch below.
            if (item != null && item.isRemote() && !item.isLocalFile() && !this.cacheService.isCached(item.uri)) {
                if (downloadEnabled) {
                    CacheItem.CacheState state;
                    // Download is offered unless the item is already queued, downloading,
                    // downloaded or playing, and download-and-play is further withheld while it
                    // streams. Example: state STREAMING adds only group 12 here.
                    final boolean canDownload = this.cacheService != null && (state = this.cacheService.getState(item.uri)) != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING && state != CacheItem.CacheState.DOWNLOADED && state != CacheItem.CacheState.PLAYING;
                    if (canDownload) {
                        if (this.cacheService.getState(item.uri) != CacheItem.CacheState.STREAMING) {
                            contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                    }
                }
                if (this.cacheService != null && this.cacheService.getState(item.uri) == CacheItem.CacheState.DOWNLOADING) {
                    contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                }
                CacheItem.CacheState streamState;
                // Streaming is offered unless the item already streams, downloads, is downloaded
                // or plays, so a STREAMING item gets no second stream entry.
                final boolean canStream = this.cacheService != null && (streamState = this.cacheService.getState(item.uri)) != CacheItem.CacheState.STREAMING && streamState != CacheItem.CacheState.DOWNLOADING && streamState != CacheItem.CacheState.DOWNLOADED && streamState != CacheItem.CacheState.PLAYING;
                if (canStream) {
                    contextMenu.add(14, position, 0, R.string.audio_context_menu_stream);
                }
                // The row is the current track only when the service plays this list and the
                // position is the list's current index.
                if (!(this.audioService != null && this.playlist.isSameAs(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                    isCurrentTrack = false;
                }
                // Pause needs the current track to be playing; stop needs playing or paused, and
                // rewind then also needs a position above 0. For other rows rewind appears when
                // the cache holds a positive saved progress.
                if (isCurrentTrack && this.audioService.isPlaying()) {
                    contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                    contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                    if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (this.cacheService.getProgress(item.uri) > 0) {
                    contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
            }
            else {
                if (!(this.audioService != null && this.playlist.isSameAs(this.audioService.getPlaylist())) || !this.playlist.isCurrentIndex(position)) {
                    isCurrentTrack = false;
                }
                // This branch reads the playlist's stored playbackState rather than asking the
                // service.
                final AudioService.PlaybackState state = this.playlist.playbackState;
                // Play is offered unless this row is the current track and already Playing.
                if (!isCurrentTrack || state != AudioService.PlaybackState.Playing) {
                    contextMenu.add(15, position, 0, R.string.audio_context_menu_play);
                }
                if (isCurrentTrack) {
                    // Pause also covers Preparing, and stop is offered in any state other than
                    // Stopped.
                    if (state == AudioService.PlaybackState.Playing || state == AudioService.PlaybackState.Preparing) {
                        contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }
                    if (state != AudioService.PlaybackState.Stopped) {
                        contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                    }
                    if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                        contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else if (this.cacheService.getProgress(item.uri) > 0) {
                    contextMenu.add(18, position, 0, R.string.audio_context_menu_rewind);
                }
                // Delete appears only for items the cache service reports as cached.
                if (item != null && this.cacheService.isCached(item.uri)) {
                    contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
                }
            }
        }
        // Track info is added for every valid row, share only while shareEnabled.
        contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
        if (this.shareEnabled) {
            contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Podcast_1607870696_7ea9cdab3d_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
     * writing is now allowed and a request is pending, saveWithPermission continues with the
     * storage check; if not allowed, the request is dropped. Every result is still passed to the
     * base class.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.saveWithPermission(this.pendingRequestCode, this.pendingTrackIndex);
                }
            }
            else {
                this.pendingRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player control views by id; a null view is ignored.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service, even if another list was playing, and
                // plays the current index, or 0 without a playlist. Example: current index 4 sends
                // TRACK_INDEX 4.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.playerType = 2;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int c = 0;
                    if (this.playlist != null) {
                        c = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", c);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When this list is the one playing, previous and next go to the service;
                // otherwise only the local index moves and the rows are redrawn, so the next play
                // starts from there.
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isCurrentPlaylistPlaying()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter2 = this.recyclerView.getAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL. Only the local
                // playlist changes, and the service is not told here; without a playlist the toast
                // still shows but nothing changes.
                Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                if (this.getPlayOrder() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
                }
                if (this.playlist != null) {
                    this.playlist.shuffleMode = shuffleMode;
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a
                // toast; without a playlist the current mode counts as OFF, so the first tap
                // selects ONE_TRACK.
                switch (this.playlist != null ? this.playlist.repeatMode : Playlist.RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the group id chosen in onCreateTrackContextMenu and uses the item id as the playlist
     * position. Group 6 opens the track info flow, unknown groups go to the base class, and every
     * handled group returns true even when a precondition stops the action. An item id of -1 goes
     * to the base class untouched.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            final int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                switch (groupId) {
                    default: {
                        return super.onContextItemSelected(menuItem);
                    }
                    // Delete goes straight to the bound cache service, or, when unbound, is sent
                    // as a DELETE intent that starts AudioCacheService.
                    case 19: {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                if (this.cacheService == null) {
                                    final Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item.uri);
                                    this.startService(intent);
                                }
                                else {
                                    this.cacheService.deleteCachedFile(item.uri);
                                }
                            }
                        }
                        break;
                    }
                    // Rewind on the current track seeks the service to 0 and zeroes the saved
                    // progress; on any other row it only zeroes the saved progress, so playTrack
                    // later sends SEEK_TO 0. Rows are redrawn only when something was rewound.
                    case 18: {
                        if (this.audioService != null && this.playlist != null) {
                            boolean rewound = false;
                            if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                this.audioService.playerType = 2;
                                this.audioService.setPlaylistChanged(true);
                                this.audioService.seekTo(0);
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                }
                                rewound = true;
                            }
                            else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                rewound = true;
                            }
                            if (rewound) {
                                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                    // Stop and pause act only on the current track of the list the service is
                    // playing.
                    case 17: {
                        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 2;
                            this.audioService.setPlaylistChanged(true);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    case 16: {
                        if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            this.audioService.playerType = 2;
                            this.audioService.setPlaylistChanged(true);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    }
                    // Play and stream both go through playTrack.
                    case 14:
                    case 15: {
                        this.playTrack(itemId);
                        getEventName();
                        this.getActivityTitleForAnalytics();
                        break;
                    }
                    // Cancelling a download needs a bound cache service; with none the choice does
                    // nothing.
                    case 13: {
                        if (this.playlist != null && this.cacheService != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                this.cacheService.cancelDownload(item.uri);
                            }
                        }
                        break;
                    }
                    // Plain download, with autoplay false, for remote non-live items; a DOWNLOAD
                    // intent is used when the cache service is not bound.
                    case 12: {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                                if (this.cacheService == null) {
                                    final Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                                else {
                                    this.cacheService.download(item.uri, false);
                                }
                            }
                        }
                        break;
                    }
                    // Download and play builds a play PendingIntent with a fresh request code and
                    // passes it with autoplay true, either in the direct download call or in the
                    // DOWNLOAD intent, so the cache service holds the command that plays this
                    // position.
                    case 11: {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                                final int requestCode = IdGenerator.next();
                                final PendingIntent pendingIntent = createPlayPendingIntent(this, this.playlist, itemId, item.title, requestCode);
                                if (pendingIntent != null) {
                                    if (this.cacheService != null) {
                                        this.cacheService.download(item.uri, false, true, pendingIntent);
                                    }
                                    else {
                                        final Intent intent2 = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                        intent2.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", item.uri);
                                        intent2.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
                                        intent2.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", pendingIntent);
                                        this.startService(intent2);
                                    }
                                    getEventName();
                                    this.getActivityTitleForAnalytics();
                                }
                                else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    }
                    // Share builds the text from the item; an empty result falls back to the
                    // listening_to text with the theme name.
                    case 4: {
                        if (this.shareEnabled) {
                            Intent shareIntent = null;
                            if (this.playlist != null) {
                                final AudioItem item = this.playlist.getItem(itemId);
                                if (item != null) {
                                    String shareText;
                                    if ((shareText = this.buildShareText(item)).length() == 0) {
                                        shareText = this.getString(R.string.listening_to, ThemeResolver.getThemeName(this, this.themeColor));
                                    }
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                this.startActivity(shareIntent);
                            }
                        }
                        break;
                    }
                    // Groups 3, 2 and 1 set the alarm sound, notification sound and ringtone, each
                    // only when its flag is enabled; without write-settings permission the user is
                    // asked first, while the request code and position wait in the pending fields.
                    case 3: {
                        if (!this.alarmEnabled) {
                            break;
                        }
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(3, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(3, itemId);
                        break;
                    }
                    case 2: {
                        if (!this.notificationEnabled) {
                            break;
                        }
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(2, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(2, itemId);
                        break;
                    }
                    case 1: {
                        if (!this.ringtoneEnabled) {
                            break;
                        }
                        if (this.canWriteSettings()) {
                            this.saveWithPermission(1, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(1, itemId);
                        break;
                    }
                }
            }
            else if (this.playlist != null) {
                final AudioItem item = this.playlist.getItem(itemId);
                if (item != null) {
                    this.trackInfoItem = item;
                    this.showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the list, restores dialog and status state from the bundle, then obtains a playlist.
     * Expandable playlists are requested from the manager file, non-expandable ones are built from
     * the resource arrays and shown at once, and when the manager is already loading the refresh
     * state is restored instead.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Podcast_1607870696_7ea9cdab3d_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeColor == -1) {
            this.themeColor = ThemeResolver.resolve(this);
        }
        boolean b;
        // b becomes true when the info dialog was showing or a fetch was pending at save time;
        // either case makes the load below pass a maximum age of 0.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            b = this.showingTrackInfo;
            this.lastUrl = bundle.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                b = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.infoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            this.progressActive = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            b = false;
        }
        final Intent intent = this.getIntent();
        // Auto-play is read only on a fresh start, so recreating the activity after a rotation
        // does not start the track again.
        if (intent != null && bundle == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.startPlayback = false;
        // While the manager is loading, no second load request is sent.
        if (!Podcast_1607870696_7ea9cdab3d_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607870696_7ea9cdab3d_track_types, R.array.Podcast_1607870696_7ea9cdab3d_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                long n;
                if (!this.showingTrackInfo && !b) {
                    n = 86400000L;
                }
                else {
                    n = 0L;
                }
                this.requestPlaylistLoad(n);
            }
            else {
                // Non-expandable lists are built here from the four resource arrays with the same
                // settings startPlaylistExpand uses, and the recycler is filled immediately.
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.name = "Podcast_1607870696_7ea9cdab3d/podcast_playlist_37";
                final Playlist.PlaylistBuilder builder = playlistBuilder.fromResources(this, R.array.Podcast_1607870696_7ea9cdab3d_track_files, R.array.Podcast_1607870696_7ea9cdab3d_track_titles, R.array.Podcast_1607870696_7ea9cdab3d_track_descriptions, R.array.Podcast_1607870696_7ea9cdab3d_track_types);
                builder.expandMode = Playlist.ExpandMode.MANUAL;
                builder.shuffleMode = getPlayOrder();
                builder.repeatMode = Playlist.RepeatMode.OFF;
                builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d_Episode";
                this.playlist = builder.build();
                this.setupRecycler();
            }
        }
        else {
            // With the manager busy, expandability is recomputed only on a fresh start; after
            // recreation the bundle already restored it.
            if (bundle == null) {
                this.needRefresh = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast_1607870696_7ea9cdab3d_track_types, R.array.Podcast_1607870696_7ea9cdab3d_track_files));
            }
            // An expansion in progress restarts the refresh animation, deferred until the menu
            // exists if needed.
            if (Podcast_1607870696_7ea9cdab3d_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        this.setVolumeControlStream(3);
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadContentAds();
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Creates the two managed dialogs: 2 is an AlertDialog around the inflated audio_track_info
     * layout, where OK and cancelling both mark the info as no longer shown; 3 is an indeterminate
     * progress dialog shown while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        switch (n) {
            default: {
                return super.onCreateDialog(n);
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        Podcast_1607870696_7ea9cdab3d.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Podcast_1607870696_7ea9cdab3d.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog so the
                // next showDialog(3) builds a fresh one; without a running task the cancel does
                // nothing more.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Podcast_1607870696_7ea9cdab3d.this.infoTask != null) {
                            Podcast_1607870696_7ea9cdab3d.this.infoTask.cancel(true);
                            Podcast_1607870696_7ea9cdab3d.this.infoTask = null;
                            Podcast_1607870696_7ea9cdab3d.this.trackInfoItem = null;
                            Podcast_1607870696_7ea9cdab3d.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
        }
    }

    /**
     * Share is shown as an action when enabled and removed otherwise; refresh is kept only when
     * needRefresh, and a deferred refresh animation starts now that the item can be found.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.shareMenuVisible) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(2);
                if (item != null) {
                    item.setShowAsAction(2);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.startRefreshAnimation();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        this.findViewById(R.id.contentAdLayout);
        AdManager.loadContentAds();
    }

    /**
     * Cancels a running info fetch and drops the service reference before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * b records whether the item was handled here; unhandled items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = true;
        switch (menuItem.getItemId()) {
            default: {
                b = false;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            }
            // Opens the episode screen for the service's current track of this list; otherwise
            // shows no_current_track.
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    final boolean a = this.playlist.isSameAs(this.audioService.getPlaylist());
                    final int c = this.playlist.getCurrentIndex();
                    if (a && c != -1) {
                        final Intent intent = new Intent(this, Podcast_1607870696_7ea9cdab3d_Episode.class);
                        intent.addFlags(67108864);
                        intent.putExtra("TRACK_INDEX", c);
                        Podcast_1607870696_7ea9cdab3d_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Repeat choices need a playlist; without one the item is reported as unhandled.
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                b = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                b = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                b = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                final Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                b = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                final Playlist.ShuffleMode shuffle2 = Playlist.ShuffleMode.SEQUENTIAL;
                b = false;
                break;
            }
            // Sharing prefers what the service reports: the now-playing text, unless it equals the
            // no_track string, followed by the current item's uri. Without an active service the
            // local current item is shared through buildShareText, and an empty result falls back
            // to the theme name.
            case R.id.share: {
                String s = "";
                if (this.audioService != null && this.audioService.isActive()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        s = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (s.length() > 0) {
                            s = s + " ";
                        }
                        s = s + currentItem.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    s = this.buildShareText(this.playlist.getCurrentItem());
                }
                final String shareText = s.length() == 0 ? this.getString(R.string.listening_to, ThemeResolver.getThemeName(this, this.themeColor)) : s;
                final Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent2);
                break;
            }
            // Saves scroll position and current track first, then asks the manager to rebuild the
            // list from resources.
            case R.id.refresh: {
                this.saveState();
                this.startPlaylistExpand();
                getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
        }
        return b || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saving on every pause lets restoreScrollPosition return to the same row after the list is
     * rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveState();
        this.retaining = false;
    }

    /**
     * For dialog 2 each section's heading, divider and text are VISIBLE when the value is
     * non-empty and GONE otherwise, so empty sections take no space. For dialog 3 this is
     * where the info fetch starts.
     */
    @Override
    protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // The view is filled only while showingTrackInfo is true and the view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String trackInfoTitle;
                    // A null or empty title shows track_has_no_title.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        trackInfoTitle = this.trackInfoTitle;
                    }
                    else {
                        trackInfoTitle = this.getString(R.string.track_has_no_title);
                    }
                    titleText.setText(trackInfoTitle);
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the dialog is laid out, when the
                        // description has a height to scroll within.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Podcast_1607870696_7ea9cdab3d.this.infoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (dialogId == 3) {
            // Copied into a final local so the callbacks below refer to this item even if the
            // field changes meanwhile.
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                // Live streams fetch stream metadata only when their url differs from lastUrl;
                // otherwise the dialog shows the title without statistics right away.
                if (trackInfoItem.type.isLiveStream()) {
                    if (this.isNewUrl(trackInfoItem.uri)) {
                        this.trackInfoItem = trackInfoItem;
                        final ItemDownloader.DownloadCallback trackMetadataHandler = new ItemDownloader.DownloadCallback() {
                            @Override
                            public final void onMetadata(final TrackMetadata trackMetadata) {
                                Podcast_1607870696_7ea9cdab3d.this.showTrackInfo(trackInfoItem, trackMetadata);
                            }

                            @Override
                            public final void onError(final String uri, final int code) {
                                // onMetadata(null) follows and shows the item without statistics.
                            }
                        };
                        final ItemDownloader itemDownloader = new ItemDownloader(trackMetadataHandler);
                        this.infoTask = itemDownloader;
                        itemDownloader.execute(trackInfoItem.uri);
                        return;
                    }
                    this.showTrackInfo(trackInfoItem, TrackMetadata.empty());
                    return;
                }
                this.trackInfoItem = trackInfoItem;
                // For other items the listener clears the fetch fields and posts the result to the
                // main thread: real info fills dialog 2, while missing info shows no_track_info
                // through a WaitThenToastRunnable on a new thread, clears the info fields and
                // shows dialog 2 with showingTrackInfo false.
                final InfoListener trackInfoHandler = new InfoListener() {
                    @Override
                    public final void onTrackInfo(final TrackInfo trackInfo) {
                        Podcast_1607870696_7ea9cdab3d.this.trackInfoItem = null;
                        Podcast_1607870696_7ea9cdab3d.this.infoTask = null;
                        if (Podcast_1607870696_7ea9cdab3d.this.handler != null) {
                            Podcast_1607870696_7ea9cdab3d.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1607870696_7ea9cdab3d.this.removeDialog(3);
                                    // Info counts as found when non-null and not the object
                                    // returned by TrackInfo.empty().
                                    if (trackInfo != null && trackInfo != TrackInfo.empty()) {
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoTitle = trackInfo.title;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoShoutcast = "";
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoArtist = trackInfo.artist;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoAlbum = trackInfo.album;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoYear = trackInfo.year;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoDescription = trackInfoItem.description;
                                        Podcast_1607870696_7ea9cdab3d.this.infoScrollY = 0;
                                        Podcast_1607870696_7ea9cdab3d.this.showingTrackInfo = true;
                                        Podcast_1607870696_7ea9cdab3d.this.showDialog(2);
                                        Podcast_1607870696_7ea9cdab3d.this.isNewUrl(trackInfoItem.uri);
                                    }
                                    else {
                                        final WaitThenToastRunnable waitThenToastRunnable = new WaitThenToastRunnable(500, Podcast_1607870696_7ea9cdab3d.this, Podcast_1607870696_7ea9cdab3d.this.getString(R.string.no_track_info), 1);
                                        if (waitThenToastRunnable != null) {
                                            new Thread(waitThenToastRunnable).start();
                                        }
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoTitle = null;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoAlbum = null;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoArtist = null;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoYear = null;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoShoutcast = null;
                                        Podcast_1607870696_7ea9cdab3d.this.trackInfoDescription = null;
                                        Podcast_1607870696_7ea9cdab3d.this.showingTrackInfo = false;
                                        Podcast_1607870696_7ea9cdab3d.this.showDialog(2);
                                    }
                                }
                            });
                        }
                    }
                };
                // Bundled assets are read through an AssetFileDescriptor opened under the playlist
                // folder: folder eps and uri a.mp3 give eps/a.mp3, while a null or empty folder
                // uses the uri as is.
                if (trackInfoItem.isAsset()) {
                    final AssetLoadTask assetLoadTask = new AssetLoadTask(trackInfoHandler);
                    this.infoTask = assetLoadTask;
                    try {
                        final String url = trackInfoItem.uri;
                        final String folder = (this.playlist != null) ? this.playlist.folder : null;
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetLoadTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException e) {
                        // If the asset cannot be opened the fetch is abandoned: fields cleared,
                        // progress dialog removed on the main thread and the no_track_info toast
                        // shown.
                        e.printStackTrace();
                        this.infoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Podcast_1607870696_7ea9cdab3d.this.removeDialog(3);
                                    final WaitThenToastRunnable waitThenToastRunnable = new WaitThenToastRunnable(500, Podcast_1607870696_7ea9cdab3d.this, Podcast_1607870696_7ea9cdab3d.this.getString(R.string.no_track_info), 1);
                                    if (waitThenToastRunnable != null) {
                                        new Thread(waitThenToastRunnable).start();
                                    }
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other item is handed to HttpInfoTask with its uri.
                final HttpInfoTask httpInfoTask = new HttpInfoTask(trackInfoHandler);
                this.infoTask = httpInfoTask;
                httpInfoTask.execute(trackInfoItem.uri);
                return;
            }
            // No item to fetch: the progress dialog is removed and the no_track_info toast shown.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Podcast_1607870696_7ea9cdab3d.this.removeDialog(3);
                        final WaitThenToastRunnable waitThenToastRunnable = new WaitThenToastRunnable(500, Podcast_1607870696_7ea9cdab3d.this, Podcast_1607870696_7ea9cdab3d.this.getString(R.string.no_track_info), 1);
                        if (waitThenToastRunnable != null) {
                            new Thread(waitThenToastRunnable).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * goto_current_track is visible under the same rule its handler checks: this list is the
     * service's and has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (this.playlist != null && this.audioService != null) {
                final boolean a = this.playlist.isSameAs(this.audioService.getPlaylist());
                final int c = this.playlist.getCurrentIndex();
                if (a && c != -1) {
                    visible = true;
                }
            }
            item.setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 are the pending codes saveWithPermission used. A grant sets the sound
     * with the mapped type, code 3 becoming type 4; an empty grantResults, as a cancelled request
     * yields, counts as refusal. The pending fields are cleared for every code, including ones
     * forwarded to the base class.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsRingtone(this.pendingTrackIndex, 4);
                }
                break;
            }
        }
        this.pendingRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only expandable lists react: status EXPANDED starts a fresh expansion, SAVED reloads the
     * file with the 24 h limit, and other statuses leave the list as is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.restart();
            final PlaylistStatus status = Podcast_1607870696_7ea9cdab3d_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The info scroll offset is read from the live view only
     * while dialog 2 shows; otherwise it is not written and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastUrl);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.infoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.infoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressActive);
        bundle.putBoolean("NeedRefreshAction", this.needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with a START intent and both starts and binds the cache service,
     * then registers the four local receivers. Each step is guarded, so repeated onStart calls
     * without onStop do not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getDefaultPlayMode(this);
        // The audio service is only bound here; playTrack starts it with startService when a track
        // plays.
        if (!this.audioBound && !this.audioBindPending) {
            this.audioBindPending = true;
            final Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound && !this.cacheBindPending) {
            this.cacheBindPending = true;
            final Intent intent2 = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            // Starting as well as binding keeps the cache service running after onStop unbinds it.
            this.startService(intent2);
            this.bindService(intent2, this.cacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
        else if (this.cacheBound && this.cacheService != null) {
            // Already bound: reload the cache files just as cacheConnection does on connection.
            this.cacheService.setCurrentFile("audio_cache.dat");
            this.cacheService.loadIfNotMissing("Podcast_1607870696_7ea9cdab3d_cache.dat");
        }
        // Receivers are created and registered only when null; onStop unregisters them and nulls
        // the fields, so each start registers a fresh set.
        if (this.cacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver();
            if (this.cacheReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.cacheReceiver, intentFilter);
            }
        }
        if (this.audioReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
            intentFilter2.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter2.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
            intentFilter2.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
            intentFilter2.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, intentFilter2);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, intentFilter4);
            }
        }
    }

    /**
     * Releases in order: save an expandable list unless the manager is already saving, cancel the
     * sync, unbind audio, detach the adapter's cache source, save the cache, unbind the cache
     * service, unregister receivers, then drop cached views and the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast_1607870696_7ea9cdab3d_PlaylistManager.isSaving(this)) {
            this.savePlaylistToFile();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.audioBound || this.audioBindPending) {
            this.unbindService(this.audioConnection);
            this.audioBound = false;
            this.audioBindPending = false;
        }
        // The adapter drops its cache source before cacheService is nulled below, so rows stop
        // reading the service once it is unbound.
        final TrackListAdapter trackListAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
        if (trackListAdapter != null) {
            trackListAdapter.setCacheSource(null);
        }
        // saveCache runs before cacheService is set to null, so it still receives the bound
        // service.
        AudioCacheService.saveCache(this, this.cacheService);
        if (this.cacheBound || this.cacheBindPending) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindPending = false;
            this.cacheService = null;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleText = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * A swatch of -1 keeps the previous toolbarSwatch.
     */
    @Override
    protected void onToolbarSwatchReady(final int toolbarSwatch, final int textColor) {
        if (toolbarSwatch != -1) {
            this.toolbarSwatch = toolbarSwatch;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and removed
     * in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Turns playlist manager broadcasts into playlist updates: a loaded or expanded playlist
     * replaces this activity's list, a failed load starts an expansion, and an expansion error
     * stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean b;
                // Decided before the list is replaced: the service takes the new list at the end
                // only if it has none or is playing the old one.
                if (Podcast_1607870696_7ea9cdab3d.this.audioService != null && (Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist() == null || Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist().isSameAs(Podcast_1607870696_7ea9cdab3d.this.playlist))) {
                    b = true;
                }
                else {
                    b = false;
                }
                // getPlayOrder still sees the old playlist here, so its shuffle mode carries over
                // while repeat is reset to OFF. Example: old list SHUFFLE, new list loaded as
                // SEQUENTIAL ends as SHUFFLE.
                final Playlist.RepeatMode off = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode playOrder = Podcast_1607870696_7ea9cdab3d.this.getPlayOrder();
                final Playlist currentPlaylist = Podcast_1607870696_7ea9cdab3d_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Podcast_1607870696_7ea9cdab3d.this.playlist = currentPlaylist;
                    Podcast_1607870696_7ea9cdab3d.this.playlist.repeatMode = off;
                    Podcast_1607870696_7ea9cdab3d.this.playlist.shuffleMode = playOrder;
                    // Syncing first carries the playing index into the new list, then the recycler
                    // is refilled and the list saved back to file.
                    Podcast_1607870696_7ea9cdab3d.this.syncServicePlaylist(Podcast_1607870696_7ea9cdab3d.this.playlist);
                    Podcast_1607870696_7ea9cdab3d.this.setupRecycler();
                    Podcast_1607870696_7ea9cdab3d.this.savePlaylistToFile();
                    if (b) {
                        Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylist(Podcast_1607870696_7ea9cdab3d.this.playlist);
                        Podcast_1607870696_7ea9cdab3d.this.audioService.playerType = 2;
                    }
                    Podcast_1607870696_7ea9cdab3d.this.supportInvalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable file: the list is rebuilt from resources, which ends in
                // PLAYLIST_EXPANDED.
                Podcast_1607870696_7ea9cdab3d.this.startPlaylistExpand();
            }
            else if ("com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for PLAYLIST_LOADED, without saving, and the refresh animation
                // stops even when the manager returned no playlist.
                boolean b3;
                if (Podcast_1607870696_7ea9cdab3d.this.audioService != null && (Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist() == null || Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist().isSameAs(Podcast_1607870696_7ea9cdab3d.this.playlist))) {
                    b3 = true;
                }
                else {
                    b3 = false;
                }
                final Playlist.RepeatMode off2 = Playlist.RepeatMode.OFF;
                final Playlist.ShuffleMode playOrder2 = Podcast_1607870696_7ea9cdab3d.this.getPlayOrder();
                final Playlist currentPlaylist2 = Podcast_1607870696_7ea9cdab3d_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist2 != null) {
                    Podcast_1607870696_7ea9cdab3d.this.playlist = currentPlaylist2;
                    Podcast_1607870696_7ea9cdab3d.this.playlist.repeatMode = off2;
                    Podcast_1607870696_7ea9cdab3d.this.playlist.shuffleMode = playOrder2;
                    Podcast_1607870696_7ea9cdab3d.this.syncServicePlaylist(Podcast_1607870696_7ea9cdab3d.this.playlist);
                    Podcast_1607870696_7ea9cdab3d.this.setupRecycler();
                    if (b3) {
                        Podcast_1607870696_7ea9cdab3d.this.audioService.setPlaylist(Podcast_1607870696_7ea9cdab3d.this.playlist);
                        Podcast_1607870696_7ea9cdab3d.this.audioService.playerType = 2;
                    }
                    Podcast_1607870696_7ea9cdab3d.this.supportInvalidateOptionsMenu();
                }
                Podcast_1607870696_7ea9cdab3d.this.stopRefreshAnimation();
            }
            else if (!"com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev22397.app21851.Podcast_1607870696_7ea9cdab3d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR broadcast gets here, while PLAYLIST_SAVED falls through with no
                // action. STATUS holds a PlaylistStatus name, and only ERROR_EXPANDING is acted
                // on.
                final String stringExtra = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            Podcast_1607870696_7ea9cdab3d.this.stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates rows and shows messages in response to AudioCacheService broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Any status change redraws every row.
            if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final RecyclerView.Adapter adapter = Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if (!"com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A DELETED broadcast toasts only when the uri belongs to this playlist, so
                // deletions of other uris stay silent.
                if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
                    final String stringExtra = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                    if (stringExtra != null && stringExtra.length() > 0 && Podcast_1607870696_7ea9cdab3d.this.playlist != null && Podcast_1607870696_7ea9cdab3d.this.playlist.indexOf(stringExtra) != -1) {
                        Toast.makeText(Podcast_1607870696_7ea9cdab3d.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
                else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
                    final String stringExtra2 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");
                    // Only loads of the two cache files this activity uses trigger a new sync and
                    // a redraw.
                    if (stringExtra2 != null && (stringExtra2.equals("audio_cache.dat") || stringExtra2.equals("Podcast_1607870696_7ea9cdab3d_cache.dat"))) {
                        Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask = new CacheSyncTask();
                        if (Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask != null) {
                            Podcast_1607870696_7ea9cdab3d.this.cacheSyncTask.execute(new Void[0]);
                        }
                        final RecyclerView.Adapter adapter2 = Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }
                else if (!"com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
                    // Error messages are shown as a long toast when non-empty; CANCELLED is not
                    // acted on.
                    final String stringExtra3 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
                    if (stringExtra3 != null && stringExtra3.length() > 0) {
                        Toast.makeText(Podcast_1607870696_7ea9cdab3d.this, stringExtra3, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (stringExtra4 != null && stringExtra4.length() > 0 && Podcast_1607870696_7ea9cdab3d.this.playlist != null) {
                    Podcast_1607870696_7ea9cdab3d.this.playlist.indexOf(stringExtra4);
                }
            }
        }
    }

    /**
     * Ignores every player broadcast unless this activity's playlist is the one the service is
     * playing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Podcast_1607870696_7ea9cdab3d.this.isCurrentPlaylistPlaying()) {
                // State changes redraw all rows so their play state matches.
                if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
                    final RecyclerView.Adapter adapter = Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Podcast_1607870696_7ea9cdab3d.this.seekBar != null) {
                        // The position defaults to 0 when the extra is missing and updates both
                        // the seek bar and the time text.
                        final int position = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
                        Podcast_1607870696_7ea9cdab3d.this.seekBar.setProgress(position);
                        Podcast_1607870696_7ea9cdab3d.this.setCurrentTimeText(TimeFormatter.formatTime(position));
                    }
                }
                else if (!"com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Player errors replace the status line in the title view.
                    if (!"com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
                        final String stringExtra2 = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
                        if (stringExtra2 != null) {
                            Podcast_1607870696_7ea9cdab3d.this.setStatusText(stringExtra2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings the cache states of the playlist items in line with the files on storage and the player state.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
    {
        public CacheSyncTask() {
        }

        @Override
        protected final Boolean doInBackground(final Void... params) {
            // Runs on a background thread. With no playlist or no cache service it reports no
            // change.
            final Playlist currentPlaylist = Podcast_1607870696_7ea9cdab3d.this.playlist;
            final AudioCacheService cacheService = Podcast_1607870696_7ea9cdab3d.this.cacheService;
            boolean changed = false;
            if (currentPlaylist != null && cacheService != null) {
                // canAutoDownload decides whether queued items are resumed in this pass.
                final boolean connected = NetworkChecker.canAutoDownload();
                if (Podcast_1607870696_7ea9cdab3d.this.audioService != null) {
                    // When the service plays another list, inPlaylist is false, so every row still
                    // marked PLAYING or STREAMING is set to STOPPED below.
                    final boolean inPlaylist = Podcast_1607870696_7ea9cdab3d.this.playlist.isSameAs(Podcast_1607870696_7ea9cdab3d.this.audioService.getPlaylist());
                    final AudioItem playingItem = inPlaylist ? Podcast_1607870696_7ea9cdab3d.this.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = Podcast_1607870696_7ea9cdab3d.this.playlist.size();
                    // Cancellation is checked before each item, so onStop's cancel ends the loop
                    // at the next row.
                    for (int n = 0; n < count && !this.isCancelled(); n++) {
                        final AudioItem item = Podcast_1607870696_7ea9cdab3d.this.playlist.getItem(n);
                        if (item != null) {
                            final String url = item.uri;
                            final boolean isPlayingItem = item.isSameAs(playingItem);
                            if (cacheService.hasItem(url)) {
                                final CacheItem cacheItem = cacheService.getItem(url);
                                // Pinned entries whose file disappeared are unpinned; an unpinned
                                // DOWNLOADED entry is pinned when its file exists and reset to
                                // NONE when it does not.
                                if (cacheItem.pinned) {
                                    if (!Podcast_1607870696_7ea9cdab3d.this.cachedFileExists(cacheItem.fileName)) {
                                        cacheService.setPinned(url, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (Podcast_1607870696_7ea9cdab3d.this.cachedFileExists(cacheItem.fileName)) {
                                        cacheService.setPinned(url, true);
                                    }
                                    else {
                                        cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read from the cacheItem fetched before the updates
                                // above.
                                final CacheItem.CacheState state = cacheItem.state;
                                // Queued remote non-live items restart their download, without
                                // autoplay, when auto-download is allowed.
                                if (connected && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        cacheService.download(item.uri, false);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!inPlaylist || !isPlayingItem)) {
                                    // A row still marked PLAYING or STREAMING that is not the
                                    // service's current item, or belongs to a list the service is
                                    // not playing, becomes STOPPED.
                                    cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item takes its live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused; in any other service
                            // state the entry is left as is.
                            if (inPlaylist && isPlayingItem) {
                                if (Podcast_1607870696_7ea9cdab3d.this.audioService.isPlaying()) {
                                    CacheItem.CacheState newState;
                                    if (Podcast_1607870696_7ea9cdab3d.this.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    }
                                    else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                    cacheService.setState(url, newState);
                                    changed = true;
                                }
                                else if (Podcast_1607870696_7ea9cdab3d.this.audioService.isPaused()) {
                                    cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service only the file reconciliation runs; play states are
                    // left alone.
                    final int count = Podcast_1607870696_7ea9cdab3d.this.playlist.size();
                    for (int n = 0; n < count && !this.isCancelled(); n++) {
                        final AudioItem item = Podcast_1607870696_7ea9cdab3d.this.playlist.getItem(n);
                        if (item != null) {
                            final String url = item.uri;
                            if (cacheService.hasItem(url)) {
                                final CacheItem cacheItem = cacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    if (Podcast_1607870696_7ea9cdab3d.this.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setPinned(url, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (Podcast_1607870696_7ea9cdab3d.this.cachedFileExists(cacheItem.fileName)) {
                                        cacheService.setPinned(url, true);
                                    }
                                    else {
                                        cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // True when at least one cache entry was changed, which tells onPostExecute to redraw.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            // Redraws only for a run that was not cancelled, changed something, and still has a
            // recycler view.
            if (!this.isCancelled() && result && Podcast_1607870696_7ea9cdab3d.this.recyclerView != null) {
                final RecyclerView.Adapter adapter = Podcast_1607870696_7ea9cdab3d.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
