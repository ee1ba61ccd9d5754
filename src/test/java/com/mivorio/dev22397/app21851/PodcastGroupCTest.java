/*
 * Robolectric tests that drive the list and episode screens of three podcast classes, named by S2,
 * SF and S1, against the real playlist managers, AudioService and AudioCacheService that
 * TestSupport starts. Every test loops over all three screens, saves a playlist file for the
 * screen's manager, and opens the list from the drawer. It then drives playback, track info,
 * downloads and deletes through menus, clicks and service intents, and asserts where the screens
 * agree and where they differ. A local HTTP server serves audio bodies, and at /7.html a status
 * page whose code and body the tests switch mid-run to count how often each screen asks again. The
 * shared player is left stopped or on another list between screens.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.blinks;
import static com.mivorio.dev22397.app21851.TestSupport.choose;
import static com.mivorio.dev22397.app21851.TestSupport.close;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static com.mivorio.dev22397.app21851.TestSupport.row;
import static com.mivorio.dev22397.app21851.TestSupport.shown;
import static com.mivorio.dev22397.app21851.TestSupport.text;
import static com.mivorio.dev22397.app21851.TestSupport.toggleShuffle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcast_1607871196_2fe44d0c15, Podcast_1607871270_f5959d6228 and Podcast_1607871396_118789b818, their
 * episode screens, and where they differ. The playlist managers, AudioService and AudioCacheService run for
 * real: every service the screens start is handed to its service here; the episodes come from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastGroupCTest {

    private static final String S2 = "Podcast_1607871196_2fe44d0c15";
    private static final String SF = "Podcast_1607871270_f5959d6228";
    private static final String S1 = "Podcast_1607871396_118789b818";
    /**
     * Every test runs its steps for each of these screens in this order.
     */
    private static final String[] SCREENS = {S2, SF, S1};
    private static final String PKG = "com.mivorio.dev22397.app21851.";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Incremented on the server's thread, read on the test thread; the live-stream test compares
     * it after each phase.
     */
    private final AtomicInteger statusRequests = new AtomicInteger();
    /**
     * Volatile because the test thread switches between 200 and 500 while the server thread reads
     * it.
     */
    private volatile int statusCode = 200;
    private volatile String statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
    private AudioService audio;
    private AudioCacheService cache;
    private final TestSupport support = TestSupport.handlingIntentsAtOnce();

    @Before
    public void setUp() throws Exception {
        server = localServer();
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                statusRequests.incrementAndGet();
                // Only /7.html uses the switchable code and page; every other path is 4096 zero
                // bytes typed audio/mpeg.
                reply(exchange, statusCode, null, statusPage.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "audio/mpeg", new byte[4096]);
            }
        });
        server.start();
        base = address(server);
        // Every source reports 600000 ms and is prepared at once, so the 42000 ms seek below is
        // inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        support.startPlayer();
        cache = support.cache;
        audio = support.audio;
    }

    @After
    public void tearDown() {
        // The screens and services stop before the server does, so none of them is still using it.
        support.stop();
        server.stop(0);
    }

    private static String playlistId(String screen) {
        // For example, SF gives SF + "/podcast_playlist_40"; S2 gets 39 and S1 gets 41.
        return screen + "/podcast_playlist_" + (screen.equals(S2) ? 39 : screen.equals(SF) ? 40 : 41);
    }

    /** The playlist the screen's manager loads: its saved file, as an earlier expansion of its feed left it. */
    private void savePlaylist(String screen, String[] files, String[] types) throws Exception {
        TestSupport.savePlaylist(screen, playlistId(screen), files, types);
    }

    private void saveEpisodes(String screen) throws Exception {
        savePlaylist(screen, new String[] {base + "/ep0.mp3", base + "/ep1.mp3"}, new String[] {"remote", "remote"});
    }

    /**
     * Opens track info for the row, waits for the AlertDialog and closes it before returning, so
     * the caller reads the views of a closed dialog and the screen is ready for the next request.
     */
    private Dialog trackInfo(Activity activity, int index) throws Exception {
        // Cleared first, so the latest dialog can only be the one from this request.
        ShadowDialog.reset();
        assertTrue(choose(activity, index, 6));
        support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        close(activity, info);
        return info;
    }

    @Test
    public void listScreensOpenFromTheDrawerShowTheirEpisodesAndPlayOne() throws Exception {
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            Activity activity = support.openFromDrawer(screen, null);
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            assertEquals("Track 1", ((TextView) row(activity, 1).findViewById(R.id.title_text)).getText().toString());

            assertTrue(choose(activity, 1, 14)); // stream
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep1.mp3", audio.getCurrentItem().uri);
            assertEquals(playlistId(screen), audio.getPlaylist().id);
            toggleShuffle(activity, audio);

            activity.findViewById(R.id.pause).performClick();
            support.settle(() -> audio.isPaused());
            activity.findViewById(R.id.stop).performClick();
            support.settle(() -> audio.isStopped());
        }
    }

    /** The elapsed time blinks while paused on 2fe4, while playing on f595 and 1187 (as their comments say). */
    @Test
    public void episodeScreensOpenFromTheirListAndPlayPauseAndSeek() throws Exception {
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            // Opens row 0's episode screen from the list, as in group B, where the started intent
            // is handed to the opened screen.
            Activity episode = support.openEpisode(support.openFromDrawer(screen, null), 0);
            assertEquals("Track 0", text(episode, R.id.title_text));
            assertEquals(episode.getString(R.string.x_of_y, 1, 2), text(episode, R.id.track_text));
            // True for SF and S1: they blink while playing, while S2 blinks while paused.
            boolean inverted = !screen.equals(S2);

            episode.findViewById(R.id.play).performClick();
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep0.mp3", audio.getCurrentItem().uri);
            assertEquals(inverted, blinks(episode));

            episode.findViewById(R.id.pause).performClick();
            support.settle(() -> audio.isPaused());
            // Pausing flips the blinking, e.g. S2 goes from not blinking to blinking.
            assertEquals(!inverted, blinks(episode));

            SeekBar seekBar = episode.findViewById(R.id.seekbar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42000, true);
            // The seek reaches the cache's stored progress first, then the player.
            assertEquals(42000, cache.getProgress(base + "/ep0.mp3"));
            support.settle(() -> audio.getCurrentPosition() == 42000);

            episode.findViewById(R.id.play).performClick();
            support.settle(() -> audio.isPlaying());
            // The player is stopped so the next screen starts from a free player.
            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        }
    }

    /**
     * A live stream's statistics come from its server's 7.html. All three keep a stream whose answer was
     * not statistics in lastBadHtml (saved across recreation) and don't ask that server again; they differ on
     * an HTTP error status: f595 keeps the stream after any failure, 2fe4 and 1187 (their $15 piece) only
     * after no answer or a non-statistics answer, so they ask again.
     */
    @Test
    public void liveStreamInfoAndTheFailedStreamMemory() throws Exception {
        String live = base + "/live";
        for (String screen : SCREENS) {
            savePlaylist(screen, new String[] {live}, new String[] {"live_stream"});
            // Code, page and counter are reset for each screen, since the previous iteration
            // changed all three.
            statusCode = 200;
            statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
            statusRequests.set(0);
            Activity activity = support.openFromDrawer(screen, null);

            Dialog info = trackInfo(activity, 0);
            assertTrue(shown(info, R.id.title_text).endsWith("Live song"));
            assertTrue(shown(info, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, 128)));
            // One request, the successful one.
            assertEquals(1, statusRequests.get());

            // Failing status from here on: SF remembers the stream after the first failure, so 1 +
            // 1 = 2; S2 and S1 ask on both attempts, so 1 + 2 = 3.
            statusCode = 500;
            for (int attempt = 0; attempt < 2; attempt++) {
                Dialog plain = trackInfo(activity, 0);
                assertEquals("Track 0", shown(plain, R.id.title_text));
                assertNull(shown(plain, R.id.shoutcast_text));
            }
            assertEquals(screen.equals(SF) ? 2 : 3, statusRequests.get());

            statusCode = 200;
            // A readable page without statistics: SF sends no request at all and stays at 2, while
            // S2 and S1 ask once more (4) and then remember the stream.
            statusPage = "<html><body>Not a stream</body></html>";
            for (int attempt = 0; attempt < 2; attempt++) {
                assertEquals("Track 0", shown(trackInfo(activity, 0), R.id.title_text));
            }
            assertEquals(screen.equals(SF) ? 2 : 4, statusRequests.get());

            Bundle state = new Bundle();
            activity.getClass().getMethod("onSaveInstanceState", Bundle.class).invoke(activity, state);
            // Whatever path led there, all three save the live uri under LastBad7Html.
            assertEquals(live, state.getString("LastBad7Html"));
        }
    }

    /**
     * File tags: f595 shows the tags' title, 2fe4 and 1187 (their $16 piece) keep the item's title; all add
     * the tags' artist. An asset that can't be opened: 2fe4 only toasts, f595 and 1187 show the item's title
     * and description.
     */
    @Test
    public void fileTrackInfoAndAMissingAsset() throws Exception {
        String tagged = base + "/tagged.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag title");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag artist");
        for (String screen : SCREENS) {
            // Row 1 is an asset name that the assertions below expect not to open.
            savePlaylist(screen, new String[] {tagged, "missing.mp3"}, new String[] {"remote", "asset"});
            Activity activity = support.openFromDrawer(screen, null);

            Dialog info = trackInfo(activity, 0);
            assertEquals("Tag artist", shown(info, R.id.artist_text));
            // SF shows the tag title; S2 and S1 keep the item's "Track 0".
            assertEquals(screen.equals(SF) ? "Tag title" : "Track 0", shown(info, R.id.title_text));

            ShadowDialog.reset();
            ShadowToast.reset();
            assertTrue(choose(activity, 1, 6));
            if (screen.equals(S2)) {
                support.settle(() -> ShadowToast.getLatestToast() != null);
                assertEquals("Unable to load: missing.mp3", ShadowToast.getTextOfLatestToast());
                // S2 opens no AlertDialog for the asset, only the toast.
                assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            } else {
                support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
                Dialog plain = ShadowDialog.getLatestDialog();
                assertEquals("Track 1", shown(plain, R.id.title_text));
                assertEquals("About track 1", shown(plain, R.id.description_text));
                assertNull(shown(plain, R.id.artist_text));
                // Closed only here, since the toast branch opens no dialog.
                close(activity, plain);
            }
        }
    }

    /** "AutoPlayTrack" starts that track when the player is stopped, but never interrupts another list that plays. */
    @Test
    public void autoPlayStartsOnlyWhenThePlayerIsFree() throws Exception {
        Playlist other = new Playlist.PlaylistBuilder("Other/podcast_playlist_1", "Other")
                .addTracks(new String[] {base + "/other.mp3"}, new String[] {"Other"}, new String[] {""},
                        new String[] {"remote"}).build();
        Bundle autoPlay = new Bundle();
        autoPlay.putInt("AutoPlayTrack", 1);
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            audio.setPlaylist(other);
            audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
            support.settle(() -> audio.isPlaying());

            support.openFromDrawer(screen, autoPlay);
            support.settle(() -> true);
            assertEquals(base + "/other.mp3", audio.getCurrentItem().uri);

            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
            support.settle(() -> audio.isStopped());
            support.openFromDrawer(screen, autoPlay);
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep1.mp3", audio.getCurrentItem().uri);
            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        }
    }

    /**
     * An episode downloaded from the list is deleted from the episode screen's options menu (the cache's
     * delete, not Context.deleteFile), downloaded again there and deleted from the list; the cache's ERROR
     * broadcast (uri under extra.FILE) shows its message on the episode screen.
     */
    @Test
    public void downloadsAndDeletesGoThroughTheCache() throws Exception {
        String uri = base + "/ep0.mp3";
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            Activity list = support.openFromDrawer(screen, null);
            // A download chosen from the list row; the file must exist at the cache's path before
            // the episode screen is opened.
            assertTrue(choose(list, 0, 12)); // download
            support.settle(() -> cache.isCached(uri));
            File file = new File(cache.getFilePath(uri));
            assertTrue(file.exists());

            Activity episode = support.openEpisode(list, 0);
            // The delete item must be visible once the episode is cached.
            MenuItem delete = optionsItem(episode, R.id.delete);
            assertTrue(delete.isVisible());
            episode.onOptionsItemSelected(delete);
            support.settle(() -> !cache.isCached(uri));
            // The file itself is gone, not only the cached state.
            assertFalse(file.exists());

            episode.onOptionsItemSelected(optionsItem(episode, R.id.download));
            support.settle(() -> cache.isCached(uri));
            // After the download from the episode screen, the copy is deleted from the list, which
            // leaves the uri uncached.
            assertTrue(choose(list, 0, 19)); // delete
            support.settle(() -> !cache.isCached(uri));

            // The uri is ep0.mp3, the track of the open episode screen, so that screen must show
            // the message.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PKG + "AudioCache.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PKG + "extra.FILE", uri)
                    .putExtra(PKG + "extra.ERROR_MESSAGE", "disk full"));
            support.settle(() -> true);
            assertEquals(episode.getString(R.string.error_message, "disk full"), text(episode, R.id.status_text));
        }
    }

    /**
     * Builds a fresh menu and runs onCreateOptionsMenu then onPrepareOptionsMenu, so any
     * visibility the screen sets while preparing is in place; findItem gives null when the id is
     * absent.
     */
    private static MenuItem optionsItem(Activity activity, int id) {
        com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }
}
