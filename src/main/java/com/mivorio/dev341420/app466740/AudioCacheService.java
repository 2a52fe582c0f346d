/*
 * Runs as an Android service that owns a map from remote audio URIs to local cache state and
 * coordinates three helper services: FileDownloader fetches files, AudioCacheSaver writes the map
 * to a file, and AudioCacheLoader reads one back. Requests arrive through onStartCommand actions
 * or through methods called on the bound instance. Each helper is started with an intent and
 * reports back by broadcast to one of three receivers registered in onCreate. Those receivers
 * update the shared fields and rebroadcast outcomes under the AudioCache broadcast actions.
 * Switching cache files is ordered: requestLoad saves the current map first, and the saver
 * receiver then loads the queued file.
 */
package com.mivorio.dev341420.app466740;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

// Retrieves audio files so they can be cached locally.
// NOTE: Uses a separate service (FileDownloader) to download each file.
public class AudioCacheService extends Service implements CacheStore
{
    /**
     * Actions accepted by onStartCommand; START and SET_ITEM do nothing beyond starting the
     * service.
     */
    static final String ACTION_BASE = "com.mivorio.dev341420.app466740.AudioCache.action.";
    static final String ACTION_START = ACTION_BASE + "START";
    static final String ACTION_SAVE_CACHE = ACTION_BASE + "SAVE_CACHE";
    static final String ACTION_LOAD_CACHE = ACTION_BASE + "LOAD_CACHE";
    static final String ACTION_SET_ITEM = ACTION_BASE + "SET_ITEM";
    static final String ACTION_DOWNLOAD = ACTION_BASE + "DOWNLOAD";
    static final String ACTION_DELETE = ACTION_BASE + "DELETE";

    /**
     * Outgoing broadcasts are sent implicitly with CATEGORY_DEFAULT, so a receiving filter must
     * also list that category to match.
     */
    static final String BROADCAST_BASE = "com.mivorio.dev341420.app466740.AudioCache.broadcast.";
    public static final String BROADCAST_LOADED = BROADCAST_BASE + "LOADED";
    public static final String BROADCAST_SAVED = BROADCAST_BASE + "SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    public static final String BROADCAST_ALREADY_IN_CACHE = BROADCAST_BASE + "ALREADY_IN_CACHE";
    public static final String BROADCAST_DOWNLOADING = BROADCAST_BASE + "DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = BROADCAST_BASE + "DOWNLOADED";
    public static final String BROADCAST_DELETED = BROADCAST_BASE + "DELETED";
    public static final String BROADCAST_STATUS_CHANGE = BROADCAST_BASE + "STATUS_CHANGE";
    public static final String BROADCAST_CANCELLED = BROADCAST_BASE + "CANCELLED";

    /**
     * Extra keys shared with the helper services; the receivers match the same literal strings.
     */
    static final String EXTRA_BASE = "com.mivorio.dev341420.app466740.extra.";
    static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    public static final String EXTRA_FILE = EXTRA_BASE + "FILE";
    public static final String EXTRA_ERROR_MESSAGE = EXTRA_BASE + "ERROR_MESSAGE";
    public static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    public static final String EXTRA_TO_PATH = EXTRA_BASE + "TO_PATH";
    public static final String EXTRA_FROM_URI = EXTRA_BASE + "FROM_URI";
    public static final String EXTRA_AUDIO_CACHE = EXTRA_BASE + "AUDIO_CACHE";
    static final String EXTRA_ACCEPT_HEADER = EXTRA_BASE + "ACCEPT_HEADER";
    static final String EXTRA_OVERWRITE = EXTRA_BASE + "OVERWRITE";
    public static final String EXTRA_AUTOPLAY = EXTRA_BASE + "AUTOPLAY";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
        EXTRA_BASE + "UNACCEPTABLE_MIME_TYPES";

    /**
     * Used by SAVE_CACHE and LOAD_CACHE when the intent carries no filename.
     */
    static final String DEFAULT_CACHE_FILENAME = "com.mivorio.dev341420.app466740_cache.dat";

    /**
     * Each receiver field is non-null only while that receiver is registered; onCreate and
     * onDestroy test it for null before registering or unregistering.
     */
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    private final Handler handler = new Handler();

    // Every call into the cache is null-checked, since onDestroy() clears it.
    CacheStore cache = new AudioCacheMap();
    /**
     * Set only through setListener; the map itself holds a ServiceCacheListener or
     * ReceiverCacheListener instead.
     */
    CacheListener cacheListener;
    boolean loading;
    /**
     * Filename of the save in flight, or "" when none; saveCache skips a request equal to it, and
     * the saver receiver ignores results for other names.
     */
    String pendingSaveFile;
    boolean saving;
    /**
     * The same role for the load in flight, matched by the loader receiver.
     */
    String loadingFile;
    /**
     * File waiting for the current save to finish before it is loaded; "" means nothing is queued.
     */
    String queuedFile = "";
    /**
     * File the current map was loaded from; onDestroy saves the map back under this name.
     */
    String loadedFile = "";

