/*
 * Exercises Podcast12018_PlaylistManager by calling onHandleIntent and onStartCommand directly
 * with expand, load and cancel intents. Each test checks the status it reports, the playlist it
 * publishes in a static slot and the JSON file it saves in app storage. The podcast host runs for
 * the whole class. The throttle and static playlist outlive a single test, so tearDown resets
 * both. The cancel-during-expand test runs expansion on a worker thread against a throttled host,
 * and the broken-feed test sends HTTP to a local server that returns HTML.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

/**
 * Podcast12018's playlist manager, driven with the intents its list screen sends, against the
 * stand-in podcast host.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Prefix of every extra key the manager reads, e.g. EXTRA + FILENAME.
	 */
	private static final String EXTRA = "com.mivorio.dev341420.app466740.PlaylistManager.extra.";
	private static final String PLAYLIST = "Podcast12018/podcast_playlist_466740_341420_12018";
	private static final String FILENAME = "Podcast12018_playlist.json";
	private static final String EPISODE_SCREEN = "com.mivorio.dev341420.app466740.Podcast12018_Episode";
	/**
	 * 86,400,000 ms, used as the load's maximum age and to back-date the saved timestamp by two
	 * days.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000;

	private Context context;
	private Podcast12018_PlaylistManager manager;

	@BeforeClass
	public static void startHost() {
		PodcastHost.start();
	}

	@AfterClass
	public static void stopHost() {
		PodcastHost.stop();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		manager = Robolectric.buildService(Podcast12018_PlaylistManager.class).create().get();
	}

	@After
	public void tearDown() {
		PodcastHost.setThrottle(0);
		// The current playlist is static, so clearing it keeps one test's result from reaching the
		// next.
		Podcast12018_PlaylistManager.setCurrentPlaylist(null);
	}

	/** What the list screen's expandPlaylist sends, after publishing its empty playlist. */
	private Intent expandRequest() {
		Podcast12018_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(context).setName(PLAYLIST)
				.setAdvanceMode(AdvanceMode.MANUAL).setShuffleMode(ShuffleMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setDetailActivity(EPISODE_SCREEN).build());
		Intent intent = new Intent(Podcast12018_PlaylistManager.ACTION_EXPAND, null, context, Podcast12018_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast12018_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast12018_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast12018_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast12018_track_types);
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		// With this set, expansion ends by writing FILENAME, which the load tests then read.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	/** What the list screen's loadPlaylist sends. */
	private Intent loadRequest() {
		Intent intent = new Intent(Podcast12018_PlaylistManager.ACTION_LOAD, null, context, Podcast12018_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		// A saved file older than this loads as STALE.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", ONE_DAY);
		return intent;
	}

	private PlaylistStatus status() {
		return Podcast12018_PlaylistManager.getStatus(manager);
	}

	@Test
	public void expandTurnsTheFeedIntoEpisodesAndSavesThem() {
		assertTrue(Playlist.isExpandable(context, R.array.Podcast12018_track_types, R.array.Podcast12018_track_files));

		manager.onHandleIntent(expandRequest());

		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue(context.getFileStreamPath(FILENAME).isFile());
		Playlist playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
		// Six items of mixed kinds: remote episodes, an asset at index 4 and a live stream at
		// index 5.
		assertEquals(6, playlist.size());
		AudioItem newest = playlist.getItem(0);
		assertEquals("End of year special", newest.getTitle());
		assertEquals("http://podcasts.example.net/Podcast12018/episode3.mp3", newest.getUri());
		assertEquals("Mon, 16 Dec 2024 06:00:00 +0000", newest.getDate());
		assertEquals(1860, newest.getDuration());
		// Durations are in seconds: 1860 is 31:00 and 24 * 60 + 5 is 24:05.
		assertEquals(24 * 60 + 5, playlist.getItem(1).getDuration());
		assertEquals("The Podcast12018 team", newest.getArtist());
		assertTrue(newest.isRemote());
		assertEquals("Trailer", playlist.getItem(3).getTitle());
		assertTrue(playlist.getItem(4).isAsset());
		assertTrue(playlist.getItem(5).isLiveStream());
		assertEquals(EPISODE_SCREEN, playlist.getActivityClassName());
		assertEquals("http://podcasts.example.net/art/cover.png", playlist.getImageUrl());
	}

	@Test
	public void loadWithinADayGivesTheSavedPlaylistBack() {
		manager.onHandleIntent(expandRequest());
		Playlist expanded = Podcast12018_PlaylistManager.getCurrentPlaylist();
		// With the static playlist cleared, the load must rebuild it from the file.
		Podcast12018_PlaylistManager.setCurrentPlaylist(null);

		manager.onHandleIntent(loadRequest());

		assertEquals(PlaylistStatus.FRESH, status());
		Playlist loaded = Podcast12018_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals(expanded.size(), loaded.size());
		for (int i = 0; i < loaded.size(); i++) {
			assertTrue(loaded.getItem(i).isSameItem(expanded.getItem(i)));
		}
		assertEquals(1860, loaded.getItem(0).getDuration());
		assertEquals(EPISODE_SCREEN, loaded.getActivityClassName());
	}

	@Test
	public void loadOfAFileOlderThanADayIsStale() throws Exception {
		manager.onHandleIntent(expandRequest());
		File file = context.getFileStreamPath(FILENAME);
		// The \\A delimiter makes next() return the whole file as one token.
		Scanner in = new Scanner(new FileInputStream(file), "UTF-8").useDelimiter("\\A");
		JSONObject saved = new JSONObject(in.next());
		in.close();
		// Back-dates the saved timestamp by two days, past the one-day maximum age, and writes the
		// JSON back in place.
		saved.put("timestamp", System.currentTimeMillis() - 2 * ONE_DAY);
		OutputStream out = new FileOutputStream(file);
		out.write(saved.toString().getBytes("UTF-8"));
		out.close();
		Podcast12018_PlaylistManager.setCurrentPlaylist(null);

		manager.onHandleIntent(loadRequest());

		assertEquals(PlaylistStatus.STALE, status());
		// A stale file is reported but not published as the current playlist.
		assertNull(Podcast12018_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void loadOfAMissingFileIsNotFound() {
		manager.onHandleIntent(loadRequest());

		assertEquals(PlaylistStatus.NOT_FOUND, status());
	}

	@Test
	public void cancelBeforeExpandCancelsIt() {
		Intent expand = expandRequest();
		Intent cancel = new Intent(Podcast12018_PlaylistManager.ACTION_CANCEL, null, context, Podcast12018_PlaylistManager.class);
		// The cancel goes through onStartCommand before the expand is handled; the expansion must
		// still see it, report CANCELLED_EXPANDING and write no file.
		manager.onStartCommand(cancel, 0, 1);

		manager.onHandleIntent(expand);

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertFalse(context.getFileStreamPath(FILENAME).exists());
	}

	@Test
	public void cancelDuringExpandDropsTheResultWithoutBlocking() throws Exception {
		// Host responses are held for 3000 ms, so the worker is still waiting on the feed when the
		// cancel arrives 300 ms after it starts.
		PodcastHost.setThrottle(3000);
		final Intent expand = expandRequest();
		Thread worker = new Thread() {
			@Override
			public void run() {
				manager.onHandleIntent(expand);
			}
		};
		worker.start();
		Thread.sleep(300);
		long cancelled = System.currentTimeMillis();
		// Sent on the test thread while the worker is blocked.
		manager.onStartCommand(new Intent(Podcast12018_PlaylistManager.ACTION_CANCEL), 0, 1);
		// Well under the 3 s the worker waits for the feed, with room for a slow machine.
		assertTrue(System.currentTimeMillis() - cancelled < 1500);
		// Waits up to 10 s for the worker to finish so its final status can be read.
		worker.join(10000);

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertFalse(context.getFileStreamPath(FILENAME).exists());
	}

	@Test
	public void aBrokenFeedFailsTheExpansion() throws Exception {
		// Port 0 lets the system pick a free port; the server answers every path with an HTML page
		// and status 200, so the failure comes from the content, not the HTTP status.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "<html><body>Service unavailable</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		// Sets http.proxyPort to this server's port so proxied HTTP requests reach it; the finally
		// block stops the server and sets the property to what PodcastHost.start() returns, even
		// if expansion throws.
		System.setProperty("http.proxyPort", Integer.toString(broken.getAddress().getPort()));
		try {
			manager.onHandleIntent(expandRequest());
		} finally {
			broken.stop(0);
			System.setProperty("http.proxyPort", Integer.toString(PodcastHost.start()));
		}

		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
	}
}
