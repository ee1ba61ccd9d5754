package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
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
    private static final String[] SCREENS = {S2, SF, S1};
    private static final String PKG = "com.mivorio.dev22397.app21851.";

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private final AtomicInteger statusRequests = new AtomicInteger();
    private volatile int statusCode = 200;
    private volatile String statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
    private AudioService audio;
    private AudioCacheService cache;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<IntentServiceController<?>> intentServices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[4096];
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                statusRequests.incrementAndGet();
                body = statusPage.getBytes(StandardCharsets.UTF_8);
                code = statusCode;
            } else {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        AudioCacheService.registerMap("audio_cache.dat", null);
        cache = service(Robolectric.buildService(AudioCacheService.class).create());
        bindable(new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        bindable(new Intent(app, AudioCacheService.class), cache.onBind(null));
        audio = service(Robolectric.buildService(AudioService.class).create());
        bindable(new Intent(PKG + "audio.action.START", null, app, AudioService.class), audio.onBind(null));
    }

    /** Stops what the test started: the screens' receivers and the services live in process-wide singletons. */
    @After
    public void tearDown() {
        for (ActivityController<?> activity : activities) activity.pause().stop().destroy();
        for (ServiceController<?> service : services) service.destroy();
        for (IntentServiceController<?> service : intentServices) service.destroy();
        AudioCacheService.registerMap("audio_cache.dat", null);
        server.stop(0);
    }

    private <T extends android.app.Service> T service(ServiceController<T> controller) {
        services.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private void bindable(Intent intent, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main looper and every service the app started until done() holds (or 10 s pass). */
    private void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                deliver(started);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (type == AudioService.class) {
            audio.onStartCommand(intent, 0, 1);
        } else if (type == AudioCacheService.class && intent.getAction() != null) { // none: AudioService's bind
            cache.onStartCommand(intent, 0, 1);
        } else if (IntentService.class.isAssignableFrom(type)) {
            IntentServiceController<IntentService> controller =
                    Robolectric.buildIntentService((Class<IntentService>) type, intent).create();
            intentServices.add(controller);
            IntentService service = controller.get();
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
    }

    private static String playlistId(String screen) {
        return screen + "/podcast_playlist_" + (screen.equals(S2) ? 39 : screen.equals(SF) ? 40 : 41);
    }

    /** The playlist the screen's manager loads: its saved file, as an earlier expansion of its feed left it. */
    private void savePlaylist(String screen, String[] files, String[] types) throws Exception {
        String[] titles = new String[files.length];
        String[] descriptions = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + i;
            descriptions[i] = "About track " + i;
        }
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(playlistId(screen), screen);
        builder.detailActivityClassName = PKG + screen + "_Episode";
        new Playlist.PlaylistFile(builder.addTracks(files, titles, descriptions, types).build())
                .write(app, screen + "_playlist.json");
    }

    private void saveEpisodes(String screen) throws Exception {
        savePlaylist(screen, new String[] {base + "/ep0.mp3", base + "/ep1.mp3"}, new String[] {"remote", "remote"});
    }

    /** Opens the screen from the launcher's navigation drawer and waits for its list. */
    private Activity openFromDrawer(String screen, Bundle extras) throws Exception {
        Activity launcher = open(Website13028.class, null);
        ListView drawer = launcher.findViewById(R.id.navigation_list);
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(PKG + screen);
        drawer.performItemClick(null, position, position);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PKG + screen, started.getComponent().getClassName());
        if (extras != null) started.putExtras(extras);
        Activity activity = open(Class.forName(PKG + screen).asSubclass(Activity.class), started);
        RecyclerView list = activity.findViewById(R.id.recycler);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    /** Taps a row and opens the episode screen the list starts. */
    private Activity openEpisode(Activity list, int index) throws Exception {
        row(list, index).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(list.getClass().getName() + "_Episode", started.getComponent().getClassName());
        assertEquals(index, started.getIntExtra("TRACK_INDEX", -1));
        Activity episode = open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        settle(() -> true);
        return episode;
    }

    private static View row(Activity activity, int index) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(index);
    }

    /** Long-presses a row and picks the context-menu entry of the group (the screen's action code). */
    private static boolean choose(Activity activity, int index, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, index).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) return activity.onContextItemSelected(item);
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private Dialog trackInfo(Activity activity, int index) throws Exception {
        ShadowDialog.reset();
        assertTrue(choose(activity, index, 6));
        settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        info.dismiss();
        activity.removeDialog(2);
        return info;
    }

    @Test
    public void listScreensOpenFromTheDrawerShowTheirEpisodesAndPlayOne() throws Exception {
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            Activity activity = openFromDrawer(screen, null);
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            assertEquals("Track 1", ((TextView) row(activity, 1).findViewById(R.id.title_text)).getText().toString());

            assertTrue(choose(activity, 1, 14)); // stream
            settle(() -> audio.isPlaying());
            assertEquals(base + "/ep1.mp3", audio.getCurrentItem().uri);
            assertEquals(playlistId(screen), audio.getPlaylist().id);

            activity.findViewById(R.id.pause).performClick();
            settle(() -> audio.isPaused());
            activity.findViewById(R.id.stop).performClick();
            settle(() -> audio.isStopped());
        }
    }

    /** Whether the elapsed time blinks over the next two seconds. */
    private static boolean blinks(Activity episode) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            seen.add(episode.findViewById(R.id.time_current).getVisibility());
        }
        return seen.size() > 1;
    }

    /** The elapsed time blinks while paused on 2fe4, while playing on f595 and 1187 (as their comments say). */
    @Test
    public void episodeScreensOpenFromTheirListAndPlayPauseAndSeek() throws Exception {
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            Activity episode = openEpisode(openFromDrawer(screen, null), 0);
            assertEquals("Track 0", text(episode, R.id.title_text));
            assertEquals(episode.getString(R.string.x_of_y, 1, 2), text(episode, R.id.track_text));
            boolean inverted = !screen.equals(S2);

            episode.findViewById(R.id.play).performClick();
            settle(() -> audio.isPlaying());
            assertEquals(base + "/ep0.mp3", audio.getCurrentItem().uri);
            assertEquals(inverted, blinks(episode));

            episode.findViewById(R.id.pause).performClick();
            settle(() -> audio.isPaused());
            assertEquals(!inverted, blinks(episode));

            SeekBar seekBar = episode.findViewById(R.id.seekbar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42000, true);
            assertEquals(42000, cache.getProgress(base + "/ep0.mp3"));
            settle(() -> audio.getCurrentPosition() == 42000);

            episode.findViewById(R.id.play).performClick();
            settle(() -> audio.isPlaying());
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
            statusCode = 200;
            statusPage = "<html><body>3,1,7,100,2,128,Live song</body></html>";
            statusRequests.set(0);
            Activity activity = openFromDrawer(screen, null);

            Dialog info = trackInfo(activity, 0);
            assertTrue(text(info, R.id.title_text).endsWith("Live song"));
            assertTrue(text(info, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, 128)));
            assertEquals(1, statusRequests.get());

            statusCode = 500;
            for (int attempt = 0; attempt < 2; attempt++) {
                Dialog plain = trackInfo(activity, 0);
                assertEquals("Track 0", text(plain, R.id.title_text));
                assertNull(text(plain, R.id.shoutcast_text));
            }
            assertEquals(screen.equals(SF) ? 2 : 3, statusRequests.get());

            statusCode = 200;
            statusPage = "<html><body>Not a stream</body></html>";
            for (int attempt = 0; attempt < 2; attempt++) {
                assertEquals("Track 0", text(trackInfo(activity, 0), R.id.title_text));
            }
            assertEquals(screen.equals(SF) ? 2 : 4, statusRequests.get());

            Bundle state = new Bundle();
            activity.getClass().getMethod("onSaveInstanceState", Bundle.class).invoke(activity, state);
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
            savePlaylist(screen, new String[] {tagged, "missing.mp3"}, new String[] {"remote", "asset"});
            Activity activity = openFromDrawer(screen, null);

            Dialog info = trackInfo(activity, 0);
            assertEquals("Tag artist", text(info, R.id.artist_text));
            assertEquals(screen.equals(SF) ? "Tag title" : "Track 0", text(info, R.id.title_text));

            ShadowDialog.reset();
            ShadowToast.reset();
            assertTrue(choose(activity, 1, 6));
            if (screen.equals(S2)) {
                settle(() -> ShadowToast.getLatestToast() != null);
                assertEquals("Unable to load: missing.mp3", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
            } else {
                settle(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
                Dialog plain = ShadowDialog.getLatestDialog();
                assertEquals("Track 1", text(plain, R.id.title_text));
                assertEquals("About track 1", text(plain, R.id.description_text));
                assertNull(text(plain, R.id.artist_text));
                plain.dismiss();
                activity.removeDialog(2);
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
            settle(() -> audio.isPlaying());

            openFromDrawer(screen, autoPlay);
            settle(() -> true);
            assertEquals(base + "/other.mp3", audio.getCurrentItem().uri);

            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
            settle(() -> audio.isStopped());
            openFromDrawer(screen, autoPlay);
            settle(() -> audio.isPlaying());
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
            Activity list = openFromDrawer(screen, null);
            assertTrue(choose(list, 0, 12)); // download
            settle(() -> cache.isCached(uri));
            File file = new File(cache.getFilePath(uri));
            assertTrue(file.exists());

            Activity episode = openEpisode(list, 0);
            MenuItem delete = optionsItem(episode, R.id.delete);
            assertTrue(delete.isVisible());
            episode.onOptionsItemSelected(delete);
            settle(() -> !cache.isCached(uri));
            assertFalse(file.exists());

            episode.onOptionsItemSelected(optionsItem(episode, R.id.download));
            settle(() -> cache.isCached(uri));
            assertTrue(choose(list, 0, 19)); // delete
            settle(() -> !cache.isCached(uri));

            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PKG + "AudioCache.broadcast.ERROR")
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(PKG + "extra.FILE", uri)
                    .putExtra(PKG + "extra.ERROR_MESSAGE", "disk full"));
            settle(() -> true);
            assertEquals(episode.getString(R.string.error_message, "disk full"), text(episode, R.id.status_text));
        }
    }

    private static MenuItem optionsItem(Activity activity, int id) {
        com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }
}
