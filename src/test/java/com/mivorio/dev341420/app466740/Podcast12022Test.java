/*
 * Drives the Podcast12022 list screen and its episode screen under Robolectric along the path a
 * user takes: a click on the main screen's row, then item clicks and context and options menus.
 * Each test creates the audio cache service and the audio player service, hands their binders to
 * bindService through the shadow application, and then inspects those same instances. PodcastHost
 * is started once for the class and shared by all tests, which slow its transfers with setThrottle
 * to catch downloads mid-flight; tearDown resets the throttle and clears the static playlist.
 * Asynchronous work is awaited with run, and a receiver registered in setUp records the playlist
 * manager's broadcasts.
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
import android.view.Menu;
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
import org.robolectric.android.controller.ActivityController;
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
 * Podcast 12022's list and episode screens, opened from the main screen as a user does, with the
 * real player, cache and playlist manager services and the stand-in podcast host behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast12022Test {

    /**
     * PKG keeps its trailing dot so service actions, broadcast actions and the preferences file
     * name are built by plain appending.
     */
    private static final String PKG = "com.mivorio.dev341420.app466740.";
    /**
     * The receiver strips this prefix, so managerBroadcasts holds bare suffixes such as
     * PLAYLIST_LOADED.
     */
    private static final String MANAGER = PKG + "Podcast12022.PlaylistManager.broadcast.";
    /**
     * Row 0 is the newest episode, so EPISODE_3 is row 0's URI and EPISODE_2 is row 1's, as the
     * download and stream tests pair them.
     */
    private static final String EPISODE_3 = "http://podcasts.example.net/Podcast12022/episode3.mp3";
    private static final String EPISODE_2 = "http://podcasts.example.net/Podcast12022/episode2.mp3";
    /** The feed's three episodes, newest first, then the trailer, the packaged intro and the live stream. */
    private static final int TRACKS = 6;
    /**
     * Following the TRACKS order, rows 0 to 2 are the episodes, 3 the trailer, 4 this intro and 5
     * the live stream.
     */
    private static final int INTRO = 4;

    /**
     * runner owns the service controllers adopted in setUp and drives them while run waits on a
     * condition.
     */
    private final StartedServiceRunner runner = new StartedServiceRunner();
    /**
     * Filled by the receiver from setUp; a test clears it between two openings to see only the
     * second one's broadcasts.
     */
    private final List<String> managerBroadcasts = new ArrayList<>();
    private Application app;
    private AudioService player;
    private AudioCacheService cache;

    @BeforeClass
    public static void startHost() {
        // Started once for the whole class, so any per-test setting on the host must be undone in
        // tearDown.
        PodcastHost.start();
    }

    @AfterClass
    public static void stopHost() {
        PodcastHost.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted, so code that checks the external storage state proceeds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source the player sets, remote or packaged, gets media info with a 60000 ms
        // duration and no preparation delay, so preparing any track succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        // The service is created before binding so onBind returns a live binder; the tests call
        // this same instance directly.
        ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cache = cacheController.get();
        runner.adopt(cacheController);
        // A bind intent equal to this action and class now yields the cache's binder, so the
        // screens' connections reach the object the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PKG + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        ServiceController<AudioService> playerController = Robolectric.buildService(AudioService.class).create();
        player = playerController.get();
        runner.adopt(playerController);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PKG + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), player.onBind(null));
        // One receiver covers both playlist manager outcomes: a saved copy loaded, or the feed
        // expanded.
        IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
        filter.addAction(MANAGER + "PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, MANAGER + "PLAYLIST_EXPANDED" is recorded as "PLAYLIST_EXPANDED".
                managerBroadcasts.add(intent.getAction().substring(MANAGER.length()));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // The throttle lives on the shared host; without this reset a slowed host would carry into
        // later tests.
        PodcastHost.setThrottle(0);
        // Clearing the manager's static playlist keeps one test's tracks and modes from leaking
        // into the next screen opened.
        Podcast12022_PlaylistManager.setPlaylist(null);
    }

    // ---- reaching the screens as the app does ----

    private void run(BooleanSupplier condition) {
        // runUntil returns false if the condition never holds within the limit; the assertion
        // makes the test fail at the wait itself rather than at a later, less telling check.
        assertTrue(runner.runUntil(condition, 10000));
    }

    /** The main screen's row for Podcast 12022, until the list holds the feed's episodes and both services are bound. */
    private ActivityController<Podcast12022> openListController() {
        // setup takes the main screen through create, start and resume, so its list is populated
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getListView()).performItemClick(4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Podcast12022.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the main screen started, so its extras arrive
        // as the app sent them.
        ActivityController<Podcast12022> controller = Robolectric.buildActivity(Podcast12022.class, intent).setup();
        Podcast12022 list = controller.get();
        // Waiting for all TRACKS rows and both bound services lets callers use menus and controls
        // straight away.
        run(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == TRACKS
                && list.audioService != null && list.audioCacheService != null);
        // The controller is returned so a test can take this screen through pause, stop and
        // destroy.
        return controller;
    }

    private Podcast12022 openList() {
        return openListController().get();
    }

    private Podcast12022_Episode openEpisode(Podcast12022 list, int row) {
        // A row tap must start the episode screen; the screen is built from that intent and waits
        // for both of its service bindings.
        shadowOf(list.getListView()).performItemClick(row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast12022_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast12022_Episode episode = Robolectric.buildActivity(Podcast12022_Episode.class, intent).setup().get();
        run(() -> episode.audioService != null && episode.audioCache != null);
        return episode;
    }

    /** The context menu a long press on the row builds, or null when it lacks that entry. */
    private static MenuItem contextEntry(Podcast12022 list, int row, int titleId) {
        ListView listView = list.getListView();
        // Builds the menu a long press would, with the row number as both position and id in the
        // menu info.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        View view = list.getListAdapter().getView(row, null, listView);
        list.onCreateContextMenu(menu, listView, new AdapterView.AdapterContextMenuInfo(view, row, row));
        for (int i = 0; i < menu.size(); i++) {
            // Entries are matched by title string, so null means no entry with that title for the
            // row's current state.
            if (menu.getItem(i).getTitle().toString().equals(list.getString(titleId))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static void choose(Podcast12022 list, int row, int titleId) {
        MenuItem entry = contextEntry(list, row, titleId);
        assertNotNull("no context menu entry " + list.getString(titleId), entry);
        // onContextItemSelected must report the item as handled.
        assertTrue(list.onContextItemSelected(entry));
    }

    private static Menu optionsMenu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // Create then prepare, as the framework does before showing the menu, so visibility
        // reflects current state.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void select(Activity activity, int id) {
        MenuItem item = optionsMenu(activity).findItem(id);
        assertNotNull("no options menu item", item);
        // A hidden item fails the test here instead of being selected where a user could not
        // select it.
        assertTrue("hidden options menu item", item.isVisible());
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View rowView(Podcast12022 list, int row, int id) {
        // A fresh row view from a null convertView reflects the adapter's current data rather than
        // a view already on screen.
        return list.getListAdapter().getView(row, null, list.getListView()).findViewById(id);
    }

    private static String rowText(Podcast12022 list, int row, int id) {
        return ((TextView) rowView(list, row, id)).getText().toString();
    }

    // ---- the list ----

    @Test
    public void listExpandsTheFeedSavesItLoadsTheSavedCopyWhileFreshAndRefreshExpandsAgain() {
        ActivityController<Podcast12022> first = openListController();
        assertEquals("End of year special", rowText(first.get(), 0, R.id.row_title));
        assertEquals("Live", rowText(first.get(), 5, R.id.row_title));
        // With no saved copy the first opening expands the feed, giving exactly one EXPANDED
        // broadcast and no LOADED.
        assertEquals("[PLAYLIST_EXPANDED]", managerBroadcasts.toString());
        // Waits until the expanded playlist is written to the app's files, which the second
        // opening reads.
        run(() -> app.getFileStreamPath("Podcast12022_playlist.json").exists());
        // Destroying the first screen makes the next opening a new activity that must load the
        // playlist again.
        first.pause().stop().destroy();
        managerBroadcasts.clear();

        Podcast12022 list = openList();
        // The saved copy is still fresh, so this opening loads it instead of expanding the feed.
        assertEquals("[PLAYLIST_LOADED]", managerBroadcasts.toString());
        assertEquals("Listener questions", rowText(list, 1, R.id.row_title));

        // Refresh expands the feed again even though a fresh saved copy exists, and the list keeps
        // all TRACKS rows.
        select(list, R.id.refresh);
        run(() -> managerBroadcasts.contains("PLAYLIST_EXPANDED"));
        assertEquals(TRACKS, list.getListAdapter().getCount());
    }

    @Test
    public void playPauseStopPreviousAndNextControls() {
        Podcast12022 list = openList();
        // Streaming row 1 makes it the current index, so next moves to 2 and previous back to 1.
        choose(list, 1, R.string.audio_context_menu_stream);
        run(() -> player.isPlaying() && player.getCurrentIndex() == 1);

        list.findViewById(R.id.next).performClick();
        run(() -> player.isPlaying() && player.getCurrentIndex() == 2);
        list.findViewById(R.id.prev).performClick();
        run(() -> player.isPlaying() && player.getCurrentIndex() == 1);
        list.findViewById(R.id.pause).performClick();
        run(() -> player.isPaused());
        list.findViewById(R.id.play).performClick();
        run(() -> player.isPlaying() && player.getCurrentIndex() == 1);
        list.findViewById(R.id.stop).performClick();
        run(() -> player.isStopped());
    }

    @Test
    public void contextMenuStreamsPausesRewindsAndStopsARemoteRow() {
        Podcast12022 list = openList();

        choose(list, 1, R.string.audio_context_menu_stream);
        run(() -> player.isPlaying() && EPISODE_2.equals(player.getCurrentItem().getUri()));
        assertFalse(player.isPlayingLocalFile());
        // Moving to 5000 gives rewind a non-zero position to reset.
        player.seekTo(5000);

        choose(list, 1, R.string.audio_context_menu_pause);
        run(() -> player.isPaused());
        choose(list, 1, R.string.audio_context_menu_rewind);
        run(() -> player.getPosition() == 0);
        // Rewind also writes 0 as the cache's stored position for that URI.
        assertEquals(0, cache.getInt(EPISODE_2));
        choose(list, 1, R.string.audio_context_menu_stop);
        run(() -> player.isStopped());
        // Once playback is stopped the row's context menu no longer offers stop.
        assertNull(contextEntry(list, 1, R.string.audio_context_menu_stop));
    }

    @Test
    public void contextMenuPlaysThePackagedIntro() {
        Podcast12022 list = openList();

        choose(list, INTRO, R.string.audio_context_menu_play);

        run(() -> player.isPlaying() && player.getCurrentIndex() == INTRO);
        // The state icon marks the row that is playing.
        assertEquals(View.VISIBLE, rowView(list, INTRO, R.id.row_state_icon).getVisibility());
    }

    @Test
    public void shuffleIndicatorTurnsShuffleOnAndOff() {
        Podcast12022 screen = openList();
        // onClick acts on the view's id, so a bare View carrying the indicator's id is enough.
        View indicator = new View(screen);
        indicator.setId(R.id.indicator_shuffle_box);

        // The first click turns SEQUENTIAL into SHUFFLE with a toast; the second turns it back.
        screen.onClick(indicator);
        assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        screen.onClick(indicator);
        assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
    }

    @Test
    public void repeatModeGoesToThePlayerAndIsKept() {
        Podcast12022 list = openList();

        select(list, R.id.repeat_mode_all);

        assertEquals(RepeatMode.ALL_TRACKS, player.repeatMode);
        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
        // The mode is kept in the SoundBoardActivity preferences file as its enum name under
        // REPEAT_MODE.
        assertEquals("ALL_TRACKS", app.getSharedPreferences(PKG + "SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", null));
    }

    @Test
    public void goToCurrentTrackOpensThePlayingEpisode() {
        Podcast12022 list = openList();
        // Hidden before anything plays, since there is no current track to go to.
        assertFalse(optionsMenu(list).findItem(R.id.goto_current_track).isVisible());
        choose(list, 2, R.string.audio_context_menu_stream);
        run(() -> player.isPlaying());

        select(list, R.id.goto_current_track);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast12022_Episode.class.getName(), intent.getComponent().getClassName());
        // The TRACK_INDEX extra carries the playing row, here 2.
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void playerErrorShowsInTheTitleLine() {
        Podcast12022 list = openList();
        choose(list, 0, R.string.audio_context_menu_stream);
        run(() -> player.isPlaying());

        // Raising an error through the service must reach the list's title line in place of the
        // track title.
        AudioService.showError(player, "Connection lost");

        run(() -> "Connection lost".equals(text(list, R.id.track_title)));
    }

    @Test
    public void downloadShowsProgressInTheRowThenDeleteRemovesIt() {
        Podcast12022 list = openList();
        // A throttle of 1000 slows the transfer enough for the row's progress bar to be seen
        // before completion.
        PodcastHost.setThrottle(1000);

        choose(list, 0, R.string.audio_context_menu_download);
        run(() -> rowView(list, 0, R.id.row_progress).getVisibility() == View.VISIBLE);
        // Completion needs both the cache marking the file ready and the row's status text updated
        // to the DOWNLOADED label.
        run(() -> cache.isReady(EPISODE_3) && CacheStatus.DOWNLOADED.getLabel(list).equals(rowText(list, 0, R.id.row_status)));
        assertTrue(new File(cache.getPath(EPISODE_3)).exists());

        choose(list, 0, R.string.audio_context_menu_delete);
        // Waits for the toast as well, since deleting and announcing it may complete at different
        // times.
        run(() -> !cache.isReady(EPISODE_3) && ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFile() {
        Podcast12022 list = openList();

        choose(list, 1, R.string.audio_context_menu_download_and_play);

        run(() -> cache.isReady(EPISODE_2) && player.isPlaying() && player.getCurrentIndex() == 1);
        assertTrue(player.isPlayingLocalFile());
    }

    @Test
    public void cancelDownloadWhileItRuns() {
        Podcast12022 list = openList();
        // A throttle of 3000 keeps the download running long enough to cancel it.
        PodcastHost.setThrottle(3000);
        choose(list, 0, R.string.audio_context_menu_download);
        run(() -> cache.getItemState(EPISODE_3) == CacheStatus.DOWNLOADING);

        choose(list, 0, R.string.audio_context_menu_cancel_download);

        run(() -> cache.getItemState(EPISODE_3) == CacheStatus.CANCELLED);
        assertEquals(CacheStatus.CANCELLED.getLabel(list), rowText(list, 0, R.id.row_status));
        // A cancelled download leaves the episode not ready in the cache.
        assertFalse(cache.isReady(EPISODE_3));
    }

    @Test
    public void shareFromTheContextMenuSendsTheEpisode() {
        Podcast12022 list = openList();

        choose(list, 0, R.string.audio_context_menu_share);

        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text's middle is not fixed, so only its start, title and artist, and its end, a
        // space and the URI, are checked.
        assertTrue(text, text.startsWith("Listening to End of year special (The Podcast12022 team, "));
        assertTrue(text, text.endsWith(" " + EPISODE_3));
    }

    @Test
    public void trackInfoDialogShowsTheEpisode() {
        Podcast12022 list = openList();
        // In this group the item id selects the row: id 0 gives row 0's episode.
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);

        // No row offers this group in its context menu; it is selected as the menu would.
        assertTrue(list.onContextItemSelected(info));

        // showingTrackInfo turns true once the dialog is up; the pending task field is cleared by
        // then.
        run(() -> list.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("End of year special", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A look back at the year, with guests.",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertNull(list.pendingTrackInfoTask);
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsStatistics() {
        Podcast12022 list = openList();
        // Id 5 is the live stream row, whose dialog adds stream statistics.
        RoboMenuItem info = new RoboMenuItem(5);
        info.setGroupId(6);

        assertTrue(list.onContextItemSelected(info));

        run(() -> list.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("Live") && title.endsWith("Studio Live, the morning show"));
        String statistics = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        // Statistics begin with the online status and include the bitrate line formatted with 128.
        assertTrue(statistics, statistics.startsWith(list.getString(R.string.metadata_status_online)));
        assertTrue(statistics, statistics.contains(list.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void preferencesAboutAndHome() {
        Podcast12022 list = openList();

        select(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        select(list, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The options menu is built first, as the framework would before any item is selected,
        // including home.
        optionsMenu(list);
        assertTrue(list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        // Home on the list goes up to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the episode screen ----

    @Test
    public void rowTapShowsTheEpisodeWithItsSavedPosition() {
        Podcast12022 list = openList();
        // A stored position of 90000 for row 0's URI must appear on the episode screen it opens.
        cache.putInt(EPISODE_3, 90000);

        Podcast12022_Episode episode = openEpisode(list, 0);

        assertEquals("End of year special", text(episode, R.id.title_text));
        // Row 0 is shown as track 1 of the TRACKS total.
        assertEquals("1 of 6", text(episode, R.id.track_text));
        assertEquals("A look back at the year, with guests.", text(episode, R.id.description_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        // 31:00 is not the 1:00 that the provider's 60000 ms duration would give.
        assertEquals("31:00", text(episode, R.id.time_total));
        // The seek bar works in milliseconds, and 90000 ms is shown as 1:30.
        assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
        assertEquals("1:30", text(episode, R.id.time_current));
    }

    @Test
    public void episodePlaysPausesAndSeeks() {
        Podcast12022_Episode episode = openEpisode(openList(), 1);

        assertTrue(episode.findViewById(R.id.play).performClick());
        run(() -> player.isPlaying() && episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        assertEquals(EPISODE_2, player.getCurrentItem().getUri());

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Calling the listener with fromUser true acts as a drag to 30000 ms, shown as 0:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        run(() -> player.getPosition() >= 30000);
        assertEquals("0:30", text(episode, R.id.time_current));
        // Progress updates while it plays may store a later position than the seek's.
        int stored = cache.getInt(EPISODE_2);
        assertTrue("stored " + stored, stored >= 30000 && stored <= player.getPosition());

        assertTrue(episode.findViewById(R.id.pause).performClick());
        run(() -> player.isPaused() && episode.findViewById(R.id.play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void episodeDownloadsCancelsAndDeletes() {
        Podcast12022_Episode episode = openEpisode(openList(), 0);
        // The slowed host keeps the first download in progress for the cancel; the throttle is
        // reset before the second download.
        PodcastHost.setThrottle(3000);

        select(episode, R.id.download);
        run(() -> cache.getItemState(EPISODE_3) == CacheStatus.DOWNLOADING);
        select(episode, R.id.cancel_download);
        run(() -> CacheStatus.CANCELLED.getLabel(episode).equals(text(episode, R.id.status_text)));
        assertFalse(cache.isReady(EPISODE_3));

        PodcastHost.setThrottle(0);
        select(episode, R.id.download);
        run(() -> cache.isReady(EPISODE_3) && CacheStatus.DOWNLOADED.getLabel(episode).equals(text(episode, R.id.status_text)));

        select(episode, R.id.delete);
        // After delete the status line shows the deleted label and the cache no longer has the
        // file.
        run(() -> !cache.isReady(EPISODE_3) && episode.getString(R.string.status_deleted).equals(text(episode, R.id.status_text)));
    }

    @Test
    public void episodeHomeGoesBackToTheList() {
        Podcast12022_Episode episode = openEpisode(openList(), 1);
        // Built first so the home item is selected on a screen whose options menu exists.
        optionsMenu(episode);

        assertTrue(episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));

        // Home on the episode screen goes up to the list.
        assertEquals(Podcast12022.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void episodeShowsTheArtistOfTheFeed() {
        Podcast12022_Episode episode = openEpisode(openList(), 0);

        assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
        // The artist line is shown, carrying the feed's artist name.
        assertEquals("The Podcast12022 team", text(episode, R.id.artist_text));
    }
}
