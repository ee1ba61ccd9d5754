/*
 * Robolectric tests that drive the list and episode screens of two podcast classes, named by S7
 * and S9, against the real playlist managers, AudioService and AudioCacheService that TestSupport
 * starts. Every test loops over both screens, saves a playlist file for the screen's manager, and
 * opens the list from the drawer. It then steers playback through menu choices, clicks and service
 * intents, and reads the result back from the views, dialogs, toasts and service state. A local
 * HTTP server serves zero-filled episode bodies, and at /7.html a status page that the tests swap
 * mid-run. Because both screens share one player, each iteration leaves it stopped or cleared
 * before the next screen loads its own list.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.choose;
import static com.mivorio.dev22397.app21851.TestSupport.close;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static com.mivorio.dev22397.app21851.TestSupport.row;
import static com.mivorio.dev22397.app21851.TestSupport.shown;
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
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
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
 * Podcast_1607870696_7ea9cdab3d and Podcast_1607871090_9c1271e5a3, their episode screens, and where they differ.
 * The playlist managers, AudioService and AudioCacheService run for real: every service the screens start is
 * handed to its service here, and the episodes come from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastGroupBTest {

    /**
     * Simple class names of the two screens; with PKG they form the full class name, and with
     * "_Episode" appended, the episode screen's class.
     */
    private static final String S7 = "Podcast_1607870696_7ea9cdab3d";
    private static final String S9 = "Podcast_1607871090_9c1271e5a3";
    /**
     * Ends with a dot, so that PKG + a class name, PKG + "AudioCache.broadcast.ERROR" and PKG +
     * "extra.FILE" are all complete names.
     */
    private static final String PKG = "com.mivorio.dev22397.app21851.";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * The server handler increments this on the server's thread, so an atomic counter lets the
     * test thread read an exact count.
     */
    private final AtomicInteger statusRequests = new AtomicInteger();
    /**
     * Volatile because the test thread replaces the page while the server thread reads it; the
     * live-stream assertions expect this default to give "Live song" at the end of the title and
     * 128 in the bitrate line.
     */
    private volatile String statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
    private AudioService audio;
    private AudioCacheService cache;
    private final TestSupport support = TestSupport.handlingIntentsAtOnce();

    @Before
    public void setUp() throws Exception {
        server = localServer();
        server.createContext("/", exchange -> {
            // Any path other than /7.html gets 4096 zero bytes, which is the episode content.
            byte[] body = new byte[4096];
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                statusRequests.incrementAndGet();
                body = statusPage.getBytes(StandardCharsets.UTF_8);
            }
            reply(exchange, 200, null, body);
        });
        server.start();
        base = address(server);
        // Every source reports a 600000 ms duration and no preparation delay, so a seek to 42000
        // ms lies within the track and playback is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        // The cache and audio fields are copied only after startPlayer, so they hold the services
        // it set up.
        support.startPlayer();
        cache = support.cache;
        audio = support.audio;
    }

    /**
     * Screens and services are stopped at the end: their receivers sit in the process-wide
     * LocalBroadcastManager, and would act on the next tests' broadcasts.
     */
    @After
    public void tearDown() {
        // The screens and services stop before the server does, so none of them is still fetching
        // from it when it goes away.
        support.stop();
        server.stop(0);
    }

    /**
     * For example, S7 gives S7 + "/podcast_playlist_37"; any other screen gets suffix 38. The play
     * tests compare this id with the service's playlist.
     */
    private static String playlistId(String screen) {
        return screen + "/podcast_playlist_" + (screen.equals(S7) ? 37 : 38);
    }

    /** The playlist the screen's manager loads: its saved file, as an earlier expansion left it. */
    private void savePlaylist(String screen, String[] files, String[] types) throws Exception {
        TestSupport.savePlaylist(screen, playlistId(screen), files, types);
    }

    private void saveEpisodes(String screen) throws Exception {
        // Two remote episodes on the local server; the assertions expect their rows to be titled
        // "Track 0" and "Track 1".
        savePlaylist(screen, new String[] {base + "/ep0.mp3", base + "/ep1.mp3"}, new String[] {"remote", "remote"});
    }

    @Test
    public void listScreensOpenFromTheDrawerShowTheirEpisodesAndPlayOne() throws Exception {
        for (String screen : new String[] {S7, S9}) {
            saveEpisodes(screen);
            Activity activity = support.openFromDrawer(screen, null);
            // Two rows, one for each saved file.
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            assertEquals("Track 1", ((TextView) row(activity, 1).findViewById(R.id.title_text)).getText().toString());

            assertTrue(choose(activity, 1, 14)); // stream
            // Playback goes through the service, so the test waits for it to report playing before
            // it reads the current item.
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep1.mp3", audio.getCurrentItem().uri);
            // The service must be playing this screen's own playlist, not one left by the previous
            // screen.
            assertEquals(playlistId(screen), audio.getPlaylist().id);
            toggleShuffle(activity, audio);

            // Pause comes before stop, so stop is tried from the paused state, and the player is
            // stopped before the next screen starts.
            activity.findViewById(R.id.pause).performClick();
            support.settle(() -> audio.isPaused());
            activity.findViewById(R.id.stop).performClick();
            support.settle(() -> audio.isStopped());
        }
    }

    @Test
    public void episodeScreensOpenFromTheirListAndPlayPauseAndSeek() throws Exception {
        for (String screen : new String[] {S7, S9}) {
            saveEpisodes(screen);
            Activity list = support.openFromDrawer(screen, null);
            row(list, 0).performClick();
            // Robolectric records the started intent without launching it, so the test takes it
            // from the list and opens the episode screen itself.
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(PKG + screen + "_Episode", started.getComponent().getClassName());
            // The -1 default makes a missing TRACK_INDEX fail, instead of passing as row 0.
            assertEquals(0, started.getIntExtra("TRACK_INDEX", -1));
            Activity episode = support.open(Class.forName(PKG + screen + "_Episode").asSubclass(Activity.class), started);
            support.settle(() -> true);
            assertEquals("Track 0", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
            // Track index 0 is shown one-based: 1 of 2.
            assertEquals(episode.getString(R.string.x_of_y, 1, 2),
                    ((TextView) episode.findViewById(R.id.track_text)).getText().toString());

            episode.findViewById(R.id.play).performClick();
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep0.mp3", audio.getCurrentItem().uri);

            episode.findViewById(R.id.pause).performClick();
            support.settle(() -> audio.isPaused());

            SeekBar seekBar = episode.findViewById(R.id.seekbar);
            // The listener is called directly with fromUser true and 42000 ms, the way a drag
            // would call it.
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42000, true);
            // The seek reaches the cache's stored progress for the uri first; the next line then
            // waits for the player to reach that position.
            assertEquals(42000, cache.getProgress(base + "/ep0.mp3"));
            support.settle(() -> audio.getCurrentPosition() == 42000);

            episode.findViewById(R.id.play).performClick();
            support.settle(() -> audio.isPlaying());
            // Stopping through the service's own start command leaves the player stopped for the
            // next screen.
            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        }
    }

    /**
     * A live stream's statistics come from its server's 7.html. When the answer is not statistics,
     * 9c12 keeps the stream in lastBadHtml (saved across recreation) and does not ask that server again;
     * 7ea9 keeps nothing and asks every time.
     */
    @Test
    public void liveStreamInfoAndTheFailedStreamMemory() throws Exception {
        // The live stream sits on the local server, so its statistics request lands on this
        // server's /7.html.
        String live = base + "/live";
        for (String screen : new String[] {S7, S9}) {
            savePlaylist(screen, new String[] {live}, new String[] {"live_stream"});
            // Page and counter are reset for each screen, because the previous iteration changed
            // both.
            statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
            statusRequests.set(0);
            Activity activity = support.openFromDrawer(screen, null);

            assertTrue(choose(activity, 0, 6)); // track info
            support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(shown(info, R.id.title_text).endsWith("Live song"));
            assertTrue(shown(info, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, 128)));
            close(activity, info);

            // From here on /7.html answers with a page that holds no statistics; two attempts show
            // whether the screen asks again after the first one.
            statusPage = "<html><body>Not a stream</body></html>";
            for (int attempt = 1; attempt <= 2; attempt++) {
                // Cleared so the latest dialog can only be the one opened by this attempt.
                ShadowDialog.reset();
                assertTrue(choose(activity, 0, 6));
                support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
                Dialog plain = ShadowDialog.getLatestDialog();
                assertEquals("Track 0", shown(plain, R.id.title_text));
                assertNull(shown(plain, R.id.shoutcast_text));
                close(activity, plain);
            }
            Bundle state = new Bundle();
            // getMethod finds only public methods, so this call needs the screen to declare
            // onSaveInstanceState public.
            activity.getClass().getMethod("onSaveInstanceState", Bundle.class).invoke(activity, state);
            if (screen.equals(S9)) {
                // For S9, one request succeeds and one fails, and the second failing attempt sends
                // none, so 2. For S7, 1 + 2 = 3, because both failing attempts ask.
                assertEquals(2, statusRequests.get());
                assertEquals(live, state.getString("LastBad7Html"));
            } else {
                assertEquals(3, statusRequests.get());
                assertNull(state.getString("LastBad7Html"));
            }
            // The service drops this screen's live playlist before the next screen loads its own.
            audio.setPlaylist(null);
        }
    }

    /**
     * File tags: 9c12 keeps the item's own title and adds the tags' artist; 7ea9 shows the tags' title.
     * A file that can't be read: 9c12 still shows the item's title and description, 7ea9 a toast only.
     */
    @Test
    public void fileTrackInfoAndAnUnreadableFile() throws Exception {
        String tagged = base + "/tagged.mp3";
        String broken = base + "/broken.mp3";
        // The retriever's shadow matches its data source by uri with empty headers; the tagged
        // file gets a title and an artist.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag title");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag artist");
        // Setting the broken file as the data source throws, which stands for a file that can't be
        // read.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken, new HashMap<>()),
                new IllegalArgumentException("unreadable"));
        for (String screen : new String[] {S7, S9}) {
            savePlaylist(screen, new String[] {tagged, broken}, new String[] {"remote", "remote"});
            Activity activity = support.openFromDrawer(screen, null);

            ShadowDialog.reset();
            assertTrue(choose(activity, 0, 6));
            support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals("Tag artist", shown(info, R.id.artist_text));
            // S9 keeps the item's title "Track 0"; S7 shows the tag title.
            assertEquals(screen.equals(S9) ? "Track 0" : "Tag title", shown(info, R.id.title_text));
            close(activity, info);

            ShadowDialog.reset();
            // Cleared so that only a toast from this request can satisfy the wait below.
            ShadowToast.reset();
            assertTrue(choose(activity, 1, 6));
            if (screen.equals(S9)) {
                support.settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
                Dialog plain = ShadowDialog.getLatestDialog();
                assertEquals("Track 1", shown(plain, R.id.title_text));
                assertEquals("About track 1", shown(plain, R.id.description_text));
                assertNull(shown(plain, R.id.artist_text));
            } else {
                support.settle(() -> ShadowToast.getLatestToast() != null);
                assertEquals(activity.getString(R.string.no_track_info), ShadowToast.getTextOfLatestToast());
                // The cast reads the screen's flag; it must be false after the toast, so no dialog
                // counts as shown.
                assertFalse(((Podcast_1607870696_7ea9cdab3d) activity).showingTrackInfo);
            }
        }
    }

    /**
     * "AutoPlayTrack" starts that track once the list and the service are there, but never interrupts
     * another list that is playing; a stopped player is started.
     */
    @Test
    public void autoPlayStartsOnlyWhenThePlayerIsFree() throws Exception {
        // Another list with a single remote track, used as the list that is already playing.
        Playlist other = new Playlist.PlaylistBuilder("Other/podcast_playlist_1", "Other")
                .addTracks(new String[] {base + "/other.mp3"}, new String[] {"Other"}, new String[] {""},
                        new String[] {"remote"}).build();
        Bundle autoPlay = new Bundle();
        // Asks the screen to start its row 1, which is ep1.mp3.
        autoPlay.putInt("AutoPlayTrack", 1);
        for (String screen : new String[] {S7, S9}) {
            saveEpisodes(screen);
            audio.setPlaylist(other);
            audio.onStartCommand(new Intent(audio.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
            support.settle(() -> audio.isPlaying());

            // While the other list plays, opening the screen must leave that list's track current.
            support.openFromDrawer(screen, autoPlay);
            support.settle(() -> true);
            assertEquals(base + "/other.mp3", audio.getCurrentItem().uri);

            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
            support.settle(() -> audio.isStopped());
            // Once the player is stopped, the same request starts ep1.mp3 from this screen's list.
            support.openFromDrawer(screen, autoPlay);
            support.settle(() -> audio.isPlaying());
            assertEquals(base + "/ep1.mp3", audio.getCurrentItem().uri);
            // Stopped again, so the next screen's first check begins from a player that another
            // list then starts.
            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        }
    }

    /** The cache's ERROR broadcast (uri under extra.FILE) shows its message on the episode screen. */
    @Test
    public void episodeScreensShowTheCacheErrorOfTheirTrack() throws Exception {
        for (String screen : new String[] {S7, S9}) {
            saveEpisodes(screen);
            Activity list = support.openFromDrawer(screen, null);
            // Row 1 opens the episode screen for ep1.mp3, the uri that the broadcast below names.
            row(list, 1).performClick();
            Activity episode = support.open(Class.forName(PKG + screen + "_Episode").asSubclass(Activity.class),
                    shadowOf(list).getNextStartedActivity());
            support.settle(() -> true);
            // Sent to the local broadcast manager that the screens listen on, with the default
            // category and extras keyed under PKG.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PKG + "AudioCache.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PKG + "extra.FILE", base + "/ep1.mp3")
                    .putExtra(PKG + "extra.ERROR_MESSAGE", "disk full"));
            support.settle(() -> true);
            assertEquals(episode.getString(R.string.error_message, "disk full"),
                    ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
        }
    }
}



