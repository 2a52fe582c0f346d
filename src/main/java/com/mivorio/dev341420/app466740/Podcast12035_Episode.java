/*
 * Activity that shows one podcast episode from the current playlist, with play, pause and seek
 * controls, cache download and delete actions, and a share action. onStart gets the playlist,
 * loads the track and starts binding to AudioService and AudioCacheService. It also registers the
 * three broadcast receivers; onStop saves the cache file, unbinds, unregisters and drops the
 * cached view references. loadTrack is the central refresh: it fills the text views, restores the
 * cache status and saved position, and brings the buttons and seek bar in line with the service's
 * playback state. Binding is asynchronous, so nearly every method checks audioService and
 * audioCacheService for null. The receivers and helper classes change package-private fields such
 * as playlist, currentTrack, seekBar and downloadProgress directly.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast12035_Episode
    extends
        com.actionbarsherlock.app.SherlockActivity
{
    /**
     * Private and only read in this class. It gates the download entries of the context menu and
     * the whole download, cancel and delete block of onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    private static ThemeHelper resourceResolver = new ThemeHelper();

    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    private ImageView backgroundView;

    /**
     * Stays -1 until onCreate looks up this activity's index. A value of 0 or more selects the
     * per-activity action bar title, and anything else selects the app name.
     */
    int actionBarIcon = -1;
    /**
     * Index of the shown playlist item, with -1 meaning none loaded yet. It is changed by
     * loadTrack only when the playlist returns an item, by the restore in onCreate, and is saved
     * under "Track".
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;

    /**
     * Set by the service connection classes. The matching pending flags mark a bindService call
     * that has not connected yet, so onStart does not bind twice. onStop unbinds when either flag
     * of a pair is set.
     */
    boolean serviceBound;
    private boolean serviceBindPending;
    boolean cacheBound;
    private boolean cacheBindPending;
    boolean playlistReady;
    private Podcast12035_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast12035_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast12035_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Null until onStart or onNewIntent gets a playlist from the playlist manager.
     */
    Playlist playlist;
    /**
     * Set through the service connections and cleared in onStop. Each use is null-checked because
     * broadcasts and menus can arrive before binding completes.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    TextView currentTimeText;
    ProgressBar downloadProgress;
    SeekBar seekBar;

    /**
     * Created on the thread that builds the activity and used by the cache receiver to post the
     * delayed task after a delete.
     */
    final Handler handler = new Handler();

    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new
            Podcast12035EpisodeProgressUpdater(this);

    private TextView statusText;

    /**
     * start() is called when playback pauses, to blink the time, and cancel() when it resumes or
     * stops.
     */
    private DelayedRunner progressIndicator = new DelayedRunner(new
            Podcast12035EpisodeBlinkTask(this));

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private Podcast12035EpisodeClickListener playClickListener = new
            Podcast12035EpisodeClickListener(this, (byte) 0);

    private Podcast12035EpisodePauseClickListener pauseClickListener = new
            Podcast12035EpisodePauseClickListener(this, (byte) 0);

    /**
     * Default mode for a remote item that is not cached, either stream or download. onStart
     * overwrites it from preferences each time.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Used for bindService in onStart and startAudioService, and for unbindService in onStop.
     */
    private ServiceConnection audioConnection = new
            Podcast12035EpisodeServiceConnection(this);

    private ServiceConnection cacheConnection = new
            Podcast12035EpisodeCacheConnection(this);

    /**
     * Shows a playlist item: title, "x of y" counter, relative date, description, artist row,
     * cache status, saved position and duration. It then brings the buttons, seek bar and status
     * line in line with the bound service. If the playlist is null or getItem returns null,
     * nothing changes and currentTrack keeps its old value.
     */
    void loadTrack(int track) {
        String title = null;
        String text = null;
        String number = null;
        String artist = "";
        String date = null;

        if (playlist != null) {
            AudioItem item = playlist.getItem(track);

            if (item != null) {
                currentTrack = track;
                title = item.getTitle();
                text = item.getDescription();
                if (item.getArtist() != null) {
                    artist = item.getArtist();
                }

                // A date that parses is shown relative to now at minute resolution in abbreviated
                // form. A date that does not parse is shown as the raw string.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date convertedDate = DateParser.parse(item.getDate());

                    if (convertedDate != null) {
                        Date today = new Date();
                        date = DateUtils.getRelativeTimeSpanString(convertedDate.getTime(), today.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getDate();
                    }
                }

                TextView view = (TextView)findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(title);
                }

                TextView amountView = null;
                // The counter is one-based: index 0 of a 12-item playlist passes 1 and 12 to the
                // x_of_y string.
                int trackNumber = currentTrack + 1;

                if (currentTrack != -1 && playlist != null) {
                    number = getString(R.string.x_of_y, trackNumber, playlist.size());

                    amountView = (TextView)findViewById(R.id.track_text);
                    if (amountView != null) {
                        amountView.setText(number);
                        amountView.setVisibility(View.VISIBLE);
                    }

                } else {
                    amountView = (TextView)findViewById(R.id.track_text);
                    if (amountView != null) {
                        amountView.setVisibility(View.GONE);
                    }
                }

                TextView dateView = (TextView)findViewById(R.id.date_text);
                // A missing or empty date hides the date row instead of showing a blank one.
                if (date != null && date.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }

                TextView aboutView = (TextView)findViewById(R.id.description_text);
                if (aboutView != null) {
                    if (text != null) {
                        aboutView.setText(text);
                    } else {
                        aboutView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
                View artistLineView = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                // The artist heading, divider and text are shown or hidden together. The artist
                // starts as "" so a null artist hides them.
                if (artist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // The cache status and saved position are applied first. The service-state block
                // below may then override the status text and seek bar when the service is bound.
                refreshCacheStatus(item.getUri());
                updateProgressFromCache(item.getUri());

                if (item.getDuration() > 0) {
                    setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));

                    if (getSeekBar() != null) {
                        // The item duration is in seconds and the seek bar works in milliseconds,
                        // like the service positions and formatMillis. A 1800 s item gives a
                        // maximum of 1800000.
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updateGotoVisibility();

                updateMenuItems();

                // This is the same state ladder AudioServiceReceiver applies for STATE_CHANGED,
                // but it reads the state from the bound service instead of a broadcast.
                if (audioService != null) {
                    updatePlayButtons(audioService.isPlaying());

                    PlaybackState state = audioService.getPlaybackState();

                    if (state == PlaybackState.Playing) {
                        updateSeekBar();
                        showIndicator();
                        showStatus(getCacheStatusOr(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        hideIndicator();
                        showStatus(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetSeekBar();
                        showIndicator();
                        showStatus(getCacheStatusOr(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        showIndicator();

                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            if (currentItem != null && currentItem.isRemote() &&
                                    (audioCacheService == null ||
                                    !audioCacheService.isReady(currentItem.getUri()))) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                String activityTitle = "Podcast (" + UiHelper.getActivityTitle(this, actionBarIcon) + ")";
            }
        }
    }

    /**
     * startService keeps the service running beyond this activity's binding. Binding happens only
     * when not yet bound, with the pending flag set first so onStart and onStop see the call in
     * flight. When already bound, the seek bar is refreshed at once.
     */
    void startAudioService(Intent intent) {
        startService(intent);

        if (!serviceBound) {
            serviceBindPending = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips an id the menu already has, so no menu shows duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int id, int title) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its label. The text view
     * is looked up lazily and dropped in onStop.
     */
    void showStatus(CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (cacheStatus == CacheStatus.STOPPED ||
                    cacheStatus == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Returns the cache service's status for the URL, or the default when no cache service is
     * bound or it reports NONE. For example, DOWNLOADING is returned as is, while NONE with a
     * default of PLAYING gives PLAYING.
     */
    final CacheStatus getCacheStatusOr(String url, CacheStatus defaultStatus) {
        CacheStatus state;

        if (audioCacheService != null) {
            state = audioCacheService.getItemState(url);
        } else {
            state = CacheStatus.NONE;
        }

        if (state == CacheStatus.NONE) {
            state = defaultStatus;
        }

        return state;
    }

    /**
     * Plays the current track, choosing the path by item type. Local files and assets are played
     * directly. A remote item that is not a live stream plays from the cache if ready, and
     * otherwise streams or downloads depending on playMode. Other items do nothing. The playMode
     * parameter hides the field of the same name, so callers choose the mode explicitly.
     */
    void playWithMode(final PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                // The playlist is handed to the service before the PLAY intent, so the TRACK_INDEX
                // in that intent refers to this playlist.
                audioService.setPlaylist(playlist);

                audioService.refreshPlaylist();

                audioService.setActive(true);
            }

            Intent newIntent;

            AudioItem item = playlist.getItem(currentTrack);

            if (item != null) {
                if (item.isLocalFile() || item.isAsset()) {
                    newIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);

                    newIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                    newIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                    // The position comes from the seek bar in milliseconds, so playback resumes
                    // where the bar points. It is also saved in the cache under the item's URL.
                    int seekToPosition = getSeekPosition();
                    newIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekToPosition);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(item.getUri(), seekToPosition);
                    }

                    showStatus(CacheStatus.PLAYING);
                    startAudioService(newIntent);
                } else if (!item.isLiveStream() && item.isRemote()) {

                    if (audioCacheService != null) {
                        // A remote item the cache can already serve is played like a local one.
                        // The cache service must be bound for this path; without it the toast at
                        // the end is shown.
                        if (audioCacheService.isReady(item.getUri())) {
                            newIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);

                            newIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                            newIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                            int seekToPosition = getSeekPosition();
                            newIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekToPosition);
                            audioCacheService.putInt(item.getUri(), seekToPosition);

                            // STREAMING is shown only when the service is already streaming this
                            // same file. Otherwise a cached item shows PLAYING.
                            if (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem()
                                            .getUri()) && audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }

                            startAudioService(newIntent);
                        } else {
                            if (playMode == PlayMode.STREAM) {
                                newIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);

                                newIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                                newIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

                                int seekToPosition = getSeekPosition();
                                newIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekToPosition);
                                audioCacheService.putInt(item.getUri(), seekToPosition);

                                // For stream mode the opposite holds: PLAYING is shown only when
                                // the service is already playing this file from a local copy.
                                if (audioService != null &&
                                        isCurrentFile(audioService.getCurrentItem()
                                                .getUri()) && audioService.isPlayingLocalFile()) {
                                    showStatus(CacheStatus.PLAYING);
                                } else {
                                    showStatus(CacheStatus.STREAMING);
                                }

                                startAudioService(newIntent);
                            } else { // Download mode
                                // canDownload is false while the item is queued, downloading,
                                // downloaded or playing. In those states download mode does
                                // nothing and shows no message.
                                if (canDownload(item.getUri())) {
                                    String downloadUrl = item.getUri();

                                    if (downloadUrl != null && downloadUrl.length() > 0) {
                                        if (StorageHelper.isExternalStorageAvailable()) {
                                            audioCacheService.putInt(item.getUri(), getSeekPosition());

                                            // These are the same download arguments as the
                                            // "download and play" context menu entry. A failed
                                            // start shows a toast and sends nothing to the audio
                                            // service.
                                            if (!audioCacheService.download(
                                                    downloadUrl, false, true)) {
                                                Toast.makeText(this,
                                                        R.string.error_unable_to_start_download,
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.
                                                    error_external_storage_not_available,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. The surrounding container's click
     * handler becomes the action for the other state, so tapping it toggles playback.
     */
    void updatePlayButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Download is allowed only when the cache service is bound and the item is not queued,
     * downloading, downloaded or playing. With no cache service it returns false.
     */
    private boolean canDownload(String url) {
        boolean canDownload = false;

        if (audioCacheService != null) {
            CacheStatus state = audioCacheService.getItemState(url);

            canDownload = (state != CacheStatus.QUEUED &&
                    state != CacheStatus.DOWNLOADING &&
                    state != CacheStatus.DOWNLOADED &&
                    state != CacheStatus.PLAYING);
        }

        return canDownload;
    }

    /**
     * True when the bound service is playing this same playlist, whatever track it is on.
     */
    private boolean isServicePlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True only for QUEUED and DOWNLOADING; false when no cache service is bound.
     */
    private boolean isQueuedOrDownloading(String url) {
        boolean queuedOrDownloading = false;

        if (audioCacheService != null) {
            CacheStatus state = audioCacheService.getItemState(url);
            queuedOrDownloading = (state == CacheStatus.QUEUED ||
                    state == CacheStatus.DOWNLOADING);
        }

        return queuedOrDownloading;
    }

    /**
     * Compares only playlist and index, so this is also true when the service is paused or stopped
     * on the shown track.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getCurrentIndex() == currentTrack;
    }

    /**
     * Null and empty names never match, which keeps the "" from getCurrentUrl from matching
     * anything.
     */
    final boolean isCurrentFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
    }

    /**
     * Pauses only when the service is on this playlist and on the shown track. PAUSED is recorded
     * in the cache before the PAUSE intent is sent, so receivers see the new status when the state
     * change arrives.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean isCurrentFilePlaying = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.getCurrentIndex() == currentTrack;

            if (isCurrentFilePlaying) {
                if (audioCacheService != null) {
                    audioCacheService.putItem(getCurrentUrl(), CacheStatus.PAUSED);
                }

                startService(new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class));
            }

        }
    }

    final void showStatusText(String statusTextString) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(statusTextString);
        }
    }

    /**
     * Returns the seek bar position in milliseconds, or 0 when no seek bar is found.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Shows the cache status directly, so NONE also gets its label. It does nothing when no cache
     * service is bound.
     */
    final void refreshCacheStatus(String url) {
        if (audioCacheService != null) {
            showStatus(audioCacheService.getItemState(url));
        }
    }

    /**
     * Returns "" rather than null when there is no playlist or item. Callers rely on this together
     * with their length checks.
     */
    final String getCurrentUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Only positive saved positions move the bar; 0 or no entry leaves it as it is.
     */
    final void updateProgressFromCache(String url) {
        if (audioCacheService != null) {
            int cachedPosition = audioCacheService.getInt(url);

            if (cachedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(cachedPosition);
                setCurrentTimeText(TimeFormatter.formatMillis(cachedPosition));
            }
        }
    }

    /**
     * Shows "go to current track" when the service is bound and playing this playlist, a track is
     * shown, and the playlist's current index differs from it. The menu is invalidated only when
     * visibility actually changes.
     */
    final void updateGotoVisibility() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();

            boolean isVisible = audioService != null && currentTrack != -1 &&
                    isServicePlaylistActive() &&
                    (playlist != null ? playlist.getCurrentIndex() != currentTrack : true);

            if (currentVisible != isVisible) {
                gotoTrackItem.setVisible(isVisible);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Looked up lazily by setTotalTimeText and, unlike statusText and seekBar, not cleared in
     * onStop.
     */
    private TextView totalTimeText;

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Updates Download, Cancel and Delete with the same rules as onPrepareOptionsMenu. It changes
     * only items whose visibility differs and invalidates the menu once if any changed. Cancel is
     * shown here only for DOWNLOADING, while onPrepareOptionsMenu also counts QUEUED. This method
     * does not read downloadEnabled.
     */
    final void updateMenuItems() {
        boolean menuChanged = false;

        if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();

            // "Downloadable" means a remote item the cache cannot yet serve. Local items never
            // offer Download, Cancel or Delete.
            boolean isDownloadable = false;
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null && item.isRemote()) {
                if (!audioCacheService.isReady(url)) {
                    isDownloadable = true;
                }
            }

            if (downloadItem != null) {
                boolean currentDownloadVisible = downloadItem.isVisible();

                boolean downloadVisible = isDownloadable && canDownload(url);

                if ((currentDownloadVisible) != downloadVisible) {
                    downloadItem.setVisible(downloadVisible);
                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean currentCancelDownloadVisible = cancelDownloadItem.isVisible();

                boolean cancelDownloadVisible = isDownloadable &&
                        (audioCacheService != null && audioCacheService.getItemState(url) ==
                                CacheStatus.DOWNLOADING);

                if (currentCancelDownloadVisible != cancelDownloadVisible) {
                    cancelDownloadItem.setVisible(cancelDownloadVisible);
                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean currentDeleteVisible = deleteItem.isVisible();

                boolean deleteVisible = item != null && item.isRemote() && audioCacheService.isReady(getCurrentUrl());

                if (currentDeleteVisible != deleteVisible) {
                    deleteItem.setVisible(deleteVisible);
                    menuChanged = true;
                }
            }
        } else {
            // Without a cache service or playlist, all three cache items are hidden.
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    menuChanged = true;
                }
            }

            if ( cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    menuChanged = true;
                }
            }
        }

        if (menuChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Unlike getSeekBar, the text is set to "0:00" even when no seek bar is found.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Looks up the seek bar again on every call. When the service is prepared and on the shown
     * track, the bar takes the service's duration and position and schedules progressRunnable
     * while playing. Otherwise it shows the position saved in the cache, or 0. The seek listener
     * is set again each time, and the pause button shows only if the service is playing this very
     * track.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isAudioServicePlaylistActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

            boolean isCurrentFilePlaying = isAudioServicePlaylistActive &&
                    audioService.getCurrentIndex() == currentTrack;

            if (audioService.isPrepared() && isCurrentFilePlaying) {
                seekBar.setMax(audioService.getDuration());

                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTimeText(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    // The runnable is posted on the seek bar one second ahead, which gives about
                    // one update per second while playing.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem item = playlist != null ?
                        playlist.getItem(currentTrack) : null;

                if (audioCacheService != null && item != null) {
                    int cachedPosition = audioCacheService.getInt(item.getUri());
                    if (cachedPosition > 0) {
                        seekBar.setProgress(cachedPosition);
                        setCurrentTimeText(TimeFormatter.formatMillis(cachedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // Without a cache entry or service, only the bar is reset and the time text
                    // keeps its old value.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new Podcast12035EpisodeSeekListener(this));

            updatePlayButtons(audioService.isPlaying() && isCurrentFilePlaying);
        }
    }

    /**
     * Starts the delayed blink of the current-time text, used for the paused state.
     */
    final void hideIndicator() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * Does nothing until currentTimeText has been looked up by setCurrentTimeText, even if
     * blinking was started.
     */
    final void showIndicator() {
        if (progressIndicator != null && currentTimeText != null) {
            progressIndicator.cancel();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        finish();
    }

    /**
     * Context menu ids 11 to 19 are the ones added in onCreateContextMenu. For download and delete
     * with no bound cache service, the request is sent to AudioCacheService as an intent instead.
     * Cancel (13) does nothing in that case.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        Intent intent;

        switch(item.getItemId()) {
            // Download and play: the AUTOPLAY extra is true, and the cache receiver uses it to
            // start playback when the download finishes.
            case 11:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, true);
                } else {
                    intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);

                    startService(intent);
                }
                break;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);

                    startService(intent);
                }
                break;
            case 13:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case 14:
                playWithMode(PlayMode.STREAM);
                break;
            case 15:
                // Play uses the preferred mode, while entry 14 always streams.
                playWithMode(playMode);
                break;
            case 16:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            case 17:
                if (isServicePlaylistActive()) {
                    startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                break;
            case 18:
                // Rewinds the service and saves 0 for the playlist's current item, which may not
                // be the shown track. The seek bar moves only when the shown track is the
                // service's track.
                if (isServicePlaylistActive()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteCached(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());

                    startService(intent);
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast12035);

        TextView statusView = (TextView)findViewById(R.id.status_text);

        if (statusView != null) {
            // The colour is parsed in a try block, so an invalid value leaves the layout's default
            // colour.
            try {
                statusView.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ex) {
                // Don't set the color
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play, pause and container views all open the same context menu, built by
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (actionBarIcon == -1) {
            actionBarIcon = UiHelper.getActivityIndex(this,
                    "com.mivorio.dev341420.app466740.Podcast12035");
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, resourceResolver.getResourceId(this, "button_grid"));

            if (actionBarIcon >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, actionBarIcon));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);

        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // The index saved by onSaveInstanceState is restored before onStart, which calls loadTrack
        // with it once a playlist is set.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (currentTrack != -1) {
                    loadTrack(currentTrack);
                }
            }
        }

        if (playlist != null) {
            if (currentTrack == -1) {
                Intent intent = getIntent();

                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);

                    playlist = Podcast12035_PlaylistManager.getCurrentPlaylist();

                    loadTrack(track);
                }
            }
        }

        LifecycleHelper.onCreate(this);

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the context menu from the current cache and playback state, and only when the cache
     * service is bound and a playlist exists. A remote item that is not cached offers download,
     * cancel, stream, pause and stop. Other items offer play, pause and stop. Rewind is added when
     * the seek bar is past 0, and Delete when the item is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);

                if (item != null && item.isRemote() && !audioCacheService.isReady(getCurrentUrl())) {
                    if (downloadEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    CacheStatus state = audioCacheService.getItemState(getCurrentUrl());
                    // Stream is hidden while the item is streaming, downloading, downloaded,
                    // playing or paused, so it appears only for an idle item.
                    if (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING &&
                            state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING &&
                            state != CacheStatus.PAUSED) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // With no audio service, isCurrentTrackPlaying is false, so this always
                        // offers Play and never reaches the audioService call.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }

                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (audioCacheService.isReady(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog id 0 is the About dialog; other ids go to the superclass.
        switch(id) {
    case 0:
             dialog = AboutDialogHelper.createAboutDialog(this);

             break;
         default:
             dialog = super.onCreateDialog(id);
             break;
     }
     return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The item references are kept so updateMenuItems and onPrepareOptionsMenu can toggle them
        // later without a menu lookup.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    String shareText = "";

                    String defaultShareText = getTitle().toString();

                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);

                        if (item != null) {
                            String track = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();

                            boolean haveArtist = artist != null && artist.length() > 0;
                            boolean haveAlbum = album != null && album.length() > 0;
                            boolean haveDate = date != null && date.length() > 0;

                            // Share text example: title "Ep 5", artist "A", album "B" and a date
                            // that parses give "Ep 5 (A, B, <formatted date>)" followed by a space
                            // and the URI. If only a date is present and it does not parse, the
                            // result is "Ep 5 ()".
                            if (haveArtist || haveAlbum || haveDate) {
                                String details = track + " (";

                                if (haveArtist) {
                                    details += artist;

                                    if (haveAlbum) {
                                        details += ", " + album;
                                    }

                                    if (haveDate) {
                                        Date convertedDate = DateParser.parse(date);
                                        if (convertedDate != null) {
                                            details += ", " +
                                                    DateUtils.formatDateTime(this, convertedDate.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (haveAlbum) {
                                    details += album;

                                    if (haveDate) {
                                        Date convertedDate = DateParser.parse(date);
                                        if (convertedDate != null) {
                                            details += ", " +
                                                    DateUtils.formatDateTime(this, convertedDate.getTime(),
                                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (haveDate) {
                                    Date convertedDate = DateParser.parse(date);
                                    if (convertedDate != null) {
                                        details +=
                                                DateUtils.formatDateTime(this, convertedDate.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                track = details + ")";
                            }

                            shareText = track + " " + item.getUri();
                        }
                    } else {
                        shareText = defaultShareText;
                    }

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.listening_to, shareText));

                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // When sharing is off, the share item is removed from the inflated menu altogether.
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Takes the manager's current playlist only when it returns one, so a null result keeps the
     * old playlist. The new track is loaded only when the intent carries TRACK_INDEX.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist latestPlaylist =
                    Podcast12035_PlaylistManager.getCurrentPlaylist();
            if (latestPlaylist != null) {
                playlist = latestPlaylist;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);

            if (track != -1) {
                loadTrack(track);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = true;

        Intent intent;

        switch(item.getItemId()) {
            case R.id.stop:
                if (isServicePlaylistActive()) {
                    startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // Download without autoplay, the same action as context entry 12.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);

                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            // Jumps to the playlist's current index. If it is -1, a toast says there is no current
            // track.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int track = playlist.getCurrentIndex();

                    if (track != -1) {
                        loadTrack(track);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if (isServicePlaylistActive()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCached(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);

                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());

                    startService(intent);
                }
                break;
            default:
                // Other ids go first to the common menu handler and only then to the superclass.
                if (!UiHelper.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
            break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isServiceTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                // This local variable hides the field, so the field is read as this.currentTrack.
                // The item shows when the service is on this playlist, it has a current index, and
                // that index differs from the shown track.
                int currentTrack = playlist.getCurrentIndex();

                gotoTrackItem.setVisible(isServiceTrack && currentTrack != -1 &&
                        currentTrack != this.currentTrack);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        if (downloadEnabled && audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();

            boolean isDownloadable = false;
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null && item.isRemote()) {
                if (!audioCacheService.isReady(url)) {
                    isDownloadable = true;
                }
            }

            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(url));
            }

            if (cancelDownloadItem != null) {
                // Unlike updateMenuItems, Cancel here is shown for QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isReady(getCurrentUrl()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
     
    @Override
    protected void onResume() {
        super.onResume();

        LifecycleHelper.onResume(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
     
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        // The index saved under "Track" is read back in onCreate. It is -1 when no track was ever
        // loaded.
        super.onSaveInstanceState(outState);

        // Store variables as key value pairs
        outState.putInt("Track", currentTrack);
    }

    /**
     * Gets the playlist and loads the saved track, or else the intent's TRACK_INDEX. It then reads
     * the play mode from preferences, starts binding to both services and registers each receiver
     * once. A null receiver field means it is not registered.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        if (playlist == null) {
            playlist = Podcast12035_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast12035_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            if (currentTrack != -1) {
                loadTrack(currentTrack);

            } else {
                Intent intent = getIntent();

                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);

                    if (track != -1) {
                        loadTrack(track);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // The pending flag is set before bindService so that a second onStart before the
        // connection arrives does not bind again.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;

            Intent playerIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null,
                    getApplicationContext(), AudioService.class);

            // Player type 2 is the value the audio receiver checks for in STATE_CHANGED
            // broadcasts.
            playerIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;

            Intent cacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);

            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast12035_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter
                    .addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
            downloadFilter
                    .addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
            downloadFilter
                    .addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast12035_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, downloadFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(
                    "com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast12035_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // Binding is asynchronous, so on a fresh start audioService is usually still null here and
        // updateSeekBar does nothing.
        updateSeekBar();
    }
     
    @Override
    protected void onStop() {

        super.onStop();

        // Saves the cache under the file name that the cache receiver's LOADED branch checks for.
        // Without a bound cache service, the save is sent as an intent.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast12035_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);

            intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12035_cache.dat");

            startService(intent);
        }

        // Each connection is unbound when it is bound or still pending, and the service field is
        // cleared. Later null checks then stop any calls into a service this activity no longer
        // holds.
        if (serviceBound || serviceBindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;

            audioService = null;
        }

        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;

            audioCacheService = null;
        }

        // Each receiver is unregistered and its field cleared, so the next onStart registers a
        // fresh one.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These views are looked up again after a restart, by showStatus and getSeekBar or
        // updateSeekBar.
        statusText = null;
        seekBar = null;

        LifecycleHelper.onStop(this);
    }
}
