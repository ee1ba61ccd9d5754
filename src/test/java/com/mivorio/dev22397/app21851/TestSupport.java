package com.mivorio.dev22397.app21851;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: a local HTTP server, the player's services as the screens bind them, the screens and
 * services a test started (stopped again by stop() in @After), the main looper run together with the services
 * the app starts, and the lists, rows and texts of the screens.
 */
class TestSupport {
    private static final String PKG = "com.mivorio.dev22397.app21851.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean startsServices;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<IntentServiceController<?>> handled = new ArrayList<>();
    private int startId;
    AudioService audio;
    AudioCacheService cache;
    /** Intents for AudioService or AudioCacheService while the test runs neither (no startPlayer()). */
    final List<Intent> playerStarts = new ArrayList<>();

    private TestSupport(boolean startsServices) {
        this.startsServices = startsServices;
    }

    /** Services start as the system starts them: one instance per class, an IntentService on its own thread. */
    static TestSupport startingServices() {
        return new TestSupport(true);
    }

    /** An IntentService's intent is handled at once, on the test's thread, by a new instance. */
    static TestSupport handlingIntentsAtOnce() {
        return new TestSupport(false);
    }

    /** A server on a free port of 127.0.0.1, not started yet. */
    static HttpServer localServer() throws IOException {
        return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers with the status and the content; a null type sends no Content-Type. */
    static void reply(HttpExchange ex, int code, String type, byte[] content) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }

    /** Registers a receiver of the actions (category DEFAULT, as the app sends them) that lists what it gets. */
    static BroadcastReceiver record(List<Intent> received, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        return receiver;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the playlist where the screen's manager loads it from, as the manager saves it. */
    static void savePlaylist(String screen, Playlist playlist) throws IOException {
        new Playlist.PlaylistFile(playlist).write(RuntimeEnvironment.getApplication(), screen + "_playlist.json");
    }

    /** The playlist file as an earlier expansion of the feed left it: "Track i", shown by the screen's _Episode. */
    static void savePlaylist(String screen, String id, String[] files, String[] types) throws IOException {
        String[] titles = new String[files.length];
        String[] descriptions = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + i;
            descriptions[i] = "About track " + i;
        }
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(id, screen);
        builder.detailActivityClassName = PKG + screen + "_Episode";
        savePlaylist(screen, builder.addTracks(files, titles, descriptions, types).build());
    }

    /** Creates AudioCacheService (no cache map in memory) and AudioService; the screens' binds connect to them. */
    void startPlayer() {
        AudioCacheService.registerMap("audio_cache.dat", null);
        cache = keep(Robolectric.buildService(AudioCacheService.class).create()).get();
        bindable(new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        bindable(new Intent(app, AudioCacheService.class), cache.onBind(null));
        audio = keep(Robolectric.buildService(AudioService.class).create()).get();
        bindable(new Intent(PKG + "audio.action.START", null, app, AudioService.class), audio.onBind(null));
    }

    private <T extends Service> ServiceController<T> keep(ServiceController<T> controller) {
        services.add(controller);
        return controller;
    }

    private void bindable(Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Leaves the screen and comes back to it: it stops, then starts and resumes again. */
    void restart(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) controller.pause().stop().restart().resume();
        }
    }

    /** Stops what the test started: the screens' receivers and the services live in process-wide singletons. */
    void stop() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        for (IntentServiceController<?> service : handled) service.destroy();
        for (int i = services.size() - 1; i >= 0; i--) services.get(i).destroy();
        if (cache != null) AudioCacheService.registerMap("audio_cache.dat", null);
    }

    /** Runs the main looper and every service the app started until done() holds (or 10 s pass). */
    void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            deliverStartedServices();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Hands every intent the app started to its service, as the system would, running the main looper after each. */
    void deliverStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
            idle();
        }
    }

    private void deliver(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (type == AudioService.class || type == AudioCacheService.class) {
            if (intent.getAction() == null) {
                return; // Robolectric lists a bind with BIND_AUTO_CREATE too
            } else if (type == AudioService.class && audio != null) {
                audio.onStartCommand(intent, 0, ++startId);
            } else if (type == AudioCacheService.class && cache != null) {
                cache.onStartCommand(intent, 0, ++startId);
            } else {
                playerStarts.add(intent);
            }
        } else if (startsServices) {
            start(type.asSubclass(Service.class), intent);
        } else {
            IntentServiceController<? extends IntentService> controller =
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create();
            handled.add(controller);
            controller.handleIntent();
        }
    }

    /** Starts the service on the intent: the instance of its class the test has, else a new one. */
    private void start(Class<? extends Service> type, Intent intent) {
        ServiceController<? extends Service> controller = null;
        for (ServiceController<? extends Service> c : services) {
            if (c.get().getClass() == type) controller = c;
        }
        if (controller == null) {
            controller = keep(Robolectric.buildService(type, intent).create());
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Opens the screen from the launcher's navigation drawer and waits for its list. */
    Activity openFromDrawer(String screen, Bundle extras) throws Exception {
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
        return activity;
    }

    /** Taps a row and opens the episode screen the list starts. */
    Activity openEpisode(Activity list, int index) throws Exception {
        row(list, index).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(list.getClass().getName() + "_Episode", started.getComponent().getClassName());
        assertEquals(index, started.getIntExtra("TRACK_INDEX", -1));
        Activity episode = open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        settle(() -> true);
        return episode;
    }

    /** The screen's list, measured and laid out on a 1080 x 1920 screen so that its rows are there. */
    static RecyclerView list(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }

    static View row(Activity activity, int index) {
        return list(activity).getChildAt(index);
    }

    /** Builds a row's context menu, as a long press does, and picks the entry of the group (the action code). */
    static boolean choose(Activity activity, int index, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, index).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) return activity.onContextItemSelected(item);
        }
        throw new AssertionError("no entry " + group + " for row " + index);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a view of the dialog, null when the view is not shown. */
    static String shown(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Closes the info dialog (2); Robolectric's showDialog fills a dialog only when it creates it. */
    static void close(Activity activity, Dialog dialog) {
        dialog.dismiss();
        activity.removeDialog(2);
    }

    /** Taps the shuffle indicator twice: the playlist that plays shuffles, then plays in order, each with its toast. */
    static void toggleShuffle(Activity list, AudioService audio) {
        list.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getPlaylist().shuffleMode);
        assertEquals(list.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getPlaylist().shuffleMode);
        assertEquals(list.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the elapsed time blinks over the next two seconds. */
    static boolean blinks(Activity episode) {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            seen.add(episode.findViewById(R.id.time_current).getVisibility());
        }
        return seen.size() > 1;
    }
}
