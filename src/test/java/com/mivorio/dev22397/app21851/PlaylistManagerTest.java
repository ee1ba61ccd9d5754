/*
 * Drives each of the nine playlist manager IntentServices through SAVE, LOAD and EXPAND intents
 * built by run, then checks the broadcasts they send, the status they keep in their shared
 * preferences and the playlist held in each manager's static slot. setUp records every broadcast
 * action of every manager into one list, so lastBroadcast reads the newest broadcast from any
 * manager. The EXPAND tests serve an RSS feed from a local HTTP server and hand over the track
 * arrays through ArrayManager, whose Resources answer getStringArray from a static table instead
 * of real resource ids. tearDown stops the server only when a test started one.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.address;
import static com.mivorio.dev22397.app21851.TestSupport.localServer;
import static com.mivorio.dev22397.app21851.TestSupport.record;
import static com.mivorio.dev22397.app21851.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The nine playlist managers, driven through their own intents. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Action, broadcast and extra names are all built from this package prefix, with the manager's
	 * variant placed before PlaylistManager in action and broadcast names.
	 */
	private static final String PKG = "com.mivorio.dev22397.app21851.";
	private static final String EXTRA = PKG + "PlaylistManager.extra.";
	/**
	 * One full episode, one item with no enclosure and one short episode. The EXPAND test expects
	 * the item without an enclosure to be left out, the duration 1:02:03 to become 3723 seconds
	 * (3600 + 120 + 3), and 95 to stay 95 seconds.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
			+ "<channel><title>Local Show</title><itunes:author>Ann</itunes:author><link>http://show.test/</link>"
			+ "<image><url>http://show.test/a.png</url><title>img</title></image>"
			+ "<item><title>Episode 2</title><description><![CDATA[<p>Second</p>]]></description>"
			+ "<enclosure url=\"http://show.test/e2.mp3\" type=\"audio/mpeg\" length=\"1\"/>"
			+ "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><itunes:duration>1:02:03</itunes:duration></item>"
			+ "<item><title>No audio</title></item>"
			+ "<item><title>Episode 1</title><enclosure url=\"http://show.test/e1.mp3\"/><pubDate>Mon, 09 Jun 2003 04:00:00 +0000</pubDate>"
			+ "<itunes:duration>95</itunes:duration></item></channel></rss>";

	private Context context;
	private final List<Intent> broadcasts = new ArrayList<>();
	private HttpServer server;

	/** One manager with its own static getter and setter of the current playlist. */
	private static class Manager {
		final Class<? extends IntentService> type;
		final String variant;
		final Consumer<Playlist> setter;
		final Supplier<Playlist> getter;

		Manager(Class<? extends IntentService> type, String variant, Consumer<Playlist> setter, Supplier<Playlist> getter) {
			this.type = type;
			this.variant = variant;
			this.setter = setter;
			this.getter = getter;
		}
	}

	/**
	 * The managers name their static accessors differently, either LoadedPlaylist or
	 * CurrentPlaylist, so each entry binds its own pair as method references and the tests can
	 * loop over all nine alike.
	 */
	private static final Manager[] MANAGERS = {
		new Manager(Podcast810_PlaylistManager.class, "Podcast810", Podcast810_PlaylistManager::setLoadedPlaylist, Podcast810_PlaylistManager::getLoadedPlaylist),
		new Manager(Podcast864_PlaylistManager.class, "Podcast864", Podcast864_PlaylistManager::setLoadedPlaylist, Podcast864_PlaylistManager::getLoadedPlaylist),
		new Manager(Podcast939_PlaylistManager.class, "Podcast939", Podcast939_PlaylistManager::setCurrentPlaylist, Podcast939_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast940_PlaylistManager.class, "Podcast940", Podcast940_PlaylistManager::setCurrentPlaylist, Podcast940_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast_1607870696_7ea9cdab3d_PlaylistManager.class, "Podcast_1607870696_7ea9cdab3d",
				Podcast_1607870696_7ea9cdab3d_PlaylistManager::setCurrentPlaylist, Podcast_1607870696_7ea9cdab3d_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast_1607871090_9c1271e5a3_PlaylistManager.class, "Podcast_1607871090_9c1271e5a3",
				Podcast_1607871090_9c1271e5a3_PlaylistManager::setCurrentPlaylist, Podcast_1607871090_9c1271e5a3_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast_1607871196_2fe44d0c15_PlaylistManager.class, "Podcast_1607871196_2fe44d0c15",
				Podcast_1607871196_2fe44d0c15_PlaylistManager::setCurrentPlaylist, Podcast_1607871196_2fe44d0c15_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast_1607871270_f5959d6228_PlaylistManager.class, "Podcast_1607871270_f5959d6228",
				Podcast_1607871270_f5959d6228_PlaylistManager::setCurrentPlaylist, Podcast_1607871270_f5959d6228_PlaylistManager::getCurrentPlaylist),
		new Manager(Podcast_1607871396_118789b818_PlaylistManager.class, "Podcast_1607871396_118789b818",
				Podcast_1607871396_118789b818_PlaylistManager::setCurrentPlaylist, Podcast_1607871396_118789b818_PlaylistManager::getCurrentPlaylist),
	};

	/** The 9c12 manager with the four track arrays of an EXPAND given in place of resources. */
	public static class ArrayManager extends Podcast_1607871090_9c1271e5a3_PlaylistManager {
		/**
		 * Row id - 1 answers resource id id, so ids 1 to 4 from expandExtras select the files,
		 * titles, descriptions and track types in that order. Every EXPAND test must set this
		 * table before it runs the service.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources() {
			// The real assets, metrics and configuration are reused, so only getStringArray
			// differs from the base Resources.
			final Resources base = super.getResources();
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					return arrays[id - 1];
				}
			};
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		final List<String> actions = new ArrayList<>();
		for (Manager manager : MANAGERS) {
			// All five broadcast names of every manager are registered, so any test can read any
			// manager's broadcasts from the single list.
			for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
				actions.add(PKG + manager.variant + ".PlaylistManager.broadcast." + name);
			}
		}
		// lastBroadcast and the size - 2 lookup rely on this list growing in the order the
		// broadcasts arrive.
		record(broadcasts, actions.toArray(new String[0]));
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The tracks carry explicit asset and live_stream types, and the first track gets a date
	 * string and a duration after build, so a save and load round trip can show that the types,
	 * the free-form date text and the duration are all kept.
	 */
	private static Playlist samplePlaylist(String id) {
		final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(id, "Sample");
		builder.author = "Ann";
		builder.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		final Playlist playlist = builder.addTracks(new String[] {"intro.mp3", "http://show.test/live"},
				new String[] {"Intro", "Live"}, new String[] {"The intro", "On air"}, new String[] {"asset", "live_stream"}).build();
		playlist.getItem(0).date = "Tue, 10 Jun 2003 04:00:00 GMT";
		playlist.getItem(0).duration = 61;
		return playlist;
	}

	private void run(Class<? extends IntentService> type, String variant, String action, Intent extras) {
		// The explicit class routes the intent to that service. handleIntent runs its work at
		// once, and idling the main looper then delivers any broadcast that was posted.
		final Intent intent = new Intent(PKG + variant + ".PlaylistManager.action." + action, null, context, type);
		intent.putExtras(extras);
		Robolectric.buildIntentService(type, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast() {
		return broadcasts.get(broadcasts.size() - 1);
	}

	private String storedStatus(String variant) {
		// Each manager keeps its last status under STATUS in a preferences file named after its
		// variant.
		return context.getSharedPreferences(PKG + variant + ".PlaylistManager", Context.MODE_PRIVATE).getString("STATUS", null);
	}

	private static Intent file(String filename) {
		return new Intent().putExtra(EXTRA + "FILENAME", filename);
	}

	@Test
	public void everyManagerSavesAndLoadsItsPlaylist() {
		for (Manager manager : MANAGERS) {
			final String filename = manager.variant + "_playlist.json";
			// The part of the id before the slash is the variant, which is why the loaded
			// playlist's folder must equal the variant.
			manager.setter.accept(samplePlaylist(manager.variant + "/podcast_playlist"));
			run(manager.type, manager.variant, "SAVE", file(filename));
			assertEquals(manager.variant, PKG + manager.variant + ".PlaylistManager.broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
			assertEquals("SAVED", storedStatus(manager.variant));

			// Clearing the slot first proves that the getter reads what LOAD set and not the
			// playlist left over from SAVE. With MAX_AGE_MILLISECS 0, a file written moments ago
			// is still reported FRESH.
			manager.setter.accept(null);
			run(manager.type, manager.variant, "LOAD", file(filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
			assertEquals(manager.variant, PKG + manager.variant + ".PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
			assertEquals(manager.variant + "/podcast_playlist", lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
			assertEquals("FRESH", storedStatus(manager.variant));
			final Playlist loaded = manager.getter.get();
			assertEquals(manager.variant, loaded.folder);
			assertEquals("Sample", loaded.title);
			assertEquals("Ann", loaded.author);
			assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
			assertEquals(2, loaded.size());
			assertEquals("The intro", loaded.getItem(0).description);
			assertEquals("Tue, 10 Jun 2003 04:00:00 GMT", loaded.getItem(0).date);
			assertEquals(61, loaded.getItem(0).duration);
			assertTrue(loaded.getItem(0).isAsset());
			assertTrue(loaded.getItem(1).isLiveStream());
			assertTrue(loaded.getItem(1).isRemote());
		}
	}

	@Test
	public void loadReportsStaleMissingAndBrokenFiles() throws Exception {
		final String variant = "Podcast810";
		Podcast810_PlaylistManager.setLoadedPlaylist(samplePlaylist("Podcast810/podcast_playlist_33"));
		run(Podcast810_PlaylistManager.class, variant, "SAVE", file("old.json"));
		// Without a max age the manager allows one day: a file written 25 hours ago is stale.
		final File old = context.getFileStreamPath("old.json");
		// Only the first line, the header holding the timestamp, is replaced: everything from the
		// first newline on is kept, so the body stays valid while the file now looks 25 hours old.
		final String body = new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8);
		// 25 × 3600 × 1000 = 90,000,000 ms, which is more than the 86,400,000 ms of one day.
		final long written = System.currentTimeMillis() - 25L * 3600 * 1000;
		Files.write(old.toPath(), ("{\"timestamp\":" + written + "}" + body.substring(body.indexOf('\n'))).getBytes(StandardCharsets.UTF_8));
		Podcast810_PlaylistManager.setLoadedPlaylist(null);

		run(Podcast810_PlaylistManager.class, variant, "LOAD", file("old.json"));
		// A stale file gives PLAYLIST_NOT_LOADED with STATUS STALE and leaves the slot null.
		assertEquals(PKG + "Podcast810.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertNull(Podcast810_PlaylistManager.getLoadedPlaylist());

		// A filename with no file behind it gives NOT_FOUND.
		run(Podcast810_PlaylistManager.class, variant, "LOAD", file("missing.json"));
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

		// A valid header followed by a body that is not JSON. With max age 0, the timestamp of 1
		// is not reported as stale, so the load reaches the broken body and gives ERROR_LOADING
		// both in the broadcast and in the stored status.
		Files.write(context.getFileStreamPath("broken.json").toPath(), "{\"timestamp\":1}\n[not json".getBytes(StandardCharsets.UTF_8));
		run(Podcast810_PlaylistManager.class, variant, "LOAD", file("broken.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
		assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals("ERROR_LOADING", storedStatus(variant));
	}

	private String startServer() throws Exception {
		server = localServer();
		// The feed answers 200, and /broken.xml answers 500 with no body (length -1), which the
		// failing expand test uses.
		server.createContext("/feed.xml", exchange -> reply(exchange, 200, "application/rss+xml", FEED.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/broken.xml", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		return address(server);
	}

	/**
	 * Ids 1 to 4 index rows 0 to 3 of ArrayManager.arrays. SAVE_AFTER_EXPANDING makes EXPAND also
	 * write the file, which is why a SAVED broadcast follows the EXPANDED one.
	 */
	private Intent expandExtras(String filename) {
		return file(filename).putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	@Test
	public void expandFetchesTheFeedAndSavesTheResult() throws Exception {
		final String base = startServer();
		final String variant = "Podcast_1607871090_9c1271e5a3";
		// The template has two tracks: a local asset, and a feed entry that points at the local
		// server.
		ArrayManager.arrays = new String[][] {{"intro.mp3", base + "/feed.xml"}, {"Intro", "Feed"}, {"The intro", ""}, {"asset", "feed"}};
		final Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(context);
		template.name = variant + "/podcast_playlist_38";
		Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(template.build());
		// The service is given the template before EXPAND runs; the size check after the run shows
		// that it took the expanded playlist, and onDestroy then releases it.
		final AudioService service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist());

		run(ArrayManager.class, variant, "EXPAND", expandExtras(variant + "_playlist.json"));
		// the service playing the template takes the expanded playlist
		assertEquals(3, service.getPlaylist().size());
		service.onDestroy();
		final String prefix = PKG + variant + ".PlaylistManager.broadcast.";
		// Expansion gives three tracks: the intro, then the two feed items that have enclosures,
		// in feed order. Episodes take the channel's itunes author as artist and the channel title
		// as album, and the CDATA description keeps its HTML tags.
		assertEquals(prefix + "PLAYLIST_EXPANDED", broadcasts.get(broadcasts.size() - 2).getAction());
		assertEquals(prefix + "PLAYLIST_SAVED", lastBroadcast().getAction());
		final Playlist expanded = Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, expanded.size());
		assertEquals("Intro", expanded.getItem(0).title);
		final AudioItem episode = expanded.getItem(1);
		assertEquals("Episode 2", episode.title);
		assertEquals("<p>Second</p>", episode.description);
		assertEquals("http://show.test/e2.mp3", episode.uri);
		assertEquals(3723, episode.duration);
		assertEquals("Ann", episode.artist);
		assertEquals("Local Show", episode.album);
		// The GMT and +0000 pubDates parse to instants exactly 86,400,000 ms (one day) apart.
		assertEquals(1055217600000L, DateParser.parse(episode.date).getTime());
		assertEquals(1055131200000L, DateParser.parse(expanded.getItem(2).date).getTime());
		assertEquals(95, expanded.getItem(2).duration);
		assertTrue(episode.isRemote());
		assertEquals("http://show.test/a.png", expanded.imageUrl);

		// The saved file gives back the same playlist.
		Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(null);
		run(Podcast_1607871090_9c1271e5a3_PlaylistManager.class, variant, "LOAD", file(variant + "_playlist.json"));
		final Playlist loaded = Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist();
		// The playlist loaded from the saved file matches the expanded one, including its episode
		// uris, dates and image URL, not the template.
		assertTrue(loaded.isSameAs(expanded));
		assertEquals(3, loaded.size());
		assertEquals(episode.uri, loaded.getItem(1).uri);
		assertEquals(episode.date, loaded.getItem(1).date);
		assertEquals("http://show.test/a.png", loaded.imageUrl);
	}

	@Test
	public void expandOfAFailingFeedReportsAnErrorAndKeepsTheTemplate() throws Exception {
		final String base = startServer();
		final String variant = "Podcast_1607871090_9c1271e5a3";
		// The template layout is the same, but the feed entry points at the endpoint that answers
		// 500.
		ArrayManager.arrays = new String[][] {{"intro.mp3", base + "/broken.xml"}, {"Intro", "Feed"}, {"", ""}, {"asset", "feed"}};
		final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
		builder.name = variant + "/podcast_playlist_38";
		final Playlist template = builder.build();
		Podcast_1607871090_9c1271e5a3_PlaylistManager.setCurrentPlaylist(template);

		run(ArrayManager.class, variant, "EXPAND", expandExtras(variant + "_playlist.json"));
		// Exactly one broadcast is expected: ERROR with STATUS ERROR_EXPANDING and the template's
		// id. No EXPANDED or SAVED follows, the slot still holds the very same template object,
		// and no file is written.
		assertEquals(1, broadcasts.size());
		assertEquals(PKG + variant + ".PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals(template.id, lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertSame(template, Podcast_1607871090_9c1271e5a3_PlaylistManager.getCurrentPlaylist());
		assertFalse(context.getFileStreamPath(variant + "_playlist.json").exists());
	}
}
