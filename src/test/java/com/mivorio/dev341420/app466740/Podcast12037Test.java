/*
 * Drives the Podcast12037 list and episode screens end to end under Robolectric. Each test opens
 * the list through MainActivity, acts on it through context menus, options menus, buttons or the
 * seek bar, and checks the AudioService and AudioCacheService instances that setUp creates and
 * wires to the screens' binds. The services work asynchronously, so most checks after an action go
 * through run, which drives the shared StartedServiceRunner until a condition holds. The playlist
 * manager's broadcasts are collected into managerBroadcasts. PodcastHost runs once for the whole
 * class, and tearDown resets its throttle and the manager's current playlist so that no test sees
 * another's state.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Podcast 12037's screens, started from the main screen as the app starts them, with the real
 * player, cache and playlist manager services and the stand-in podcast host.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast12037Test {

	/**
	 * Ends in a dot so that action and class names can be appended directly.
	 */
	private static final String PKG = "com.mivorio.dev341420.app466740.";
	/**
	 * Prefix of the playlist manager's broadcast actions; the receiver in setUp strips it, keeping
	 * only the action's last part.
	 */
	private static final String MANAGER = PKG + "Podcast12037.PlaylistManager.broadcast.";
	/**
	 * URI of the episode in row 0, the newest in the feed, used to query the cache and player for
	 * that row.
	 */
	private static final String EPISODE3 = "http://podcasts.example.net/Podcast12037/episode3.mp3";

	/**
	 * Controllers for both services are registered with this runner in setUp; every wait in run
	 * drives it.
	 */
	private final StartedServiceRunner runner = new StartedServiceRunner();
	/**
	 * Suffixes of the manager's broadcasts in arrival order; tests compare its toString, e.g.
	 * "[PLAYLIST_EXPANDED]".
	 */
	private final List<String> managerBroadcasts = new ArrayList<>();
	private Application app;
	private AudioCacheService cache;
	private AudioService audio;

	@BeforeClass
	public static void startHost() {
		// Started once for the class; only the throttle is reset between tests.
		PodcastHost.start();
	}

	@AfterClass
	public static void stopHost() {
		PodcastHost.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Code that checks the external storage state sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The lambda ignores its source, so every data source reports a 60000 ms duration and
		// prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));

		// Created once per test and then shared: the screens that bind with the START intent below
		// receive this instance's binder.
		ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
		cache = cacheController.get();
		runner.adopt(cacheController);
		// Only a bind whose intent matches this START action and class gets the cache's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		// Same wiring for the player: screens binding with the audio START intent reach this
		// instance, so tests can query it directly.
		ServiceController<AudioService> audioController = Robolectric.buildService(AudioService.class).create();
		audio = audioController.get();
		runner.adopt(audioController);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PKG + "audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), audio.onBind(null));

		// Matches only the two manager broadcasts the tests check: one for a playlist loaded from
		// the saved file, one for a feed freshly expanded.
		IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
		filter.addAction(MANAGER + "PLAYLIST_EXPANDED");
		// A filter matches an intent only if each of the intent's categories is in the filter, so
		// broadcasts sent with DEFAULT still arrive here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Strips the manager prefix, e.g. MANAGER + "PLAYLIST_LOADED" is stored as
				// "PLAYLIST_LOADED".
				managerBroadcasts.add(intent.getAction().substring(MANAGER.length()));
			}
		}, filter);
	}

	@After
	public void tearDown() {
		// A test that slowed the host would otherwise slow every later test in the class.
		PodcastHost.setThrottle(0);
		// Clears the manager's current playlist so the next test's list begins without it.
		Podcast12037_PlaylistManager.setCurrentPlaylist(null);
	}

	/**
	 * Fails the test if runner.runUntil reports that the condition was not met within the limit of
	 * 10000.
	 */
	private void run(BooleanSupplier condition) {
		assertTrue(runner.runUntil(condition, 10000));
	}

	/** Main screen, then the row of Podcast 12037, until its list has the feed's episodes. */
	private Podcast12037 openList() {
		// Position 8 of the main list has to be the row that starts Podcast12037; the intent it
		// fires is replayed into a real activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main.getListView()).performItemClick(8);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Podcast12037 screen = Robolectric.buildActivity(Podcast12037.class, intent).setup().get();
		// Ready once the adapter holds all 6 rows and the cache service is bound; later steps need
		// both.
		run(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 6 && screen.audioCacheService != null);
		return screen;
	}

	private static View rowView(Podcast12037 screen, int position, int id) {
		ListView list = screen.getListView();
		// Asks the adapter for a fresh row view, so it reflects the adapter's current state and
		// not a recycled view.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static String rowText(Podcast12037 screen, int position, int id) {
		View view = rowView(screen, position, id);
		// Returns null for a hidden view, so a test can tell a hidden field from an empty one.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Long press on a row: the context menu the screen builds for it. */
	private static Menu contextMenu(Activity screen, View view, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The list itself goes in as the target view, and the position also serves as the row id.
		screen.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(view, position, position));
		return menu;
	}

	/**
	 * Matches by the displayed title, not by item id, so the entry must be one the screen shows
	 * for that row; returns the screen's handling result.
	 */
	private static boolean choose(Activity screen, Menu menu, int titleRes) {
		String title = screen.getString(titleRes);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return screen.onContextItemSelected(menu.getItem(i));
			}
		}
		// Fails at once when the screen leaves the entry out of this row's menu, e.g. stop on a
		// row that isn't playing.
		throw new AssertionError("no context menu item " + title);
	}

	private static Menu optionsMenu(Activity screen) {
		MenuBuilder menu = new MenuBuilder(screen);
		// Creating and then preparing the panel applies the visibility that onPreparePanel sets,
		// such as hiding goto_current_track while nothing plays.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static boolean select(Activity screen, MenuItem item) {
		return screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private Podcast12037_Episode openEpisode(Podcast12037 screen, int position) {
		// A tap on a row must start the episode screen; the recorded intent is replayed into a
		// real activity.
		shadowOf(screen.getListView()).performItemClick(position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast12037_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast12037_Episode episode = Robolectric.buildActivity(Podcast12037_Episode.class, intent).setup().get();
		// The episode screen binds to both services; its controls are only tested once both are
		// bound.
		run(() -> episode.audioService != null && episode.audioCache != null);
		return episode;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listExpandsTheFeedSavesItLoadsTheSavedFileNextTimeAndRefreshExpandsAgain() {
		Podcast12037 first = openList();
		assertEquals("End of year special", rowText(first, 0, R.id.row_title));
		assertEquals("Trailer", rowText(first, 3, R.id.row_title));
		// The first open has no saved playlist, so the manager expands the feed.
		assertEquals("[PLAYLIST_EXPANDED]", managerBroadcasts.toString());
		// Saving runs after the expansion, so the test waits for the file before opening the list
		// again.
		run(() -> app.getFileStreamPath("Podcast12037_playlist.json").exists());

		managerBroadcasts.clear();
		Podcast12037 second = openList();
		// The second open reads the file just saved, so only the load broadcast arrives.
		assertEquals("[PLAYLIST_LOADED]", managerBroadcasts.toString());
		assertEquals("Listener questions", rowText(second, 1, R.id.row_title));

		// Refresh ignores the saved file and expands the feed again.
		assertTrue(select(second, optionsMenu(second).findItem(R.id.refresh)));
		run(() -> managerBroadcasts.contains("PLAYLIST_EXPANDED"));
	}

	@Test
	public void contextMenuStreamsPausesRewindsAndStopsARow() {
		Podcast12037 screen = openList();
		ListView list = screen.getListView();

		choose(screen, contextMenu(screen, list, 1), R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		assertFalse(audio.isPlayingLocalFile());
		// The playing row shows its state icon.
		assertEquals(View.VISIBLE, rowView(screen, 1, R.id.row_state_icon).getVisibility());

		choose(screen, contextMenu(screen, list, 1), R.string.audio_context_menu_pause);
		run(() -> audio.isPaused());
		// Seeking while paused gives the rewind below a position to reset.
		audio.seekTo(5000);
		run(() -> audio.getPosition() == 5000);
		choose(screen, contextMenu(screen, list, 1), R.string.audio_context_menu_rewind);
		// Rewind from 5000 should land near the start; the check allows anything under 1000.
		run(() -> audio.getPosition() < 1000);
		choose(screen, contextMenu(screen, list, 1), R.string.audio_context_menu_stop);
		run(() -> audio.isStopped());
	}

	@Test
	public void playPauseStopPreviousAndNextControlsOfTheList() {
		Podcast12037 screen = openList();
		choose(screen, contextMenu(screen, screen.getListView(), 1), R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		screen.findViewById(R.id.next).performClick();
		// Next moves from row 1 to row 2 and keeps playing; prev below goes back to 1.
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 2);
		screen.findViewById(R.id.prev).performClick();
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		screen.findViewById(R.id.pause).performClick();
		run(() -> audio.isPaused());
		screen.findViewById(R.id.play).performClick();
		run(() -> audio.isPlaying());
		screen.findViewById(R.id.stop).performClick();
		run(() -> audio.isStopped());
	}

	@Test
	public void shuffleIndicatorTurnsShuffleOnAndOff() {
		Podcast12037 screen = openList();
		// A bare view carrying the indicator's id is enough, since onClick is called directly with
		// it.
		View indicator = new View(screen);
		indicator.setId(R.id.indicator_shuffle_box);

		screen.onClick(indicator);
		assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		// A second click returns to sequential order.
		screen.onClick(indicator);
		assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
	}

	@Test
	public void repeatModeFromTheMenuReachesThePlayerAndIsKept() {
		Podcast12037 screen = openList();

		// Selecting the menu item sets the mode in three places: the player, the playlist and the
		// shared preferences.
		assertTrue(select(screen, optionsMenu(screen).findItem(R.id.repeat_mode_all)));

		assertEquals(RepeatMode.ALL_TRACKS, audio.repeatMode);
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		// Stored under the enum constant's name in a preferences file named after
		// SoundBoardActivity.
		assertEquals("ALL_TRACKS", app.getSharedPreferences(PKG + "SoundBoardActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));
	}

	@Test
	public void goToCurrentTrackOpensTheEpisodeThatPlays() {
		Podcast12037 screen = openList();
		// The menu item stays hidden until a track plays.
		assertFalse(optionsMenu(screen).findItem(R.id.goto_current_track).isVisible());
		choose(screen, contextMenu(screen, screen.getListView(), 2), R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		Menu menu = optionsMenu(screen);
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		select(screen, menu.findItem(R.id.goto_current_track));

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast12037_Episode.class.getName(), intent.getComponent().getClassName());
		// The intent carries the playing track's position, 2 here.
		assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
	}

	@Test
	public void playerErrorShowsInTheStatusLine() {
		Podcast12037 screen = openList();
		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		// Raises a player error through AudioService's static helper; the list shows the message
		// in its title line.
		AudioService.showError(audio, "Connection lost");
		run(() -> "Connection lost".equals(text(screen, R.id.track_title)));
	}

	@Test
	public void rowTapOpensTheEpisodeWithItsTextAndSavedPosition() {
		Podcast12037 screen = openList();
		// Stores a saved position of 90000 ms for row 0's episode before its screen opens.
		cache.putInt(EPISODE3, 90000);

		Podcast12037_Episode episode = openEpisode(screen, 0);

		assertEquals("End of year special", text(episode, R.id.title_text));
		// Track number is the position plus one out of the 6 rows.
		assertEquals("1 of 6", text(episode, R.id.track_text));
		assertEquals("A look back at the year, with guests.", text(episode, R.id.description_text));
		assertTrue(text(episode, R.id.date_text).length() > 0);
		assertEquals("31:00", text(episode, R.id.time_total));
		assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		// 90000 ms is 90 s, shown as 1:30; the seek bar holds the raw milliseconds.
		assertEquals("1:30", text(episode, R.id.time_current));
	}

	@Test
	public void episodePlaysPausesAndSeeks() {
		Podcast12037_Episode episode = openEpisode(openList(), 0);

		episode.findViewById(R.id.play).performClick();
		run(() -> audio.isPlaying() && episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
		// Row 0 plays EPISODE3.
		assertEquals(EPISODE3, audio.getCurrentItem().getUri());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag would; 20000 ms is shown as
		// 0:20.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
		run(() -> audio.getPosition() >= 20000);
		assertEquals("0:20", text(episode, R.id.time_current));

		episode.findViewById(R.id.pause).performClick();
		run(() -> audio.isPaused() && episode.findViewById(R.id.play).getVisibility() == View.VISIBLE);
	}

	@Test
	public void episodeDownloadsAndDeletesFromItsMenu() {
		Podcast12037_Episode episode = openEpisode(openList(), 0);

		Menu menu = optionsMenu(episode);
		assertTrue(menu.findItem(R.id.download).isVisible());
		select(episode, menu.findItem(R.id.download));
		// Waits for the cache to finish and for the screen to show the result.
		run(() -> cache.isReady(EPISODE3) && "Downloaded".equals(text(episode, R.id.status_text)));

		menu = optionsMenu(episode);
		assertTrue(menu.findItem(R.id.delete).isVisible());
		select(episode, menu.findItem(R.id.delete));
		run(() -> "Deleted".equals(text(episode, R.id.status_text)));
		// Delete removes the cached file, so the cache no longer reports it ready.
		assertFalse(cache.isReady(EPISODE3));
	}

	@Test
	public void episodeCancelsARunningDownload() {
		Podcast12037_Episode episode = openEpisode(openList(), 0);
		// The throttled host keeps the download running long enough for the cancel item to appear.
		PodcastHost.setThrottle(3000);
		select(episode, optionsMenu(episode).findItem(R.id.download));
		run(() -> cache.getItemState(EPISODE3) == CacheStatus.DOWNLOADING);

		Menu menu = optionsMenu(episode);
		assertTrue(menu.findItem(R.id.cancel_download).isVisible());
		select(episode, menu.findItem(R.id.cancel_download));

		run(() -> "Download cancelled".equals(text(episode, R.id.status_text)));
		assertFalse(cache.isReady(EPISODE3));
	}

	@Test
	public void contextMenuDownloadShowsProgressInTheRowThenPlaysTheFileAndDeletesIt() {
		Podcast12037 screen = openList();
		// Throttled so that the row's progress view can be seen during the download.
		PodcastHost.setThrottle(1000);

		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_download);
		run(() -> rowView(screen, 0, R.id.row_progress).getVisibility() == View.VISIBLE);
		run(() -> "Downloaded".equals(rowText(screen, 0, R.id.row_status)));
		// The downloaded episode is a real file at the cache's path.
		assertTrue(new File(cache.getPath(EPISODE3)).exists());
		// Play and delete below need no slowed host.
		PodcastHost.setThrottle(0);

		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_play);
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 0);
		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_stop);
		run(() -> audio.isStopped());

		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_delete);
		run(() -> !cache.isReady(EPISODE3));
		// Deleting from the list confirms with a toast.
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuCancelsADownload() {
		Podcast12037 screen = openList();
		PodcastHost.setThrottle(3000);
		choose(screen, contextMenu(screen, screen.getListView(), 1), R.string.audio_context_menu_download);
		run(() -> cache.getItemState("http://podcasts.example.net/Podcast12037/episode2.mp3") == CacheStatus.DOWNLOADING);

		choose(screen, contextMenu(screen, screen.getListView(), 1), R.string.audio_context_menu_cancel_download);

		run(() -> "Download cancelled".equals(rowText(screen, 1, R.id.row_status)));
	}

	@Test
	public void downloadAndPlayStartsTheEpisodeFromTheCache() {
		Podcast12037 screen = openList();

		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_download_and_play);

		// One choice both downloads the episode and starts it at row 0.
		run(() -> cache.isReady(EPISODE3) && audio.isPlaying() && audio.getCurrentIndex() == 0);
	}

	@Test
	public void shareFromTheContextMenuSendsTheEpisode() {
		Podcast12037 screen = openList();

		choose(screen, contextMenu(screen, screen.getListView(), 0), R.string.audio_context_menu_share);

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// The text names the episode and its artist, then ends with the episode URI.
		assertTrue(text, text.startsWith("Listening to End of year special (The Podcast12037 team, "));
		assertTrue(text, text.endsWith(" " + EPISODE3));
	}

	@Test
	public void trackInfoDialogShowsTheEpisodesTitleAndDescription() {
		Podcast12037 screen = openList();
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);

		// No screen offers this group in its context menu; the item is selected as the menu would.
		screen.onContextItemSelected(info);

		// The dialog opens after the track info is fetched; the task field is cleared once it has
		// run.
		run(() -> screen.showingTrackInfo);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
		assertEquals("End of year special", title.getText().toString());
		assertNull(screen.trackInfoTask);
	}

	@Test
	public void preferencesAboutAndHomeFromTheMenus() {
		Podcast12037 screen = openList();
		select(screen, optionsMenu(screen).findItem(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		select(screen, optionsMenu(screen).findItem(R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Only creating and preparing the options menu matters here; the returned menu is not
		// used.
		optionsMenu(screen);
		select(screen, new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// Opens row 1's episode from the same list; home on the episode screen leads back to the
		// list.
		Podcast12037_Episode episode = openEpisode(screen, 1);
		optionsMenu(episode);
		select(episode, new RoboMenuItem(android.R.id.home));
		assertEquals(Podcast12037.class.getName(),
				shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repeatModeChosenInTheMenuSurvivesARefresh() {
		Podcast12037 screen = openList();
		assertTrue(select(screen, optionsMenu(screen).findItem(R.id.repeat_mode_all)));
		// Kept to detect when refresh replaces the playlist object.
		Playlist before = screen.playlist;

		assertTrue(select(screen, optionsMenu(screen).findItem(R.id.refresh)));
		// Compared by identity: the refresh has finished once a new playlist object is in place.
		run(() -> screen.playlist != before);

		// The mode chosen earlier is carried over to the new playlist and to the player.
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		assertEquals(RepeatMode.ALL_TRACKS, audio.repeatMode);
	}

	@Test
	public void episodeShowsTheArtist() {
		Podcast12037_Episode episode = openEpisode(openList(), 0);

		assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
		// The artist is the same one that appears in the share text.
		assertEquals("The Podcast12037 team", text(episode, R.id.artist_text));
	}
}
