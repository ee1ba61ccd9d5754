/*
 * Runs the same scenarios over three list screens and their episode screens, looping over SCREENS
 * and naming the screen in each assertion message, and also pins where the screens are expected to
 * differ: file tags, remembering failed status pages, and when the elapsed time blinks. Each test
 * writes the screen's playlist file directly with two tracks, whose URIs are registered with the
 * shadow MediaPlayer as ten-second media. The harness collects started service intents, so after
 * each click a test calls deliverStartedServices to run them. Between iterations it stops the
 * player by sending STOP straight to onStartCommand and idling, so the next screen starts from a
 * stopped player.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.blinks;
import static com.mivorio.dev22397.app21851.TestSupport.choose;
import static com.mivorio.dev22397.app21851.TestSupport.idle;
import static com.mivorio.dev22397.app21851.TestSupport.list;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static com.mivorio.dev22397.app21851.TestSupport.savePlaylist;
import static com.mivorio.dev22397.app21851.TestSupport.shown;
import static com.mivorio.dev22397.app21851.TestSupport.text;
import static com.mivorio.dev22397.app21851.TestSupport.toggleShuffle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Podcast864, Podcast939 and Podcast940 with their episode screens, and where they differ. */
@RunWith(RobolectricTestRunner.class)
public class PodcastGroupATest {

    /**
     * Package prefix for the service actions, broadcast actions and extra keys built below.
     */
    private static final String P = "com.mivorio.dev22397.app21851.";

    /** One list screen: its class, its episode screen and its playlist id. */
    private static class Screen {
        final Class<? extends Activity> list;
        final Class<? extends Activity> episode;
        final String id;

        Screen(Class<? extends Activity> list, Class<? extends Activity> episode, String id) {
            this.list = list;
            this.episode = episode;
            this.id = id;
        }

        /**
         * The simple class name is the drawer label passed to openFromDrawer, the file name given
         * to savePlaylist, and a path segment of the episode URIs.
         */
        String name() {
            return list.getSimpleName();
        }
    }

