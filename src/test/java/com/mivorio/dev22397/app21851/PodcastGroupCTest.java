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
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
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
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        audio = Robolectric.buildService(AudioService.class).create().get();
        bindable(new Intent(PKG + "audio.action.START", null, app, AudioService.class), audio.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop(0);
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
        } else if (type == AudioCacheService.class) {
            cache.onStartCommand(intent, 0, 1);
        } else if (IntentService.class.isAssignableFrom(type)) {
            IntentService service = Robolectric.buildIntentService((Class<IntentService>) type, intent).create().get();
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
        Activity launcher = Robolectric.buildActivity(Website13028.class).setup().get();
        ListView drawer = launcher.findViewById(R.id.navigation_list);
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(PKG + screen);
        drawer.performItemClick(null, position, position);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PKG + screen, started.getComponent().getClassName());
        if (extras != null) started.putExtras(extras);
        Activity activity = Robolectric.buildActivity(Class.forName(PKG + screen).asSubclass(Activity.class), started)
                .setup().get();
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
        Activity episode = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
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

    @Test
    public void episodeScreensOpenFromTheirListAndPlayPauseAndSeek() throws Exception {
        for (String screen : SCREENS) {
            saveEpisodes(screen);
            Activity episode = openEpisode(openFromDrawer(screen, null), 0);
            assertEquals("Track 0", text(episode, R.id.title_text));
            assertEquals(episode.getString(R.string.x_of_y, 1, 2), text(episode, R.id.track_text));

            episode.findViewById(R.id.play).performClick();
            settle(() -> audio.isPlaying());
            assertEquals(base + "/ep0.mp3", audio.getCurrentItem().uri);

            episode.findViewById(R.id.pause).performClick();
            settle(() -> audio.isPaused());

            SeekBar seekBar = episode.findViewById(R.id.seekbar);
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42000, true);
            assertEquals(42000, cache.getProgress(base + "/ep0.mp3"));
            settle(() -> audio.getCurrentPosition() == 42000);

            episode.findViewById(R.id.play).performClick();
            settle(() -> audio.isPlaying());
            audio.onStartCommand(new Intent(audio.getStopAction()), 0, 1);
        }
    }
}
