/*
 * Executes LOAD, EXPAND and SAVE playlist requests one by one on the IntentService worker thread
 * and announces each result by broadcast. LOAD reads a PlaylistStore and rejects it when too old,
 * EXPAND rebuilds the shared current playlist with tracks taken from string-array resources
 * through a PlaylistBuilder, and SAVE writes the current playlist to a file. Every status change
 * goes both to a field and to private SharedPreferences, so the static query helpers can answer
 * without a running instance. The static currentPlaylist carries the result of one job into the
 * next. CANCEL is intercepted in onStartCommand on the main thread and marks the active store or
 * builder as cancelled.
 */
package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The persisted status outlives each instance, while cancelled and the in-memory status start
 * fresh as false and UNKNOWN.
 */
public class Podcast12021_PlaylistManager extends IntentService {

    /**
     * Current load or save store; written on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStore storage = null;
    /**
     * Current expand builder, kept so the main thread can cancel it during a build.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Raised by CANCEL on the main thread and checked by the worker; it is never reset here, so
     * later jobs on this instance also see it.
     */
    private volatile boolean cancelled = false;

    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
     * name, so setStatus must run first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Playlist passed between jobs: LOAD and EXPAND set it, EXPAND and SAVE read it, and
     * setCurrentPlaylist lets other code replace it.
     */
    private static Playlist currentPlaylist = null;

    public Podcast12021_PlaylistManager() {
        super("Podcast12021_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only when the store reads cleanly and is fresh. A stale file, a missing
     * file or an IOException yield null with STALE, NOT_FOUND or ERROR_LOADING, and a store that
     * ends cancelled or failed without throwing yields null with status still LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is taken before reading, so a slow read does not age the data.
                long timeNow = System.currentTimeMillis();
                storage.readFile(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = timeNow - storage.timestamp;
                    // maxAge at or below zero disables the check, and a timestamp later than now
                    // gives a negative age that counts as stale. Example: maxAge 86400000 and a
                    // file written 30 hours ago gives age 108000000, which exceeds it, so STALE.
                    if (maxAgeInMillis > 0L && (age < 0 || age > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reports the status last persisted by any job, or UNKNOWN if none was ever stored; this is
     * how code outside the service observes progress.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string must equal a PlaylistStatus constant name for valueOf to succeed,
            // which setStatus guarantees by writing name().
            value = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Saves the playlist to filename and broadcasts PLAYLIST_SAVED when the store ends neither
     * cancelled nor failed. A null playlist, a null or empty filename, or an IOException fall
     * through to ERROR_SAVING at the bottom.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.writeFile(this, filename);
                if (storage.isCancelled() || storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                Intent savedBroadcastIntent = new Intent();
                savedBroadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedBroadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedBroadcastIntent);
                return;
            } catch (IOException e) {
                // Without a return, the IOException path reaches the ERROR_SAVING broadcast after
                // the if block.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preference together; commit is synchronous, so readStatus observes
     * the value once this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("STATUS", s.name());
                prefEditor.commit();
            }
        }
    }

    /**
     * STATUS is taken from the field at send time; filename and playlistId extras appear only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.ERROR");
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorBroadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorBroadcastIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorBroadcastIntent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * component and show UNKNOWN before the first job.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus o = readStatus(context);
        return (o == PlaylistStatus.LOADING || o == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus o = readStatus(context);
        return (o == PlaylistStatus.SAVING || o == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // An active save is left to finish; any other pending or running store is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        // A builder still pending or running is cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread, so jobs never run concurrently
     * within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, one day; zero or less skips the age
                // test.
                long maxAgeInMilliseconds = intent.getLongExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // Cancellation through the flag or the store outranks the load result, so a
                    // playlist read just as a cancel arrived is not published.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is updated before the broadcast so receivers
                                // read the loaded one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells receivers why nothing loaded, for example STALE versus
                            // NOT_FOUND versus ERROR_LOADING.
                            notLoadedIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // An absent or empty filename is reported as ERROR_LOADING without attempting
                    // a read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String oldPlaylistId = null;
                // Expands the playlist currently held; if there is none, the result is
                // ERROR_EXPANDING with no filename or id.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    Resources res = getResources();
                    oldPlaylistId = oldPlaylist.getId();
                    // Absent resource-id extras default to 0; the four arrays reach addTracks
                    // together.
                    int filesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");
                    // Saving requires the flag and a filename that is not the empty string; a null
                    // filename passes here and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A cancel that arrived before this point skips the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else if (oldPlaylist != null && res != null) {
                        // The builder keeps the old id and title, and the other metadata is copied
                        // before the resource tracks are appended.
                        expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
                        if (expander != null) {
                            String[] files = res.getStringArray(filesId);
                            String[] titles = res.getStringArray(titlesId);
                            String[] descriptions = res.getStringArray(descriptionsId);
                            String[] trackTypes = res.getStringArray(trackTypesId);
                            playlist = expander
                                    .setDescription(oldPlaylist.getDescription())
                                    .setImageUrl(oldPlaylist.getImageUrl())
                                    .setAuthor(oldPlaylist.getAuthor())
                                    .setCategory(oldPlaylist.getCategory())
                                    .setDetailActivity(oldPlaylist.getActivityClassName()).setAdvanceMode(oldPlaylist.getAdvanceMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // Cancellation is tested before the result, whether it came before the build
                    // or during it through the builder.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        // status is already CANCELLED_EXPANDING only when the early branch above
                        // has broadcast it, so the error is not sent twice.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist takes the expanded playlist before PLAYLIST_EXPANDED
                            // is sent.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The follow-up save runs in this same call and overwrites EXPANDED with
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveFilename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is persisted before savePlaylist validates its arguments, so a rejected
                // save still goes from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread before queueing, which lets a CANCEL reach a job that is still
     * running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev341420.app466740.Podcast12021.PlaylistManager.action.CANCEL".equals(action)) {
                // The store is stopped by setting its state field, and the builder through its
                // cancel method.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop; super still enqueues the CANCEL intent, whose
                // branch in onHandleIntent is empty.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
