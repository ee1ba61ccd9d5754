/*
 * Runs AudioService on Robolectric's ShadowMediaPlayer, where each of three paths is registered as
 * a 10000 ms track and time moves only when the test idles the main looper. setUp registers an
 * empty cache map and makes binding to AudioCacheService return that service's binder. It then
 * creates the player, takes the service from its binder and hands it a three-track playlist.
 * Commands go straight to onStartCommand and the main looper is idled after each, so the recorded
 * broadcasts are in place when a test checks them. tearDown destroys both services and clears the
 * registered map.
 */
package com.mivorio.dev22397.app21851;

import static com.mivorio.dev22397.app21851.TestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService on Robolectric's MediaPlayer: three local tracks of ten seconds each. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String PKG = "com.mivorio.dev22397.app21851.";
	private static final String[] FILES = {"/music/a.mp3", "/music/b.mp3", "/music/c.mp3"};

	private Context context;
	private ServiceController<AudioService> controller;
	private AudioService service;
	private Playlist playlist;
	private final List<Intent> broadcasts = new ArrayList<>();
	/**
	 * Kept so a test can schedule an error on one track.
	 */
	private final ShadowMediaPlayer.MediaInfo[] media = new ShadowMediaPlayer.MediaInfo[FILES.length];
	private ServiceController<AudioCacheService> cacheController;
	/**
	 * Capacity 16 with no delete callback; the download test writes a file entry into it.
	 */
	private final AudioCacheMap cacheMap = new AudioCacheMap(16, null);

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		for (int i = 0; i < FILES.length; i++) {
			// 10000 ms of duration and no preparation delay.
			media[i] = new ShadowMediaPlayer.MediaInfo(10000, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES[i]), media[i]);
		}
		record(broadcasts, PKG + "broadcast.STATE_CHANGED", PKG + "broadcast.POSITION_CHANGED",
				PKG + "broadcast.TRACK_CHANGED", PKG + "broadcast.ERROR");

		// The player binds the cache service, as the screens do, to find downloaded tracks.
		AudioCacheService.registerMap("audio_cache.dat", cacheMap);
		cacheController = Robolectric.buildService(AudioCacheService.class).create();
		cacheController.get().setCurrentFile("audio_cache.dat");
		// Any bindService to AudioCacheService now resolves to this instance's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, AudioCacheService.class), cacheController.get().onBind(null));

		controller = Robolectric.buildService(AudioService.class).create();
		// Lets anything onCreate posted to the main looper run before the bind.
		shadowOf(Looper.getMainLooper()).idle();
		final ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent(PKG + "audio.action.START"));
		service = (AudioService) binder.serviceReference.get();
		playlist = playlist("Podcast810/podcast_playlist_33");
		service.setPlaylist(playlist);
	}

	@After
	public void tearDown() {
		controller.destroy();
		cacheController.destroy();
		AudioCacheService.registerMap("audio_cache.dat", null);
	}

	private static Playlist playlist(String id) {
		return new Playlist.PlaylistBuilder(id, id).addTracks(FILES, new String[] {"A", "B", "C"},
				new String[] {"", "", ""}, new String[] {"file", "file", "file"}).build();
	}

	private void send(String action, int trackIndex) {
		final Intent intent = new Intent(PKG + "audio.action." + action, null, context, AudioService.class);
		intent.putExtra(PKG + "extra.TRACK_INDEX", trackIndex).putExtra(PKG + "extra.PLAYER_TYPE", 2);
		// Always start id 1; the tests don't depend on stopSelf ids.
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void elapse(int millisecs) {
		// Advances the clock, which moves the player's position and fires due completions and
		// timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millisecs));
	}

	private Intent last(String name) {
		// Searches from the end, so the most recent matching broadcast is returned.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if ((PKG + "broadcast." + name).equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	@Test
	public void playsPausesResumesSeeksAndStops() {
		send("PLAY", 1);
		assertTrue(service.isPlaying());
		assertEquals(1, service.currentTrackIndex);
		assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
		assertEquals("B", service.getNowPlayingText());
		final Intent state = last("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(PKG + "extra.STATE"));
		assertEquals(2, state.getIntExtra(PKG + "extra.PLAYER_TYPE", 0));
		assertTrue(service.getCurrentItem().isSameAs((AudioItem) state.getParcelableExtra(PKG + "extra.CURRENT_ITEM")));
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(PKG + "extra.TRACK_INDEX", -1));

		// After 2000 ms of play a POSITION_CHANGED names track 1's file.
		elapse(2000);
		assertEquals(FILES[1], last("POSITION_CHANGED").getStringExtra(PKG + "extra.FILE"));
		send("PAUSE", -1);
		assertTrue(service.isPaused());
		final int pausedAt = service.getCurrentPosition();
		elapse(3000);
		// The position stays frozen for the 3000 ms the player is paused.
		assertEquals(pausedAt, service.getCurrentPosition());

		// PLAY of the paused track resumes it where it was, also after a screen hands the
		// playlist over again as the screens do before every PLAY.
		broadcasts.clear();
		service.setPlaylist(playlist);
		service.setPlaylistChanged(true);
		send("PLAY", 1);
		assertTrue(service.isPlaying());
		// No TRACK_CHANGED and the same position show that the track resumed rather than
		// restarted.
		assertEquals(null, last("TRACK_CHANGED"));
		assertEquals(pausedAt, service.getCurrentPosition());

		service.seekTo(7000);
		// Idling lets the seek complete and its broadcast go out.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7000, service.getCurrentPosition());
		assertEquals(7000, last("POSITION_CHANGED").getIntExtra(PKG + "extra.SEEK_POSITION", -1));
		assertEquals(10000, service.getDuration());

		send("STOP", -1);
		assertTrue(service.isStopped());
		assertFalse(service.isActive());
		// A stopped player reports position -1.
		assertEquals(-1, service.getCurrentPosition());
		assertEquals(context.getString(R.string.no_track), service.getNowPlayingText());
	}

	@Test
	public void completionMovesOnByRepeatMode() {
		service.setRepeatMode(Playlist.RepeatMode.OFF);
		send("PLAY", 1);
		// 10000 ms reaches the end of the 10 s track; with repeat OFF, track 1 moves on to 2.
		elapse(10000);
		assertEquals(2, service.currentTrackIndex);
		assertTrue(service.isPlaying());
		assertEquals(2, last("TRACK_CHANGED").getIntExtra(PKG + "extra.TRACK_INDEX", -1));

		service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		// ONE_TRACK replays track 2, so its position wraps back below 10000.
		elapse(10000);
		assertEquals(2, service.currentTrackIndex);
		assertTrue(service.isPlaying());
		assertTrue(service.getCurrentPosition() < 10000);

		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps from the last index, 2, to 0, and the playlist's current index follows.
		elapse(10000);
		assertEquals(0, service.currentTrackIndex);
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		// With repeat off the end of the list stops the player.
		service.setRepeatMode(Playlist.RepeatMode.OFF);
		send("PLAY", 2);
		elapse(10000);
		assertTrue(service.isStopped());
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(PKG + "extra.STATE"));
	}

	@Test
	public void aPlayerErrorIsBroadcastAndStops() {
		// An error at offset 3000 ms with what 1 and extra 0; the 4000 ms elapse passes it.
		media[0].scheduleErrorAtOffset(3000, 1, 0);
		send("PLAY", 0);
		elapse(4000);
		final Intent error = last("ERROR");
		assertNotNull(error);
		assertEquals(context.getString(R.string.error_playing_track, "A"), error.getStringExtra(PKG + "extra.ERROR_MESSAGE"));
		assertEquals(FILES[0], error.getStringExtra(PKG + "extra.FILE"));
		assertTrue(service.isStopped());
		assertFalse(service.isPrepared());
	}

	@Test
	public void aPlayForAnotherPlaylistWaitsForItsManagerToLoadIt() {
		final Intent load = Podcast864_PlaylistManager.createLoadIntent(context, "Podcast864_playlist.json");
		final Intent play = new Intent(PKG + "audio.action.PLAY", null, context, AudioService.class)
				.putExtra(PKG + "extra.TRACK_INDEX", 2)
				.putExtra(PKG + "extra.PLAYLIST_ID", "Podcast864/podcast_playlist_34")
				.putExtra(PKG + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 0, load, 0));
		// The playlist id differs from the current one, so the service stays stopped and fires the
		// load PendingIntent instead.
		service.onStartCommand(play, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.isStopped());
		boolean loadStarted = false;
		// Drains every started service, since the load intent need not be the first one.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			loadStarted |= load.getAction().equals(started.getAction());
		}
		assertTrue(loadStarted);

		final Playlist loaded = playlist("Podcast864/podcast_playlist_34");
		// Once the awaited playlist arrives, the service adopts it and plays index 2 from the
		// deferred PLAY.
		AudioService.onPlaylistLoaded(loaded);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(loaded, service.getPlaylist());
		assertEquals(2, service.currentTrackIndex);
		assertTrue(service.isPlaying());
	}

	@Test
	public void aDownloadedEpisodePlaysFromItsFileAndAnotherStreams() throws Exception {
		final File downloaded = new File(context.getCacheDir(), "e1.mp3");
		Files.write(downloaded.toPath(), new byte[] {1});
		// e1 maps to a local file and is pinned; e2 has no entry.
		cacheMap.setFilePath("http://show.test/e1.mp3", downloaded.getPath());
		cacheMap.setPinned("http://show.test/e1.mp3", true);
		// Media is registered under the local path because that is the data source the player gets
		// for e1.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://show.test/e2.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		service.setPlaylist(new Playlist.PlaylistBuilder("Podcast810/podcast_playlist_33", null).addTracks(
				new String[] {"http://show.test/e1.mp3", "http://show.test/e2.mp3"}, new String[] {"E1", "E2"},
				new String[] {"", ""}, new String[] {"remote", "remote"}).build());

		send("PLAY", 0);
		assertTrue(service.isPlaying());
		assertTrue(service.isPlayingFromCache());
		assertFalse(service.isStreaming());

		// NEXT moves to e2, which has no file, so it streams.
		send("NEXT", -1);
		assertEquals(1, service.currentTrackIndex);
		assertTrue(service.isPlaying());
		assertTrue(service.isStreaming());
		assertFalse(service.isPlayingFromCache());
	}
}
