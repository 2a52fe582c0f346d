/*
 * Drives the audio service under Robolectric the way a screen does. setUp binds a real cache
 * service, records every broadcast the player sends, and binds the player to get its instance.
 * Each test hands over a playlist and issues start commands carrying an action and optional index
 * and seek extras. It then advances the main looper so the shadow media players prepare, tick and
 * complete in simulated time. Assertions read the service's state, its current MediaPlayer's data
 * source and the latest broadcast of each kind.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String PKG = "com.mivorio.dev341420.app466740.";
	private static final String HOST = "http://podcasts.example.net/Podcast12018/";
	private static final String BROKEN = HOST + "broken.mp3";
	/**
	 * Length in ms the media info provider gives every source; idling this long ends a playing
	 * track, which the track-end tests rely on.
	 */
	private static final int TRACK_MS = 3000;

	/**
	 * Every broadcast received, oldest first; JUnit makes a new test instance per test, so it
	 * starts empty each time.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();
	private Application app;
	private ServiceController<AudioService> controller;
	private AudioService service;
	private AudioCacheService cache;
	private Playlist playlist;
	/**
	 * Start id for the next command; it is incremented before use, so commands get 1, 2, 3 and so
	 * on.
	 */
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every source is a 3 s track that prepares at once; BROKEN never prepares.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(TRACK_MS, source.equals(DataSource.toDataSource(BROKEN)) ? -1 : 0));

		// The player binds the cache service itself: let that bind reach a real one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// The binder comes from calling onBind directly, so the player's bindService for this
		// component reaches the same cache instance the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
			filter.addAction(PKG + "broadcast." + action);
		}
		// An intent matches only if each of its categories is in the filter, so listing the
		// default category lets broadcasts that carry it still be recorded.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);

		// Bound the way the screens bind it
		controller = Robolectric.buildService(AudioService.class).create();
		Intent start = new Intent(PKG + "audio.action.START", null, app, AudioService.class);
		// The binder is unwrapped to reach the AudioService the controller created; idle(0) then
		// runs whatever creation and binding posted.
		service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
		idle(0);

		playlist = playlist(HOST + "one.mp3", HOST + "two.mp3", HOST + "three.mp3");
	}

	/**
	 * Each title is the text after the last slash, e.g. one.mp3; a URI with no slash keeps its
	 * whole text because lastIndexOf gives -1 and -1 + 1 is 0.
	 */
	private static Playlist playlist(String... uris) {
		List<AudioItem> items = new ArrayList<>();
		for (String uri : uris) {
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.url = uri;
			builder.title = uri.substring(uri.lastIndexOf('/') + 1);
			items.add(builder.build());
		}
		return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setName("Podcast12018/test").setTracks(items).build();
	}

	/** As a screen does it: hand over the playlist, then start an action. */
	private void send(String action, int index, int seek) {
		service.setPlaylist(playlist);
		service.refreshPlaylist();
		service.setActive(true);
		startService(action, index, seek);
	}

	private void startService(String action, int index, int seek) {
		Intent intent = new Intent(action, null, app, service.getClass());
		// A negative index sends no index extra, and player type 2 travels only with an index; the
		// first test reads that 2 back from the state broadcast.
		if (index >= 0) {
			intent.putExtra(PKG + "extra.TRACK_INDEX", index);
			intent.putExtra(PKG + "extra.PLAYER_TYPE", 2);
		}
		if (seek >= 0) {
			intent.putExtra(PKG + "extra.SEEK_TO", seek);
		}
		// withIntent makes the next startCommand deliver this intent; idle(0) then runs what the
		// command posted without moving the clock.
		controller.withIntent(intent).startCommand(0, ++startId);
		idle(0);
	}

	private static void idle(long ms) {
		// Moves the main looper's simulated clock forward by ms and runs the tasks due by then, so
		// a 3000 ms idle finishes a track without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String playing() {
		return shadowOf(service.player).getDataSource().toString();
	}

	private Intent last(String action) {
		// Scans newest first so the latest broadcast of the action wins; returns null when none
		// was sent, and lastState() then throws.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if ((PKG + "broadcast." + action).equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	private String lastState() {
		return last("STATE_CHANGED").getStringExtra(PKG + "extra.STATE");
	}

	@Test
	public void playOfAnIndexPlaysThatItemAndBroadcastsIt() {
		send(service.getPlayAction(), 1, -1);

		assertTrue(service.isPlaying());
		assertEquals(DataSource.toDataSource(HOST + "two.mp3").toString(), playing());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
		Intent state = last("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(PKG + "extra.STATE"));
		assertEquals(2, state.getIntExtra(PKG + "extra.PLAYER_TYPE", 0));
		AudioItem item = state.getParcelableExtra(PKG + "extra.CURRENT_ITEM");
		assertTrue(item.isSameItem(playlist.getItem(1)));
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(PKG + "extra.TRACK_INDEX", -1));

		idle(1000);
		Intent position = last("POSITION_CHANGED");
		assertEquals(HOST + "two.mp3", position.getStringExtra(PKG + "extra.FILE"));
		assertTrue(position.getIntExtra(PKG + "extra.SEEK_POSITION", 0) >= 1000);
	}

	@Test
	public void playBeforeThePlaylistStartsWhenItArrives() {
		// Without a playlist the command is held and the service stays stopped; once the playlist
		// is set and refreshed it starts index 2 at the 1500 ms seek.
		startService(service.getPlayAction(), 2, 1500);
		assertTrue(service.isStopped());

		service.setPlaylist(playlist);
		service.refreshPlaylist();
		idle(0);

		assertTrue(service.isPlaying());
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.getPosition() >= 1500);
	}

	@Test
	public void pauseKeepsThePositionForResumeAndStopReleases() {
		send(service.getPlayAction(), 0, -1);
		idle(1000);
		MediaPlayer player = service.player;

		send(service.getPauseAction(), -1, -1);
		assertTrue(service.isPaused());
		assertEquals("Paused", lastState());
		int pausedAt = service.getPosition();
		// Five seconds is longer than the 3 s track, so a player still running while paused would
		// have completed; resuming must reuse the same MediaPlayer at the same position.
		idle(5000);

		send(service.getPlayAction(), 0, -1);
		assertTrue(service.isPlaying());
		assertSame(player, service.player);
		assertEquals(pausedAt, service.getPosition());

		send(service.getStopAction(), -1, -1);
		assertTrue(service.isStopped());
		assertNull(service.player);
		assertEquals("Stopped", lastState());
		assertEquals(-1, service.getPosition());
		assertEquals(service.getString(R.string.no_track), service.getNowPlayingText());
	}

	@Test
	public void losingAudioFocusPausesAndRegainingItResumes() {
		send(service.getPlayAction(), 0, -1);
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener the service passed with its focus request; calling it directly acts as the
		// system changing focus.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(service.isPaused());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPlaying());

		send(service.getStopAction(), -1, -1);
		assertSame(focus, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void trackEndMovesOnAndStopsAfterTheLastWithRepeatOff() {
		send(service.getPlayAction(), 1, -1);

		// One track length later completion moves from index 1 to 2 and keeps playing; after
		// another, 2 is the last index, so with repeat off playback stops and the index stays 2.
		idle(TRACK_MS);
		assertEquals(2, service.getCurrentIndex());
		assertTrue(service.isPlaying());

		idle(TRACK_MS);
		assertTrue(service.isStopped());
		assertEquals(2, service.getCurrentIndex());
	}

	@Test
	public void trackEndRepeatsTheTrackUnderOneTrack() {
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1, -1);
		MediaPlayer first = service.player;

		idle(TRACK_MS);
		assertEquals(1, service.getCurrentIndex());
		assertTrue(service.isPlaying());
		// The same index replays on a new MediaPlayer instance.
		assertTrue(first != service.player);
	}

	@Test
	public void nextAndPreviousWrapOnlyUnderAllTracks() {
		send(service.getPlayAction(), 2, -1);
		// At the last index with the default repeat mode, next stays on index 2; only after
		// ALL_TRACKS does it wrap to 0.
		send(service.getNextAction(), -1, -1);
		assertEquals(2, service.getCurrentIndex());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getNextAction(), -1, -1);
		assertEquals(0, service.getCurrentIndex());
		assertTrue(service.isPlaying());
		assertEquals(DataSource.toDataSource(HOST + "one.mp3").toString(), playing());

		send(service.getPreviousAction(), -1, -1);
		assertEquals(2, service.getCurrentIndex());
	}

	@Test
	public void aDownloadedItemPlaysFromItsFile() throws Exception {
		String uri = HOST + "two.mp3";
		// The file must exist at the path the cache service computes, and the cache must hold true
		// for the URI, before playing index 1.
		File file = new File(cache.getPath(uri));
		file.getParentFile().mkdirs();
		file.createNewFile();
		cache.putBoolean(uri, true);
		service.setCachingEnabled(true);

		send(service.getPlayAction(), 1, -1);

		assertEquals(DataSource.toDataSource(file.getPath()).toString(), playing());
		assertTrue(service.isPlayingLocalFile());
		assertEquals(CacheStatus.PLAYING, cache.getItemState(uri));
	}

	@Test
	public void aSourceThatFailsToPrepareSendsTheError() {
		playlist = playlist(HOST + "one.mp3", BROKEN);
		send(service.getPlayAction(), 1, -1);
		// BROKEN gets a -1 preparation delay, so the state stays Preparing until the error
		// listener is fired by hand.
		assertEquals("Preparing", lastState());

		shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		idle(0);

		Intent error = last("ERROR");
		assertNotNull(error);
		assertEquals(service.getString(R.string.error_accessing_audio_file), error.getStringExtra(PKG + "extra.ERROR_MESSAGE"));
		assertTrue(service.isStopped());
		assertEquals("Stopped", lastState());
	}

	@Test
	public void aLiveStreamThatFailsWhilePlayingCanBePausedBeforeItIsChecked() throws InterruptedException {
		PodcastHost.start();
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = "http://podcasts.example.net/live/stream.mp3";
		builder.sourceType = SourceType.STREAM;
		playlist = new PlaylistBuilder(app).setName("Podcast12018/live").setTracks(java.util.Collections.singletonList(builder.build())).build();
		send(service.getPlayAction(), 0, -1);
		// Up to 500 rounds of 10 ms real sleep plus 10 ms looper time, about 5 s, so work on other
		// threads and posted work both get to run.
		for (int i = 0; i < 500 && !service.isPlaying(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(service.isPlaying());

		shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// The pause arrives after the error but before the service has finished checking the
		// stream.
		send(service.getPauseAction(), -1, -1);

		// The check finds the stream online and stops the player
		for (int i = 0; i < 500 && !service.isStopped(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(service.isStopped());
	}
}
