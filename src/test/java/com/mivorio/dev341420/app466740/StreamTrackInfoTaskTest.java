/*
 * Runs StreamTrackInfoTask against the local HTTP file server that PodcastHost starts once for the
 * class and reaches through the JVM proxy settings. Each test loads one stream URL through load
 * and checks the StreamInfo that the task hands to its listener. The three cases cover an online
 * stream with full statistics, an offline stream, and a server that gives no statistics.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamTrackInfoTaskTest {

    private static final String LIVE = "http://podcasts.example.net/live/stream.mp3";

    @BeforeClass
    public static void startHost() {
        PodcastHost.start();
    }

    @AfterClass
    public static void stopHost() {
        PodcastHost.stop();
    }

    /**
     * The listener writes into a one-element array because the anonymous class can only capture
     * effectively final locals.
     */
    private static StreamInfo load(String streamUrl) throws Exception {
        final StreamInfo[] delivered = new StreamInfo[1];
        StreamTrackInfoTask task = new StreamTrackInfoTask(new InfoLoadListener() {
            @Override
            public void onInfoLoaded(StreamInfo info) {
                delivered[0] = info;
            }
        });
        task.execute(streamUrl);
        // get blocks for up to 20 seconds for the background work, but the listener call may still
        // be queued on the main Looper. idle() drains that queue so delivered[0] is set before it
        // is read; without it the method could return null.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return delivered[0];
    }

    @Test
    public void onlineStreamGivesItsStatisticsAndDirectUrl() throws Exception {
        StreamInfo info = load(LIVE);

        assertEquals(1, info.getStatus());
        assertEquals(3, info.getCurrentListeners());
        assertEquals(12, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(2, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Studio Live, the morning show", info.getSongTitle());
        assertEquals(LIVE, info.getUrl());
    }

    @Test
    public void offlineStreamGivesNoDirectUrl() throws Exception {
        StreamInfo info = load("http://podcasts.example.net/shared-tests/offline/stream");

        // An offline stream keeps its status of 0 but gives an empty URL rather than the stream
        // address.
        assertEquals(0, info.getStatus());
        assertEquals("", info.getUrl());
    }

    @Test
    public void serverWithoutStatisticsGivesTheEmptyInfo() throws Exception {
        // assertSame requires the very instance that StreamInfo.empty() returns, not just an equal
        // one.
        assertSame(StreamInfo.empty(), load("http://podcasts.example.net/shared-tests/none/stream"));
    }
}
