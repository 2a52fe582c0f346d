/*
 * Exercises Podcast 12019's list and episode screens without a shared rig. setUp starts the
 * podcast host, mounts external storage and makes every media source report 60000 ms with no
 * preparation delay. It also creates the cache and player services and registers their binders, so
 * the screens' binds reach these same instances. Screens are opened through MainActivity's row 1
 * and built with Robolectric controllers, and each wait calls runner.runUntil with a 10000 limit
 * and asserts its result. Context menus are built from a row's view and options menus through the
 * activity's panel callbacks, and entries are then picked by title or id.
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
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Podcast 12019's list and episode screens, opened from the main screen as a user does, with the
 * real player, cache and playlist manager behind them and the stand-in podcast host serving the
 * feed and the episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast12019Test {

    /**
     * Package prefix shared by the app's action and extra names, e.g. PKG + "extra.FROM_URI".
     */
    private static final String PKG = "com.mivorio.dev341420.app466740.";
    /**
     * The receiver records full action names, so assertions build them from this prefix.
     */
    private static final String LIST_MANAGER = PKG + "Podcast12019.PlaylistManager.broadcast.";
    /**
     * Episode 3 is the newest, at row 0.
     */
    private static final String EPISODE_3 = "http://podcasts.example.net/Podcast12019/episode3.mp3";
    /**
     * Episode 2, at row 1.
     */
    private static final String EPISODE_2 = "http://podcasts.example.net/Podcast12019/episode2.mp3";
    /** The feed's three episodes, newest first, then the trailer, the packaged intro and the live stream. */
    private static final int TRACKS = 6;
    /**
     * Row and player index of the packaged intro, after the three episodes and the trailer.
     */
    private static final int INTRO = 4;

    /**
     * Adopts both service controllers in setUp. Every wait in the tests goes through its runUntil.
     */
    private final StartedServiceRunner runner = new StartedServiceRunner();
    /**
     * Full action names of received manager broadcasts, in order.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Application app;
    /**
     * The player the screens bind to. Tests read its state directly.
     */
    private AudioService player;
    /**
     * The cache the screens bind to. Tests read item states and stored positions from it.
     */
    private AudioCacheService cache;

    @Before
    public void setUp() {
        // Started in each test's setUp. tearDown only resets its throttle.
        PodcastHost.start();
        // The tests run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source reports 60000 ms and a preparation delay of 0, so playback can start
        // without a wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        app = RuntimeEnvironment.getApplication();
        // The binds of the screens and of the player reach these two instances.
        ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
        // Obtained from a created controller, so onCreate has run before its binder is handed out.
        cache = cacheController.get();
        runner.adopt(cacheController);
        // Binds made with an intent equal to this one receive the cache's binder.
        Intent cacheStart = new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart,
                new ComponentName(app, AudioCacheService.class), cache.onBind(cacheStart));
        ServiceController<AudioService> playerController = Robolectric.buildService(AudioService.class).create();
        player = playerController.get();
        runner.adopt(playerController);
        // Any other bind (the screens bind the player with START or with PLAY) reaches the player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), player.onBind(null));
        IntentFilter filter = new IntentFilter(LIST_MANAGER + "PLAYLIST_LOADED");
        filter.addAction(LIST_MANAGER + "PLAYLIST_EXPANDED");
        // An intent matches only if every category it carries is in the filter, so the default
        // category is added for broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stored with its prefix, e.g. LIST_MANAGER + "PLAYLIST_LOADED".
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Throttle 0 so a slow setting does not carry into the next test.
        PodcastHost.setThrottle(0);
    }

    // ---- helpers: reach the screens as the app does ----

    private ActivityController<Podcast12019> openListController() {
        // setup() takes the main screen through create, start and resume before its list is
        // tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 of the main list opens Podcast 12019. The started intent is checked and then used
        // to build the screen.
        shadowOf(main.getListView()).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Podcast12019.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the main screen started, so any extras it set reach the list.
        ActivityController<Podcast12019> controller = Robolectric.buildActivity(Podcast12019.class, intent).setup();
        Podcast12019 list = controller.get();
        // The list counts as open only with all six rows and both services bound. assertTrue fails
        // the test if runUntil returns false.
        assertTrue(runner.runUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == TRACKS
                && list.audioService != null && list.cacheService != null, 10000));
        return controller;
    }

    private Podcast12019 openList() {
        // For tests that never drive the list's lifecycle.
        return openListController().get();
    }

    private Podcast12019_Episode openEpisode(Podcast12019 list, int row) {
        shadowOf(list.getListView()).performItemClick(row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast12019_Episode.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the list started for that row.
        Podcast12019_Episode episode = Robolectric.buildActivity(Podcast12019_Episode.class, intent).setup().get();
        // Ready once both service references are set on the episode screen.
        assertTrue(runner.runUntil(() -> episode.audioService != null && episode.audioCache != null, 10000));
        return episode;
    }

    /** Builds the context menu as a long press on the row does and picks the entry with that title. */
    private static android.view.MenuItem contextEntry(Podcast12019 list, int row, int titleId) {
        ListView listView = list.getListView();
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        View view = list.getListAdapter().getView(row, null, listView);
        // The row number serves as both position and id. onCreateContextMenu fills the menu as for
        // a long press on a freshly built row view.
        list.onCreateContextMenu(menu, listView, new AdapterView.AdapterContextMenuInfo(view, row, row));
        return entry(list, menu, titleId);
    }

    private static android.view.MenuItem entry(Activity activity, ContextMenuBuilder menu, int titleId) {
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared with the resolved string, so entries are matched by their
            // visible label.
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleId))) {
                return menu.getItem(i);
            }
        }
        // Returns null when the menu lacks that entry. Tests use this to show that an entry is
        // gone.
        return null;
    }

    private static boolean chooseFromContextMenu(Podcast12019 list, int row, int titleId) {
        android.view.MenuItem entry = contextEntry(list, row, titleId);
        // Fails with the entry's label when the menu does not offer it.
        assertNotNull("no context menu entry " + list.getString(titleId), entry);
        return list.onContextItemSelected(entry);
    }

    private static MenuBuilder optionsMenu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // onCreatePanelMenu leads to onCreateOptionsMenu and onPreparePanel to
        // onPrepareOptionsMenu, so items hidden at prepare time come out hidden here.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static android.view.MenuItem find(android.view.Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) {
                return item;
            }
            // Searches sub menus depth first and returns the first match in menu order.
            if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) {
                return find(item.getSubMenu(), id);
            }
        }
        return null;
    }

    private static boolean chooseFromOptionsMenu(Activity activity, int id) {
        android.view.MenuItem item = find(optionsMenu(activity), id);
        assertNotNull("no options menu item", item);
        // A hidden item fails here, so a test cannot select what a user could not see.
        assertTrue(item.isVisible());
        // Selects through the panel callback and returns whether the screen handled the item.
        return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static void press(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so an unwired button
        // fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(Podcast12019 list, int row, int id) {
        // Builds a new row view on each call instead of reading the list's children, so any row
        // can be read from the adapter's current data.
        View view = list.getListAdapter().getView(row, null, list.getListView());
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void play(long ms) {
        // Advances the main looper clock by ms and runs the tasks that fall due. play(0) only runs
        // tasks already due, such as a just-sent broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- the list ----

    @Test
    public void listExpandsTheFeedSavesItAndLoadsTheSavedCopyWhileFreshAndRefreshExpandsAgain() {
        // The controller is kept so this first screen can be torn down before the second open.
        ActivityController<Podcast12019> first = openListController();
        assertEquals("End of year special", rowText(first.get(), 0, R.id.row_title));
        // Row 5 is the live stream, the last of the TRACKS rows.
        assertEquals("Live", rowText(first.get(), 5, R.id.row_title));
        assertTrue(broadcasts.contains(LIST_MANAGER + "PLAYLIST_EXPANDED"));
        // The second open must load this saved file.
        assertTrue(runner.runUntil(() -> app.getFileStreamPath("Podcast12019_playlist.json").exists(), 10000));
        // Takes the first screen through pause, stop and destroy, so only the second screen is
        // alive when it opens.
        first.pause().stop().destroy();
        // Cleared so the assertion below sees only the second open's broadcasts.
        broadcasts.clear();

        Podcast12019 list = openList();
        assertEquals("End of year special", rowText(list, 0, R.id.row_title));
        // Exactly one broadcast is expected: the saved copy loaded, with no expansion.
        assertEquals(List.of(LIST_MANAGER + "PLAYLIST_LOADED"), broadcasts);

        assertTrue(chooseFromOptionsMenu(list, R.id.refresh));
        assertTrue(runner.runUntil(() -> broadcasts.contains(LIST_MANAGER + "PLAYLIST_EXPANDED"), 10000));
        // Refresh must keep all six rows.
        assertEquals(TRACKS, list.getListAdapter().getCount());
    }

    @Test
    public void listControlsPlayPauseSkipAndStop() {
        Podcast12019 list = openList();

        press(list, R.id.play);
        assertTrue(runner.runUntil(() -> player.isPlaying(), 10000));
        // Play with no row chosen starts at index 0.
        assertEquals(0, player.getCurrentIndex());
        press(list, R.id.next);
        // Next from 0 goes to 1, and prev below brings it back to 0.
        assertTrue(runner.runUntil(() -> player.isPlaying() && player.getCurrentIndex() == 1, 10000));
        press(list, R.id.prev);
        assertTrue(runner.runUntil(() -> player.isPlaying() && player.getCurrentIndex() == 0, 10000));
        press(list, R.id.pause);
        assertTrue(runner.runUntil(() -> player.isPaused(), 10000));
        press(list, R.id.stop);
        assertTrue(runner.runUntil(() -> player.isStopped(), 10000));
    }

    @Test
    public void contextMenuStreamsPausesRewindsAndStopsARow() {
        Podcast12019 list = openList();

        assertTrue(chooseFromContextMenu(list, 1, R.string.audio_context_menu_stream));
        assertTrue(runner.runUntil(() -> player.isPlaying(), 10000));
        assertEquals(EPISODE_2, player.getCurrentItem().getUri());
        // The row's state icon is the play drawable while that row streams.
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(((android.widget.ImageView) list.getListAdapter().getView(1, null, list.getListView())
                        .findViewById(R.id.row_state_icon)).getDrawable()).getCreatedFromResId());
        // Lets 2000 ms of playback pass so the rewind has a nonzero position to reset.
        play(2000);

        assertTrue(chooseFromContextMenu(list, 1, R.string.audio_context_menu_pause));
        assertTrue(runner.runUntil(() -> player.isPaused(), 10000));
        assertTrue(chooseFromContextMenu(list, 1, R.string.audio_context_menu_rewind));
        assertTrue(runner.runUntil(() -> player.getPosition() == 0, 10000));
        // Rewind also stores 0 as the episode's saved position in the cache.
        assertEquals(0, cache.getInt(EPISODE_2));

        assertTrue(chooseFromContextMenu(list, 1, R.string.audio_context_menu_stop));
        assertTrue(runner.runUntil(() -> player.isStopped(), 10000));
        // Once stopped, the row no longer offers Stop.
        assertNull(contextEntry(list, 1, R.string.audio_context_menu_stop));
    }

    @Test
    public void contextMenuPlaysThePackagedIntro() {
        Podcast12019 list = openList();

        assertTrue(chooseFromContextMenu(list, INTRO, R.string.audio_context_menu_play));

        assertTrue(runner.runUntil(() -> player.isPlaying(), 10000));
        assertEquals(INTRO, player.getCurrentIndex());
        // While the intro plays, its row no longer offers Play.
        assertNull(contextEntry(list, INTRO, R.string.audio_context_menu_play));
    }

    @Test
    public void shuffleIndicatorTurnsShuffleOnAndOff() {
        Podcast12019 screen = openList();
        // onClick is called directly with a bare view carrying the indicator's id.
        View indicator = new View(screen);
        indicator.setId(R.id.indicator_shuffle_box);

        screen.onClick(indicator);
        assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // A second click returns to sequential.
        screen.onClick(indicator);
        assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
    }

    @Test
    public void repeatModeGoesToThePlayerAndIsKept() {
        Podcast12019 list = openList();

        assertTrue(chooseFromOptionsMenu(list, R.id.repeat_mode_all));

        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
        // Kept under REPEAT_MODE by enum name.
        assertEquals("ALL_TRACKS", app.getSharedPreferences(PKG + "SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", null));
    }

    @Test
    public void goToCurrentTrackOpensThePlayingEpisode() {
        Podcast12019 list = openList();
        // The item exists but stays hidden while nothing plays.
        assertFalse(find(optionsMenu(list), R.id.goto_current_track).isVisible());
        chooseFromContextMenu(list, 2, R.string.audio_context_menu_stream);
        assertTrue(runner.runUntil(() -> player.isPlaying(), 10000));

        assertTrue(chooseFromOptionsMenu(list, R.id.goto_current_track));

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast12019_Episode.class.getName(), intent.getComponent().getClassName());
        // Row 2 was streamed, so the episode screen is asked for index 2.
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void playerErrorShowsInTheTitleLine() {
        Podcast12019 list = openList();
        chooseFromContextMenu(list, 0, R.string.audio_context_menu_stream);
        assertTrue(runner.runUntil(() -> player.isPlaying(), 10000));

        Intent error = new Intent(PKG + "broadcast.ERROR").addCategory(Intent.CATEGORY_DEFAULT);
        // The error arrives as the app's ERROR broadcast with a message extra, sent from outside
        // the player.
        error.putExtra(PKG + "extra.ERROR_MESSAGE", "Server not found");
        app.sendBroadcast(error);
        // Runs the delivery of that broadcast on the main looper before the title is read.
        play(0);

        assertEquals("Server not found", text(list, R.id.track_title));
    }

    @Test
    public void downloadFromTheContextMenuShowsInTheRowAndDeleteRemovesIt() {
        // Throttled before opening, so the download is slow enough to be caught in DOWNLOADING.
        PodcastHost.setThrottle(3000);
        Podcast12019 list = openList();

        assertTrue(chooseFromContextMenu(list, 0, R.string.audio_context_menu_download));
        assertTrue(runner.runUntil(() -> cache.getItemState(EPISODE_3) == CacheStatus.DOWNLOADING, 10000));
        View row = list.getListAdapter().getView(0, null, list.getListView());
        // A row built during the download shows its progress bar.
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_progress).getVisibility());
        // Throttle removed so the download can finish.
        PodcastHost.setThrottle(0);
        assertTrue(runner.runUntil(() -> cache.isReady(EPISODE_3), 10000));
        // The status text is CacheStatus's own label, not a fixed string.
        assertEquals(CacheStatus.DOWNLOADED.getLabel(list), rowText(list, 0, R.id.row_status));

        assertTrue(chooseFromContextMenu(list, 0, R.string.audio_context_menu_delete));
        // Also waits for the toast, so the assertion below reads the delete confirmation.
        assertTrue(runner.runUntil(() -> !cache.isReady(EPISODE_3) && ShadowToast.getLatestToast() != null, 10000));
        assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFile() {
        Podcast12019 list = openList();

        assertTrue(chooseFromContextMenu(list, 1, R.string.audio_context_menu_download_and_play));

        assertTrue(runner.runUntil(() -> cache.isReady(EPISODE_2) && player.isPlaying(), 10000));
        assertEquals(1, player.getCurrentIndex());
        // The cached file must be playing, not the remote stream.
        assertTrue(player.isPlayingLocalFile());
    }

    @Test
    public void cancelDownloadWhileItRuns() {
        PodcastHost.setThrottle(3000);
        Podcast12019 list = openList();
        chooseFromContextMenu(list, 0, R.string.audio_context_menu_download);
        assertTrue(runner.runUntil(() -> cache.getItemState(EPISODE_3) == CacheStatus.DOWNLOADING, 10000));

        assertTrue(chooseFromContextMenu(list, 0, R.string.audio_context_menu_cancel_download));

        assertTrue(runner.runUntil(() -> cache.getItemState(EPISODE_3) == CacheStatus.CANCELLED, 10000));
        assertFalse(cache.isReady(EPISODE_3));
    }

    @Test
    public void shareFromTheContextMenuSendsTheEpisode() {
        Podcast12019 list = openList();

        assertTrue(chooseFromContextMenu(list, 0, R.string.audio_context_menu_share));

        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Only the title and the trailing address are checked.
        assertTrue(text, text.contains("End of year special ("));
        assertTrue(text, text.endsWith(EPISODE_3));
    }

    @Test
    public void trackInfoDialogShowsTheEpisode() {
        Podcast12019 list = openList();
        ContextMenuBuilder menu = new ContextMenuBuilder(list);

        // Group 6 selects track info. The item comes from a real menu and carries no row info, and
        // the dialog shows row 0's episode.
        list.onContextItemSelected(menu.add(6, 0, 0, "Track info"));

        assertTrue(runner.runUntil(() -> list.showingTrackInfo, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("End of year special", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Both the title and the description in the dialog come from the first episode.
        assertEquals("A look back at the year, with guests.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void preferencesAboutAndHome() {
        Podcast12019 list = openList();

        assertTrue(chooseFromOptionsMenu(list, R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        assertTrue(chooseFromOptionsMenu(list, R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Home is selected with a bare item, without building the options menu first.
        assertTrue(list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the episode screen ----

    @Test
    public void rowTapShowsTheEpisodeAndItsSavedPosition() {
        Podcast12019 list = openList();
        // A stored 95000 ms for episode 3 must show as progress 95000 and as 1:35 (95 s).
        cache.putInt(EPISODE_3, 95000);
        Podcast12019_Episode episode = openEpisode(list, 0);

        assertEquals("End of year special", text(episode, R.id.title_text));
        // Row 0 is track 1 of 6.
        assertEquals("1 of 6", text(episode, R.id.track_text));
        assertEquals("A look back at the year, with guests.", text(episode, R.id.description_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        assertEquals("31:00", text(episode, R.id.time_total));
        assertEquals(95000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
        assertEquals("1:35", text(episode, R.id.time_current));
    }

    @Test
    public void episodePlaysPausesAndSeeks() {
        // Row 1 plays episode 2.
        Podcast12019_Episode episode = openEpisode(openList(), 1);

        assertTrue(episode.findViewById(R.id.play).performClick());
        assertTrue(runner.runUntil(() -> player.isPlaying() && episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE, 10000));
        assertEquals(EPISODE_2, player.getCurrentItem().getUri());

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Drives the listener as a user drag would. 30000 ms shows as 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertTrue(runner.runUntil(() -> player.getPosition() >= 30000, 10000));
        assertEquals("0:30", text(episode, R.id.time_current));
        // Progress updates while it plays may store a later position than the seek's.
        int stored = cache.getInt(EPISODE_2);
        assertTrue("stored " + stored, stored >= 30000 && stored <= player.getPosition());

        assertTrue(episode.findViewById(R.id.pause).performClick());
        assertTrue(runner.runUntil(() -> player.isPaused() && episode.findViewById(R.id.play).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void episodeDownloadsCancelsAndDeletes() {
        Podcast12019_Episode episode = openEpisode(openList(), 0);
        // Slowed after the screen opens, so the download stays in DOWNLOADING long enough to
        // cancel.
        PodcastHost.setThrottle(3000);

        assertTrue(chooseFromOptionsMenu(episode, R.id.download));
        assertTrue(runner.runUntil(() -> cache.getItemState(EPISODE_3) == CacheStatus.DOWNLOADING, 10000));
        assertTrue(chooseFromOptionsMenu(episode, R.id.cancel_download));
        assertTrue(runner.runUntil(() -> cache.getItemState(EPISODE_3) == CacheStatus.CANCELLED, 10000));
        // The status line shows the CANCELLED label.
        assertEquals(CacheStatus.CANCELLED.getLabel(episode), text(episode, R.id.status_text));

        // No throttle, so the second download completes.
        PodcastHost.setThrottle(0);
        assertTrue(chooseFromOptionsMenu(episode, R.id.download));
        assertTrue(runner.runUntil(() -> cache.isReady(EPISODE_3), 10000));
        assertEquals(CacheStatus.DOWNLOADED.getLabel(episode), text(episode, R.id.status_text));

        assertTrue(chooseFromOptionsMenu(episode, R.id.delete));
        // Delete must both empty the cache and show the deleted status.
        assertTrue(runner.runUntil(() -> !cache.isReady(EPISODE_3)
                && text(episode, R.id.status_text).equals(episode.getString(R.string.status_deleted)), 10000));
    }

    @Test
    public void episodeHomeGoesBackToTheList() {
        Podcast12019_Episode episode = openEpisode(openList(), 0);

        // Home on the episode screen leads to the list, not to the main screen.
        assertTrue(episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));

        Intent intent = shadowOf(episode).getNextStartedActivity();
        assertEquals(Podcast12019.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void episodeShowsDownloadProgress() {
        Podcast12019_Episode episode = openEpisode(openList(), 0);
        // Built like FileDownloader's progress broadcast for episode 3.
        Intent progress = new Intent(PKG + "FileDownloader.broadcast.PROGRESS").addCategory(Intent.CATEGORY_DEFAULT);
        progress.putExtra(PKG + "extra.FROM_URI", EPISODE_3);
        progress.putExtra(PKG + "extra.PROGRESS_BYTES", 4096L);
        // The broadcast reports 4096 of 10240 bytes. The bar is expected at 4 of 10, the byte
        // counts divided by 1024.
        progress.putExtra(PKG + "extra.TOTAL_BYTES", 10240L);

        app.sendBroadcast(progress);
        // Delivers the broadcast before the bar is read.
        play(0);

        android.widget.ProgressBar bar = (android.widget.ProgressBar) episode.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(4, bar.getProgress());
        assertEquals(10, bar.getMax());
    }

    @Test
    public void episodeShowsTheArtistOfTheFeed() {
        Podcast12019_Episode episode = openEpisode(openList(), 0);

        assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
        // The feed's author name, shown in a visible artist line.
        assertEquals("The Podcast12019 team", text(episode, R.id.artist_text));
    }
}
