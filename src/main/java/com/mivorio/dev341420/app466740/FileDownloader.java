/*
 * Each start intent with a URL and a path becomes one task on a single-thread executor, and each
 * task calls download(). download() opens the connection through open(), which follows redirects
 * by hand, streams the body into a ".part" file and renames that file onto the target only when it
 * is complete. The synchronized pending and cancelled collections are shared between the main
 * thread (onStartCommand, onDestroy) and the worker, which checks cancelled between reads.
 * activeCount and lastStartId are touched only on the main thread, so a finished task posts its
 * decrement back through handler before stopIfIdle decides whether to stop.
 */
package com.mivorio.dev341420.app466740;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one URL to a file per start intent, one download at a time on a worker thread, and
 * reports DOWNLOADING, PROGRESS (byte counts), DOWNLOADED, CANCELLED or ERROR by broadcast. A
 * CANCEL intent for a URL takes effect while its download runs: the partial file is removed.
 * The service stops itself once no download is left.
 */
public class FileDownloader extends Service
{
    /**
     * The cancel intent names its URL in EXTRA_FROM_URI and has an effect only while that URL is
     * in pending.
     */
    static final String ACTION_CANCEL = "com.mivorio.dev341420.app466740.FileDownloader.action.CANCEL";

    /**
     * Every broadcast action shares this prefix and carries EXTRA_FROM_URI, so a receiver can
     * match each report to its download.
     */
    static final String BROADCAST_BASE = "com.mivorio.dev341420.app466740.FileDownloader.broadcast.";
    static final String BROADCAST_DOWNLOADING = BROADCAST_BASE + "DOWNLOADING";
    static final String BROADCAST_PROGRESS = BROADCAST_BASE + "PROGRESS";
    static final String BROADCAST_DOWNLOADED = BROADCAST_BASE + "DOWNLOADED";
    static final String BROADCAST_CANCELLED = BROADCAST_BASE + "CANCELLED";
    static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

    /**
     * Long extras of PROGRESS broadcasts; the total is -1 when Content-Length is missing or not a
     * number.
     */
    static final String EXTRA_PROGRESS_BYTES = AudioCacheService.EXTRA_BASE + "PROGRESS_BYTES";
    static final String EXTRA_TOTAL_BYTES = AudioCacheService.EXTRA_BASE + "TOTAL_BYTES";

    /**
     * Read and connect timeouts surface as an IOException, which download reports as ERROR, or as
     * CANCELLED if the URL was cancelled meanwhile.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * With i counting from 0, Location is followed for i = 0 to 4, so five redirects succeed and a
     * sixth 3xx response throws.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Limits PROGRESS broadcasts to one per 500 ms; lastProgress starts at 0, so the first chunk
     * reports at once because uptime counts from boot.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Main-thread handler, so activeCount changes run on the same thread as onStartCommand.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so downloads run one after another in start order.
     */
    private ExecutorService executor;

    // URLs handed to the worker and not finished yet (one entry per start), and those asked to stop.
    private final List<String> pending = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Number of queued or running downloads: incremented on start, decremented only after the
     * task's finally posts back.
     */
    private int activeCount;
    private int lastStartId;

    @Override
    public void onCreate()
    {
        // Made per service instance; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding: the service is driven only by start intents and answers only by broadcast.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Recorded before any early return, so every stopIfIdle call passes the newest start id.
        lastStartId = startId;
        // A null intent carries no work, so it only gives the service a chance to stop.
        if (intent == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        final String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Cancelling only marks the URL; the worker notices the mark at its next check.
            // Unknown URLs are ignored, so cancelled holds no stale entries.
            if (fromUri != null && pending.contains(fromUri)) cancelled.add(fromUri);
            stopIfIdle();
            return START_NOT_STICKY;
        }
        final String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // A start without URL or path is dropped silently: nothing is queued or broadcast.
        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        final String accept = intent.getStringExtra(AudioCacheService.EXTRA_ACCEPT_HEADER);
        final boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        final boolean overwrite = intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false);
        ArrayList<String> refused = intent.getStringArrayListExtra(AudioCacheService.EXTRA_UNACCEPTABLE_MIME_TYPES);
        // An empty list lets download loop over it without a null check.
        final ArrayList<String> unacceptable = refused != null ? refused : new ArrayList<String>();

