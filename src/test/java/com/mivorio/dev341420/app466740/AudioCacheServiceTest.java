package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String PKG = "com.mivorio.dev341420.app466740.";
    private static final String EPISODE = "http://podcasts.example.net/Podcast12018/episode1.mp3";
    // 40 KB, so that a throttled host takes a while to send it.
    private static final String LONG_EPISODE = "http://podcasts.example.net/cache-tests/long-episode.mp3";

    private final StartedServiceRunner runner = new StartedServiceRunner();
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private Application app;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() {
        PodcastHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Registered like the screens' receivers.
        IntentFilter filter = new IntentFilter(PKG + "AudioCache.broadcast.STATUS_CHANGE");
        for (String a : new String[] {"DOWNLOADED", "DELETED", "ERROR", "LOADED"}) {
            filter.addAction(PKG + "AudioCache.broadcast." + a);
        }
        filter.addAction(PKG + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(PKG + "AudioCacheSaver.broadcast.SAVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(recorder, filter);
        startCacheService();
    }

    @After
    public void tearDown() {
        PodcastHost.setThrottle(0);
    }

    private void startCacheService() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        runner.adopt(controller);
    }

    private void command(String action, String uri) {
        Intent intent = new Intent(PKG + "AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(PKG + "extra.FROM_URI", uri);
        intent.putExtra(PKG + "extra.AUTOPLAY", false);
        controller.withIntent(intent).startCommand(0, 1);
    }

    private boolean statusBecomes(String uri, CacheStatus status) {
        return runner.runUntil(() -> service.getItemState(uri) == status, 10000);
    }

    private Intent lastBroadcast(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(action)) return broadcasts.get(i);
        }
        return null;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void downloadLandsInTheCacheWithProgress() throws Exception {
        command("DOWNLOAD", EPISODE);

        assertTrue(statusBecomes(EPISODE, CacheStatus.DOWNLOADED));
        assertTrue(service.isReady(EPISODE));
        byte[] expected = fetch(EPISODE);
        assertArrayEquals(expected, Files.readAllBytes(new File(service.getPath(EPISODE)).toPath()));
        Intent progress = lastBroadcast(PKG + "FileDownloader.broadcast.PROGRESS");
        assertEquals(expected.length, progress.getLongExtra(PKG + "extra.PROGRESS_BYTES", -1));
        assertEquals(expected.length, progress.getLongExtra(PKG + "extra.TOTAL_BYTES", -1));
        Intent downloaded = lastBroadcast(PKG + "AudioCache.broadcast.DOWNLOADED");
        assertEquals(EPISODE, downloaded.getStringExtra(PKG + "extra.FROM_URI"));
    }

    @Test
    public void cancelWhileRunningLeavesNoFile() {
        PodcastHost.setThrottle(300);
        command("DOWNLOAD", LONG_EPISODE);
        assertTrue(statusBecomes(LONG_EPISODE, CacheStatus.DOWNLOADING));

        service.cancelDownload(LONG_EPISODE);

        assertTrue(statusBecomes(LONG_EPISODE, CacheStatus.CANCELLED));
        String path = service.getPath(LONG_EPISODE);
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
        assertFalse(service.isReady(LONG_EPISODE));
    }

    @Test
    public void deleteRemovesTheFile() {
        command("DOWNLOAD", EPISODE);
        assertTrue(statusBecomes(EPISODE, CacheStatus.DOWNLOADED));
        String path = service.getPath(EPISODE);

        command("DELETE", EPISODE);

        assertTrue(runner.runUntil(() -> lastBroadcast(PKG + "AudioCache.broadcast.DELETED") != null, 10000));
        assertFalse(new File(path).exists());
        assertFalse(service.isReady(EPISODE));
    }

    @Test
    public void unreachableUrlGivesError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port + "/episode.mp3";

        command("DOWNLOAD", url);

        assertTrue(statusBecomes(url, CacheStatus.ERROR));
        Intent error = lastBroadcast(PKG + "AudioCache.broadcast.ERROR");
        assertEquals(url, error.getStringExtra(PKG + "extra.FROM_URI"));
        assertFalse(service.isReady(url));
    }

    @Test
    public void cacheMapAndResumePositionSurviveARestart() {
        String file = "Podcast12018_cache.dat";
        service.requestLoad(file);
        assertTrue(runner.runUntil(() -> lastBroadcast(PKG + "AudioCache.broadcast.LOADED") != null, 10000));
        service.putItem(EPISODE, 83000, CacheStatus.PAUSED);

        Intent save = new Intent(PKG + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class);
        save.putExtra(PKG + "extra.FILENAME", file);
        controller.withIntent(save).startCommand(0, 2);
        controller.destroy();
        runner.forget(AudioCacheService.class);
        assertTrue(runner.runUntil(() -> lastBroadcast(PKG + "AudioCacheSaver.broadcast.SAVED") != null, 10000));
        broadcasts.clear();

        startCacheService();
        assertEquals(-1, service.getInt(EPISODE));
        service.requestLoad(file);

        assertTrue(runner.runUntil(() -> lastBroadcast(PKG + "AudioCache.broadcast.LOADED") != null, 10000));
        assertEquals(83000, service.getInt(EPISODE));
        assertEquals(CacheStatus.PAUSED, service.getItemState(EPISODE));
    }
}