    /**
     * Returns true when the file is already present or a download was started, and false for a
     * missing cache, an empty URI or unwritable storage. When overwrite is false the cache must
     * report the URI ready and the file at its path must exist. In that case the status is reset
     * to READY and BROADCAST_ALREADY_IN_CACHE carries the path and autoplay flag, with no
     * download.
     */
    public final boolean download(String fileUri, boolean overwrite, boolean autoPlay) {
        if (cache == null || fileUri == null || fileUri.length() <= 0) return false;

        if (!overwrite && cache.isReady(fileUri)) {
            String path = cache.getPath(fileUri);
            if (new File(path).exists()) {
                cache.putItem(fileUri, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_ALREADY_IN_CACHE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FROM_URI, fileUri);
                intent.putExtra(EXTRA_TO_PATH, path);
                intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                sendBroadcast(intent);
                return true;
            }
        }

        // The storage check comes after the cached-file shortcut, so an existing copy is still
        // reported when storage is not writable.
        if (!StorageHelper.isExternalStorageWritable()) return false;

        Intent intent;
        // Marking the URI QUEUED adds it to the map, which the downloader receiver requires before
        // it accepts any progress for this URI.
        cache.putItem(fileUri, CacheStatus.QUEUED);
        // Creates the directory named by the cache's getName() before the downloader writes into
        // it.
        new File(cache.getName()).mkdirs();
        String fileName = cache.getUri(fileUri);
        cache.putString(fileUri, fileName);
        intent = new Intent(this, FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        intent.putExtra(EXTRA_TO_PATH, cache.getPath(fileUri));
        intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
        intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        // The downloader always gets OVERWRITE false; the overwrite argument only decides whether
        // an existing cached copy is reused above.
        intent.putExtra(EXTRA_OVERWRITE, false);
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");
        intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, mimeTypes);
        startService(intent);
        return true;
    }

    /**
     * Sends a cancel to FileDownloader only for a URI in DOWNLOADING state; QUEUED or any other
     * status is left alone.
     */
    public final void cancelDownload(String fileUri) {
        if (cache == null || fileUri == null || fileUri.length() <= 0) return;
        CacheStatus status = cache.getItemState(fileUri);
        if (status == CacheStatus.QUEUED) return;
        if (status != CacheStatus.DOWNLOADING) return;
        Intent intent = new Intent("com.mivorio.dev341420.app466740.FileDownloader.action.CANCEL", null,
                getApplicationContext(), FileDownloader.class);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        startService(intent);
    }

    /**
     * Returns false unless the cache exists, storage is writable and the URI is ready; true means
     * the request was handled, even when nothing was deleted.
     */
    public final boolean deleteCached(String fileUri) {
        if (cache == null || fileUri == null || fileUri.length() <= 0 ||
                !StorageHelper.isExternalStorageWritable() || !cache.isReady(fileUri)) return false;

        String path = cache.getPath(fileUri);
        // An empty stored path counts as success, and the entry is left unchanged.
        if (path == null || path.length() <= 0) return true;
        // When the file is already gone, the entry is reset in place (flag false, status READY)
        // without starting a delete task.
        if (!new File(path).exists()) {
            cache.putBoolean(fileUri, false);
            cache.putItem(fileUri, CacheStatus.READY);
            return true;
        }

        // Deletion runs in a FileDeleteTask, and DeleteCallback is given the service, URI and path
        // for when the task finishes.
        new FileDeleteTask(new DeleteCallback(this, fileUri, path)).execute(path);
        return true;
    }