        // Added to pending before the task is queued, so a cancel that arrives before the worker
        // reaches it is still accepted and caught by download's check before connecting.
        pending.add(fromUri);
        activeCount++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(fromUri, toPath, accept, autoPlay, overwrite, unacceptable);
                } finally {
                    // In finally so the bookkeeping happens even if download throws; clearing the
                    // mark keeps a later start of the same URL from being cancelled at once.
                    pending.remove(fromUri);
                    cancelled.remove(fromUri);
                    // activeCount is a plain int used on the main thread, so the decrement is
                    // posted there instead of done on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activeCount--;
                            stopIfIdle();
                        }
                    });
                }
            }
        });
        // Not sticky: if the process is killed, the system does not restart the service to resume
        // downloads.
        return START_NOT_STICKY;
    }

    private void stopIfIdle()
    {
        // With the latest start id, so that a start that came in meanwhile keeps the service.
        if (activeCount <= 0) stopSelf(lastStartId);
    }

    @Override
    public void onDestroy()
    {
        // Whatever still runs is stopped; each download reports CANCELLED.
        synchronized (pending) {
            cancelled.addAll(pending);
        }
        // shutdown lets the running and queued tasks still run; each finds its URL in cancelled,
        // at a read or at the check before connecting.
        if (executor != null) executor.shutdown();
    }

    private void download(String fromUri, String toPath, String accept, boolean autoPlay,
                          boolean overwrite, ArrayList<String> unacceptable)
    {
        File target = new File(toPath);
        // An existing target is reported as DOWNLOADED without any network access, even for a
        // cancelled URL.
        if (target.exists() && !overwrite) {
            broadcastDownloaded(fromUri, toPath, autoPlay);
            return;
        }
        if (cancelled.contains(fromUri)) {
            broadcastCancelled(fromUri);
            return;
        }
        broadcast(BROADCAST_DOWNLOADING, fromUri, toPath);

        // Data goes to a ".part" file first, so the target never holds a partial download.
        File temp = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = open(fromUri, accept);
            int code = connection.getResponseCode();
            // Any non-2xx answer, including a 304 passed on by open, becomes an error such as
            // "HTTP 404 Not Found".
            if (code < 200 || code >= 300) {
                broadcastError(fromUri, "HTTP " + code + (connection.getResponseMessage() != null
                        ? " " + connection.getResponseMessage() : ""));
                return;
            }
            String contentType = connection.getContentType();
            if (contentType != null) {
                // Parameters and case are dropped before comparing, so "Audio/MPEG; charset=x"
                // becomes "audio/mpeg" and matches a refused "audio/mpeg".
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                for (String refused : unacceptable) {
                    if (refused != null && mimeType.equals(refused.toLowerCase(Locale.US))) {
                        broadcastError(fromUri, "Unacceptable content type: " + mimeType);
                        return;
                    }
                }
            }
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    total = Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    total = -1;
                }
            }

            File parent = temp.getParentFile();
            // The mkdirs result is not checked; a folder that cannot be made shows up as an
            // IOException from FileOutputStream.
            if (parent != null) parent.mkdirs();
            long received = 0;
            long lastProgress = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read and before writing, so a cancel takes effect within
                    // one read, which can take up to the read timeout.
                    if (cancelled.contains(fromUri)) break;
                    out.write(buffer, 0, count);
                    received += count;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        broadcastProgress(fromUri, received, total);
                    }
                }
            } finally {
                // An IOException from close goes to the catch below, which deletes the temp file.
                out.close();
                in.close();
            }
            // The loop ends the same way on cancel and on end of stream, so this check tells the
            // two apart.
            if (cancelled.contains(fromUri)) {
                temp.delete();
                broadcastCancelled(fromUri);
                return;
            }
            // A final report with the full count, since the last periodic one may be up to 500 ms
            // stale.
            broadcastProgress(fromUri, received, total);
            // The old target is deleted before renaming, because File.renameTo may fail onto an
            // existing file on some platforms.
            if (overwrite) target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                broadcastError(fromUri, "Unable to write " + toPath);
                return;
            }
            broadcastDownloaded(fromUri, toPath, autoPlay);
        } catch (IOException e) {
            temp.delete();
            // An I/O failure after a cancel counts as a cancel, not an error.
            if (cancelled.contains(fromUri)) {
                broadcastCancelled(fromUri);
            } else {
                String message = e.getMessage();
                // Falls back to the exception's simple name, for example "SocketTimeoutException"
                // when the message is null or empty.
                broadcastError(fromUri, message != null && message.length() > 0
                        ? message : e.getClass().getSimpleName());
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Follows redirects itself, because HttpURLConnection does not follow one from http to https
     * or back.
     */
    private static HttpURLConnection open(String fromUri, String accept) throws IOException
    {
        URL url = new URL(fromUri);
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are handled by the loop below, one request per iteration.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (accept != null && accept.length() > 0) connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Non-3xx answers and 304 are returned as they are; only other 3xx codes are followed.
            if (code < 300 || code >= 400 || code == HttpURLConnection.HTTP_NOT_MODIFIED) return connection;
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // A redirect without Location fails with the same message as too many redirects.
            if (location == null || i >= MAX_REDIRECTS) throw new IOException("Too many redirects: " + fromUri);
            // A relative Location such as "/b.mp3" resolves against the current URL and keeps its
            // scheme and host.
            url = new URL(url, location);
        }
    }

    private void broadcast(String action, String fromUri, String toPath)
    {
        Intent intent = new Intent(action);
        // Each broadcast carries the default category; receivers can filter by action and
        // category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        // CANCELLED broadcasts pass no path, so they carry only the URL.
        if (toPath != null) intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        sendBroadcast(intent);
    }

    private void broadcastProgress(String fromUri, long received, long total)
    {
        Intent intent = new Intent(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, received);
        intent.putExtra(EXTRA_TOTAL_BYTES, total);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay)
    {
        Intent intent = new Intent(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        // The start intent's flag is passed back unchanged, so the receiver decides whether to
        // play the file.
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri)
    {
        broadcast(BROADCAST_CANCELLED, fromUri, null);
    }

    private void broadcastError(String fromUri, String message)
    {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }
}
