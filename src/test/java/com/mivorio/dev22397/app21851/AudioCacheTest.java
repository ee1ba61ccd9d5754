/*
 * Drives AudioCacheService by calling onStartCommand directly with DOWNLOAD, SAVE_CACHE and DELETE
 * intents. It runs against a local HttpServer that serves a normal body, a 404, an HTML page, and
 * a body stalled partway until a latch opens. Every broadcast with a listed action is recorded
 * into received. Tests wait on that list with support.settle and clear it between steps, so last()
 * and count() see only the current step. Each test starts from a service that selected
 * audio_cache.dat after registerMap(..., null) dropped any map kept in memory.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.record;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** AudioCacheService and FileDownloader through their intents, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Shared prefix of every action and extra name the service uses.
     */
    private static final String P = "com.mivorio.dev22397.app21851.";
    private static final String DOWNLOADED = P + "AudioCache.broadcast.DOWNLOADED";
    private static final String ERROR = P + "AudioCache.broadcast.ERROR";
    private static final String LOADED = P + "AudioCache.broadcast.LOADED";
    private static final String CANCELLED = P + "FileDownloader.broadcast.CANCELLED";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds /slow.mp3 after its first MiB until counted down; tearDown counts it down too so a
     * stalled handler thread can end.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<Intent> received = new ArrayList<>();
    private final TestSupport support = TestSupport.startingServices();
    /**
     * Services started while the cache service runs, as TestSupport collects them; used to see the
     * autoplay intent fire.
     */
    private final List<Intent> otherStarts = support.playerStarts;
    private BroadcastReceiver receiver;
    /**
     * Volatile because server executor threads read it while the test thread changes it between
     * downloads.
     */
    private volatile byte[] body = "first".getBytes();
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> cacheController;
    private AudioCacheService cache;
    /**
     * Incremented per command so each one gets a distinct start id, as the system would give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = localServer();
        server.createContext("/ep.mp3", ex -> reply(ex, 200, "audio/mpeg", body));
        server.createContext("/missing.mp3", ex -> reply(ex, 404, "text/plain", "gone".getBytes()));
        server.createContext("/page.mp3", ex -> reply(ex, 200, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declares 3 MiB (3 << 20 = 3145728 bytes) but writes only 1 MiB before waiting. The
            // download therefore stays DOWNLOADING with a partial file until release opens, and
            // then 2 MiB more completes the declared length.
            ex.sendResponseHeaders(200, 3 << 20);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[1 << 20]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[2 << 20]);
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        });
        // A cached pool lets /ep.mp3 be served while the /slow.mp3 handler is blocked on the
        // latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = address(server);

        List<String> actions = new ArrayList<>();
        actions.add(CANCELLED);
        for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "LOADED", "SAVED"}) {
            actions.add(P + "AudioCache.broadcast." + action);
        }
        receiver = record(received, actions.toArray(new String[0]));
        // Clearing the registered map makes the new service read its file, as in a fresh process.
        AudioCacheService.registerMap("audio_cache.dat", null);
        startCache();
    }

    @After
    public void tearDown() {
        cacheController.destroy();
        support.stop();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        release.countDown();
        server.stop(0);
    }

    /** A new cache service that selects audio_cache.dat, as the screens do when they bind. */
    private void startCache() throws Exception {
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cache = cacheController.get();
        cache.setCurrentFile("audio_cache.dat");
        // LOADED, or the generic ERROR when there is no file yet
        support.settle(() -> last(LOADED) != null || last(ERROR) != null);
        // Drops the load broadcasts so they don't match later assertions.
        received.clear();
    }

    private void send(Intent intent) {
        // Calls onStartCommand directly instead of going through a system start.
        cache.onStartCommand(intent, 0, ++startId);
    }

    private Intent download(String uri, boolean overwrite, PendingIntent autoplay) {
        Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", uri);
        intent.putExtra(P + "extra.OVERWRITE", overwrite);
        // The AUTOPLAY flag follows whether a PendingIntent is given.
        intent.putExtra(P + "extra.AUTOPLAY", autoplay != null);
        intent.putExtra(P + "extra.AUTOPLAY_INTENT", autoplay);
        return intent;
    }

    private Intent last(String action) {
        Intent found = null;
        // Keeps overwriting found, so the latest matching intent wins.
        for (Intent intent : received) if (action.equals(intent.getAction())) found = intent;
        return found;
    }

    private int count(String action, String uri) {
        int n = 0;
        for (Intent intent : received) {
            // Counts only intents whose action and FROM_URI both match.
            if (action.equals(intent.getAction()) && uri.equals(intent.getStringExtra(P + "extra.FROM_URI"))) n++;
        }
        return n;
    }

    @Test
    public void downloadArrivesPlaysIsCachedOverwrittenAndDeleted() throws Exception {
        String uri = base + "/ep.mp3";
        Intent play = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        send(download(uri, false, PendingIntent.getService(app, IdGenerator.next(), play, 0)));
        support.settle(() -> last(DOWNLOADED) != null);
        String path = last(DOWNLOADED).getStringExtra(P + "extra.TO_PATH");
        assertEquals(uri, last(DOWNLOADED).getStringExtra(P + "extra.FROM_URI"));
        assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(path).toPath()));
        assertTrue(last(P + "AudioCache.broadcast.DOWNLOADING") != null);
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getState(uri));
        assertTrue(cache.isCached(uri));
        // The first service started is the PLAY intent, showing that the autoplay PendingIntent
        // was sent after the download.
        assertEquals(play.getAction(), otherStarts.get(0).getAction());
        assertTrue(shadowOf(cache).isForegroundStopped());

        // overwrite fetches it again into the same file
        body = "second".getBytes();
        received.clear();
        send(download(uri, true, null));
        support.settle(() -> last(DOWNLOADED) != null);
        // An overwrite writes the new body into the same path.
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(path).toPath()));

        // already cached: no download and no notification left up
        received.clear();
        send(download(uri, false, null));
        // Only the main looper needs to run for the cached answer; no network wait is involved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, last(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        // No autoplay was given and no download started, so nothing else was started.
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertEquals(CacheItem.CacheState.READY, cache.getState(uri));

        // saved while cached, then deleted: the delete is saved as a change too
        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class);
        received.clear();
        send(save);
        support.settle(() -> last(P + "AudioCache.broadcast.SAVED") != null);
        Thread.sleep(2); // the service counts a change in the millisecond of a save as saved
        Intent delete = new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class);
        send(delete.putExtra(P + "extra.FROM_URI", uri));
        support.settle(() -> last(P + "AudioCache.broadcast.DELETED") != null);
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
        // Deleting removes the file and the cached flag but leaves the state READY.
        assertEquals(CacheItem.CacheState.READY, cache.getState(uri));
        received.clear();
        // The restart below shows the episode no longer cached, which proves this ONLY_IF_CHANGED
        // save wrote the delete.
        send(save.putExtra(P + "extra.ONLY_IF_CHANGED", true));
        support.settle(() -> last(P + "AudioCache.broadcast.SAVED") != null);

        // a new process loads the saved map: the episode is no longer cached
        AudioCacheService.registerMap("audio_cache.dat", null);
        cacheController.destroy();
        startCache();
        assertEquals(CacheItem.CacheState.READY, cache.getState(uri));
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void notFoundAndHtmlAnswersFailWithoutFile() throws Exception {
        // The 404 and the text/html answer must both end in ERROR with no file left behind.
        for (String name : new String[] {"/missing.mp3", "/page.mp3"}) {
            String uri = base + name;
            received.clear();
            send(download(uri, false, null));
            support.settle(() -> last(ERROR) != null);
            assertEquals(uri, last(ERROR).getStringExtra(P + "extra.FILE"));
            String message = last(ERROR).getStringExtra(P + "extra.ERROR_MESSAGE");
            assertTrue(message, message.length() > 0);
            assertEquals(CacheItem.CacheState.ERROR, cache.getState(uri));
            assertFalse(cache.isCached(uri));
            assertFalse(new File(cache.getFilePath(uri)).exists());
            // No ".part" file is left either.
            assertFalse(new File(cache.getFilePath(uri) + ".part").exists());
        }
        // The last ERROR comes from /page.mp3, the loop's final path, so its message is the
        // content-type one.
        assertEquals("Unacceptable content-type.", last(ERROR).getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cancelStopsTheRunningAndAQueuedDownload() throws Exception {
        String slow = base + "/slow.mp3";
        String queued = base + "/ep.mp3";
        send(download(slow, false, null));
        // Waits until the first MiB is flowing, so the second download has to queue behind it.
        support.settle(() -> cache.getState(slow) == CacheItem.CacheState.DOWNLOADING);
        send(download(queued, false, null));
        support.deliverStartedServices();
        assertEquals(CacheItem.CacheState.QUEUED, cache.getState(queued));

        // Both are cancelled while /slow.mp3 is still stalled, before the latch opens.
        cache.cancelDownload(slow);
        cache.cancelDownload(queued);
        support.deliverStartedServices();
        release.countDown();
        support.settle(() -> cache.getState(slow) == CacheItem.CacheState.CANCELLED
                && cache.getState(queued) == CacheItem.CacheState.CANCELLED);
        // Exactly one CANCELLED per uri, and no ERROR for either, even after the stalled stream is
        // released.
        assertEquals(1, count(CANCELLED, slow));
        assertEquals(1, count(CANCELLED, queued));
        assertNull(last(ERROR));
        assertFalse(new File(cache.getFilePath(slow)).exists());
        assertFalse(new File(cache.getFilePath(slow) + ".part").exists());
        assertFalse(new File(cache.getFilePath(queued)).exists());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void savedMapLoadsAgainAndAnOlderFileIsMergedOnce() throws Exception {
        String a = base + "/a.mp3";
        String b = base + "/b.mp3";
        // The current map holds a at 42000, PAUSED.
        cache.setProgressState(a, 42000, CacheItem.CacheState.PAUSED);
        // Capacity 16 and no delete callback; the older file holds a at 1000 and b at 7000.
        AudioCacheMap older = new AudioCacheMap(16, null);
        older.setProgress(a, 1000);
        older.setProgress(b, 7000);
        AudioCacheSaver.writeMap(app, "Podcast810_cache.dat", older);

        send(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class));
        support.settle(() -> last(P + "AudioCache.broadcast.SAVED") != null);
        assertEquals("audio_cache.dat", last(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        // a new process: no map in memory
        AudioCacheService.registerMap("audio_cache.dat", null);
        cacheController.destroy();
        startCache();
        // The map loads asynchronously, so the test waits until a's progress appears.
        support.settle(() -> cache.getProgress(a) == 42000);
        assertEquals(CacheItem.CacheState.PAUSED, cache.getState(a));

        cache.loadIfNotMissing("Podcast810_cache.dat");
        // The merge is complete once LOADED arrives and the older file has been removed.
        support.settle(() -> last(LOADED) != null && !app.getFileStreamPath("Podcast810_cache.dat").exists());
        assertEquals("Podcast810_cache.dat", last(LOADED).getStringExtra(P + "extra.FILENAME"));
        assertEquals(42000, cache.getProgress(a)); // the current map wins over the older file
        // b exists only in the older file, so its 7000 is taken from there.
        assertEquals(7000, cache.getProgress(b));
        // The file is gone now, so a second call starts nothing.
        cache.loadIfNotMissing("Podcast810_cache.dat");
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void mapDropsLeastRecentlyUsedUnpinnedEntryBeyondCapacity() throws Exception {
        File pinnedFile = File.createTempFile("pinned", ".mp3");
        File oldFile = File.createTempFile("old", ".mp3");
        List<String> deleted = new ArrayList<>();
        // Capacity 2; the callback records each deleted path with its target and success flag.
        AudioCacheMap map = new AudioCacheMap(2, (from, to, ok) -> deleted.add(from + " " + to + " " + ok));
        map.setFilePath("pinned", pinnedFile.getPath());
        map.setPinned("pinned", true);
        map.setFilePath("old", oldFile.getPath());
        // A third entry exceeds capacity 2; the pinned entry is skipped, so "old" is evicted, its
        // file is deleted and the callback reports true.
        map.setState("new", CacheItem.CacheState.QUEUED);
        assertEquals("old " + oldFile.getPath() + " true", deleted.get(0));
        assertFalse(map.hasItem("old"));
        assertFalse(oldFile.exists());
        assertTrue(map.hasItem("pinned") && map.hasItem("new") && pinnedFile.exists());
    }
}
