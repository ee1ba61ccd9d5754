/*
 * Shows one episode of a podcast playlist and controls its playback and offline copy through two
 * bound services. AudioService plays tracks and receives PLAY, PAUSE and STOP intents.
 * AudioCacheService tracks each URI's cache state and stored position, and starts downloads and
 * deletions. onStart loads the playlist, shows a track, binds both services and registers three
 * local broadcast receivers; onStop saves the cache, unbinds and unregisters, so the service
 * fields are null between onStop and the next connection callback. trackIndex picks the shown
 * item, and showTrack sets it and refreshes the views, menus and playback sync. Broadcasts from
 * the player, the downloader and the cache are checked against the shown URI before they change
 * the status text, seek bar, progress bar or menu visibility.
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

public class Podcast_1607871270_f5959d6228_Episode extends MivorioActivity {

    /**
     * IDs for the context menu built in onCreateContextMenu and dispatched in
     * onContextItemSelected. They must stay distinct, because addMenuItem skips an ID the menu
     * already holds, and any unmatched ID falls through to the superclass.
     */
    private static final int CONTEXT_ITEM_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_ITEM_ID_DOWNLOAD = 12;
    private static final int CONTEXT_ITEM_ID_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_ITEM_ID_PLAY_STREAM = 14;
    private static final int CONTEXT_ITEM_ID_PLAY = 15;
    private static final int CONTEXT_ITEM_ID_PAUSE = 16;
    private static final int CONTEXT_ITEM_ID_STOP = 17;
    private static final int CONTEXT_ITEM_ID_REWIND = 18;
    private static final int CONTEXT_ITEM_ID_DELETE = 19;

    /**
     * -1 means no theme has been resolved yet; onCreate looks it up once through ThemeResolver and
     * showTrack reads it when building a theme name.
     */
    int themeId = -1;

    /**
     * Nothing in this class assigns it after this initializer. It gates the download entries in
     * onCreateContextMenu and onPrepareOptionsMenu, but not in updateMenu.
     */
    private static boolean downloadsEnabled = true;

    /**
     * Set by audioServiceConnection and cleared on disconnect and in onStop, so every use must
     * check for null.
     */
    private AudioService audioService;
    /**
     * May be replaced by the service's own instance in onServiceConnected when isSameAs matches,
     * so the current index and playbackState are then read from the object the service holds.
     */
    private Playlist playlist;
    /**
     * -1 means no track is shown. Only showTrack and the saved-state restore in onCreate assign
     * it, and showTrack assigns it only when the index resolves to an item.
     */
    private int trackIndex = -1;
    private boolean showShare = true;
    /**
     * Overwritten in onStart from PodcastPreferences. In playCurrent, STREAM plays an uncached
     * remote item from the network, while any other value downloads it first.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * audioServiceBinding is set when bindService is requested and audioServiceBound when the
     * connection arrives. Together they stop onStart from binding twice and tell onStop whether to
     * unbind.
     */
    private boolean audioServiceBound;
    private boolean audioServiceBinding;
    /**
     * Static, so one checker is shared by every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    private AudioCacheService audioCacheService;
    /**
     * Same bound/binding pair as the audio service flags, for the cache service connection.
     */
    private boolean audioCacheServiceBound;
    private boolean audioCacheServiceBinding;
    /**
     * Flipped on each run of blinkRunnable, so successive runs alternate the current-time view
     * between visible and invisible.
     */
    private boolean statusBlinkOn;
    /**
     * Menu items captured in onCreateOptionsMenu. They stay null until the options menu is first
     * created, which is why updateMenu and onPrepareOptionsMenu check each one.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * View fields looked up lazily by the helpers below. onStop nulls statusView and seekBar so
     * they are looked up again after a restart.
     */
    private TextView statusView;
    private SeekBar seekBar;
    private ProgressBar downloadProgress;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Created on the thread that builds the activity, normally the main thread. The DELETED
     * broadcast handler uses it to post the delayed status refresh.
     */
    private final Handler handler = new Handler();
    private MenuItem gotoItem;
    private int swatchColor;
    /**
     * Kept by applyColors when the toolbar theme attribute cannot be resolved; otherwise replaced
     * by the theme color or the swatch text color.
     */
    private int tintColor = 0xdfffffff;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and it is
     * unregistered and nulled in onStop. The null check keeps a receiver from being registered
     * twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Single listener instances that updateControls swaps on the buttons container, so that
     * tapping it plays or pauses depending on the current state.
     */
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Looks the bar up on first use and keeps it in the field. Callers such as showTrack test
     * getSeekBar() and then use the field directly, which works because this method has just
     * assigned it.
     */
    private SeekBar getSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Prefers the cache service's state for the URI and uses fallback when the service is unbound
     * or reports NONE. For example, with Playing as the fallback, a URI the cache reports as
     * DOWNLOADED shows DOWNLOADED, while an unknown URI shows PLAYING.
     */
    private CacheItem.CacheState resolveState(String uri, CacheItem.CacheState fallback)
    {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;

        if (audioCacheService != null) {
            state = audioCacheService.getState(uri);
        }

        if (state == CacheItem.CacheState.NONE) {
            state = fallback;
        }

        return state;
    }

    /**
     * onCreate passes 0xffffffff, which makes this method take the tint from the toolbar theme
     * attribute. If that attribute resolves to 0, tintColor keeps its previous value. Any other
     * value, such as the swatch text color from onToolbarSwatchReady, is used as given. SRC_IN
     * replaces the icon pixels' color with the tint while keeping their alpha.
     */
    private void applyColors(int color) {
        if (color == 0xffffffff) {
            int attr = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (attr != 0) {
                tintColor = ThemeUtils.getColor(ThemeUtils.getThemeColor(this, attr));
            }
        } else {
            tintColor = color;
        }
        ImageView playImageView = (ImageView)findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView)findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(tintColor);

        tv = (TextView)findViewById(R.id.status_text);
        if (tv != null)
            tv.setTextColor(tintColor);

        tv = (TextView)findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(tintColor);

        tv = (TextView)findViewById(R.id.track_text);
        if (tv != null)
            tv.setTextColor(tintColor);

        tv = (TextView)findViewById(R.id.date_text);
        if (tv != null)
            tv.setTextColor(tintColor);
    }

    /**
     * Starts the service before binding so the intent's action and extras reach it as a start
     * command and the service keeps running past the binding. When not yet bound, the connection
     * callback calls setupSeekBar; when already bound, the bar is set up here at once.
     */
    private void startAndBind(Intent intent) {
        startService(intent);

        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else
            setupSeekBar();
    }

    /**
     * onCreateContextMenu can reach the same ID from more than one branch, so an item is added
     * only when findItem does not already find it. All items use group 0 and order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem == null)
            menu.add(0, id, 0, titleId);
    }

    /**
     * STOPPED and READY blank the status line, and every other state shows the label the state
     * supplies.
     */
    private void showCacheState(CacheItem.CacheState state) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }

        if (statusView != null) {
            if (state == CacheItem.CacheState.STOPPED || state == CacheItem.CacheState.READY) {
                statusView.setText("");
            } else {
                statusView.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Chooses among three paths for the shown track. A local file or asset plays from the seek bar
     * position. A remote item that is not a live stream plays from the cache if cached, streams if
     * playerType is STREAM, and otherwise queues a download. A live stream, or an item that is
     * none of these, does nothing here, and an invalid trackIndex returns before anything runs.
     */
    private void playCurrent(PlayerType playerType) {
        if (playlist != null) {
            if (!playlist.isValidIndex(trackIndex)) {
                return;
            }
            // Hands this playlist to the bound service before the PLAY intent, so TRACK_INDEX is
            // resolved against it. When the service is not bound yet, only the intent carries the
            // track.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 2;
                audioService.setAutoPlay(true);
            }
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                // Local and asset items need no cache, so PLAYING is shown straight away rather
                // than after the service's state broadcast.
                if (audioItem.isLocalFile() || audioItem.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                    // The bar position is both sent as SEEK_TO and stored with setProgress, so
                    // playback starts where the bar stands and the same spot is restored later.
                    int seekPosition = getSeekPosition();
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(audioItem.uri, seekPosition);
                    }
                    showCacheState(CacheItem.CacheState.PLAYING);
                    startAndBind(intent);
                } else if (!audioItem.isLiveStream()) {
                    if (audioItem.isRemote()) {
                        // Every remote path below needs the cache service; while it is unbound, a
                        // toast is shown and nothing plays.
                        if (audioCacheService != null) {
                            if (audioCacheService.isCached(audioItem.uri)) {
                                Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                                audioCacheService.setProgress(audioItem.uri, seekPosition);
                                // Shows STREAMING only when the service's current item is this URI
                                // and the service reports streaming; otherwise it shows PLAYING.
                                // The getCurrentItem call runs only after the null check on
                                // audioService.
                                showCacheState(audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                startAndBind(intent);
                            } else {
                                if (playerType == PlayerType.STREAM) {
                                    Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
                                    int seekPosition = getSeekPosition();
                                    intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", seekPosition);
                                    audioCacheService.setProgress(audioItem.uri, seekPosition);
                                    // The inverse choice for an uncached item: PLAYING only when
                                    // the service is already on this URI and playing from cache,
                                    // and STREAMING otherwise.
                                    showCacheState(audioService != null && isCurrentUri(audioService.getCurrentItem().uri) && audioService.isPlayingFromCache() ? CacheItem.CacheState.PLAYING : CacheItem.CacheState.STREAMING);
                                    startAndBind(intent);
                                } else {
                                    // canDownload is false for QUEUED, DOWNLOADING, DOWNLOADED and
                                    // PLAYING, so in those states this path silently does nothing.
                                    if (canDownload(audioItem.uri)) {
                                            String uri = audioItem.uri;
                                            if (uri != null && uri.length() > 0) {
                                                if (NetworkChecker.isExternalStorageAvailable()) {
                                                    // Stores the bar position first, so the stored
                                                    // progress matches where the bar stands once the
                                                    // download completes. A false return from download
                                                    // means the download could not be started.
                                                    audioCacheService.setProgress(audioItem.uri, getSeekPosition());
                                                    if (audioCacheService.download(uri, true) == false) {
                                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                                }
                                        }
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
    }

    /**
     * With bPlaying true, the pause button shows and a tap on the container pauses; with false,
     * the play button shows and a tap plays. The three views are looked up once and kept.
     */
    private void updateControls(boolean bPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(bPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(bPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(bPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false while the cache service is unbound and for the four states checked below. Any
     * other state, such as NONE, CANCELLED or ERROR, allows a download.
     */
    private boolean canDownload(String uri)
    {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState state = audioCacheService.getState(uri);
        if (state == CacheItem.CacheState.QUEUED) {
            return false;
        }

        if (state == CacheItem.CacheState.DOWNLOADING) {
            return false;
        }

        if (state == CacheItem.CacheState.DOWNLOADED) {
            return false;
        }

        if (state == CacheItem.CacheState.PLAYING) {
            return false;
        }

        return true;
    }

    /**
     * Does nothing for a null playlist or an index with no item, so an invalid index leaves the
     * previous track on screen. Otherwise it sets trackIndex and then refreshes the texts, cache
     * status, duration, stored position, menus and service sync, in that order.
     */
    private void showTrack(int index) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);

            if (audioItem != null) {

                trackIndex = index;
                String audioTitle = audioItem.title;
                String audioDescription = audioItem.description;
                String publishedDate = "";
                // A parsable date is shown relative to now with one-minute resolution (60 * 1000
                // ms) and abbreviated units. An unparsable date is shown as the raw string. A null
                // or empty date leaves publishedDate empty, which hides the date view below.
                if (audioItem.date != null && audioItem.date.length() > 0) {
                    Date date = DateParser.parse(audioItem.date);
                    Date now = new Date();
                    if (date != null) {
                        publishedDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        publishedDate = audioItem.date;
                    }
                }
                TextView tv = (TextView)findViewById(R.id.title_text);
                if (tv != null)
                    tv.setText(audioTitle);

                tv = (TextView)findViewById(R.id.track_text);
                String tittleText = null;
                if (trackIndex != -1 && playlist != null) {
                    // x_of_y receives a 1-based position, so trackIndex 0 in a 12-item playlist
                    // passes 1 and 12.
                    tittleText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (tv != null) {
                        tv.setText(tittleText);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                tv = (TextView)findViewById(R.id.date_text);
                if (publishedDate != null && publishedDate.length() > 0) {
                    if (tv != null) {

                        tv.setText(publishedDate);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
                if (descriptionTextView != null)
                    descriptionTextView.setText(audioDescription != null ? audioDescription : getString(R.string.no_description));

                final TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                final View artistLine = findViewById(R.id.artist_line);
                final TextView artist = (TextView)findViewById(R.id.artist_text);

                // artistString starts empty and nothing in this method sets it, so the else branch
                // runs and hides the artist heading, line and text.
                String artistString = "";

                if (artistString.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);

                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);

                    if (artist != null) {
                        artist.setText(artistString);
                        artist.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);

                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);

                    if (artist != null)
                        artist.setVisibility(View.GONE);
                }

                // The progress bar is hidden unless this URI is downloading, so a bar left over
                // from another track does not stay on screen. A later PROGRESS broadcast shows it
                // again.
                updateCacheStatus(audioItem.uri);

                if (getCacheState(audioItem.uri) != CacheItem.CacheState.DOWNLOADING) {
                    hideDownloadProgress();
                }

                // When duration is not positive, the total-time text and the bar maximum keep
                // whatever values they had before.
                if (audioItem.duration > 0) {
                    setTimeTotal(TimeFormatter.formatDuration(audioItem.duration));
                    if (getSeekBar() != null) {
                        // Scaled by 1000 so one duration unit equals 1000 bar units, the unit the
                        // service position and setProgress use. For example, 90 gives a maximum
                        // of 90000.
                        seekBar.setMax(audioItem.duration * 1000);
                    }
                }

                // The maximum is set before the stored progress is applied, because a SeekBar
                // clamps progress to its current max.
                restoreProgress(audioItem.uri);

                updateGotoItem();
                updateMenu();
                // Runs last so that the live service state overrides the status that
                // updateCacheStatus showed from the cache.
                syncWithService();

                getActivityTitleForAnalytics();
                new StringBuilder("Podcast (").append(ThemeResolver.getThemeName(this, themeId)).append(")");
            }
        }
    }

    /**
     * True when the service's playlist matches this one by isSameAs, whichever track the service
     * is on.
     */
    private boolean isPlayingPlaylist() {

        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean isDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState state = audioCacheService.getState(uri);

        return state == CacheItem.CacheState.DOWNLOADING;
    }

    /**
     * Compares the playlist's own current index with the shown track. After onServiceConnected
     * adopts the service's playlist object, this index is the one the service advances.
     */
    private boolean isCurrentTrack() {
        if (playlist != null) {
            if (playlist.getCurrentIndex() == trackIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by onCreateContextMenu and onPrepareOptionsMenu to show cancel for queued items too,
     * while updateMenu uses isDownloading, which matches DOWNLOADING only.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCacheService == null) {
            return false;
        }

        CacheItem.CacheState state = audioCacheService.getState(uri);

        if (state == CacheItem.CacheState.QUEUED) {
            return true;
        }

        if (state == CacheItem.CacheState.DOWNLOADING) {
            return true;
        }

        return false;
    }

    /**
     * Checks only that the service is on this playlist and on the shown track. Callers add
     * isPlaying or isPaused checks when the play state matters.
     */
    private boolean isPlayingCurrent() {

        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex);
    }

    /**
     * Null or empty input returns false, so a broadcast without a FILE extra does not match even
     * when getCurrentUri returns an empty string.
     */
    private boolean isCurrentUri(String uri) {
        if (uri != null && uri.length() > 0) {
            String currentUri = getCurrentUri();
            return uri.equals(currentUri);
        }

        return false;
    }

    /**
     * NONE while the cache service is unbound, the same value resolveState treats as unknown.
     */
    private CacheItem.CacheState getCacheState(String uri) {
        CacheItem.CacheState state = CacheItem.CacheState.NONE;

        if (audioCacheService != null) {
            state = audioCacheService.getState(uri);
        }

        return state;
    }

    /**
     * Acts only when the service is on the shown track of this playlist. The cache state is set to
     * PAUSED before the PAUSE intent is sent, so the state is recorded before the service's
     * broadcast arrives.
     */
    private void pausePlayback() {

        if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex) {

                if (audioCacheService != null)
                    audioCacheService.setState(getCurrentUri(), CacheItem.CacheState.PAUSED);

                Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
    }

    /**
     * Gives 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        if (getSeekBar() != null) {
            return getSeekBar().getProgress();
        } else {
            return 0;
        }
    }

    private void setStatusText(String status) {
        if (statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);

        if (statusView != null) {
            statusView.setText(status);
        }
    }

    /**
     * Empty string when there is no playlist or trackIndex has no item; callers compare broadcast
     * URIs against this value.
     */
    private String getCurrentUri() {
        String fileName = "";
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);

            if (audioItem != null) {
                fileName = audioItem.uri;
            }
        }
        return fileName;
    }

    /**
     * Does nothing while the cache service is unbound, so the status line keeps its previous text.
     */
    private void updateCacheStatus(String fileName) {

        if (audioCacheService != null) {
            CacheItem.CacheState state = audioCacheService.getState(fileName);
            showCacheState(state);
        }
    }

    private void hideDownloadProgress() {
        if (downloadProgress == null)
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);

        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Only a positive stored position is applied; 0 leaves the bar and time text as they were.
     */
    private void restoreProgress(String fileName)
    {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(fileName);

            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setTimeCurrent(TimeFormatter.formatTime(progress));
            }
        }
    }

    /**
     * The goto item shows when the service plays this playlist but on a track other than the one
     * shown. The menu is invalidated only when visibility actually changes, and
     * onPrepareOptionsMenu recomputes the item with its own rule.
     */
    private void updateGotoItem() {
        if (gotoItem != null) {
            boolean visible =
                    audioService != null && trackIndex != -1 && isPlayingPlaylist() &&
                          !isCurrentTrack();

            if (gotoItem.isVisible() != visible) {
                gotoItem.setVisible(visible);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void setTimeTotal(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * bCanDownload means the item is remote and not cached. For example, a remote uncached item in
     * DOWNLOADING state hides download (canDownload is false) and shows cancel, while a cached
     * remote item shows only delete. When the cache service or playlist is missing, all three
     * items are hidden.
     */
    private void updateMenu() {
        boolean updated = false;

        if (audioCacheService != null && playlist != null) {
            String fileName = getCurrentUri();
            boolean bCanDownload = false;
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(fileName)) {
                bCanDownload = true;
            }

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean updateVisible = (bCanDownload && canDownload(fileName));
                if (visible != updateVisible) {
                    updated = true;
                    downloadItem.setVisible(updateVisible);
                }
            }

            if (cancelDownloadItem != null) {

                boolean visible = cancelDownloadItem.isVisible();
                boolean updateVisible = (bCanDownload && isDownloading(fileName));
                if (visible != updateVisible) {
                    updated = true;
                    cancelDownloadItem.setVisible(updateVisible);
                }
            }

            if (deleteItem != null) {

                boolean visible = deleteItem.isVisible();
                boolean updateVisible = (audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
                if (visible != updateVisible) {
                    updated = true;
                    deleteItem.setVisible(updateVisible);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                updated = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                updated = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                updated = true;
            }
        }

        // Rebuild the options menu so visibility changes show
        if (updated) {

            supportInvalidateOptionsMenu();
        }
    }

    private void setTimeCurrent(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the service's playback state onto the controls, blinking and status. Playing sets up
     * the bar and its timer; Paused stops blinking; Stopped resets the bar to 0; and Preparing
     * shows buffering only for a remote item that is not cached, leaving the status otherwise
     * untouched. The buttons follow audioService.isPlaying() without checking which track the
     * service is on.
     */
    private void syncWithService() {
        if (audioService != null) {
            updateControls(audioService.isPlaying());
            AudioService.PlaybackState state = audioService.getState();
            CacheItem.CacheState cacheState = null;
            if (state == AudioService.PlaybackState.Playing) {
                setupSeekBar();
                startBlink();
                cacheState = resolveState(getCurrentUri(), CacheItem.CacheState.PLAYING);
            } else if (state == AudioService.PlaybackState.Paused) {
                stopBlink();
                cacheState = CacheItem.CacheState.PAUSED;
            } else if (state == AudioService.PlaybackState.Stopped) {
                resetSeekBar();
                startBlink();
                cacheState = resolveState(getCurrentUri(), CacheItem.CacheState.STOPPED);
            } else if (state == AudioService.PlaybackState.Preparing) {
                startBlink();
                if (playlist != null) {
                    AudioItem currentAudioItem = playlist.getItem(trackIndex);
                    if (currentAudioItem != null && currentAudioItem.isRemote()) {
                        if (audioCacheService == null || !audioCacheService.isCached(currentAudioItem.uri)) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }

            if (cacheState != null) {
                showCacheState(cacheState);
            }
        }
    }

    /**
     * The service comes from the binder's serviceReference; a null result leaves the flags
     * unchanged. The playlist is then reconciled: an empty service playlist is replaced by this
     * one, a matching one is adopted so both sides share one object, and a different one is
     * replaced only when the existing comment's condition allows.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioService = (AudioService)serviceBinder.serviceReference.get();

            if (audioService == null) {
                return;
            }
            audioServiceBound = true;
            setupSeekBar();
            if (playlist != null) {

                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 2;
                } else if (playlist.isSameAs(currentPlaylist)) {
                    // Adopting the service's object makes getCurrentIndex and playbackState
                    // reflect what the service is doing.
                    playlist = currentPlaylist;
                } else {
                    if (currentPlaylist.playbackState != AudioService.PlaybackState.Preparing && currentPlaylist.playbackState != AudioService.PlaybackState.Playing &&
                            currentPlaylist.playbackState != AudioService.PlaybackState.Paused) { // Leave an active playlist alone
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 2;
                    }
                }

                // Rebuilds the options menu so the goto item and download items are recomputed
                // with the service now bound.
                supportInvalidateOptionsMenu();

                if (audioService != null) {
                    // When the shown track is the service's paused current item, blinking is
                    // stopped.
                    if (playlist.getCurrentIndex() == trackIndex
                            && audioService.state == AudioService.PlaybackState.Paused) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            AudioItem currentAudioItem = audioService.getCurrentItem();
                            if (audioItem.isSameAs(currentAudioItem)) {
                                stopBlink();
                            }
                        }
                    }
                }
            } else {

                // With no playlist of its own, the activity adopts the service's playlist only for
                // player type 2 and only when the playlist's recorded activity class or name
                // matches this class. It then shows that playlist's current track.
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null && currentPlaylist.size() > 0 && audioService.getPlayerType() == 2) {
                    String className = Podcast_1607871270_f5959d6228_Episode.this.getClass().getName();
                    if (className.equals(currentPlaylist.activityClassName) || className.contains(currentPlaylist.activityName)) {
                        playlist = currentPlaylist;
                        showTrack(playlist.getCurrentIndex());
                    }
                }
            }
        }

        // Clears the reference so the null checks elsewhere skip service calls until the next
        // connection.
        public void onServiceDisconnected(ComponentName name) {
            audioServiceBound = false;
            audioService = null;
        }
    };

    /**
     * Uses playerType from the preferences, so a tap may stream or download depending on the
     * default play mode.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            playCurrent(playerType);

            getActivityTitleForAnalytics();
        }
    }

    class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            pausePlayback();
        }
    }


    /**
     * Refreshes the bar once a second from the service position, but only while the service is on
     * the shown track. It reposts itself only while playing, so pausing or stopping ends the loop;
     * setupSeekBar starts it again.
     */
    private final Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) {
                if (audioService != null && (audioService.isPlaying() || audioService.isPaused())) {
                    boolean isSamePlaylist = false;

                    if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        isSamePlaylist = true;
                    }

                    boolean isSameTrack = false;

                    if (isSamePlaylist && audioService.currentTrackIndex == trackIndex) {
                        isSameTrack = true;
                    }

                    if (isSameTrack) {
                        int seekPosition = audioService.getCurrentPosition();

                        // A zero or negative position is shown as 0 and 0:00.
                        if (seekPosition > 0) {
                            seekBar.setProgress(seekPosition);

                            setTimeCurrent(TimeFormatter.formatTime(seekPosition));
                        } else {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    }

                    if (audioService.isPlaying()) {

                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Used when playback stops or the broadcast concerns another item; it puts the bar and time
     * text back to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {

            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {

            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }

    /**
     * Always looks the bar up again, since onStop clears the field. If the service is not prepared
     * or is on another track, the bar shows the position stored in the cache; otherwise the
     * maximum, position and total time come from the service, and the one-second updater starts if
     * playing.
     */
    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isSamePlaylist = false;

            if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                isSamePlaylist = true;
            }
            boolean isSameTrack = false;

            if (isSamePlaylist && audioService.currentTrackIndex == trackIndex) {
                isSameTrack = true;
            }

            if (!audioService.isPrepared() || !isSameTrack) {
                AudioItem audioItem = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(trackIndex);
                }

                // Without a cache service or item, only the bar is zeroed and the time text is
                // left unchanged.
                if (audioCacheService != null && audioItem != null) {
                    int progress = audioCacheService.getProgress(audioItem.uri);
                    if (progress > 0) {

                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {

                seekBar.setMax(audioService.getDuration());
                int seekPosition = audioService.getCurrentPosition();
                if (seekPosition > 0) {
                    seekBar.setProgress(seekPosition);
                    setTimeCurrent(TimeFormatter.formatTime(seekPosition));
                } else {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
                int seekMax = audioService.getDuration();
                String duration = seekMax > 0 ? TimeFormatter.formatTime(seekMax) : "0:00";
                setTimeTotal(duration);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            }

            // A drag by the user seeks the service only when it is on this track. Otherwise the
            // new position is just stored in the cache, and a later playCurrent reads it back
            // through getSeekPosition and SEEK_TO.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {

                        boolean isSamePlaylist = false;

                        if (playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                            isSamePlaylist = true;
                        }
                        boolean isSameTrack = false;

                        if (isSamePlaylist && audioService.currentTrackIndex == trackIndex) {
                            isSameTrack = true;
                        }

                        if (isSameTrack) {

                            audioService.seekTo(progress);
                        }

                        setTimeCurrent(TimeFormatter.formatTime(progress));

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(getCurrentUri(), progress);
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

            // The pause button shows only when the service is playing this very track, not just
            // any track.
            boolean isPlaying = audioService.isPlaying() && isSameTrack;

            updateControls(isPlaying);
        }
    }

    /**
     * Does nothing until currentTimeView has been looked up by setTimeCurrent.
     */
    final private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = statusBlinkOn ? View.VISIBLE : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                statusBlinkOn = !statusBlinkOn;
            }
        }
    };

    /**
     * Holds blinkRunnable; startBlink and stopBlink only start and stop this controller.
     */
    private BlinkController blinkController = new BlinkController(blinkRunnable);

    private void stopBlink() {
        if (blinkController != null)
            blinkController.stop();
    }

    /**
     * Requires currentTimeView to have been looked up already. It forces the time visible at once,
     * so a stop leaves no hidden time behind a start.
     */
    private void startBlink() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the current cache file and loads this screen's own cache file; onStart repeats the same
     * pair when already bound, and the LOADED filter below matches exactly these two names. The
     * stored position is restored only when the service is not on this track, since setupSeekBar
     * then shows the live position instead.
     */
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ServiceBinder serviceBinder = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService)serviceBinder.serviceReference.get();
            audioCacheServiceBound = true;
            if (audioCacheService != null) {
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.loadIfNotMissing("Podcast_1607871270_f5959d6228_cache.dat");

                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        updateCacheStatus(audioItem.uri);

                        boolean isSameTrack = false;
                        if (audioService != null && playlist.isSameAs(audioService.getPlaylist()) && audioService.currentTrackIndex == trackIndex) {
                            isSameTrack = true;
                        }
                        if (!isSameTrack) {

                            restoreProgress(audioItem.uri);
                        }
                    }

                    updateMenu();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            audioCacheServiceBound = false;
            audioCacheService = null;
        }
    };

    /**
     * Passes this activity and the fixed key "material" to the shared checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The parent class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);

    }

    /**
     * Finishes before delegating, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Expects the content view to contain a music_controls ViewStub. With -1 as the inflated id,
     * the inflated root keeps the id from its own layout. The play, pause and container views are
     * registered for context menus, so a long press opens onCreateContextMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Podcast_1607871270_f5959d6228_activity_title);

        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.episode_controls);
            vs.setInflatedId(-1);
            View v = vs.inflate();
            if (v == null) {
                vs.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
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
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {

            registerForContextMenu(buttonsView);
        }

        if (themeId == -1)
            themeId = ThemeResolver.getThemeId(Podcast_1607871270_f5959d6228_Episode.this, "com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228");

        // trackIndex is restored from the "Track" key written by onSaveInstanceState. On a fresh
        // instance playlist is still null here, so onStart shows the track once the playlist is
        // loaded.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {

                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast_1607871270_f5959d6228_PlaylistManager.getCurrentPlaylist();
                showTrack(intentTrackIndex);
            }
        }

        findViewById(R.id.contentAdLayout);
        AdManager.loadContentAds();
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Initial tint from the toolbar theme; onToolbarSwatchReady may replace it later.
        applyColors(0xffffffff);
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
     * Loads the playlist from the manager if none is held, then shows trackIndex if one is already
     * set, or else the intent's TRACK_INDEX; -1 shows nothing. The audio service is bound with a
     * START action but not started here, while the cache service is both started and bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (playlist == null) {
            playlist = Podcast_1607871270_f5959d6228_PlaylistManager.getCurrentPlaylist();

        }
        if (playlist != null) {

            int currentTrackIndex = -1;
            if (trackIndex != -1) {
                currentTrackIndex = trackIndex;
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                }
            }

            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }

        // Reread on each start, so a preference change takes effect when the user returns to this
        // screen.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null, getApplicationContext(), AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheServiceBound && !audioCacheServiceBinding) {
            audioCacheServiceBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            startService(serviceIntent);

            // BIND_IMPORTANT raises the cache service's importance to that of this activity while
            // the binding lasts.
            int flags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;

            bindService(serviceIntent, audioCacheServiceConnection, flags);
        } else if (audioCacheServiceBound && audioCacheService != null) {
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfNotMissing("Podcast_1607871270_f5959d6228_cache.dat");
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive.
        if (audioServiceReceiver == null) {
            final IntentFilter theFilter = new IntentFilter("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
            theFilter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
            theFilter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
            theFilter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
            theFilter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
            theFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, theFilter);
            }
        }
        if (fileDownloaderReceiver == null) {
            final IntentFilter theFilter = new IntentFilter("com.mivorio.dev22397.app21851.FileDownloader.broadcast.DOWNLOADED");
            theFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS");
            theFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED");
            theFilter.addAction("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR");
            theFilter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            if (fileDownloaderReceiver != null) {
                localBroadcastManager.registerReceiver(fileDownloaderReceiver, theFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            final IntentFilter theFilter = new IntentFilter("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
            theFilter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING");
            theFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (audioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioCacheServiceReceiver, theFilter);
            }
        }

        // When the audio service is not yet connected, this only looks up the bar; the connection
        // callback sets it up fully.
        setupSeekBar();
    }

    /**
     * Entries are added only when the cache service is bound and a playlist exists; otherwise only
     * the header is set. Remote uncached items get download, cancel, stream, pause and stop
     * entries according to their state, and other items get play, pause and stop. Rewind and
     * delete are added for any item when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu == null) {
            return;
        }

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        if (audioCacheService != null && playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(getCurrentUri())) {
                // Both download entries appear only when downloads are enabled and the state is
                // not QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
                if (downloadsEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);

                    addMenuItem(menu, CONTEXT_ITEM_ID_DOWNLOAD, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                }

                CacheItem.CacheState state = getCacheState(getCurrentUri());

                // Streaming is offered for states such as NONE, QUEUED, CANCELLED or ERROR, and
                // not while the item is streaming, downloading, downloaded, playing or paused.
                if (state != CacheItem.CacheState.STREAMING  &&
                        state != CacheItem.CacheState.DOWNLOADING &&
                        state != CacheItem.CacheState.DOWNLOADED &&
                        state != CacheItem.CacheState.PLAYING &&
                        state != CacheItem.CacheState.PAUSED) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_PLAY_STREAM, R.string.audio_context_menu_stream);
                }

                if (isPlayingCurrent() && audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_ITEM_ID_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_STOP, R.string.audio_context_menu_stop);
                }
            } else if (audioService == null) {
                // With audioService null, isPlayingCurrent() returns false, so the condition
                // short-circuits before audioService is dereferenced and Play is always added in
                // this branch.
                if (!isPlayingCurrent() || !audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_ITEM_ID_PLAY, R.string.audio_context_menu_play);
            } else {
                if (!isPlayingCurrent() || !audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_ITEM_ID_PLAY, R.string.audio_context_menu_play);
                if (isPlayingCurrent() && audioService.isPlaying())
                    addMenuItem(menu, CONTEXT_ITEM_ID_PAUSE, R.string.audio_context_menu_pause);
                if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_STOP, R.string.audio_context_menu_stop);
                }
            }

            if (seekBar != null) {
                // Rewind is offered only when the bar is past the start.
                if (seekBar.getProgress() > 0) {
                    addMenuItem(menu, CONTEXT_ITEM_ID_REWIND, R.string.audio_context_menu_rewind);
                }
            }

            if (audioCacheService.isCached(getCurrentUri())) {
                addMenuItem(menu, CONTEXT_ITEM_ID_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }
    /**
     * Each handled item returns true. The intent fallbacks cover a cache service that has been
     * unbound since the menu was built, and send the same URI and autoplay choice as the direct
     * calls.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case CONTEXT_ITEM_ID_PLAY: {
                playCurrent(playerType);

                getActivityTitleForAnalytics();
                return true;
            }

            case CONTEXT_ITEM_ID_PLAY_STREAM: {
                // Forces streaming whatever the preferred play mode.
                playCurrent(PlayerType.STREAM);

                getActivityTitleForAnalytics();
                return true;
            }

            case CONTEXT_ITEM_ID_DOWNLOAD: {
                if (audioCacheService != null) {

                    audioCacheService.download(getCurrentUri(), false);
                }
                else {

                    Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
                    startService(intent);

                }
                return true;
            }

            // Builds a pending intent that plays this track, with a fresh notification id from
            // IdGenerator, and hands it to the cache service directly or through the
            // AUTOPLAY_INTENT extra. The case returns true even when there is no playlist or item.
            case CONTEXT_ITEM_ID_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {
                        int notificationId = IdGenerator.next();
                        PendingIntent intent = Podcast_1607871270_f5959d6228.createPlayPendingIntent(this, playlist, trackIndex, audioItem.title, notificationId);
                        if (audioCacheService != null)
                            audioCacheService.download(getCurrentUri(), false, true, intent);
                        else {

                            Intent downloadIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
                            downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", intent);
                            startService(downloadIntent);
                        }


                        getActivityTitleForAnalytics();
                        return true;
                    }
                }

                return true;
            }

            case CONTEXT_ITEM_ID_CANCEL_DOWNLOAD: {
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentUri());

                return true;
            }

            case CONTEXT_ITEM_ID_PAUSE: {
                if (isPlayingCurrent()) {
                    pausePlayback();
                }
                return true;
            }

            // Acts only when the service plays this playlist. The stored progress cleared is that
            // of the playlist's current item, which may not be the shown track, while the bar is
            // zeroed only when the shown track is the playing one.
            case CONTEXT_ITEM_ID_REWIND: {
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();

                        if (audioItem != null) {
                            audioCacheService.setProgress(audioItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);

                        setTimeCurrent("0:00");
                    }
                }
                return true;
            }

            case CONTEXT_ITEM_ID_STOP: {
                // Sends STOP only when the service holds this playlist, whatever track it is on.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);

                    startService(intent);
                }
                return true;
            }

            case CONTEXT_ITEM_ID_DELETE: {
                if (audioCacheService != null) {

                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {

                    Intent intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());

                    startService(intent);
                }
                return true;
            }

            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Reuses this instance for a new launch: adopts the manager's current playlist if there is one
     * and shows the intent's track. A missing TRACK_INDEX (-1) keeps the track already shown.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist currentPlaylist = Podcast_1607871270_f5959d6228_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }

            int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (currentTrackIndex != -1) {
                showTrack(currentTrackIndex);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Podcast_1607871270_f5959d6228_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Podcast Episode";
    }

    /**
     * -1 means no swatch color, so the backgrounds stay as they are; the text color is applied
     * either way. A textColor of 0xffffffff makes applyColors fall back to the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if(color != -1) {
            swatchColor = color;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(swatchColor);
            LinearLayout episodeHeader = (LinearLayout) findViewById(R.id.episode_header);
            if (episodeHeader != null)
                episodeHeader.setBackgroundColor(swatchColor);
        }

        applyColors(textColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved before unbinding, because audioCacheService is nulled a few lines below.
        AudioCacheService.saveCache(this, audioCacheService);

        // A request still pending counts too, so a bind whose connection has not arrived is also
        // released.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (audioCacheServiceBound || audioCacheServiceBinding) {
            unbindService(audioCacheServiceConnection);
            audioCacheServiceBound = false;
            audioCacheServiceBinding = false;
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

        // Cleared so that setupSeekBar and the lazy getters look the views up again after a
        // restart.
        statusView = null;
        seekBar = null;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_episode_main);
    }

    /**
     * Keeps references to the goto, download, cancel and delete items for updateMenu,
     * updateGotoItem and onPrepareOptionsMenu. Share is pinned to the action bar with its icon, or
     * removed when showShare is false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShare) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The goto item shows when the service holds this playlist, the playlist has a current index,
     * and that index differs from the shown track. The download items follow updateMenu's rules,
     * except that cancel also shows for queued items and all three hide when downloads are
     * disabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                int playlistTrackIndex = playlist.getCurrentIndex();
                gotoItem.setVisible(isCurrentPlaylist && playlistTrackIndex != -1 && playlistTrackIndex != trackIndex);
            } else {
                gotoItem.setVisible(false);
            }
        }

        if (downloadsEnabled && audioCacheService != null && playlist != null) {

            String fileName = getCurrentUri();

            boolean bCanDownload = false;
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null && audioItem.isRemote() && !audioCacheService.isCached(fileName)) {
                bCanDownload = true;
            }

            if (downloadItem != null) {

                downloadItem.setVisible(bCanDownload && canDownload(fileName));
            }

            if (cancelDownloadItem != null) {

                cancelDownloadItem.setVisible(bCanDownload && isQueuedOrDownloading(fileName));
            }

            if (deleteItem != null) {

                deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            // Jumps to the playlist's current index, or reports that there is no current track or
            // no playlist.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int newTrackIndex = playlist.getCurrentIndex();

                    if (newTrackIndex != -1) {
                        showTrack(newTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                return true;
            }

            case R.id.preferences: {
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                return true;
            }

            case R.id.download: {
                String uri = getCurrentUri();
                if (audioCacheService != null) {

                    audioCacheService.download(uri, false);
                }
                else {

                    intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);

                    startService(intent);

                }
                return true;
            }

            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUri());
                }

                return true;
            }

            case R.id.delete: {
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUri());
                } else {

                    intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", getCurrentUri());
                    startService(intent);

                }
                return true;
            }

            // Builds "title (artist, album, date) uri". For example, title Ep5, artist A, album B
            // and a parsable date give "Ep5 (A, B, formatted date) uri"; album and date alone give
            // "Ep5 (B, formatted date) uri"; with none of the three the result is "Ep5 uri". An
            // unparsable date adds nothing inside the brackets. If the playlist has no item at
            // trackIndex, text stays empty and the shared title becomes empty too.
            case R.id.share: {
                String text = "";
                String title = getTitle().toString();

                if (playlist != null) {

                    int itemIndex = trackIndex;

                    AudioItem audioItem = playlist.getItem(itemIndex);

                    if (audioItem != null) {
                        String trackTitle = audioItem.title;
                        title = trackTitle;
                        String trackArtist = audioItem.artist;
                        String trackAlbum = audioItem.album;
                        String trackDate = audioItem.date;

                        boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                        boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
                        boolean hasDate = (trackDate != null && trackDate.length() > 0);
                        if (hasArtist || hasAlbum || hasDate) {
                            String extraInfo = trackTitle + " (";
                            if (hasArtist) {
                                extraInfo = extraInfo + trackArtist;
                                if (hasAlbum) {
                                    extraInfo = extraInfo + ", " + trackAlbum;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(trackDate);
                                    if (date != null)
                                        extraInfo += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            } else {
                                if (hasAlbum) {
                                    extraInfo = extraInfo + trackAlbum;
                                    if (hasDate) {
                                        Date date = DateParser.parse(trackDate);
                                        if (date != null)
                                            extraInfo += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }

                            if (!hasArtist && !hasAlbum && hasDate) {
                                Date date = DateParser.parse(trackDate);
                                if (date != null)
                                    extraInfo += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                            extraInfo += ")";
                            title = extraInfo;
                        }
                        text = title + " " + audioItem.uri;
                    }
                    title = text;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
                startActivity(shareIntent);

                return true;
            }

            // Same rules as the context menu's rewind entry.
            case R.id.rewind: {
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            audioCacheService.setProgress(audioItem.uri, 0);
                        }
                    }

                    if (getSeekBar() != null && isPlayingCurrent()) {
                        seekBar.setProgress(0);

                        setTimeCurrent("0:00");
                    }
                }

                return true;
            }

            case R.id.stop: {
                if (isPlayingPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Handles player broadcasts. STATE_CHANGED acts only for player type 2 with a playlist. When
     * the broadcast item is this playlist's current item and also the shown track, the state is
     * applied as in syncWithService; otherwise the bar is reset, the play button shown and
     * blinking started. The STATE extra must name a PlaybackState constant, since valueOf throws
     * otherwise.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
                int serviceType = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
                AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev22397.app21851.extra.CURRENT_ITEM");
                if (serviceType == 2 && playlist != null) {
                    if (audioItem != null && playlist.getCurrentIndex() == trackIndex && audioItem.isSameAs(playlist.getCurrentItem())) {
                        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                        updateControls(state == AudioService.PlaybackState.Playing);
                        CacheItem.CacheState cacheState = null;
                        if (state == AudioService.PlaybackState.Playing) {

                            setupSeekBar();
                            startBlink();
                            cacheState = resolveState(getCurrentUri(), CacheItem.CacheState.PLAYING);
                        } else if (state == AudioService.PlaybackState.Paused) {

                            stopBlink();

                            cacheState = CacheItem.CacheState.PAUSED;
                        } else if (state == AudioService.PlaybackState.Stopped) {

                            resetSeekBar();
                            startBlink();
                            cacheState = resolveState(getCurrentUri(), CacheItem.CacheState.STOPPED);
                        } else if (state == AudioService.PlaybackState.Preparing) {

                            startBlink();
                            if (playlist != null) {
                                AudioItem currentAudioItem = playlist.getItem(trackIndex);
                                if (currentAudioItem != null && currentAudioItem.isRemote()) {
                                    if (audioCacheService == null || !audioCacheService.isCached(currentAudioItem.uri)) {
                                        setStatusText(getString(R.string.buffering));
                                    }
                                }
                            }
                        }

                        if (cacheState != null) {
                            showCacheState(cacheState);
                        }

                        // The goto item is refreshed only when playback starts.
                        if (AudioService.PlaybackState.valueOf(stateName) == AudioService.PlaybackState.Playing) {
                            updateGotoItem();
                        }
                    } else {
                        resetSeekBar();

                        updateControls(false);

                        startBlink();
                    }
                } else {

                    resetSeekBar();

                    updateControls(false);

                    startBlink();
                }
            } else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
                // Moves the bar for the shown URI and stores the position in the cache, so it is
                // restored the next time the track is shown.
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
                if (isCurrentUri(fileName)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(seekPosition);

                        setTimeCurrent(TimeFormatter.formatTime(seekPosition));
                    }

                    if (audioCacheService != null) {
                        audioCacheService.setProgress(fileName, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {

                // Follows the service to a new track only when it plays this playlist and the
                // index differs from the shown one.
                int newTrackIndex = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", -1);
                if (newTrackIndex != trackIndex && isPlayingPlaylist()) {

                    showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
                // An error is shown only while the service is bound.
                if (audioService != null) {
                    showCacheState(CacheItem.CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Handles downloader broadcasts for the shown URI only; an empty or missing FROM_URI is
     * ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        long progress = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.PROGRESS_BYTES", 0);
                        long maxProgress = intent.getLongExtra("com.mivorio.dev22397.app21851.extra.TOTAL_BYTES", 0);
                        // With a known total, the status reads x of y and the progress bar uses
                        // TimeFormatter.toProgressUnits for both values. The bar hides once the
                        // converted progress reaches the converted total. An unknown total (0)
                        // shows only the bytes received.
                        if (maxProgress > 0) {
                            String text = TimeFormatter.formatProgress(context, progress, maxProgress, context.getString(R.string.downloading_x_of_y_bytesize));
                            setStatusText(text);

                            if (downloadProgress == null) {
                                downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                            }

                            if (downloadProgress != null) {
                                downloadProgress.setMax(TimeFormatter.toProgressUnits(maxProgress));
                                downloadProgress.setProgress(TimeFormatter.toProgressUnits(progress));
                                downloadProgress.setVisibility(TimeFormatter.toProgressUnits(progress) < TimeFormatter.toProgressUnits(maxProgress) ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            String text = TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize));
                            setStatusText(text);
                        }
                        updateMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {

                        showCacheState(CacheItem.CacheState.CANCELLED);
                        hideDownloadProgress();
                        updateMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        // A non-empty ERROR_MESSAGE is shown in the error_message string;
                        // otherwise the generic ERROR label is used.
                        String text = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
                        if (text != null && text.length() > 0) {

                            setStatusText(context.getString(R.string.error_message, text));
                        } else {

                            showCacheState(CacheItem.CacheState.ERROR);
                        }
                        hideDownloadProgress();
                        updateMenu();
                    }
                }
            }
        }
    }

    /**
     * Handles cache broadcasts. Most actions match FROM_URI against the shown URI, while ERROR and
     * STATUS_CHANGE read the FILE extra instead.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILENAME");

                // Only the two cache files this screen loads trigger a menu refresh.
                if (fileName != null && (fileName.equals("audio_cache.dat") || fileName.equals("Podcast_1607871270_f5959d6228_cache.dat"))) {
                    updateMenu();
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        updateMenu();

                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // When a download finishes or the file was already cached, the state becomes
                // DOWNLOADED. If the service is playing this track, its current position is stored
                // with that state, so the resume point matches the live playback.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {

                        hideDownloadProgress();
                        updateMenu();
                        showCacheState(CacheItem.CacheState.DOWNLOADED);
                        if (audioCacheService != null && playlist != null) {
                            int progress = -1;
                            if (isPlayingCurrent()) {
                                progress = audioService.getCurrentPosition();
                            }
                            if (progress != -1)
                                audioCacheService.setProgressState(uri, progress, CacheItem.CacheState.DOWNLOADED);
                            else
                                audioCacheService.setState(uri, CacheItem.CacheState.DOWNLOADED);
                        }

                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
                // Shows the deleted text, then after 4500 ms restores the status: PLAYING or
                // PAUSED from the service, otherwise the cache state, and finally refreshes the
                // menu. The toast is shown at once.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        setStatusText(context.getString(R.string.status_deleted));

                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioService != null) {
                                        if (audioService.isPlaying()) {
                                            showCacheState(CacheItem.CacheState.PLAYING);
                                        } else if (audioService.isPaused()) {
                                            showCacheState(CacheItem.CacheState.PAUSED);
                                        } else {
                                            if (audioCacheService != null) {
                                                showCacheState(audioCacheService.getState(getCurrentUri()));

                                            }
                                        }
                                    } else {
                                        if (audioCacheService != null) {
                                            showCacheState(audioCacheService.getState(getCurrentUri()));
                                        }
                                    }

                                    updateMenu();
                                }
                            }, 4500);
                        }

                        Toast.makeText(Podcast_1607871270_f5959d6228_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
                // A cancelled download shows CANCELLED and updates the menu; unlike the
                // downloader's CANCELLED, it does not hide the progress bar.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {

                        showCacheState(CacheItem.CacheState.CANCELLED);
                        updateMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String text = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
                        if (text != null && text.length() > 0) {

                            setStatusText(context.getString(R.string.error_message, text));
                        } else {

                            showCacheState(CacheItem.CacheState.ERROR);
                        }
                        updateMenu();
                    }
                }
            } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS must be a CacheState constant name, since valueOf throws otherwise; a
                // null STATUS is ignored.
                String uri = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.FILE");
                if (uri != null && uri.length() > 0) {
                    if (uri.equals(getCurrentUri())) {
                        String stateString = intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATUS");
                        if (stateString != null) {
                            CacheItem.CacheState state = CacheItem.CacheState.valueOf(stateString);
                            showCacheState(state);
                            updateMenu();
                        }
                    }
                }
            }
        }
    }
}
