/*
 * Drives SetRingtoneService the way the list screens start it, and watches its result the way they
 * do: through a broadcast receiver for its set and error actions. StartedServiceRunner delivers
 * the started intent to the service and runs the main looper until a broadcast arrives. A fake
 * content provider registered under the media authority records the rows and files the service
 * writes. One case checks that a downloaded episode lands in the media store byte for byte and
 * becomes the default ringtone. The other checks that a live stream is refused and nothing is
 * written.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private static final String PKG = "com.mivorio.dev341420.app466740.";
    private static final String EPISODE = "http://podcasts.example.net/Podcast12018/episode1.mp3";

    private final StartedServiceRunner runner = new StartedServiceRunner();
    /**
     * Holds the action of each broadcast received, in arrival order; setRingtone waits until this
     * list is non-empty.
     */
    private final List<String> outcomes = new ArrayList<>();
    private Application app;
    private FakeMediaStore mediaStore;
    /**
     * Error text of the last broadcast received, used as the assertion message when the set action
     * was expected.
     */
    private String message;

    @Before
    public void setUp() {
        PodcastHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Registering under the "media" authority sends the service's MediaStore calls to the fake
        // instead of a real provider.
        mediaStore = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Registered like the lists' SetRingtoneReceiver.
        IntentFilter filter = new IntentFilter(PKG + "SetRingtoneService.RINGTONE_SET");
        filter.addAction(PKG + "SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outcomes.add(intent.getAction());
                // Overwritten on every broadcast, so it is null whenever the latest broadcast
                // carries no message.
                message = intent.getStringExtra(PKG + "extra.ERROR_MESSAGE");
            }
        }, filter);
    }

    private void setRingtone(AudioItem item) {
        // As the list screens start it.
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PKG + "SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra(PKG + "SetRingtoneService.AUDIO_FOLDER", "Podcast12018/podcast_playlist_466740_341420_12018");
        intent.putExtra(PKG + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        app.startService(intent);
        // Fails the test if no outcome broadcast arrives within ten seconds; the tests then look
        // only at the first outcome.
        assertTrue(runner.runUntil(() -> !outcomes.isEmpty(), 10000));
    }

    /**
     * Builds a minimal item with only url, title and source type set, leaving everything else at
     * AudioItemBuilder's defaults.
     */
    private static AudioItem item(String url, SourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = url;
        builder.title = "Episode one";
        builder.sourceType = type;
        return builder.build();
    }

    @Test
    public void episodeBecomesTheDefaultRingtone() throws Exception {
        setRingtone(item(EPISODE, SourceType.URI));

        assertEquals(message, PKG + "SetRingtoneService.RINGTONE_SET", outcomes.get(0));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone must point at a row in the external audio media table.
        assertEquals("/external/audio/media/1", ringtone.getPath());
        assertTrue(mediaStore.rows.get(0).getAsBoolean("is_ringtone"));
        byte[] expected;
        // The expected bytes are fetched from the same URL, so the comparison holds whatever the
        // hosted episode contains.
        try (InputStream in = new URL(EPISODE).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            expected = out.toByteArray();
        }
        // The file the fake store created for its first row must hold exactly the downloaded
        // bytes.
        assertArrayEquals(expected, Files.readAllBytes(mediaStore.files.get(0).toPath()));
    }

    @Test
    public void liveStreamIsRefused() {
        setRingtone(item("http://podcasts.example.net/live/stream", SourceType.STREAM));

        // The refusal comes through the error action, and neither a media row nor a default
        // ringtone may appear.
        assertEquals(PKG + "SetRingtoneService.ERROR", outcomes.get(0));
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
