/*
 * Serves playlist requests on an IntentService worker thread: LOAD reads a stored playlist and
 * rejects it when it is older than an age limit, EXPAND adds tracks from four string-array
 * resources to the current playlist and may then save it, and SAVE writes the current playlist to
 * a named file. Each state change is written by setStatus to a field and to private
 * SharedPreferences, so the static query helpers can read it from any ContextWrapper. Outcomes are
 * sent as default-category broadcasts that carry the filename, playlist id or status name. The
 * playlist lives in a static field shared across instances, which EXPAND and SAVE read and LOAD
 * and EXPAND replace. A CANCEL intent is acted on in onStartCommand, on the main thread, and the
 * worker checks for it after each long step.
 */
package com.mivorio.dev341420.app466740;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast12038_PlaylistManager extends IntentService {

    /**
     * Preferences file with a single STATUS key holding the name of the last PlaylistStatus
     * stored.
     */
    private static final String PREFS_FILENAME = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager";

    /**
     * Actions handled by onHandleIntent; CANCEL also reaches it after onStartCommand, but nothing
     * is done with it there.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.action.CANCEL";

    /**
     * Replies sent as broadcasts; ERROR and PLAYLIST_NOT_LOADED include the status name as the
     * reason.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev341420.app466740.Podcast12038.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no Podcast12038 part; the action strings alone tie an intent to this
     * manager.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev341420.app466740.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev341420.app466740.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev341420.app466740.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    private static final long DEFAULT_CACHE_AGE = 86400000L;

    /**
     * Builder of the expansion in progress, kept so the main thread can cancel it mid-build;
     * volatile because it is written and read across threads.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Store for the load or save in progress, replaced by each one; cancellation sets its state
     * field directly.
     */
    private volatile PlaylistStore store;

    /**
     * Turned on by CANCEL and never turned off, so every later intent on this instance sees it as
     * cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Shared by every instance and kept beyond onDestroy while the process lives; it is not
     * volatile, unlike the instance fields.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status in memory; the error and not-loaded intents copy it, so it must be set before
     * they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast12038_PlaylistManager() {

        // Name given to the worker thread.
        super("Podcast12038_PlaylistManager");
    }

    /**
     * Returns the persisted status, or UNKNOWN if none was ever written; valueOf throws
     * IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctxtWrappper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = ctxtWrappper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {

            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Counts SAVING and EXPANDING only, not LOADING.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxtWrapper) {

        PlaylistStatus status = readStatus(ctxtWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts LOADING and EXPANDING only, not SAVING.
     */
    static boolean isBusy(ContextWrapper ctxtWrapper) {

        PlaylistStatus status = readStatus(ctxtWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctxtWrapper) {

        PlaylistStatus status = readStatus(ctxtWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * Lets a caller provide the playlist that EXPAND or SAVE will use without running a LOAD
     * first.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {

        currentPlaylist = aPlaylist;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * A store is not cancelled while status is SAVING, so an ongoing write can complete; a running
     * or pending builder is always cancelled.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && store != null) {

            if (store.isRunning() || store.isPending()) {

                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {

            if (expander.isRunning() || expander.isPending()) {

                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread before queueing, so a CANCEL takes effect while the worker is
     * still busy with an earlier intent; after setting the flags it requests a stop and still
     * passes the intent to super.
     */
    @Override
    public int onStartCommand(Intent aIntent, int flags, int startId) {

        if (aIntent != null) {

            String action = aIntent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;
                if (store != null) {

                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {

                    expander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(aIntent, flags, startId);
    }

    /**
     * Handled one by one on the worker thread, in the order the intents arrived.
     */
    @Override
    protected void onHandleIntent(Intent aIntent) {

        if (aIntent != null) {

            final String action = aIntent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is recorded before validation, so isBusy is true from the start.
                setStatus(PlaylistStatus.LOADING);

                final Intent intent = aIntent;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to a one-day limit; 0 or a negative value disables the age check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_CACHE_AGE);

                // Empty or null filenames fail at once; a null one leaves the error broadcast
                // without a filename extra.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after the read returns, so a load cancelled mid-read reports
                    // CANCELLED_LOADING rather than a result.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else {

                        // A null playlist means stale, missing or unreadable, with the reason
                        // already in status for loadFailureIntent to send.
                        if (playlist != null) {

                            Intent broadcastIntent = loadSuccessIntent(playlist, filename);

                            if (broadcastIntent != null) {

                                currentPlaylist = playlist;

                                sendBroadcast(broadcastIntent);
                            }
                        } else {

                            Intent broadcastIntent = loadFailureIntent(filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // Recorded before any check, so isExpanding is true even if the branch fails
                // immediately.
                setStatus(PlaylistStatus.EXPANDING);

                final Intent intent = aIntent;
                // Taken once so a concurrent setCurrentPlaylist cannot change the playlist
                // mid-expansion.
                final Playlist currPlaylist = currentPlaylist;
                Playlist playlist = null;
                String playlistId = null;

                if (currPlaylist != null) {

                    playlistId = currPlaylist.getId();
                    // Every resource id must be given; an absent extra defaults to 0, for which
                    // getStringArray throws Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descTextResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // A null filename still makes save true, because only the empty string is
                    // excluded; savePlaylist then fails it as ERROR_SAVING.
                    String loadedFilename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving is only requested when the filename is not empty
                    final boolean save = !"".equals(loadedFilename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel seen before building stores CANCELLED_EXPANDING, and the later
                    // check reads that status to avoid broadcasting it twice.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.getId());

                    } else {

                        if (currPlaylist != null) {

                            final Resources res = getResources();

                            if (res != null) {

                                // Assigned before building so a CANCEL on the main thread can
                                // reach it during the build.
                                expander = new PlaylistBuilder(currPlaylist.getId(), currPlaylist.getTitle());
                                if (expander != null) {

                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descTextResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // Activity class and advance mode come from the current
                                    // playlist, and the tracks come from the resources.
                                    playlist = expander
                                            .setDetailActivity(currPlaylist.getActivityClassName()).setAdvanceMode(currPlaylist.getAdvanceMode())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();

                                }
                            }
                        }
                    }
                    // Repeated after the build because a CANCEL may land during it; the built
                    // playlist is then thrown away.
                    if (cancelled || (expander != null && expander.isCancelled())) {

                        // Status equals CANCELLED_EXPANDING only when the early cancel path
                        // already ran in this call, since the branch began by storing EXPANDING.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {

                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                            broadcastError(null, playlistId);
                        }
                    } else {

                        if (playlist != null) {

                            // Stored before the broadcast and before any save, which then moves
                            // status on to SAVING and a save result.
                            setStatus(PlaylistStatus.EXPANDED);

                            final Intent broadcastIntent = expandSuccessIntent(playlist);

                            if (broadcastIntent != null) {

                                currentPlaylist = playlist;

                                sendBroadcast(broadcastIntent);
                            }

                            // Runs after the EXPANDED broadcast in the same worker call, so the
                            // save result follows the expansion notice.
                            if (save) {

                                savePlaylist(playlist, loadedFilename);
                            }
                        } else {

                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {

                    // No current playlist to expand, so the error has no filename or playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // If currentPlaylist is null, savePlaylist turns this into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = aIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Compares the store's timestamp with the time read just before readFile. With maxAgeMillis at
     * 86,400,000, an age of 100,000,000 ms sets STALE and returns null, an age of 60,000 ms sets
     * FRESH and returns the parsed playlist, and a future timestamp gives a negative age that also
     * counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {

                final long loadTimeMillis = System.currentTimeMillis();

                store.readFile(this, filename);

                // Cancelled without failing leaves the status unchanged here; the caller then
                // records CANCELLED_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {

                    long ageMillis = (loadTimeMillis - store.timestamp);

                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {

                        setStatus(PlaylistStatus.STALE);
                    } else {

                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {

                    // Reached when the store failed or was cancelled; a failure stores
                    // ERROR_LOADING even if the store was also cancelled, and the caller then
                    // replaces it with CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {

                // Caught ahead of IOException, its superclass, so a missing file reports
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sends PLAYLIST_SAVED only after writeFile completes; a missing playlist, a null or empty
     * name, or an IOException leads to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {

        final Playlist playlist = aPlaylist;
        final String filename = aFilename;

        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Takes the place of any store from a load; onDestroy does not cancel it while status
            // is SAVING.
            store = new PlaylistStore(playlist);

            if (store != null) {

                try {

                    store.writeFile(this, filename);

                    // Reached only if writeFile did not throw, so failures leave saved false.
                    saved = true;

                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(aFilename, null);
        }
    }

    /**
     * Sets the field, then commits to the preferences file synchronously, so readStatus sees the
     * change once this returns.
     */
    private void setStatus(PlaylistStatus aStatus) {

        status = aStatus;

        final SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Puts in the current status, and the filename and playlist id only when they are non-null;
     * receivers must handle either extra being missing.
     */
    private void broadcastError(String aFilename, String aPlaylistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (aFilename != null) {

            broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
        }
        if (aPlaylistId != null) {

            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Also records the playlist as current; the result is null only when the playlist is null.
     */
    private Intent loadSuccessIntent(Playlist aPlaylist, String aFilename) {

        Intent broadcastIntent = null;

        if (aPlaylist != null) {

            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = aPlaylist;

            broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);
        }
        return broadcastIntent;
    }

    /**
     * The status extra holds the reason left by loadPlaylist, such as STALE, NOT_FOUND or
     * ERROR_LOADING.
     */
    private Intent loadFailureIntent(String aFilename) {

        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, aFilename);

        return broadcastIntent;
    }

    /**
     * Only the id is put in the broadcast; the expanded playlist is reached through
     * getCurrentPlaylist, which this sets.
     */
    private Intent expandSuccessIntent(Playlist aPlaylist) {

        Intent broadcastIntent = null;

        if (aPlaylist != null) {

            broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = aPlaylist;

            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.getId());
        }
        return broadcastIntent;
    }
}
