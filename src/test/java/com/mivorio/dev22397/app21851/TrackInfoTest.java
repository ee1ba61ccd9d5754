/*
 * Tests the track-information tasks and TimeFormatter under Robolectric. ItemDownloader reads
 * listener statistics from a status page served by a local HTTP server. AssetLoadTask and
 * HttpInfoTask read tags through the shadowed MediaMetadataRetriever. Each task is started with
 * execute, then run waits for its background work and idles the main looper. Only after that does
 * Recorder's calls list hold every callback, in the order the callbacks arrived. The server field
 * is shared between serve, the tests and the stopServer teardown.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Set by serve and stopped after every test. A test that stops it early sets it to null so the
     * teardown skips it.
     */
    private HttpServer server;

    /** Records what a task reports, in order. */
    private static class Recorder implements ItemDownloader.DownloadCallback, InfoListener {
        /**
         * Holds TrackMetadata, TrackInfo, "uri code" strings, and null where a task reports that
         * it found nothing, so tests can check both the values and the order of the calls.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onMetadata(TrackMetadata metadata) {
            calls.add(metadata);
        }

        @Override
        public void onError(String uri, int code) {
            // An error is kept as one string, so a test compares it with uri + " -3" in a single
            // assertion.
            calls.add(uri + " " + code);
        }

        @Override
        public void onTrackInfo(TrackInfo info) {
            calls.add(info);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves one answer for the stream's status page and returns the stream's address. */
    private String serve(final int status, final String body) throws Exception {
        server = localServer();
        // The status page is served at /7.html, but the task only ever gets the stream address
        // built below. The statistics tests pass only if the downloader works out that page's path
        // on its own.
        server.createContext("/7.html", exchange -> reply(exchange, status, null, body.getBytes("UTF-8")));
        server.start();
        return address(server) + "/;stream.mp3";
    }

    private static void run(InfoTask<?, ?> task) throws Exception {
        // get waits at most 10 seconds, so a stuck task fails the test instead of hanging it.
        // Idling the main looper afterwards runs what the task posted, and the callbacks are only
        // checked once that has happened.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStreamStatisticsAreReadFromTheStatusPage() throws Exception {
        // The fields after the body tag map in order to 12 current, status 1, 40 peak, 500 max, 9
        // unique and bitrate 128. Everything after the sixth comma is the title, which contains a
        // comma of its own and must survive whole.
        String uri = serve(200, "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,500,9,128,Artist - Song, Live</body></html>");
        Recorder recorder = new Recorder();
        ItemDownloader task = new ItemDownloader(recorder);
        task.execute(uri);
        run(task);

        // A page that parses gives exactly one callback and no error.
        assertEquals(1, recorder.calls.size());
        TrackMetadata metadata = (TrackMetadata) recorder.calls.get(0);
        assertEquals(12, metadata.currentListeners);
        assertEquals(1, metadata.status);
        assertEquals(40, metadata.peakListeners);
        assertEquals(500, metadata.maxListeners);
        assertEquals(9, metadata.uniqueListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Artist - Song, Live", metadata.getStreamTitle());
    }

    @Test
    public void failedStatisticsReportTheStreamThenNoMetadata() throws Exception {
        String uri = serve(200, "<html><body>This is not a status page</body></html>");
        Recorder recorder = new Recorder();
        ItemDownloader task = new ItemDownloader(recorder);
        task.execute(uri);
        run(task);
        assertEquals(uri + " -3", recorder.calls.get(0));
        assertNull(recorder.calls.get(1));

        stopServer();
        uri = serve(404, "not found");
        recorder = new Recorder();
        task = new ItemDownloader(recorder);
        task.execute(uri);
        run(task);
        assertEquals(uri + " -2", recorder.calls.get(0));

        stopServer();
        // Already stopped here, so nulling it keeps the teardown from stopping it a second time.
        server = null;
        recorder = new Recorder();
        task = new ItemDownloader(recorder);
        // uri still names the stopped server's address, so the connection itself fails.
        task.execute(uri);
        run(task);
        assertEquals(uri + " -1", recorder.calls.get(0));
        assertEquals(2, recorder.calls.size());
    }

    @Test
    public void assetTagsReachTheListenerAndAStatisticsCallbackGetsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AssetFileDescriptor descriptor = context.getAssets().openFd("tone.mp3");
        DataSource source = DataSource.toDataSource(descriptor.getFileDescriptor(),
                descriptor.getStartOffset(), descriptor.getLength());
        // The shadow keys its tags by file descriptor, start offset and length. The task therefore
        // finds these tags only if it reads exactly the asset's range.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Test Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        Recorder recorder = new Recorder();
        // Recorder implements both listener types. The cast picks the InfoListener constructor
        // overload; without it the call would be ambiguous and would not compile.
        AssetLoadTask task = new AssetLoadTask((InfoListener) recorder);
        task.execute(descriptor);
        run(task);

        TrackInfo info = (TrackInfo) recorder.calls.get(0);
        assertEquals("Test Tone", info.title);
        assertEquals("Test Artist", info.artist);
        // The album tag was never added, yet it arrives as an empty string and not as null.
        assertEquals("", info.album);
        assertEquals("2001", info.year);

        descriptor = context.getAssets().openFd("tone.mp3");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(descriptor.getFileDescriptor(),
                descriptor.getStartOffset(), descriptor.getLength()), MediaMetadataRetriever.METADATA_KEY_TITLE, "x");
        recorder = new Recorder();
        // The DownloadCallback overload reports no tags at all. It passes the shared
        // TrackMetadata.empty() instance, although a title tag is registered for this range.
        task = new AssetLoadTask((ItemDownloader.DownloadCallback) recorder);
        task.execute(descriptor);
        run(task);
        assertEquals(1, recorder.calls.size());
        assertSame(TrackMetadata.empty(), recorder.calls.get(0));
    }

    @Test
    public void unreadableFileGivesNoTags() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp3").getPath();
        // The shadow throws for this path, and the task turns that into a single onTrackInfo(null)
        // instead of a failure.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
        Recorder recorder = new Recorder();
        HttpInfoTask task = new HttpInfoTask((InfoListener) recorder);
        task.execute(path);
        run(task);
        assertEquals(1, recorder.calls.size());
        assertNull(recorder.calls.get(0));
    }

    @Test
    public void timesAreShownAsMinutesOrHours() {
        // -1 gives "0:00". 65999 ms is 65 s once the fraction is dropped, giving "1:05". 3725000
        // ms is 3725 s, which is 1 h 2 min 5 s and gives "1:02:05".
        assertEquals("0:00", TimeFormatter.formatTime(-1));
        assertEquals("1:05", TimeFormatter.formatTime(65999));
        assertEquals("1:02:05", TimeFormatter.formatTime(3725000));
    }
}