    /**
     * The order matters: the expected request counts in the status test follow it, and playOther
     * takes its episode from the first entry.
     */
    private static final Screen[] SCREENS = {
        new Screen(Podcast864.class, Podcast864_Episode.class, "Podcast864/podcast_playlist_34"),
        new Screen(Podcast939.class, Podcast939_Episode.class, "Podcast939/podcast_playlist_35"),
        new Screen(Podcast940.class, Podcast940_Episode.class, "Podcast940/podcast_playlist_36"),
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started service intents are held until deliverStartedServices runs them.
     */
    private final TestSupport support = TestSupport.handlingIntentsAtOnce();
    private AudioService audio;
    private AudioCacheService cache;
    private HttpServer server;

    @Before
    public void setUp() {
        support.startPlayer();
        audio = support.audio;
        cache = support.cache;
        idle();
        // Clears the intents started while the player came up, so each test delivers only its own.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        support.stop();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Episodes the test's MediaPlayer knows: ten seconds each. */
    private static String episode(Screen screen, int n) {
        // The URI depends only on the screen and n, so calling this again returns the same URI and
        // registers the same 10000 ms info, which lets tests rebuild a URI for cache lookups and
        // broadcasts.
        String uri = "http://show.test/" + screen.name() + "/e" + n + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return uri;
    }

    /** The playlist file the screen's manager loads: two episodes of the feed, fresh. */
    private void writePlaylist(Screen screen) throws IOException {
        writePlaylist(screen, episode(screen, 2), "remote");
    }

    /** The playlist file with the feed's first episode and a second entry of the given type. */
    private void writePlaylist(Screen screen, String second, String type) throws IOException {
        // The first track is always a remote episode; the second takes the given URI and type, so
        // the status test can put a live stream in row 1.
        Playlist playlist = new Playlist.PlaylistBuilder(screen.id, screen.name()).addTracks(
                new String[] {episode(screen, 1), second}, new String[] {"Episode 1", "Episode 2"},
                new String[] {"First", "Second"}, new String[] {"remote", type}).build();
        savePlaylist(screen.name(), playlist);
    }

    private static String rowTitle(RecyclerView recycler, int row) {
        return text(recycler.getChildAt(row), R.id.title_text);
    }

    @Test
    public void drawerOpensEveryScreenItShowsItsEpisodesAndPlaysOne() throws Exception {
        for (Screen screen : SCREENS) {
            writePlaylist(screen);
            Activity activity = support.openFromDrawer(screen.name(), null);
            RecyclerView recycler = list(activity);
            assertEquals(screen.name(), 2, recycler.getAdapter().getItemCount());
            assertEquals("Episode 1", rowTitle(recycler, 0));
            assertEquals("Episode 2", rowTitle(recycler, 1));

            // choose must report that item 14 was found, the item marked as stream in
            // Podcast810Test; the PLAY intent it starts is run by the following
            // deliverStartedServices.
            assertTrue(choose(activity, 1, 14));
            support.deliverStartedServices();
            assertTrue(screen.name(), audio.isPlaying());
            assertEquals(screen.id, audio.getPlaylist().id);
            assertEquals(1, audio.currentTrackIndex);
            toggleShuffle(activity, audio);
        }
    }

    @Test
    public void everyEpisodeScreenOpensFromItsListAndPlaysPausesAndSeeks() throws Exception {
        for (Screen screen : SCREENS) {
            writePlaylist(screen);
            Activity episode = support.openEpisode(support.openFromDrawer(screen.name(), null), 1);
            assertEquals(screen.name(), "Episode 2", text(episode, R.id.title_text));
            // Row 1 of a two-track playlist shows as 2 of 2.
            assertEquals(episode.getString(R.string.x_of_y, 2, 2), text(episode, R.id.track_text));
            assertEquals("Second", text(episode, R.id.description_text));

            episode.findViewById(R.id.play).performClick();
            support.deliverStartedServices();
            assertTrue(screen.name(), audio.isPlaying());
            assertEquals(1, audio.currentTrackIndex);

            episode.findViewById(R.id.pause).performClick();
            support.deliverStartedServices();
            assertTrue(screen.name(), audio.isPaused());

            SeekBar seekBar = episode.findViewById(R.id.seekbar);
            // A user seek to 6000 ms, delivered by the idle, must move the player and record the
            // same progress in the cache for episode 2.
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 6000, true);
            idle();
            assertEquals(screen.name(), 6000, audio.getCurrentPosition());
            assertEquals(6000, cache.getProgress(episode(screen, 2)));
            // STOP goes straight to the service so the next screen starts from a stopped player.
            audio.onStartCommand(new Intent(P + "audio.action.STOP"), 0, 1);
            idle();
        }
    }

    /** Idles the main thread until the condition holds; track info tasks run on worker threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds, before
        // the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Asks for the row's track info and returns the info dialog once it shows. */
    private static AlertDialog trackInfo(Activity activity, int row) throws InterruptedException {
        // A dialog still showing is dismissed first, so the new one can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null && before.isShowing()) {
            before.dismiss();
        }
        assertTrue(choose(activity, row, 6));
        // Accepts a new showing AlertDialog, or the earlier one if it is an AlertDialog that has
        // been shown again after the dismissal.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                || before instanceof AlertDialog && before.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyPodcast939ShowsTheTagsOfAnEpisodeFile() throws Exception {
        for (Screen screen : SCREENS) {
            // Tags are attached to the first episode's data source with an empty header map; only
            // Podcast939 must show the artist and year, and no screen shows stream statistics for
            // a remote track.
            DataSource file = DataSource.toDataSource(episode(screen, 1), new HashMap<String, String>());
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "2003");
            writePlaylist(screen);
            AlertDialog info = trackInfo(support.openFromDrawer(screen.name(), null), 0);
            assertEquals(screen.name(), "Episode 1", shown(info, R.id.title_text));
            assertEquals("First", shown(info, R.id.description_text));
            boolean tags = screen.list == Podcast939.class;
            assertEquals(screen.name(), tags ? "Ann" : null, shown(info, R.id.artist_text));
            assertEquals(screen.name(), tags ? "2003" : null, shown(info, R.id.year_text));
            assertNull(shown(info, R.id.shoutcast_text));
        }
    }

    /**
     * A live stream whose status page failed is remembered by 864 for any failure and by 939 for no
     * answer or a page that is no status page (-1, -3), but not for an HTTP error (-2); 940 asks again.
     */
    @Test
    public void failedStreamStatusIsAskedForAgainAsEachScreenRemembersIt() throws Exception {
        // One-element array so that the handler lambda reads the status each iteration sets; asked
        // counts the requests the status page receives.
        final int[] status = new int[1];
        final AtomicInteger asked = new AtomicInteger();
        server = localServer();
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            // Every reply, including the 200, is a page that is not a status page.
            reply(exchange, status[0], null, "<html><body>not a status page</body></html>".getBytes("UTF-8"));
        });
        server.start();
        // The stream lives on the same server, and the requests counted at /7.html show the status
        // page is fetched from this host.
        String stream = address(server) + "/;stream.mp3";
        // Rows follow SCREENS and columns follow the page (200, then 404); a count of 1 after two
        // info requests means the failure was remembered. 864 gives 1 and 1, 939 gives 1 for the
        // 200 page and 2 for the 404, and 940 gives 2 and 2.
        int[][] expected = {{1, 1}, {1, 2}, {2, 2}}; // requests for two asks: {not statistics, HTTP 404}
        for (int s = 0; s < SCREENS.length; s++) {
            for (int page = 0; page < 2; page++) {
                // Page 0 answers 200 and page 1 answers 404; the counter is reset for each.
                status[0] = page == 0 ? 200 : 404;
                asked.set(0);
                writePlaylist(SCREENS[s], stream, "live_stream");
                Activity activity = support.openFromDrawer(SCREENS[s].name(), null);
                // Info is asked twice on the same screen; whether the second ask reaches the
                // server is what the count shows.
                assertEquals("Episode 2", shown(trackInfo(activity, 1), R.id.title_text));
                assertEquals("Episode 2", shown(trackInfo(activity, 1), R.id.title_text));
                assertEquals(SCREENS[s].name() + " " + status[0], expected[s][page], asked.get());
            }
        }
    }

    /** Puts another screen's playlist into the player and plays it, paused if asked. */
    private Playlist playOther(boolean paused) {
        // Uses the Podcast810 playlist id with one episode from the first screen, so the player
        // holds a playlist other than the screen's.
        Playlist other = new Playlist.PlaylistBuilder("Podcast810/podcast_playlist_33", "Other").addTracks(
                new String[] {episode(SCREENS[0], 9)}, new String[] {"Other"}, new String[] {""},
                new String[] {"remote"}).build();
        audio.setPlaylist(other);
        // PLAY for track 0 is sent directly to the service, then PAUSE if asked.
        audio.onStartCommand(new Intent(P + "audio.action.PLAY").putExtra(P + "extra.TRACK_INDEX", 0), 0, 1);
        idle();
        if (paused) {
            audio.onStartCommand(new Intent(P + "audio.action.PAUSE"), 0, 1);
            idle();
        }
        return other;
    }

    /**
     * AutoPlayTrack plays the track when the player is stopped or paused on another playlist, and
     * never interrupts another playlist that is playing.
     */
    @Test
    public void autoPlayTrackStartsOnlyWhenThePlayerIsFree() throws Exception {
        for (Screen screen : SCREENS) {
            for (int playerState = 0; playerState < 3; playerState++) {
                // playerState 0 leaves the player untouched, 1 plays the other playlist, and 2
                // plays it and then pauses it.
                Playlist other = playerState == 0 ? null : playOther(playerState == 2);
                writePlaylist(screen);
                // Only the intents started by opening the screen with AutoPlayTrack are delivered
                // below.
                shadowOf(app).clearStartedServices();
                Activity activity = support.open(screen.list, new Intent(app, screen.list).putExtra("AutoPlayTrack", 1));
                idle();
                support.deliverStartedServices();
                String name = screen.name() + " " + playerState;
                // Only in state 1 must the other playlist keep playing; in states 0 and 2 the
                // screen's playlist must play track 1, the index given in AutoPlayTrack.
                if (playerState == 1) {
                    assertEquals(name, other, audio.getPlaylist());
                    assertTrue(name, audio.isPlaying());
                } else {
                    assertEquals(name, screen.id, audio.getPlaylist().id);
                    assertEquals(name, 1, audio.currentTrackIndex);
                    assertTrue(name, audio.isPlaying());
                }
                audio.onStartCommand(new Intent(P + "audio.action.STOP"), 0, 1);
                idle();
            }
        }
    }

    /** 864 and 940 blink the elapsed time while paused; 939 blinks it while playing instead. */
    @Test
    public void elapsedTimeBlinksWhilePausedExceptOn939WhereItBlinksWhilePlaying() throws Exception {
        for (Screen screen : SCREENS) {
            writePlaylist(screen);
            Activity episode = support.openEpisode(support.openFromDrawer(screen.name(), null), 0);
            // Only Podcast939's episode screen blinks while playing rather than while paused.
            boolean inverted = screen.episode == Podcast939_Episode.class;
            episode.findViewById(R.id.play).performClick();
            support.deliverStartedServices();
            assertEquals(screen.name() + " playing", inverted, blinks(episode));
            episode.findViewById(R.id.pause).performClick();
            support.deliverStartedServices();
            assertEquals(screen.name() + " paused", !inverted, blinks(episode));
            audio.onStartCommand(new Intent(P + "audio.action.STOP"), 0, 1);
            idle();
        }
    }

    /** The cache's ERROR broadcast names its episode under extra.FILE; the screen shows the message. */
    @Test
    public void cacheErrorForTheShownEpisodeIsShown() throws Exception {
        for (Screen screen : SCREENS) {
            writePlaylist(screen);
            Activity episode = support.openEpisode(support.openFromDrawer(screen.name(), null), 1);
            // The first broadcast names episode 1, which is not the shown episode; the second
            // names the shown episode 2, so the status must show only "disk full".
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(P + "AudioCache.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FILE", episode(screen, 1))
                    .putExtra(P + "extra.ERROR_MESSAGE", "other episode"));
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(P + "AudioCache.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FILE", episode(screen, 2))
                    .putExtra(P + "extra.ERROR_MESSAGE", "disk full"));
            // Idling lets LocalBroadcastManager dispatch both broadcasts before the status is
            // read.
            idle();
            assertEquals(screen.name(), app.getString(R.string.error_message, "disk full"), text(episode, R.id.status_text));
        }
    }
}
