/*
 * Drives the Podcast 12036 list and episode screens from the main screen, with both audio services
 * built in the test and bound through the application shadow. setUp builds the cache and player
 * services, registers their binders for the intents the screens bind with, and records the
 * playlist manager's broadcasts. Each test opens the list through openList, optionally an episode
 * through openEpisode, then acts through the screens' own menu and click handlers. Anything
 * asynchronous is awaited with run, which lets the runner advance until a condition holds. The
 * host is shared by the whole class, and its throttle and the current playlist are reset after
 * each test.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Podcast 12036's screens, started from the main screen as the app starts them, with the real
 * player, cache and playlist manager services and the stand-in podcast host.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast12036Test {

	/**
	 * Prefix of every class and action name the app builds from its package, so the strings below
	 * match what the screens and services use.
	 */
	private static final String PKG = "com.mivorio.dev341420.app466740.";
	/**
	 * Action prefix of the playlist manager's broadcasts; the receiver strips it, so recorded
	 * entries read "PLAYLIST_LOADED" or "PLAYLIST_EXPANDED".
	 */
	private static final String MANAGER = PKG + "Podcast12036.PlaylistManager.broadcast.";
	/**
	 * Feed address of the list's first row, position 0; EPISODE2 below is row 1.
	 */
	private static final String EPISODE3 = "http://podcasts.example.net/Podcast12036/episode3.mp3";
	private static final String EPISODE2 = "http://podcasts.example.net/Podcast12036/episode2.mp3";
	/** The main screen's row of Podcast 12036. */
	private static final int MAIN_ROW = 7;

	/**
	 * Owns the service controllers adopted in setUp and advances them in runUntil while a test
	 * waits on a condition.
	 */
	private final StartedServiceRunner runner = new StartedServiceRunner();
	/**
	 * Action suffixes in arrival order; the first test clears it between opens so that only the
	 * second open's broadcasts are checked.
	 */
	private final List<String> managerBroadcasts = new ArrayList<>();
	private Application app;
	private AudioCacheService cache;
	private AudioService audio;

	/**
	 * Starts the host once for every test in the class; the matching stop runs after the last
	 * test.
	 */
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
		app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted, so the cache service sees storage it can use for
		// downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 60000 ms duration and no preparation delay, so playback can
		// start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));

		// Only create() is run on each controller; the runner adopts it so that the service's
		// started work can be advanced later.
		ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
		cache = cacheController.get();
		runner.adopt(cacheController);
		// A bindService call with this exact intent now connects to this service instance's own
		// binder, so the screens and the test share one cache and one player.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		ServiceController<AudioService> audioController = Robolectric.buildService(AudioService.class).create();
		audio = audioController.get();
		runner.adopt(audioController);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PKG + "audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), audio.onBind(null));

		// Registered only after both services exist, so it records the broadcasts from the first
		// screen opened in each test.
		IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
		filter.addAction(MANAGER + "PLAYLIST_EXPANDED");
		// The category is added to the filter so that broadcasts carrying the default category
		// still match it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Stores the action with the manager prefix removed, which is why assertions
				// compare against the bare suffixes.
				managerBroadcasts.add(intent.getAction().substring(MANAGER.length()));
			}
		}, filter);
	}

	@After
	public void tearDown() {
		// Both are static calls, so they are reset here; otherwise the next test would start with
		// a slowed host or a playlist that is already current.
		PodcastHost.setThrottle(0);
		Podcast12036_PlaylistManager.setCurrentPlaylist(null);
	}

	/**
	 * Fails the test if the runner reports that the condition did not hold within the limit of
	 * 10000 passed to runUntil.
	 */
	private void run(BooleanSupplier condition) {
		assertTrue(runner.runUntil(condition, 10000));
	}

	/** Main screen, then the row of Podcast 12036, until its list has the feed's episodes. */
	private Podcast12036 openList() {
		// Main screen is fully set up first, and its row click supplies the intent, so the list
		// starts with whatever extras the app itself passes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main.getListView()).performItemClick(MAIN_ROW);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Podcast12036 screen = Robolectric.buildActivity(Podcast12036.class, intent).setup().get();
		// Waits for six rows, one per feed episode, and for both service references to be bound;
		// tests index rows 0 to 5.
		run(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 6
				&& screen.audioCacheService != null && screen.audioService != null);
		return screen;
	}

	/**
	 * Asks the adapter for a new row view with no view to recycle, so each call shows the
	 * adapter's current state and run conditions can poll it.
	 */
	private static View rowView(Podcast12036 screen, int position, int id) {
		ListView list = screen.getListView();
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static String rowText(Podcast12036 screen, int position, int id) {
		View view = rowView(screen, position, id);
		// Returns null for a hidden view, so a test can tell a hidden field apart from an empty
		// one.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Long press on a row: the context menu the screen builds for it, then the item chosen. */
	private static boolean choose(Podcast12036 screen, int position, int titleRes) {
		// The screen fills this menu itself, so the items offered depend on the row's current
		// state, such as playing or downloading.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		ListView list = screen.getListView();
		// Target view is the list and the id is set to the position, so the handler sees the same
		// row in either field.
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
		String title = screen.getString(titleRes);
		// Items are matched by their localized title; the first match is selected and its handled
		// flag is returned.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return screen.onContextItemSelected(menu.getItem(i));
			}
		}
		// Reached when the row's menu lacks the item, so a test fails at once if the screen
		// stopped offering it in that state.
		throw new AssertionError("no context menu item " + title);
	}

	/** The options menu as the screen creates and prepares it. */
	private static MenuBuilder optionsMenu(Activity screen) {
		// A new menu on every call, so visibility reflects the screen's state at the moment of the
		// call.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Prepare runs after create, as on a device, because item visibility is set during
		// prepare.
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** The options menu item with that id, submenus included. */
	private static MenuItem item(Activity screen, int id) {
		// Rebuilds the whole options menu on every lookup, so calling it after a state change sees
		// updated visibility.
		MenuItem found = find(optionsMenu(screen), id);
		assertTrue("no options menu item " + id, found != null);
		return found;
	}

	/**
	 * Depth-first search in menu order; the first item with the id wins, and null means no item in
	 * any level has it.
	 */
	private static MenuItem find(android.view.Menu menu, int id) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == id) {
				return item;
			}
			// A submenu is searched twice when it holds the id: once to test for a match and once
			// to return it.
			if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) {
				return find(item.getSubMenu(), id);
			}
		}
		return null;
	}

	/**
	 * Goes through the panel entry point with the options feature, as the platform does, and
	 * returns whether the screen handled the item.
	 */
	private static boolean select(Activity screen, MenuItem item) {
		return screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private Podcast12036_Episode openEpisode(Podcast12036 screen, int position) {
		shadowOf(screen.getListView()).performItemClick(position);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// A row tap must start the episode screen and not another activity.
		assertEquals(Podcast12036_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast12036_Episode episode = Robolectric.buildActivity(Podcast12036_Episode.class, intent).setup().get();
		// Waits until the episode screen has bound both services, because its controls use them.
		run(() -> episode.audioService != null && episode.audioCache != null);
		return episode;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listExpandsTheFeedSavesItLoadsTheSavedFileNextTimeAndRefreshExpandsAgain() {
		// No saved playlist file exists yet, so this open has to expand the feed itself.
		Podcast12036 first = openList();
		assertEquals("End of year special", rowText(first, 0, R.id.row_title));
		assertEquals("Introduction", rowText(first, 4, R.id.row_title));
		// Exactly one broadcast, and it is an expansion, so the first open neither loaded nor
		// expanded twice.
		assertEquals("[PLAYLIST_EXPANDED]", managerBroadcasts.toString());
		// The expanded playlist is written to the app's private files after the broadcast, so the
		// test waits for the file before opening again.
		run(() -> app.getFileStreamPath("Podcast12036_playlist.json").exists());

		managerBroadcasts.clear();
		Podcast12036 second = openList();
		// The second open reads the saved file, so its first broadcast is a load, not an
		// expansion.
		assertEquals("PLAYLIST_LOADED", managerBroadcasts.get(0));
		assertEquals("Listener questions", rowText(second, 1, R.id.row_title));

		// Refresh expands the feed again even though a saved file exists.
		assertTrue(select(second, item(second, R.id.refresh)));
		run(() -> managerBroadcasts.contains("PLAYLIST_EXPANDED"));
	}

	@Test
	public void contextMenuStreamsPausesRewindsAndStopsARow() {
		Podcast12036 screen = openList();

		// Streaming plays the feed address of row 0 over the network, not a cached file.
		choose(screen, 0, R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying() && EPISODE3.equals(audio.getCurrentItem().getUri()));
		assertFalse(audio.isPlayingLocalFile());
		// The row shows its state icon once it is the item playing.
		assertEquals(View.VISIBLE, rowView(screen, 0, R.id.row_state_icon).getVisibility());

		choose(screen, 0, R.string.audio_context_menu_pause);
		run(() -> audio.isPaused());
		// Seeking while paused sets a position of 5000, so the rewind below has a non-zero
		// position to return to 0.
		audio.seekTo(5000);
		run(() -> audio.getPosition() == 5000);
		choose(screen, 0, R.string.audio_context_menu_rewind);
		run(() -> audio.getPosition() == 0);
		choose(screen, 0, R.string.audio_context_menu_stop);
		run(() -> audio.isStopped());
	}

	@Test
	public void contextMenuPlaysThePackagedEpisode() {
		Podcast12036 screen = openList();

		// Row 4's item is a bare file name, not an address, and is offered through play rather
		// than stream.
		choose(screen, 4, R.string.audio_context_menu_play);

		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 4);
		assertEquals("intro.mp3", audio.getCurrentItem().getUri());
	}

	@Test
	public void playPauseStopPreviousAndNextControlsOfTheList() {
		Podcast12036 screen = openList();
		choose(screen, 1, R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);

		// Starting from index 1, next moves to 2 and previous back to 1; play after pause resumes
		// that same index.
		screen.findViewById(R.id.next).performClick();
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 2);
		screen.findViewById(R.id.prev).performClick();
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		screen.findViewById(R.id.pause).performClick();
		run(() -> audio.isPaused());
		screen.findViewById(R.id.play).performClick();
		run(() -> audio.isPlaying() && audio.getCurrentIndex() == 1);
		screen.findViewById(R.id.stop).performClick();
		run(() -> audio.isStopped());
	}

	@Test
	public void shuffleIndicatorTurnsShuffleOnAndOff() {
		Podcast12036 screen = openList();
		// A bare view with the indicator's id is enough, because onClick decides by the id alone.
		View indicator = new View(screen);
		indicator.setId(R.id.indicator_shuffle_box);

		// Each click toggles the mode: sequential to shuffle, with a toast, and back to
		// sequential.
		screen.onClick(indicator);
		assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		screen.onClick(indicator);
		assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
	}

	@Test
	public void repeatModeFromTheMenuReachesThePlayerAndIsKept() {
		Podcast12036 screen = openList();

		// The menu choice has to reach three places: the player's field, the playlist and the
		// stored preference.
		assertTrue(select(screen, item(screen, R.id.repeat_mode_single)));

		assertEquals(RepeatMode.ONE_TRACK, audio.repeatMode);
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		// Stored under the enum's name in the preferences file named by PKG plus
		// "SoundBoardActivity".
		assertEquals("ONE_TRACK", app.getSharedPreferences(PKG + "SoundBoardActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));
	}

	@Test
	public void goToCurrentTrackOpensTheEpisodeThatPlays() {
		Podcast12036 screen = openList();
		// The item is hidden while nothing plays and becomes visible once row 2 streams.
		assertFalse(item(screen, R.id.goto_current_track).isVisible());
		choose(screen, 2, R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		// Built after playback starts, so prepare sees a current track.
		MenuBuilder menu = optionsMenu(screen);
		assertTrue(find(menu, R.id.goto_current_track).isVisible());
		select(screen, find(menu, R.id.goto_current_track));

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Podcast12036_Episode.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail rather than pass; the extra has to carry
		// the playing row's index, 2.
		assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
	}

	@Test
	public void playerErrorShowsInTheTitleLine() {
		Podcast12036 screen = openList();
		choose(screen, 0, R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		// The message replaces the title line while the screen stays open.
		AudioService.showError(audio, "Connection lost");

		run(() -> "Connection lost".equals(text(screen, R.id.track_title)));
	}

	@Test
	public void rowTapOpensTheEpisodeWithItsTextAndSavedPosition() {
		Podcast12036 screen = openList();
		// A saved position of 90000 ms for row 0's address, stored before the episode opens so
		// that the screen reads it on start.
		cache.putInt(EPISODE3, 90000);

		Podcast12036_Episode episode = openEpisode(screen, 0);

		assertEquals("End of year special", text(episode, R.id.title_text));
		// Row position 0 is shown one-based, out of the six rows.
		assertEquals("1 of 6", text(episode, R.id.track_text));
		assertEquals("A look back at the year, with guests.", text(episode, R.id.description_text));
		assertTrue(text(episode, R.id.date_text).length() > 0);
		assertEquals("31:00", text(episode, R.id.time_total));
		// The seek bar counts milliseconds: 90000 ms is 90 s, shown as "1:30".
		assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		assertEquals("1:30", text(episode, R.id.time_current));
	}

	@Test
	public void episodePlaysPausesAndSeeks() {
		Podcast12036_Episode episode = openEpisode(openList(), 0);

		episode.findViewById(R.id.play).performClick();
		run(() -> audio.isPlaying() && episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
		assertEquals(EPISODE3, audio.getCurrentItem().getUri());

		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a user drag would; 20000 ms shows as
		// "0:20".
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
		run(() -> audio.getPosition() >= 20000);
		assertEquals("0:20", text(episode, R.id.time_current));
		// Progress updates while it plays may store a later position than the seek's.
		int stored = cache.getInt(EPISODE3);
		// The stored value has to lie between the seek target and the player's position at this
		// moment.
		assertTrue("stored " + stored, stored >= 20000 && stored <= audio.getPosition());

		episode.findViewById(R.id.pause).performClick();
		run(() -> audio.isPaused() && episode.findViewById(R.id.play).getVisibility() == View.VISIBLE);
	}

	@Test
	public void episodeDownloadsAndDeletesFromItsMenu() {
		Podcast12036_Episode episode = openEpisode(openList(), 0);

		// Before a download, only download is offered; once the file is ready the two swap.
		MenuBuilder menu = optionsMenu(episode);
		assertTrue(find(menu, R.id.download).isVisible());
		assertFalse(find(menu, R.id.delete).isVisible());
		select(episode, find(menu, R.id.download));
		// Waits for both the cache and the status text, because the screen updates after the cache
		// reports.
		run(() -> cache.isReady(EPISODE3) && "Downloaded".equals(text(episode, R.id.status_text)));

		// item rebuilds the menu, so it sees delete made visible by the finished download.
		assertTrue(item(episode, R.id.delete).isVisible());
		select(episode, item(episode, R.id.delete));
		run(() -> "Deleted".equals(text(episode, R.id.status_text)));
		assertFalse(cache.isReady(EPISODE3));
	}

	@Test
	public void episodeCancelsARunningDownload() {
		Podcast12036_Episode episode = openEpisode(openList(), 0);
		// Slowing the host keeps the download in progress long enough for the cancel item to
		// appear and be chosen.
		PodcastHost.setThrottle(3000);
		select(episode, item(episode, R.id.download));
		run(() -> cache.getItemState(EPISODE3) == CacheStatus.DOWNLOADING);

		MenuBuilder menu = optionsMenu(episode);
		assertTrue(find(menu, R.id.cancel_download).isVisible());
		select(episode, find(menu, R.id.cancel_download));

		run(() -> "Download cancelled".equals(text(episode, R.id.status_text)));
		assertFalse(cache.isReady(EPISODE3));
	}

	@Test
	public void contextMenuDownloadShowsProgressInTheRowThenDeletes() {
		Podcast12036 screen = openList();
		// A slower host keeps the row's progress bar visible long enough for run to observe it.
		PodcastHost.setThrottle(1000);

		choose(screen, 0, R.string.audio_context_menu_download);
		// Waits for the progress bar, then for the finished status, so both stages of the row are
		// checked in order.
		run(() -> rowView(screen, 0, R.id.row_progress).getVisibility() == View.VISIBLE);
		run(() -> "Downloaded".equals(rowText(screen, 0, R.id.row_status)));
		// The cache reports a path, and the downloaded file really exists there.
		assertTrue(new File(cache.getPath(EPISODE3)).exists());

		choose(screen, 0, R.string.audio_context_menu_delete);
		run(() -> !cache.isReady(EPISODE3));
		assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuCancelsADownload() {
		Podcast12036 screen = openList();
		PodcastHost.setThrottle(3000);
		// Row 1's download is cancelled from its own context menu while the slowed host keeps it
		// running.
		choose(screen, 1, R.string.audio_context_menu_download);
		run(() -> cache.getItemState(EPISODE2) == CacheStatus.DOWNLOADING);

		choose(screen, 1, R.string.audio_context_menu_cancel_download);

		run(() -> "Download cancelled".equals(rowText(screen, 1, R.id.row_status)));
	}

	@Test
	public void downloadAndPlayStartsTheEpisodeFromTheCache() {
		Podcast12036 screen = openList();

		// The episode is downloaded first and then played from the cache, so the player reports a
		// local file at row 0.
		choose(screen, 0, R.string.audio_context_menu_download_and_play);

		run(() -> cache.isReady(EPISODE3) && audio.isPlaying() && audio.getCurrentIndex() == 0);
		assertTrue(audio.isPlayingLocalFile());
	}

	@Test
	public void shareFromTheContextMenuSendsTheEpisode() {
		Podcast12036 screen = openList();

		choose(screen, 0, R.string.audio_context_menu_share);

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Checks only the text's start, with title and artist, and its end, with the address; the
		// part between them is left unchecked.
		assertTrue(text, text.startsWith("Listening to End of year special (The Podcast12036 team, "));
		assertTrue(text, text.endsWith(" " + EPISODE3));
	}

	@Test
	public void shareFromTheOptionsMenuSendsWhatIsPlaying() {
		Podcast12036 screen = openList();
		choose(screen, 1, R.string.audio_context_menu_stream);
		run(() -> audio.isPlaying());

		// The list removes its share item from the menu; the item is selected as the menu would.
		select(screen, new RoboMenuItem(R.id.share));

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The text is built from the player's now-playing text and the address of row 1, the row
		// being streamed.
		assertEquals("Listening to " + audio.getNowPlayingText() + " " + EPISODE2,
				intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoDialogShowsTheEpisodesTitleAndDescription() {
		Podcast12036 screen = openList();
		// The item id picks the row, here 0, and group 6 routes the item to the track info
		// handler.
		RoboMenuItem info = new RoboMenuItem(0);
		info.setGroupId(6);

		// No screen offers this group in its context menu; the item is selected as the menu would.
		screen.onContextItemSelected(info);

		// Waits for the dialog flag, because the information is gathered off the main thread.
		run(() -> screen.showingTrackInfo);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
		assertEquals("End of year special", title.getText().toString());
		TextView description = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description_text);
		assertEquals("A look back at the year, with guests.", description.getText().toString());
		// The task reference is cleared once the dialog is showing.
		assertNull(screen.trackInfoTask);
	}

	@Test
	public void trackInfoDialogOfTheLiveStreamShowsTheServerStatus() {
		Podcast12036 screen = openList();
		// Row 5, the last row, is the live stream; its dialog adds a server status line.
		RoboMenuItem info = new RoboMenuItem(5);
		info.setGroupId(6);

		screen.onContextItemSelected(info);

		run(() -> screen.showingTrackInfo);
		TextView shoutcast = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
		// Only the start of the line is fixed: the localized online status, with any further
		// detail after it.
		assertTrue(shoutcast.getText().toString(),
				shoutcast.getText().toString().startsWith(screen.getString(R.string.metadata_status_online)));
	}

	@Test
	public void preferencesAboutAndHomeFromTheMenus() {
		Podcast12036 screen = openList();
		select(screen, item(screen, R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		select(screen, item(screen, R.id.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Creates the menu before the home item is selected, as the platform does before any item
		// can be chosen.
		optionsMenu(screen);
		select(screen, new RoboMenuItem(android.R.id.home));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// Row 1 opens an episode; its home item returns to the list screen, not to the main
		// screen.
		Podcast12036_Episode episode = openEpisode(screen, 1);
		optionsMenu(episode);
		select(episode, new RoboMenuItem(android.R.id.home));
		assertEquals(Podcast12036.class.getName(),
				shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void episodeShowsTheArtistOfTheFeed() {
		Podcast12036_Episode episode = openEpisode(openList(), 0);

		// The artist line is visible and holds the feed's artist, the same name that the share
		// text uses.
		assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
		assertEquals("The Podcast12036 team", text(episode, R.id.artist_text));
	}
}
