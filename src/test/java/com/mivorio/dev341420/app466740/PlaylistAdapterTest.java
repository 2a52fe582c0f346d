/*
 * Renders single rows of PlaylistAdapter for a three-episode playlist whose cache map marks the
 * first episode downloaded and the second downloading. It checks the title, subtitle, status,
 * progress bar and playback icon each row shows.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    private Context context;
    private Playlist playlist;
    private PlaylistAdapter adapter;

    /**
     * The URL is built from the name; the date stays text and the duration is in seconds.
     */
    private static AudioItem episode(String name, String date, int seconds) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = name;
        builder.url = "http://podcasts.example.net/Podcast12018/" + name + ".mp3";
        builder.date = date;
        builder.duration = seconds;
        return builder.build();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        playlist = new PlaylistBuilder("Podcast12018", "Podcast 12018").setTracks(Arrays.asList(
                episode("downloaded", "2015-03-04", 1865),
                episode("downloading", "", 0),
                episode("plain", "some day", 0))).build();
        AudioCacheMap cache = new AudioCacheMap();
        // The third episode gets no cache entry, so it is the plain case.
        cache.putItem(playlist.getItem(0).getUri(), CacheStatus.DOWNLOADED);
        cache.putItem(playlist.getItem(1).getUri(), CacheStatus.DOWNLOADING);
        adapter = new PlaylistAdapter(context, playlist, cache, R.layout.podcast_list_row_podcast12018);
    }

    private View row(int position) {
        // Passes no view to reuse and a fresh parent, so no row carries anything over from an
        // earlier call.
        return adapter.getView(position, null, new FrameLayout(context));
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Returns null for a hidden view, so one comparison checks both visibility and text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void downloadedEpisodeShowsDateDurationAndItsState() {
        View row = row(0);

        assertEquals("downloaded", text(row, R.id.row_title));
        // 1865 seconds is 31 minutes 5 seconds, shown as 31:05 after the formatted date.
        assertEquals("Mar 4, 2015 · 31:05", text(row, R.id.row_subtitle));
        assertEquals("Downloaded", text(row, R.id.row_status));
        assertEquals(View.GONE, row.findViewById(R.id.row_progress).getVisibility());
    }

    @Test
    public void downloadingEpisodeShowsAProgressBar() {
        View row = row(1);

        // An empty date and zero duration leave nothing to show, so the subtitle is hidden.
        assertEquals(null, text(row, R.id.row_subtitle));
        assertEquals("Downloading…", text(row, R.id.row_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_progress).getVisibility());
    }

    @Test
    public void plainEpisodeShowsItsRawDateAndNoState() {
        View row = row(2);

        assertEquals("some day", text(row, R.id.row_subtitle));
        assertEquals(null, text(row, R.id.row_status));
        assertEquals(View.GONE, row.findViewById(R.id.row_progress).getVisibility());
        // The state icon is INVISIBLE, not GONE, on rows that are not the current track.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.row_state_icon).getVisibility());
    }

    @Test
    public void currentTrackShowsWhetherItPlaysOrIsPaused() {
        playlist.setCurrentIndex(2);
        // The icon follows the playlist's current index and playback state: index 2 paused shows
        // the pause drawable while row 0 stays invisible.
        playlist.setPlaybackState(PlaybackState.Paused);

        ImageView icon = (ImageView) row(2).findViewById(R.id.row_state_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.row_state_icon).getVisibility());
    }
}
