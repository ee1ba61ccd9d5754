/*
 * Runs the Podcast810 list screen and its episode screen end to end under Robolectric. A local
 * HTTP server serves a two-item RSS feed, one playable file, one path answering 404 and a
 * comma-separated status page. setUp saves a playlist that the list shows as three rows (two feed
 * episodes plus a live stream) and starts the player through TestSupport. Each test opens the list
 * from the launcher's drawer, and sometimes an episode screen, then drives them with clicks and
 * menus. It then waits with support.settle until the audio and cache services, held in fields,
 * reach the expected state.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.choose;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static com.mivorio.dev22397.app21851.TestSupport.row;
import static com.mivorio.dev22397.app21851.TestSupport.savePlaylist;
import static com.mivorio.dev22397.app21851.TestSupport.text;
import static com.mivorio.dev22397.app21851.TestSupport.toggleShuffle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Podcast810 and Podcast810_Episode with the real services: the playlist comes from the feed of a local
 * HTTP server (saved as the manager saves it), the player runs on Robolectric's MediaPlayer, and every
 * service intent the screens start is run by the service it names.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast810Test {
    /**
     * Package prefix; joined to the episode screen's simple name to give the class name stored in
     * the playlist.
     */
    private static final String P = "com.mivorio.dev22397.app21851.";
    /**
     * Bytes served for the first episode; the download test compares the cached file with them
     * byte for byte, while durations come from the media info provider set in setUp.
     */
    private static final byte[] AUDIO = "ID3 episode one".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared harness: startPlayer fills its audio and cache fields, and stop in tearDown shuts the
     * player down again.
     */
    private final TestSupport support = TestSupport.startingServices();
    private HttpServer server;
    /**
     * ep1 points at the playable file, while ep2 points at the path that answers 404, which the
     * failed download test relies on.
     */
    private String ep1;
    private String ep2;
    private AudioCacheService cache;
    private AudioService audio;

    @Before
    public void setUp() throws Exception {
        server = localServer();
        String base = address(server);
        ep1 = base + "/ep1.mp3";
        ep2 = base + "/missing.mp3";
        // Only the first item carries a pubDate and an itunes duration, which the list test
        // expects to see as a date containing 2003 and a total of 1:30; the second item has
        // neither.
        String feed = "<rss version=\"2.0\"><channel><title>Podcast 810</title>"
                + "<item><title>Episode one</title><pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate>"
                + "<itunes:duration>1:30</itunes:duration><enclosure url=\"" + ep1 + "\" type=\"audio/mpeg\"/></item>"
                + "<item><title>Episode two</title><enclosure url=\"" + ep2 + "\" type=\"audio/mpeg\"/></item>"
                + "</channel></rss>";
        server.createContext("/feed.xml", ex -> reply(ex, 200, "application/rss+xml", feed.getBytes()));
        server.createContext("/ep1.mp3", ex -> reply(ex, 200, "audio/mpeg", AUDIO));
        // Answers 404 so that downloading Episode two leaves the cache in the ERROR state.
        server.createContext("/missing.mp3", ex -> reply(ex, 404, "text/plain", "gone".getBytes()));
        // Status page for the live stream; the info dialog test expects 12 and 9 as the listener
        // figures, 128 as the bitrate and "Artist - Song" as the title, all read from these
        // fields.
        server.createContext("/7.html", ex -> reply(ex, 200, "text/html",
                "<html><body>12,1,40,500,9,128,Artist - Song</body></html>".getBytes()));
        server.start();
        // every track, streamed or played from its downloaded file, lasts 90 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        // External storage is reported as mounted before the services start, for the downloads the
        // cache writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The playlist as Podcast810_PlaylistManager saves it after expanding the screen's feed.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder("Podcast810/podcast_playlist_33", "Podcast 810");
        // Row clicks open the class named here, which openEpisode asserts is Podcast810_Episode.
        builder.detailActivityClassName = P + "Podcast810_Episode";
        // Two entries: the feed, of type "feed", which the screen expands into its two items, and
        // a "live_stream"; together they give the three rows openList waits for.
        savePlaylist("Podcast810", builder.addTracks(new String[] {base + "/feed.xml", base + "/live"},
                new String[] {"Podcast 810", "Live"}, new String[] {"", ""}, new String[] {"feed", "live_stream"})
                .build());

        // The cache and audio fields are copied only after startPlayer has created them.
        support.startPlayer();
        cache = support.cache;
        audio = support.audio;
    }

    @After
    public void tearDown() {
        support.stop();
        // A delay of zero stops the server at once, so the next test can start its own server.
        server.stop(0);
    }

    /** Opens Podcast810 from the launcher's navigation drawer and waits for its episodes. */
    private Podcast810 openList() throws Exception {
        // The drawer lists the activity titles in the same order as the activity_000_classes
        // array, so the class name's index in that array is also its row; the title assertion
        // checks this before clicking.
        Activity launcher = support.open(StartTest.launcherClass(), null);
        ListView drawer = launcher.findViewById(R.id.navigation_list);
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(Podcast810.class.getName());
        assertEquals(app.getString(R.string.Podcast810_activity_title), drawer.getItemAtPosition(position));
        // The click records an activity start on the launcher instead of running it; the recorded
        // intent is then opened explicitly.
        drawer.performItemClick(null, position, position);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Podcast810 list = support.open(Podcast810.class, intent);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The adapter is filled asynchronously, so the list is ready only once all three rows are
        // present.
        support.settle(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);
        return list;
    }

    private Podcast810_Episode openEpisode(Podcast810 list, int index) throws Exception {
        // The row click records the start of the episode screen; its intent must name
        // Podcast810_Episode before it is opened.
        row(list, index).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast810_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast810_Episode episode = support.open(Podcast810_Episode.class, intent);
        // A non-empty title means the episode screen has bound its track.
        support.settle(() -> text(episode, R.id.title_text).length() > 0);
        return episode;
    }

    /**
     * Turns a cache state into its display label so it can be compared with a row's or screen's
     * status text.
     */
    private String label(CacheItem.CacheState state) {
        return state.getLabel(app).toString();
    }

    @Test
    public void listPlaysPausesSharesAndItsEpisodeSeeks() throws Exception {
        Podcast810 list = openList();
        View first = row(list, 0);
        assertEquals("Episode one", text(first, R.id.title_text));
        assertEquals("1:30", text(first, R.id.time_total));
        assertTrue(text(first, R.id.date_text).contains("2003"));
        assertEquals("Live", text(row(list, 2), R.id.title_text));

        choose(list, 0, 14); // stream
        support.settle(() -> audio.isPlaying());
        assertEquals(ep1, audio.getCurrentItem().uri);
        assertTrue(audio.isStreaming());
        // While it plays, the current row's title is drawn in bold.
        assertEquals(Typeface.BOLD, ((TextView) row(list, 0).findViewById(R.id.title_text)).getTypeface().getStyle());
        list.findViewById(R.id.pause).performClick();
        support.settle(() -> audio.isPaused());
        // Two clicks on the repeat indicator must leave the playlist in ALL_TRACKS mode.
        list.findViewById(R.id.indicator_repeat).performClick();
        list.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getPlaylist().repeatMode);
        toggleShuffle(list, audio);

        shadowOf(list).clickMenuItem(R.id.share);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the listening_to message with the title, then a space, then the
        // episode's URI.
        assertEquals(app.getString(R.string.listening_to, "Episode one") + " " + ep1,
                share.getStringExtra(Intent.EXTRA_TEXT));

        Podcast810_Episode episode = openEpisode(list, 0);
        assertEquals("Episode one", text(episode, R.id.title_text));
        // Track 1 of 3, because the expanded playlist has three rows.
        assertEquals(app.getString(R.string.x_of_y, 1, 3), text(episode, R.id.track_text));
        assertEquals("1:30", text(episode, R.id.time_total));
        SeekBar seekBar = episode.findViewById(R.id.seekbar);
        // Calls the listener as a user drag to 30000 ms; idling the main looper delivers the seek,
        // which moves the player, stores the cache's progress for ep1 and shows 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, audio.getCurrentPosition());
        assertEquals(30000, cache.getProgress(ep1));
        assertEquals("0:30", text(episode, R.id.time_current));
        episode.findViewById(R.id.play).performClick();
        support.settle(() -> audio.isPlaying());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void downloadShowsItsStateThenIsDeleted() throws Exception {
        Podcast810 list = openList();
        choose(list, 0, 12); // download
        // The wait needs both the cache entry and the row's status text reading the DOWNLOADED
        // label.
        support.settle(() -> cache.isCached(ep1) && label(CacheItem.CacheState.DOWNLOADED).equals(text(row(list, 0), R.id.status_text)));
        String path = cache.getFilePath(ep1);
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));

        // Offline, the list's sync pass keeps the downloaded episode, and it can still be deleted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        support.restart(list);
        TestSupport.idle(); // the services connect and the sync pass starts
        // runs after the sync pass on AsyncTask's serial executor
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        assertTrue(cache.isCached(ep1));

        // Deleting is done only once the file is gone and the toast confirming the deletion is the
        // latest one.
        choose(list, 0, 19); // delete
        support.settle(() -> !new File(path).exists()
                && app.getString(R.string.downloaded_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cache.isCached(ep1));
    }

    @Test
    public void episodeStreamsOrDownloadsByThePlayMode() throws Exception {
        Podcast810 list = openList();
        Podcast810_Episode episode = openEpisode(list, 0);
        episode.findViewById(R.id.play).performClick();
        support.settle(() -> audio.isPlaying());
        assertTrue(audio.isStreaming());
        assertFalse(cache.isCached(ep1));
        // The list screen stays alive under the episode screen, so its stop button is used to end
        // playback.
        list.findViewById(R.id.stop).performClick();
        support.settle(() -> audio.isStopped());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        episode = openEpisode(list, 0);
        episode.findViewById(R.id.play).performClick();
        // The lambda needs an effectively final variable, and episode was reassigned above.
        Podcast810_Episode shown = episode;
        support.settle(() -> cache.isCached(ep1) && label(CacheItem.CacheState.DOWNLOADED).equals(text(shown, R.id.status_text)));
    }

    @Test
    public void episodeDownloadsThenPlaysFromTheCache() throws Exception {
        Podcast810_Episode episode = openEpisode(openList(), 0);
        // The play button's context menu is built into a ContextMenuBuilder, and its item 11 is
        // passed to onContextItemSelected directly instead of through a long press.
        ContextMenuBuilder menu = new ContextMenuBuilder(episode);
        episode.findViewById(R.id.play).createContextMenu(menu);
        episode.onContextItemSelected(menu.findItem(11)); // download and play
        support.settle(() -> audio.isPlaying());
        assertTrue(cache.isCached(ep1));
        // After download-and-play, playback must come from the cached file rather than the stream.
        assertTrue(audio.isPlayingFromCache());
    }

    @Test
    public void refreshExpandsThePlaylistAgainAndPreferencesOpen() throws Exception {
        Podcast810 list = openList();
        shadowOf(list).clickMenuItem(R.id.refresh);
        // Refresh starts the manager's EXPAND service with the screen's track files resource and
        // the flag to save after expanding, and its action view stays expanded while this runs.
        Intent expand = shadowOf(app).getNextStartedService();
        assertEquals(P + "Podcast810.PlaylistManager.action.EXPAND", expand.getAction());
        assertEquals(R.array.Podcast810_track_files, expand.getIntExtra(P + "PlaylistManager.extra.FILES_RES_ID", 0));
        assertTrue(expand.getBooleanExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        assertTrue(list.toolbar.getMenu().findItem(R.id.refresh).isActionViewExpanded());

        shadowOf(list).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadShowsTheErrorOnTheEpisode() throws Exception {
        // Row 1 is Episode two, whose enclosure answers 404.
        Podcast810_Episode episode = openEpisode(openList(), 1);
        assertEquals("Episode two", text(episode, R.id.title_text));
        shadowOf(episode).clickMenuItem(R.id.download);
        // error_message formatted with an empty string gives the fixed text before the message, so
        // the status only has to start with it.
        support.settle(() -> cache.getState(ep2) == CacheItem.CacheState.ERROR
                && text(episode, R.id.status_text).startsWith(app.getString(R.string.error_message, "")));
        assertFalse(cache.isCached(ep2));
    }

    @Test
    public void liveStreamInfoShowsTheStreamStatistics() throws Exception {
        Podcast810 list = openList();
        choose(list, 2, 6); // track info
        // Choosing track info on the live row stores its task; get waits up to 10 s for the
        // background fetch before the dialog is awaited.
        InfoTask<?, ?> task = list.metadataTask;
        assertNotNull(task);
        task.get(10, TimeUnit.SECONDS);
        support.settle(() -> list.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.title_text).endsWith("Artist - Song"));
        String stats = text(dialog.getWindow().getDecorView(), R.id.shoutcast_text);
        assertTrue(stats, stats.contains(app.getString(R.string.metadata_current_listeners, 12, 9)));
        assertTrue(stats, stats.contains(app.getString(R.string.metadata_bitrate, 128)));
        // A null lastBadHtml means the status page was parsed rather than kept as unreadable.
        assertNull(list.lastBadHtml);
    }
}