    /**
     * The status travels as its enum name string, with the URI under EXTRA_FILE.
     */
    final void broadcastStatusChange(String fileUri, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, fileUri);
        sendBroadcast(intent);
    }

    /**
     * The URI is put under both EXTRA_FILE and EXTRA_FROM_URI, so receivers reading either key get
     * it.
     */
    final void broadcastErrorMessage(String fileUri, String error) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, error);
        intent.putExtra(EXTRA_FILE, fileUri);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String fileUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, fileUri);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheSaver with the whole map as a parcelable extra; the cast requires the
     * current cache to be an AudioCacheMap. A repeat request for the file already being saved is
     * dropped. saving and pendingSaveFile are set here so the saver receiver will accept the
     * result for this name.
     */
    final void saveCache(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null ||
                filename.equals(pendingSaveFile)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
        intent.putExtra(EXTRA_FILENAME, filename);
        saving = true;
        pendingSaveFile = filename;
        startService(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fileUri, String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        intent.putExtra(EXTRA_TO_PATH, path);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fileUri, String path, boolean autoPlay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        intent.putExtra(EXTRA_TO_PATH, path);
        intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fileUri, String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fileUri);
        intent.putExtra(EXTRA_TO_PATH, path);
        sendBroadcast(intent);
    }

    /**
     * Starts AudioCacheLoader for the file and records it as loadingFile. The loaded map arrives
     * later through the loader receiver, not as a return value, and a second request for the file
     * already loading is ignored.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null ||
                filename.equals(loadingFile)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        loading = true;
        loadingFile = filename;
        startService(intent);
        // A direct load of the queued file removes it from the queue, so the saver receiver does
        // not load it again.
        if (filename.equals(queuedFile)) queuedFile = "";
    }

    /**
     * A generic error with an empty EXTRA_FILE, used when no URI is known.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * The CacheStore overrides delegate to the current map and fall back to false, NONE or
     * CacheItem.empty() once onDestroy has cleared it.
     */
    @Override
    public final boolean isReady(String key) { return cache != null && cache.isReady(key); }

    @Override
    public final boolean hasKey(String key) { return cache != null && cache.hasKey(key); }

    @Override
    public final void putItem(String key, CacheStatus status) {
        if (cache != null) cache.putItem(key, status);
    }

    @Override
    public final void putItem(String key, int value, CacheStatus status) {
        if (cache != null) cache.putItem(key, value, status);
    }

    @Override
    public final CacheStatus getItemState(String key) {
        return cache != null ? cache.getItemState(key) : CacheStatus.NONE;
    }

    @Override
    public final CacheItem getItem(String key) {
        return cache != null ? cache.getItem(key) : CacheItem.empty();
    }

    /**
     * Switches to a cache file in one of three ways. With nothing loaded yet, the path is loaded
     * directly. With a different file loaded, the path is queued and the current map is saved
     * first; the saver receiver starts the load once that save reports back. Asking for the file
     * already loaded just clears the queue.
     */
    public final void requestLoad(String path) {
        if (path == null || path.length() <= 0) return;
        if (loadedFile == null || loadedFile.length() == 0) {
            loadCache(path);
        } else if (!path.equals(loadedFile)) {
            queuedFile = path;
            saveCache(loadedFile);
        } else {
            queuedFile = "";
        }
    }

    @Override
    public void onCreate() {
        // A missing map, or the AudioCacheMap.EMPTY instance, is replaced by a fresh map before
        // the service's listener is attached.
        if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));
        IntentFilter intentFilter;
        // Each receiver is created and registered only when its field is null, and registering the
        // saver and loader receivers also resets their in-flight state.
        if (downloaderReceiver == null) {
            intentFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, intentFilter);
        }
        if (saverReceiver == null) {
            intentFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                saving = false;
                pendingSaveFile = "";
            }
        }
        if (loaderReceiver == null) {
            intentFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * On API 33 and later, receivers are registered as not exported, so broadcasts sent by other
     * apps are not delivered to them; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /**
     * Unregisters the receivers and resets their in-flight state, then requests a save of the map
     * under loadedFile and clears the cache. The cache must still be set when saveCache runs.
     * Because the saver receiver is already unregistered, this service does not see that save's
     * result.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            pendingSaveFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        // saveCache ignores an empty loadedFile, so nothing is saved when no file was loaded.
        saveCache(loadedFile);
        if (cache != null) cache.setListener(null);
        cache = null;
    }

    /**
     * Dispatches by action, and every path returns START_NOT_STICKY, so the system does not
     * recreate the service after killing it unless a new start request arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileUri;
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_SAVE_CACHE)) {
            fileUri = intent.getStringExtra(EXTRA_FILENAME);
            // A missing or empty filename falls back to DEFAULT_CACHE_FILENAME, and the same
            // applies for LOAD_CACHE below.
            if (fileUri == null || fileUri.length() == 0) fileUri = DEFAULT_CACHE_FILENAME;
            saveCache(fileUri);
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_LOAD_CACHE)) {
            fileUri = intent.getStringExtra(EXTRA_FILENAME);
            if (fileUri == null || fileUri.length() == 0) fileUri = DEFAULT_CACHE_FILENAME;
            loadCache(fileUri);
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_SET_ITEM)) return START_NOT_STICKY;
        if (action.equals(ACTION_DOWNLOAD)) {
            fileUri = intent.getStringExtra(EXTRA_FROM_URI);
            boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            download(fileUri, overwrite, autoPlay);
            return START_NOT_STICKY;
        }
        if (action.equals(ACTION_DELETE)) {
            fileUri = intent.getStringExtra(EXTRA_FROM_URI);
            // The boolean from deleteCached is not reported back to the sender of the intent.
            deleteCached(fileUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Fallbacks once the map is gone are -1 for ints and "" for strings, URIs, paths and the name.
     */
    @Override
    public final int getInt(String key) { return cache != null ? cache.getInt(key) : -1; }
    @Override
    public final String getString(String key) { return cache != null ? cache.getString(key) : ""; }
    @Override
    public final String getUri(String key) { return cache != null ? cache.getUri(key) : ""; }
    @Override
    public final void putBoolean(String key, boolean value) {
        if (cache != null) cache.putBoolean(key, value);
    }
    @Override
    public final void putInt(String key, int value) {
        if (cache != null) cache.putInt(key, value);
    }
    @Override
    public final void putString(String key, String value) {
        if (cache != null) cache.putString(key, value);
    }
    @Override
    public final String getPath(String key) { return cache != null ? cache.getPath(key) : ""; }
    @Override
    public final String getName() { return cache != null ? cache.getName() : ""; }
    /**
     * Stores the listener on the service only; the map keeps the listener set in onCreate or by
     * the loader receiver.
     */
    @Override
    public final void setListener(CacheListener listener) { cacheListener = listener; }

}
