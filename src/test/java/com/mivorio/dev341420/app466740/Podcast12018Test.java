/*
 * Drives Podcast 12018's list screen and the episode screen it opens through a ScreenRig, which
 * supplies the app, the player (rig.audio) and the cache (rig.cache), while a PodcastHost started
 * once for the class serves the feed. Each test reaches the list with openList, which opens it
 * from the main screen and hands the rig a condition that holds only when all six rows and both
 * service bindings are present. openEpisode then taps a row to reach an episode. A receiver
 * registered in setUp records the playlist manager's broadcasts by their short action name.
 * tearDown resets the host throttle and the manager's current playlist so no test inherits them.
 */
package com.mivorio.dev341420.app466740;

import static com.mivorio.dev341420.app466740.ScreenRig.choose;
import static com.mivorio.dev341420.app466740.ScreenRig.chooseOption;
import static com.mivorio.dev341420.app466740.ScreenRig.contextMenu;
import static com.mivorio.dev341420.app466740.ScreenRig.find;
import static com.mivorio.dev341420.app466740.ScreenRig.optionsMenu;
import static com.mivorio.dev341420.app466740.ScreenRig.press;
import static com.mivorio.dev341420.app466740.ScreenRig.rowText;
import static com.mivorio.dev341420.app466740.ScreenRig.rowView;
import static com.mivorio.dev341420.app466740.ScreenRig.select;
import static com.mivorio.dev341420.app466740.ScreenRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Podcast 12018's list and episode screens, opened from the main screen as the app opens them,
 * with the real player, cache and playlist manager services and the stand-in podcast host.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast12018Test {
    /**
     * Prefix of the playlist manager's broadcast actions. The receiver in setUp strips it, so
     * recorded names read PLAYLIST_LOADED or PLAYLIST_EXPANDED.
     */
    private static final String MANAGER = ScreenRig.PKG + "Podcast12018.PlaylistManager.broadcast.";
    /**
     * Newest episode, at row 0 because the feed lists newest first. Tests check its download state
     * and cached position by this address.
     */
    private static final String EPISODE3 = "http://podcasts.example.net/Podcast12018/episode3.mp3";
    /**
     * Second-newest episode, at row 1.
     */
    private static final String EPISODE2 = "http://podcasts.example.net/Podcast12018/episode2.mp3";
    /** The feed's three episodes, newest first, then the trailer, the packaged intro and the live stream. */
    private static final int TRACKS = 6;
    /**
     * Row and player index of the packaged intro: rows 0 to 2 are episodes, row 3 is the trailer,
     * row 4 is the intro and row 5 is the live stream.
     */
    private static final int INTRO = 4;

    /**
     * A new rig is made before each test.
     */
    private ScreenRig rig;
    /**
     * Short names of received manager broadcasts, in arrival order. It is a list, so a repeat
     * shows, e.g. [PLAYLIST_EXPANDED, PLAYLIST_EXPANDED].
     */
    private final List<String> managerBroadcasts = new ArrayList<String>();

    @BeforeClass
    public static void startHost() {
        // Started once for the whole class, so every test shares one host and only its throttle is
        // reset after each test.
        PodcastHost.start();
    }

    @AfterClass
    public static void stopHost() {
        PodcastHost.stop();
    }

    @Before
    public void setUp() {
        rig = new ScreenRig();
        IntentFilter filter = new IntentFilter(MANAGER + "PLAYLIST_LOADED");
        filter.addAction(MANAGER + "PLAYLIST_EXPANDED");
        // An intent matches only if every category it carries is in the filter, so adding the
        // default category lets broadcasts carrying it still arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        rig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part after MANAGER, e.g. MANAGER + "PLAYLIST_LOADED" is recorded
                // as PLAYLIST_LOADED.
                managerBroadcasts.add(intent.getAction().substring(MANAGER.length()));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // The host is shared by the class, so a slow throttle set by a download test is undone
        // here.
        PodcastHost.setThrottle(0);
        // The current playlist is set through a static call, so it is reset to null here instead
        // of outliving this test.
        Podcast12018_PlaylistManager.setCurrentPlaylist(null);
    }

    /** The main screen, then Podcast 12018's row, until its list shows the expanded feed. */
    private Podcast12018 openList() {
        Podcast12018 screen = rig.openFromMain(Podcast12018.class);
        // The list counts as open only when the adapter holds all TRACKS rows and both services
        // are bound. A list with fewer rows or an unbound service does not pass.
        rig.run(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == TRACKS
                && screen.audioService != null && screen.audioCacheService != null);
        return screen;
    }

    /** A tap on the list row: the episode screen it opens, once bound. */
    private Podcast12018_Episode openEpisode(Podcast12018 screen, int row) {
        // Rows follow the order the TRACKS comment gives, so row 0 is the newest episode.
        shadowOf(screen.getListView()).performItemClick(row);
        Podcast12018_Episode episode = ScreenRig.follow(screen, Podcast12018_Episode.class);
        // The episode screen is ready once both its player and cache references are set.
        rig.run(() -> episode.audioService != null && episode.audioCache != null);
        return episode;
    }

    @Test
    public void listExpandsTheFeedSavesItLoadsTheSavedCopyAndRefreshExpandsAgain() {
        Podcast12018 first = openList();
        assertEquals("End of year special", rowText(first, 0, R.id.row_title));
        assertEquals("Trailer", rowText(first, 3, R.id.row_title));
        // The first open records only an expansion and no load.
        assertEquals("[PLAYLIST_EXPANDED]", managerBroadcasts.toString());
        // The second open below depends on this saved file existing.
        rig.run(() -> rig.app.getFileStreamPath("Podcast12018_playlist.json").exists());

        // Cleared so the next assertion sees only what the second open broadcasts.
        managerBroadcasts.clear();
        Podcast12018 second = openList();
        // The second open loads the saved copy instead of expanding the feed again.
        assertEquals("[PLAYLIST_LOADED]", managerBroadcasts.toString());
        assertEquals("Listener questions", rowText(second, 1, R.id.row_title));

        // Refresh must expand the feed again even though a saved copy exists.
        assertTrue(chooseOption(second, R.id.refresh));
        rig.run(() -> managerBroadcasts.contains("PLAYLIST_EXPANDED"));
    }

    @Test
    public void listControlsPlayPauseSkipAndStop() {
        Podcast12018 screen = openList();
        // Streaming row 1 puts the player at index 1, so next and prev can be checked in both
        // directions: 1 to 2, then back to 1.
        choose(screen, contextMenu(screen, 1), R.string.audio_context_menu_stream);
        rig.run(() -> rig.audio.isPlaying() && rig.audio.getCurrentIndex() == 1);

        press(screen, R.id.next);
        rig.run(() -> rig.audio.isPlaying() && rig.audio.getCurrentIndex() == 2);
        press(screen, R.id.prev);
        rig.run(() -> rig.audio.isPlaying() && rig.audio.getCurrentIndex() == 1);
        press(screen, R.id.pause);
        rig.run(() -> rig.audio.isPaused());
        press(screen, R.id.play);
        // Play after pause must resume the same index 1 and not restart at row 0.
        rig.run(() -> rig.audio.isPlaying() && rig.audio.getCurrentIndex() == 1);
        press(screen, R.id.stop);
        rig.run(() -> rig.audio.isStopped());
    }

    @Test
    public void contextMenuPlaysPausesRewindsAndStopsThePackagedIntro() {
        Podcast12018 screen = openList();

        // The intro row offers Play, where the remote episodes are started with Stream.
        choose(screen, contextMenu(screen, INTRO), R.string.audio_context_menu_play);
        rig.run(() -> rig.audio.isPlaying() && rig.audio.getCurrentIndex() == INTRO);
        // The row's state icon shows while that track plays.
        assertEquals(View.VISIBLE, rowView(screen, INTRO, R.id.row_state_icon).getVisibility());

        choose(screen, contextMenu(screen, INTRO), R.string.audio_context_menu_pause);
        rig.run(() -> rig.audio.isPaused());
        // A position of 5000 ms gives the rewind something to undo. From 0 the rewind check would
        // pass without proving anything.
        rig.audio.seekTo(5000);
        rig.run(() -> rig.audio.getPosition() == 5000);
        choose(screen, contextMenu(screen, INTRO), R.string.audio_context_menu_rewind);
        rig.run(() -> rig.audio.getPosition() == 0);
        choose(screen, contextMenu(screen, INTRO), R.string.audio_context_menu_stop);
        rig.run(() -> rig.audio.isStopped());
    }

    @Test
    public void streamFromTheContextMenuPlaysTheRemoteEpisode() {
        Podcast12018 screen = openList();

        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_stream);

        // Row 0 holds episode 3. The player's current item must be its remote address and not a
        // local copy.
        rig.run(() -> rig.audio.isPlaying() && EPISODE3.equals(rig.audio.getCurrentItem().getUri()));
        assertFalse(rig.audio.isPlayingLocalFile());
    }

    @Test
    public void shuffleIndicatorTurnsShuffleOnAndOff() {
        Podcast12018 screen = openList();
        // onClick is called directly with a bare view carrying the indicator's id, instead of a
        // tap on the layout.
        View indicator = new View(screen);
        indicator.setId(R.id.indicator_shuffle_box);

        screen.onClick(indicator);
        assertEquals(ShuffleMode.SHUFFLE, screen.playlist.getShuffleMode());
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // A second click switches back to sequential.
        screen.onClick(indicator);
        assertEquals(ShuffleMode.SEQUENTIAL, screen.playlist.getShuffleMode());
    }

    @Test
    public void repeatModeFromTheMenuReachesThePlayerAndIsKept() {
        Podcast12018 screen = openList();

        assertTrue(chooseOption(screen, R.id.repeat_mode_all));

        assertEquals(RepeatMode.ALL_TRACKS, rig.audio.repeatMode);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        // The mode is stored by its enum name under REPEAT_MODE in the preferences named after
        // SoundBoardActivity.
        assertEquals("ALL_TRACKS", rig.app.getSharedPreferences(ScreenRig.PKG + "SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", null));
    }

    @Test
    public void goToCurrentTrackOpensTheEpisodeThatPlays() {
        Podcast12018 screen = openList();
        // Hidden while nothing plays.
        assertFalse(find(optionsMenu(screen), R.id.goto_current_track).isVisible());
        choose(screen, contextMenu(screen, 2), R.string.audio_context_menu_stream);
        rig.run(() -> rig.audio.isPlaying());

        assertTrue(chooseOption(screen, R.id.goto_current_track));

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Podcast12018_Episode.class.getName(), intent.getComponent().getClassName());
        // The index handed to the episode screen is the row that was streamed, 2.
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void playerErrorShowsInTheTitleLine() {
        Podcast12018 screen = openList();
        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_stream);
        rig.run(() -> rig.audio.isPlaying());

        // The error is set on the player directly, and the list's title line must show its
        // message.
        AudioService.showError(rig.audio, "Connection lost");

        rig.run(() -> "Connection lost".equals(text(screen, R.id.track_title)));
    }

    @Test
    public void contextMenuDownloadShowsProgressInTheRowThenDeletes() {
        Podcast12018 screen = openList();
        // A nonzero throttle keeps the download running long enough for the row's progress bar to
        // be seen before it ends.
        PodcastHost.setThrottle(1000);

        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_download);
        rig.run(() -> rowView(screen, 0, R.id.row_progress).getVisibility() == View.VISIBLE);
        rig.run(() -> "Downloaded".equals(rowText(screen, 0, R.id.row_status)));

        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_delete);
        // Delete must remove episode 3 from the cache and confirm with the toast checked below.
        rig.run(() -> !rig.cache.isReady(EPISODE3));
        assertEquals(screen.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contextMenuCancelsARunningDownload() {
        Podcast12018 screen = openList();
        // A larger throttle than the download test keeps this download running until the cancel
        // arrives.
        PodcastHost.setThrottle(3000);
        choose(screen, contextMenu(screen, 1), R.string.audio_context_menu_download);
        rig.run(() -> rig.cache.getItemState(EPISODE2) == CacheStatus.DOWNLOADING);

        choose(screen, contextMenu(screen, 1), R.string.audio_context_menu_cancel_download);

        rig.run(() -> "Download cancelled".equals(rowText(screen, 1, R.id.row_status)));
        // A cancelled download leaves nothing ready in the cache.
        assertFalse(rig.cache.isReady(EPISODE2));
    }

    @Test
    public void downloadAndPlayPlaysTheDownloadedFile() {
        Podcast12018 screen = openList();

        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_download_and_play);

        // The test passes only when the file is ready and index 0 is playing.
        rig.run(() -> rig.cache.isReady(EPISODE3) && rig.audio.isPlaying() && rig.audio.getCurrentIndex() == 0);
    }

    @Test
    public void shareFromTheContextMenuSendsTheEpisode() {
        Podcast12018 screen = openList();

        choose(screen, contextMenu(screen, 0), R.string.audio_context_menu_share);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and the end of the share text are fixed. The part after the artist is not
        // checked.
        assertTrue(text, text.startsWith("Listening to End of year special (Podcast 12018, The Podcast12018 team, "));
        // The text ends with the episode's remote address after ") ".
        assertTrue(text, text.endsWith(") " + EPISODE3));
    }

    @Test
    public void trackInfoDialogShowsTheEpisode() {
        Podcast12018 screen = openList();
        RoboMenuItem info = new RoboMenuItem(0);
        // Group 6 is the group the screen handles as track info. The item carries no row, and the
        // dialog shows row 0's episode.
        info.setGroupId(6);

        // The context menu offers no entry of this group; it is selected as the menu would.
        screen.onContextItemSelected(info);

        rig.run(() -> screen.showingTrackInfo);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        assertEquals("End of year special", title.getText().toString());
        // Once the dialog shows, the screen no longer holds a track info task.
        assertNull(screen.trackInfoTask);
    }

    @Test
    public void preferencesAboutAndHomeFromTheMenus() {
        Podcast12018 screen = openList();
        assertTrue(chooseOption(screen, R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        assertTrue(chooseOption(screen, R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The options menu is built before Home is selected, the same order the preferences and
        // about choices above follow.
        optionsMenu(screen);
        // Home on the list goes to the main screen. On the episode screen below, Home goes back to
        // the list.
        select(screen, new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Podcast12018_Episode episode = openEpisode(screen, 1);
        assertTrue(chooseOption(episode, R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
        optionsMenu(episode);
        select(episode, new RoboMenuItem(android.R.id.home));
        assertEquals(Podcast12018.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowTapOpensTheEpisodeWithItsTextAndSavedPosition() {
        Podcast12018 screen = openList();
        // A stored position of 90000 ms for episode 3 must show on the episode screen as seek bar
        // progress 90000 and as 1:30 (90 s).
        rig.cache.putInt(EPISODE3, 90000);

        Podcast12018_Episode episode = openEpisode(screen, 0);

        assertEquals("End of year special", text(episode, R.id.title_text));
        // Row 0 is track 1 of TRACKS.
        assertEquals("1 of 6", text(episode, R.id.track_text));
        assertEquals("A look back at the year, with guests.", text(episode, R.id.description_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        assertEquals("31:00", text(episode, R.id.time_total));
        assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
        assertEquals("1:30", text(episode, R.id.time_current));
    }

    @Test
    public void episodePlaysPausesAndSeeks() {
        Podcast12018_Episode episode = openEpisode(openList(), 0);

        episode.findViewById(R.id.play).performClick();
        rig.run(() -> rig.audio.isPlaying() && episode.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        assertEquals(EPISODE3, rig.audio.getCurrentItem().getUri());

        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Calls the seek bar's listener as a user drag would (fromUser true). 20000 ms shows as
        // 0:20.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        rig.run(() -> rig.audio.getPosition() >= 20000);
        assertEquals("0:20", text(episode, R.id.time_current));

        episode.findViewById(R.id.pause).performClick();
        // Pause swaps the visible button back to play.
        rig.run(() -> rig.audio.isPaused() && episode.findViewById(R.id.play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void episodeDownloadsCancelsAndDeletes() {
        Podcast12018_Episode episode = openEpisode(openList(), 0);
        // Throttled after the screen opens, so only this download is slowed.
        PodcastHost.setThrottle(3000);
        assertTrue(chooseOption(episode, R.id.download));
        rig.run(() -> rig.cache.getItemState(EPISODE3) == CacheStatus.DOWNLOADING);

        assertTrue(chooseOption(episode, R.id.cancel_download));
        rig.run(() -> "Download cancelled".equals(text(episode, R.id.status_text)));
        assertFalse(rig.cache.isReady(EPISODE3));

        // Throttle back to 0 so the second download completes.
        PodcastHost.setThrottle(0);
        assertTrue(chooseOption(episode, R.id.download));
        rig.run(() -> rig.cache.isReady(EPISODE3) && "Downloaded".equals(text(episode, R.id.status_text)));

        // The options menu offers Delete once the file is in the cache.
        assertTrue(chooseOption(episode, R.id.delete));
        // The status must read the deleted text, and the cache must no longer have the file.
        rig.run(() -> episode.getString(R.string.status_deleted).equals(text(episode, R.id.status_text)));
        assertFalse(rig.cache.isReady(EPISODE3));
    }

    @Test
    public void episodeShowsDownloadProgress() {
        Podcast12018_Episode episode = openEpisode(openList(), 0);
        // What FileDownloader reports while the episode downloads.
        Intent progress = new Intent(ScreenRig.PKG + "FileDownloader.broadcast.PROGRESS").addCategory(Intent.CATEGORY_DEFAULT);
        progress.putExtra(ScreenRig.PKG + "extra.FROM_URI", EPISODE3);
        progress.putExtra(ScreenRig.PKG + "extra.PROGRESS_BYTES", 4096L);
        // The broadcast reports 4096 of 10240 bytes. The bar is expected at 4 of 10, each count
        // divided by 1024.
        progress.putExtra(ScreenRig.PKG + "extra.TOTAL_BYTES", 10240L);

        rig.app.sendBroadcast(progress);
        rig.run(() -> episode.findViewById(R.id.download_progress).getVisibility() == View.VISIBLE);

        ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);
        assertEquals(4, bar.getProgress());
        assertEquals(10, bar.getMax());
        // The status line is only checked to be non-empty.
        assertTrue(text(episode, R.id.status_text).length() > 0);
    }

    @Test
    public void episodeShowsTheArtistOfTheFeed() {
        Podcast12018_Episode episode = openEpisode(openList(), 0);

        assertEquals(View.VISIBLE, episode.findViewById(R.id.artist_text).getVisibility());
        // The artist line shows the feed's author name.
        assertEquals("The Podcast12018 team", text(episode, R.id.artist_text));
    }
}
