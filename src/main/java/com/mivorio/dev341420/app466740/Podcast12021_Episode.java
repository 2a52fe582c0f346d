/*
 * Shows one playlist episode and lets the user play, stream, download, cancel, rewind or delete it
 * through buttons, a context menu and the options menu. currentIndex selects the shown item from
 * the playlist that Podcast12021_PlaylistManager supplies. playTrack redraws the details, status
 * line, seek bar and menu items for that item. onStart binds the audio service and the audio cache
 * service and registers three receivers that call back into the package-private fields and methods
 * here. onStop saves the cache, unbinds, unregisters and drops cached views, so the two must stay
 * paired. While a service is unbound, most actions fall back to sending intents through
 * startService.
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
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast12021_Episode extends SherlockActivity {
  /**
   * Starts true and is only read here: it gates the download entries of the context menu and all
   * download items in onPrepareOptionsMenu.
   */
  private static boolean downloadEnabled = true;

  /**
   * Filled lazily by the download and cache receivers and then reused. It is the bar that download
   * progress shows and that completion, cancel and error hide.
   */
  ProgressBar downloadProgress;

  /**
   * Stays -1 until onCreate asks UiHelper for this screen's index, which then picks the action bar
   * title.
   */
  int themeIndex = -1;
  /**
   * Playlist index of the episode on screen, or -1 before playTrack accepts one. It is saved as
   * "Track" in onSaveInstanceState, and the receivers compare it, or the URL it yields, with each
   * broadcast.
   */
  int currentIndex = -1;

  private ImageView artworkView;

  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;

  TextView currentTimeText;
  private TextView totalTimeText;
  /**
   * Filled lazily by getSeekBar, resetProgress and setupSeekBar, and used directly by the
   * receivers. onStop sets it to null so the next start looks it up again.
   */
  SeekBar seekBar;

  private MenuItem gotoCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  /**
   * Found lazily by setStatusText and setStatusMessage and cleared in onStop.
   */
  private TextView statusText;

  /**
   * Stays false in this class, so onCreateOptionsMenu removes the share item instead of filling
   * its intent.
   */
  private boolean shareEnabled = false;
  private static ThemeHelper resourceLookup = new ThemeHelper();

  Playlist playlist;

  /**
   * Null while unbound, and reset to null in onStop. The methods here check for null before every
   * use except in the context menu branches, where isCurrentPlaying has already checked it.
   */
  AudioService audioService;
  boolean audioServiceBound;
  /**
   * Raised before bindService so that onStart does not bind a second time while a bind is pending.
   * onStop clears it together with the bound flag.
   */
  private boolean audioServiceBinding;

  AudioCacheService audioCache;
  boolean cacheServiceBound;
  /**
   * Guards the cache service binding in onStart the same way audioServiceBinding guards the audio
   * service.
   */
  private boolean cacheServiceBinding;

  boolean userSeeking;

  /**
   * STREAM until onStart replaces it with the stored preference. startPlayback reads it for
   * uncached remote items to choose between streaming and downloading.
   */
  PlayMode playMode = PlayMode.STREAM;

  private Podcast12021_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast12021_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private Podcast12021_Episode$AudioCacheServiceReceiver audioCacheReceiver;

  /**
   * Used by the cache receiver to post a delayed task after a delete.
   */
  final Handler handler = new Handler();
  /**
   * The two click listeners are swapped onto the buttons container by updatePlaybackButtons. The
   * play and pause buttons keep their own listener from onCreate.
   */
  private EpisodeSwitchClickListener playClickListener = new EpisodeSwitchClickListener(this);
  private EpisodeDelegatePauseClickListener pauseClickListener = new EpisodeDelegatePauseClickListener(this);

  /**
   * The same connection instance is passed to bindService and later to unbindService in onStop, so
   * it must not be replaced between the two calls.
   */
  private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
  private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection2(this);

  /**
   * Started by pauseTicker when playback pauses and cancelled by showTimeDisplay, which also makes
   * the current time visible again.
   */
  private DelayedRunner progressTicker = new DelayedRunner(new EpisodeVisibilityRunnable(this));

  /**
   * Posted on the seek bar by setupSeekBar one second after it finds this track playing in the
   * service.
   */
  Runnable progressRunnable = new EpisodeProgressRunnable(this);

  /**
   * Gets the seekbar for the current display.
   * @return The seekbar, or null if not available. The current screen layout may not include a seekbar.
   */
  final SeekBar getSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    return seekBar;
  }

  /**
   * Returns the cache's state for uri unless that state is NONE or the cache is unbound, in which
   * case defaultStatus is returned. For example, a DOWNLOADED episode that starts playing keeps
   * showing DOWNLOADED, while an uncached one shows PLAYING.
   */
  final CacheStatus statusOr(String uri, CacheStatus defaultStatus) {
    CacheStatus state = audioCache != null ? audioCache.getItemState(uri) : CacheStatus.NONE;
    if (state == CacheStatus.NONE)
      state = defaultStatus;
    return state;
  }

  /**
   * Shows the details and playback state of the specified track.
   * @param trackIndex
   *      Index of the track in the playlist.
   */
  void playTrack(int trackIndex) {
    // Returns before touching currentIndex, so a rejected index leaves the previous episode on
    // screen.
    if (playlist == null)
      return;

    final AudioItem item = playlist.getItem(trackIndex);
    if (item == null)
      return;

    // Set before anything else is drawn so that getCurrentFileUrl and the status and menu helpers
    // below work on the new item.
    currentIndex = trackIndex;
    String titleText = item.getTitle();
    String descriptionText = item.getDescription();
    String dateText = "";
    if (item.getDate() != null && item.getDate().length() > 0) {
      // A date that DateParser reads is shown relative to now, at minute resolution and
      // abbreviated. A date it cannot read is shown as given.
      Date dt = DateParser.parse(item.getDate());
      Date current = new Date();
      if (dt != null) {
        CharSequence relativeText = DateUtils.getRelativeTimeSpanString(dt.getTime(), current.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
        dateText = relativeText.toString();
      }
      else {
        dateText = item.getDate();
      }
    }

    TextView titleTextView = (TextView)findViewById(R.id.title_text);
    if (titleTextView != null) {
      titleTextView.setText(titleText);
    }

    TextView trackTextView = (TextView)findViewById(R.id.track_text);
    if (currentIndex != -1 && playlist != null) {
      // Shown one-based, so index 0 in a 12-item playlist is formatted into x_of_y as 1 and 12.
      String trackText = getString(R.string.x_of_y, currentIndex + 1, playlist.size());
      if (trackTextView != null) {
        trackTextView.setText(trackText);
        trackTextView.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (trackTextView != null) {
        trackTextView.setVisibility(View.GONE);
      }
    }

    TextView dateTextView = (TextView)findViewById(R.id.date_text);
    if (dateText != null && dateText.length() > 0) {
      if (dateTextView != null) {
        dateTextView.setText(dateText);
        dateTextView.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (dateTextView != null) {
        dateTextView.setVisibility(View.GONE);
      }
    }

    TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
    if (descriptionTextView != null) {
      if (descriptionText != null) {
        descriptionTextView.setText(descriptionText);
      }
      else {
        descriptionTextView.setText(getString(R.string.no_description));
      }
    }

    TextView artistDescriptionHeader = (TextView)findViewById(R.id.artist_heading);
    View artistDescriptionLine = findViewById(R.id.artist_line);
    TextView artistTextView = (TextView)findViewById(R.id.artist_text);
    // A null artist counts as empty, which hides the heading, the divider line and the text
    // together.
    String artistDescription = item.getArtist() != null ? item.getArtist() : "";
    if (artistDescription.length() > 0) {
      if (artistDescriptionHeader != null)
        artistDescriptionHeader.setVisibility(View.VISIBLE);
      if (artistDescriptionLine != null)
        artistDescriptionLine.setVisibility(View.VISIBLE);
      if (artistTextView != null) {
        artistTextView.setText(artistDescription);
        artistTextView.setVisibility(View.VISIBLE);
      }
    }
    else {
      if (artistDescriptionHeader != null)
        artistDescriptionHeader.setVisibility(View.GONE);
      if (artistDescriptionLine != null)
        artistDescriptionLine.setVisibility(View.GONE);
      if (artistTextView != null) {
        artistTextView.setVisibility(View.GONE);
      }
    }

    // Status and saved position come from the cache, so an episode that was partly heard shows its
    // old position before any playback starts.
    updateStatusFor(item.getUri());
    updateProgressFor(item.getUri());

    if (item.getDuration() > 0) {
      String totalDuration = TimeFormatter.formatSeconds(item.getDuration());
      setTotalTimeText(totalDuration);

      if (getSeekBar() != null) {
        // Durations are in seconds while the seek bar works in milliseconds, so 90 s gives a
        // maximum of 90000. setupSeekBar replaces this with the service's own duration once it is
        // prepared on this track.
        int durationInMilliseconds = item.getDuration() * 1000;
        seekBar.setMax(durationInMilliseconds);
      }
    }

    updateGotoMenuItem();
    updateDownloadMenuItems();

    // Applies the service's current state in the same way the audio service receiver handles
    // STATE_CHANGED, so the screen shows it without waiting for a broadcast.
    if (audioService != null) {
      updatePlaybackButtons(audioService.isPlaying());
      final PlaybackState state = audioService.getPlaybackState();
      if (state == PlaybackState.Playing) {
        setupSeekBar();
        showTimeDisplay();
        final String fileName = getCurrentFileUrl();
        setStatusText(statusOr(fileName, CacheStatus.PLAYING));
      }
      else if (state == PlaybackState.Paused) {
        pauseTicker();
        setStatusText(CacheStatus.PAUSED);
      }
      else if (state == PlaybackState.Stopped) {
        resetProgress();
        showTimeDisplay();
        final String fileName = getCurrentFileUrl();
        setStatusText(statusOr(fileName, CacheStatus.STOPPED));
      }
      else if (state == PlaybackState.Preparing) {
        // Show buffering only when the item is not cached.
        showTimeDisplay();
        if (playlist != null) {
          final AudioItem currentItem = playlist.getItem(currentIndex);
          if (currentItem != null) {
            if (currentItem.isRemote()) {
              if (audioCache == null || !audioCache.isReady(currentItem.getUri()))
                setStatusMessage(getString(R.string.buffering));
            }
          }
        }
      }
    }

    String screenName = "Podcast (" + UiHelper.getActivityTitle(this, themeIndex) + ")";
  }

  /**
   * Starts the service so that it runs the intent's action, then binds with the same intent if not
   * yet bound. When already bound, only the seek bar is refreshed from the service.
   */
  void startAudioService(Intent intent) {
    startService(intent);
    if (!audioServiceBound) {
      audioServiceBinding = true;
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    else {
      setupSeekBar();
    }
  }

  /**
   * Skips ids already in the menu, so an entry is never added twice. Group and order are both 0.
   */
  private static void addMenuItem(ContextMenu menu, int id, int titleResourceId) {
    if (menu.findItem(id) == null) {
      menu.add(0, id, 0, titleResourceId);
    }
  }

  void setStatusText(CacheStatus state) {
    if (statusText == null)
      statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null) {
      // STOPPED and READY show an empty line; any other state shows its label from getLabel.
      final String text = state == CacheStatus.STOPPED || state == CacheStatus.READY ? "" : state.getLabel(this);
      statusText.setText(text);
    }
  }

  /**
   * Does nothing without a playlist or a valid currentIndex. A bound service is first handed the
   * playlist and made active. Local files and assets play at once and live streams are skipped. A
   * remote item plays from the cache when ready, streams in STREAM mode, and otherwise starts a
   * download.
   */
  void startPlayback(PlayMode playMode) {
    if (playlist == null || !playlist.isValidIndex(currentIndex))
      return;
    if (audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setActive(true);
    }

    AudioItem item = playlist.getItem(currentIndex);
    if (item == null) {
      return;
    }

    if (item.isLocalFile() || item.isAsset()) {
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentIndex);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
      // The bar's progress in milliseconds, or 0 without a bar. It is sent as SEEK_TO and also
      // stored in the cache under the item's URI.
      int progress = getSeekPosition();
      intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", progress);
      if (audioCache != null) {
        audioCache.putInt(item.getUri(), progress); // Store new seek value.
      }

      setStatusText(CacheStatus.PLAYING);
      startAudioService(intent);
    }
    else if (item.isLiveStream()) {
      // Skip downloadable and unknown track processing.
    }
    else if (item.isRemote()) {
      if (audioCache != null) {
        if (audioCache.isReady(item.getUri())) {
          Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentIndex);
          intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
          int progress = getSeekPosition();
          intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", progress);
          audioCache.putInt(item.getUri(), progress); // Store new seek value.

          // Even with a cached copy, STREAMING is shown while the service is already streaming
          // this same file.
          if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
            setStatusText(CacheStatus.STREAMING);
          }
          else {
            setStatusText(CacheStatus.PLAYING);
          }
          startAudioService(intent);
        }
        else if (playMode == PlayMode.STREAM) {
          // Not cached and in stream mode, so the item plays from its URL. audioCache is non-null
          // here because of the enclosing check.
          Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          int progress = getSeekPosition();
          intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentIndex);
          intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
          intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", progress);
          audioCache.putInt(item.getUri(), progress); // Store new seek value.

          // When the service is already playing this file from a local copy, the line says PLAYING
          // instead of STREAMING.
          if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
            setStatusText(CacheStatus.PLAYING);
          }
          else {
            setStatusText(CacheStatus.STREAMING);
          }
          startAudioService(intent);
        }
        else {
          // Downloads only when canDownload allows it, the URL is non-empty and external storage
          // is available. The arguments false and true are the ones the Download and play context
          // entry passes.
          if (canDownload(item.getUri())) {
            String itemUrl = item.getUri();
            if (itemUrl != null && itemUrl.length() > 0) {
              if (StorageHelper.isExternalStorageAvailable()) {
                int progress = getSeekPosition();
                audioCache.putInt(item.getUri(), progress); // Store new seek value.

                boolean result = audioCache.download(itemUrl, false, true);
                if (!result) {
                  Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                }
              }
              else {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
              }
            }
          }
        }
      }
      else {
        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Shows play or pause and sets the container's listener to match: while playing, a tap on the
   * container pauses; otherwise it plays. The views are found on first use.
   */
  void updatePlaybackButtons(boolean isPlaying) {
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
   * False while the cache is unbound, and while the item is QUEUED, DOWNLOADING, DOWNLOADED or
   * PLAYING. Any other state allows a download.
   */
  private boolean canDownload(String url) {
    boolean result = false;
    if (audioCache != null) {
      CacheStatus state = audioCache.getItemState(url);
      if (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING)
        result = true;
    }
    return result;
  }

  /**
   * True whenever the service holds the same playlist, whatever track it is on and whether or not
   * it plays. isCurrentPlaying adds the index check.
   */
  private boolean isCurrentTrackPlaying() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * True only for QUEUED or DOWNLOADING, and false while the cache is unbound.
   */
  private boolean isDownloading(String url) {
    boolean result = false;
    if (audioCache != null) {
      CacheStatus state = audioCache.getItemState(url);
      if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING)
        result = true;
    }
    return result;
  }

  private boolean isCurrentPlaying() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentIndex;
  }

  /**
   * A null or empty URL never matches, so the empty string that getCurrentFileUrl returns without
   * an item cannot match an empty extra.
   */
  final boolean isCurrentFile(String url) {
    return url != null && url.length() > 0 && url.equals(getCurrentFileUrl());
  }

  final void pausePlayback() {
    // Acts only when the service is on this playlist at the shown index. PAUSED is recorded in the
    // cache before the PAUSE action goes to the service.
    if (audioService != null && this.playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentIndex) {
      if (audioCache != null) {
        audioCache.putItem(getCurrentFileUrl(), CacheStatus.PAUSED);
      }
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
      startService(intent);
    }
  }

  final void setStatusMessage(String message) {
    if (statusText == null) {
      statusText = (TextView)findViewById(R.id.status_text);
    }
    if (statusText != null) {
      statusText.setText(message);
    }
  }

  /**
   * Reads the seek bar's progress, and falls back to 0 when the layout has no bar.
   */
  private int getSeekPosition() {
    if (getSeekBar() != null) {
      return seekBar.getProgress();
    }
    else {
      return 0;
    }
  }

  /**
   * Leaves the status line untouched while the cache is unbound.
   */
  final void updateStatusFor(String fileUrl) {
    if (audioCache != null) {
      CacheStatus state = audioCache.getItemState(fileUrl);
      setStatusText(state);
    }
  }

  /**
   * Empty string when there is no playlist or no item at currentIndex.
   */
  final String getCurrentFileUrl() {
    AudioItem item = this.playlist != null ? this.playlist.getItem(currentIndex) : null;
    return item != null ? item.getUri() : "";
  }

  final void updateProgressFor(String itemUrl) {
    if (audioCache != null) {
      int position = audioCache.getInt(itemUrl);
      // Only positive saved positions move the bar, so a stored 0 leaves the bar at whatever it
      // showed before.
      if (position > 0) {
        if (getSeekBar() != null) {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
      }
    }
  }

  final void updateGotoMenuItem() {
    if (gotoCurrentTrackItem != null) {
      boolean isVisible = gotoCurrentTrackItem.isVisible();
      // Visible when a bound service holds this playlist and the playlist's current index differs
      // from the shown one. invalidateOptionsMenu runs only on a change, and it leads to
      // onPrepareOptionsMenu being run again.
      boolean shouldBeVisible = audioService != null && currentIndex != -1 && isCurrentTrackPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentIndex);
      if (isVisible != shouldBeVisible) {
        gotoCurrentTrackItem.setVisible(shouldBeVisible);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTimeText(String text) {
    if (totalTimeText == null)
      totalTimeText = (TextView)findViewById(R.id.time_total);
    if (totalTimeText != null) {
      totalTimeText.setText(text);
    }
  }

  /**
   * Without a cache or a playlist, all three items are hidden. Otherwise download needs a remote,
   * uncached item that canDownload accepts; cancel needs a remote, uncached item in state
   * DOWNLOADING; delete needs a remote item that is cached. changed collects the flips so that the
   * menu is invalidated at most once.
   */
  final void updateDownloadMenuItems() {
    boolean changed = false;
    if (audioCache == null || this.playlist == null) {
      if (downloadItem != null && downloadItem.isVisible()) {
        downloadItem.setVisible(false);
        changed = true;
      }
      if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if (deleteItem != null && deleteItem.isVisible()) {
        deleteItem.setVisible(false);
        changed = true;
      }
    }
    else {
      String itemUrl = getCurrentFileUrl();
      AudioItem item = this.playlist.getItem(currentIndex);
      boolean isDownloadable = item != null && item.isRemote() && !audioCache.isReady(itemUrl);
      if (downloadItem != null) {
        boolean isVisible = downloadItem.isVisible();
        boolean shouldBeVisible = isDownloadable && canDownload(itemUrl);
        if (isVisible != shouldBeVisible) {
          downloadItem.setVisible(shouldBeVisible);
          changed = true;
        }
      }
      if (cancelDownloadItem != null) {
        boolean isVisible = cancelDownloadItem.isVisible();
        boolean shouldBeVisible = isDownloadable && audioCache != null && audioCache.getItemState(itemUrl) == CacheStatus.DOWNLOADING;
        if (isVisible != shouldBeVisible) {
          cancelDownloadItem.setVisible(shouldBeVisible);
          changed = true;
        }
      }
      if (deleteItem != null) {
        boolean isVisible = deleteItem.isVisible();
        boolean shouldBeVisible = item != null && item.isRemote() && audioCache.isReady(getCurrentFileUrl());
        if (isVisible != shouldBeVisible) {
          deleteItem.setVisible(shouldBeVisible);
          changed = true;
        }
      }
    }
    if (changed)
      invalidateOptionsMenu();
  }

  final void setCurrentTimeText(String text) {
    if (currentTimeText == null)
      currentTimeText = (TextView)findViewById(R.id.time_current);
    if (currentTimeText != null) {
      currentTimeText.setText(text);
    }
  }

  /**
   * Sets only the bar to 0 and the current time to "0:00"; the maximum and the total time are left
   * as they are.
   */
  final void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Looks the bar up again on every call. If the service is prepared on this exact track, maximum
   * and progress come from the service and progressRunnable is posted while it plays. Otherwise
   * the bar shows the cache's saved position for the shown item. In both cases a new
   * SeekBarListener is attached and the buttons follow whether this track plays. With audioService
   * null, only the lookup happens.
   */
  final void setupSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null) {
      boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentIndex;
      if (audioService.isPrepared() && isCurrentTrack) {
        seekBar.setMax(audioService.getDuration());
        int position = audioService.getPosition();
        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
        else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
        int duration = audioService.getDuration();
        if (duration > 0)
          setTotalTimeText(TimeFormatter.formatMillis(duration));
        else
          setTotalTimeText("0:00");

        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressRunnable, 1000);
        }
      }
      else {
        AudioItem currentItem = playlist != null ? playlist.getItem(currentIndex) : null;
        if (audioCache != null && currentItem != null) {
          int itemPosition = audioCache.getInt(currentItem.getUri());
          if (itemPosition > 0) {
            seekBar.setProgress(itemPosition);
            setCurrentTimeText(TimeFormatter.formatMillis(itemPosition));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        else {
          // With no cache or no item, the bar goes to 0 but the time text keeps its value.
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
      final boolean playing = audioService.isPlaying() && isCurrentTrack;
      updatePlaybackButtons(playing);
    }
  }

  final void pauseTicker() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }

  final void showTimeDisplay() {
    // Does nothing until setCurrentTimeText has looked up currentTimeText, so before that a
    // running ticker is left running.
    if (progressTicker != null && currentTimeText != null) {
      progressTicker.cancel();
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    // Lets LifecycleHelper act before the activity finishes.
    LifecycleHelper.onBackPressed(this);
    finish();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    // Ids 11 to 19 are the ones onCreateContextMenu adds. Each returns true even when its action
    // did nothing. When the cache is unbound, download and delete fall back to intents to
    // AudioCacheService that carry the URL and, for downloads, the AUTOPLAY flag.
    boolean handled = true;
    switch (menuItem.getItemId()) {
      case 11: // Download and play
        if (audioCache != null) {
          audioCache.download(getCurrentFileUrl(), false, true);
        }
        else {
          Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
          startService(downloadIntent);
        }

        handled = true;
        break;

      case 12: // Download
        if (audioCache != null) {
          audioCache.download(getCurrentFileUrl(), false, false);
        }
        else {
          Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
          startService(downloadIntent);
        }
        handled = true;
        break;

      case 13: // Cancel Download
        if (audioCache != null) {
          audioCache.cancelDownload(getCurrentFileUrl());
        }
        handled = true;
        break;

      case 14: // Stream
        startPlayback(PlayMode.STREAM);
        handled = true;
        break;

      case 15: // Play
        startPlayback(playMode);
        handled = true;
        break;

      case 16: // Pause
        if (isCurrentPlaying()) {
          pausePlayback();
        }
        handled = true;
        break;

      case 17: // Stop
        if (isCurrentTrackPlaying()) {
          Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        handled = true;
        break;

      case 18: // Rewind to beginning
        if (isCurrentTrackPlaying()) {
          // The service seeks to 0 and the saved position of playlist.getCurrentItem() is cleared.
          // The on-screen bar is reset only when isCurrentPlaying shows that the service is on the
          // shown index.
          audioService.seekTo(0);

          if (audioCache != null && playlist != null) {
            AudioItem first = playlist.getCurrentItem();
            if (first != null) {
              audioCache.putInt(first.getUri(), 0);
            }
          }

          if (getSeekBar() != null) {
            if (isCurrentPlaying()) {
              seekBar.setProgress(0);
              setCurrentTimeText("0:00");
            }
          }
        }
        handled = true;
        break;

      case 19: // Delete
        if (audioCache != null) {
          audioCache.deleteCached(getCurrentFileUrl());
        }
        else {
          Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
          startService(intent);
        }
        handled = true;
        break;

      default:
        handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  // Main activity create method.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById below.
    setContentView(R.layout.podcast_episode_podcast12021);

    TextView statusTextView = (TextView)findViewById(R.id.status_text);
    if (statusTextView != null) {
      // A colour that ColorParser rejects leaves the view's default text colour.
      try {
        statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
      }
      catch (IllegalArgumentException e) {
        // No color
      }
    }

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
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

    // The index is looked up only while it is still -1 and is then used for the action bar title.
    if (themeIndex == -1) {
      themeIndex = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12021");
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar, true, resourceLookup.getResourceId(this, "button_grid"));

      if (themeIndex >= 0) {
        String themeName = UiHelper.getActivityTitle(this, themeIndex);
        UiHelper.setActionBarTitle(actionBar, themeName);
      }
      else {
        UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
      }
    }

    View frost = findViewById(R.id.background_frosting);
    if (frost != null) {
      frost.setBackgroundColor(0x7F333333);
    }

    // The "Track" value written in onSaveInstanceState is read back here. It is redrawn only if a
    // playlist is already held.
    if (savedInstanceState != null) {
      currentIndex = savedInstanceState.getInt("Track");
      if (playlist != null && currentIndex != -1) {
        playTrack(currentIndex);
      }
    }
    // Show the track given in the extras if none is set yet.
    if (playlist != null && currentIndex == -1) {
      Intent intent = getIntent();
      if (intent != null) {
        int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast12021_PlaylistManager.getCurrentPlaylist();
        playTrack(trackNumber);
      }
    }

    LifecycleHelper.onCreate(this);

    // The hardware volume keys control the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu == null)
      return;

    menu.setHeaderTitle(R.string.audio_context_menu_title);

    if (audioCache != null && playlist != null) {
      AudioItem item = playlist.getItem(currentIndex);
      // For a remote item that is not cached, the menu offers download entries when allowed and
      // cancel while the item is queued or downloading. It offers stream unless the cache already
      // shows the item streaming, downloading, downloaded, playing or paused.
      if (item != null && item.isRemote() && !audioCache.isReady(getCurrentFileUrl())) {
        if (downloadEnabled && canDownload(getCurrentFileUrl())) {
          addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
          addMenuItem(menu, 12, R.string.audio_context_menu_download);
        }
        if (isDownloading(getCurrentFileUrl())) {
          addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
        }
        final String fileUri = getCurrentFileUrl();
        CacheStatus streamState = audioCache != null ? audioCache.getItemState(fileUri) : null;
        boolean canStream = audioCache != null && streamState != CacheStatus.STREAMING && streamState != CacheStatus.DOWNLOADING && streamState != CacheStatus.DOWNLOADED && streamState != CacheStatus.PLAYING && streamState != CacheStatus.PAUSED;
        if (canStream) {
          addMenuItem(menu, 14, R.string.audio_context_menu_stream);
        }
        // isCurrentPlaying is false without a service, so audioService is dereferenced only when
        // it is bound.
        if (isCurrentPlaying() && audioService.isPlaying()) {
          addMenuItem(menu, 16, R.string.audio_context_menu_pause);
        }
        if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
          addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
      }
      else if (audioService != null) {
        if (!isCurrentPlaying() || !audioService.isPlaying()) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        if (isCurrentPlaying() && audioService.isPlaying()) {
          addMenuItem(menu, 16, R.string.audio_context_menu_pause);
        }
        if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
          addMenuItem(menu, 17, R.string.audio_context_menu_stop);
        }
      }
      else {
        // audioService is null in this branch, so isCurrentPlaying is false and the condition is
        // true; Play is always offered here.
        if (!isCurrentPlaying() || !audioService.isPlaying()) {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
      }

      // Uses the seekBar field without a lookup, so rewind appears only once the bar has been
      // found and shows a position past 0.
      if (seekBar != null && seekBar.getProgress() > 0) {
        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
      }

      // Delete is offered for any cached file, whichever branch ran above.
      if (audioCache.isReady(getCurrentFileUrl())) {
        addMenuItem(menu, 19, R.string.audio_context_menu_delete);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result;
    switch (id) {
      // Dialog id 0 is the about dialog; other ids go to the superclass.
      case 0:
        result = AboutDialogHelper.createAboutDialog(this);
        break;
      default:
        result = super.onCreateDialog(id);
    }
    return result;
  }

  // Main activity create options menu method
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    // Keeps the four items that updateGotoMenuItem, updateDownloadMenuItems and
    // onPrepareOptionsMenu toggle. Until this method runs they are null, and those methods skip
    // null items.
    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

    if (shareEnabled) {
      // Share item (integrates with share intent)
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          String text = "";
          String screenTitle = getTitle().toString();
          if (playlist != null) {
            AudioItem item = playlist.getItem(currentIndex);
            if (item != null) {
              String title = item.getTitle();
              String artist = item.getArtist();
              String album = item.getAlbum();
              String date = item.getDate();
              boolean hasArtist = artist != null && artist.length() > 0;
              boolean hasAlbum = album != null && album.length() > 0;
              boolean hasDate = date != null && date.length() > 0;
              // Details are joined into parentheses after the title. With artist A, album B and a
              // readable date, the text becomes the title, then "(A, B, date)", then the item URI.
              if (hasArtist || hasAlbum || hasDate) {
                String details = " (";
                if (hasArtist) {
                  details += artist;

                  if (hasAlbum) {
                    details += ", " + album;
                  }

                  if (hasDate) {
                    Date dateValue = DateParser.parse(date);
                    if (dateValue != null) {
                      details += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                }
                else if (hasAlbum) {
                  details += album;

                  if (hasDate) {
                    Date dateValue = DateParser.parse(date);
                    if (dateValue != null) {
                      details += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                  }
                }
                else if (hasDate) {
                  Date dateValue = DateParser.parse(date);
                  if (dateValue != null) {
                    details += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }

                details += ")";
                title += details;
              }
              text = title + " " + item.getUri();
            }
          }
          else {
            // With no playlist, the screen title is what gets shared.
            text = screenTitle;
          }
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // UiHelper adds the menu items shared with other screens after this screen's own.
    UiHelper.addCommonMenuItems(inflater, menu, true);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // LifecycleHelper runs before the superclass tears down. The artwork view then has its
    // drawables released.
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    if (artworkView != null) {
      artworkView.setImageDrawable(null);
      artworkView.setBackgroundDrawable(null);
      artworkView = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      // The old playlist is kept when the manager returns none. A missing TRACK_INDEX (-1) keeps
      // the shown episode.
      setIntent(intent);
      Playlist newPlaylist = Podcast12021_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        playlist = newPlaylist;
      }
      int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackNumber != -1) {
        playTrack(trackNumber);
      }
    }
  }

  // Options menu selection handling
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Ids handled here report true even when their action did nothing. Other ids go to
    // UiHelper first, and then to super only if the helper did not take them.
    boolean handled = true;
    switch (menuItem.getItemId()) {
      case R.id.stop:
        if (isCurrentTrackPlaying()) {
          Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        break;

      case R.id.preferences:
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        break;

      case R.id.download:
        if (audioCache != null) {
          audioCache.download(getCurrentFileUrl(), false, false);
        }
        else {
          Intent downloadIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
          downloadIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
          startService(downloadIntent);
        }
        break;

      case R.id.cancel_download:
        if (audioCache != null) {
          audioCache.cancelDownload(getCurrentFileUrl());
        }
        break;

      case R.id.goto_current_track:
        if (playlist == null) {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
          // Jumps to the playlist's own current index, where -1 means no current track and shows a
          // toast instead.
          int playingIndex = playlist.getCurrentIndex();
          if (playingIndex != -1) {
            playTrack(playingIndex);
          }
          else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        }
        break;

      case R.id.rewind:
        if (isCurrentTrackPlaying()) {
          // Same steps as the context menu's rewind: the service seeks to 0, the saved position of
          // playlist.getCurrentItem() is cleared, and the bar resets only for the playing index.
          audioService.seekTo(0);

          if (audioCache != null && playlist != null) {
            AudioItem first = playlist.getCurrentItem();
            if (first != null) {
              audioCache.putInt(first.getUri(), 0);
            }
          }

          if (getSeekBar() != null) {
            if (isCurrentPlaying()) {
              seekBar.setProgress(0);
              setCurrentTimeText("0:00");
            }
          }
        }
        break;

      case R.id.delete:
        if (audioCache != null) {
          audioCache.deleteCached(getCurrentFileUrl());
        }
        else {
          Intent deleteIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          deleteIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentFileUrl());
          startService(deleteIntent);
        }
        break;

      default:
        if (!UiHelper.handleMenuItem(this, menuItem)) {
          handled = super.onOptionsItemSelected(menuItem);
        }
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

  // Menu options menu preparation handling
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Goto is shown when the service holds this playlist and its current index is set and differs
    // from the shown one.
    if (gotoCurrentTrackItem != null) {
      if (playlist != null && audioService != null) {
        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
        int current = playlist.getCurrentIndex();
        gotoCurrentTrackItem.setVisible(playing && current != -1 && current != currentIndex);
      }
      else {
        gotoCurrentTrackItem.setVisible(false);
      }
    }
    // Download items follow nearly the same rules as updateDownloadMenuItems, but also require
    // downloadEnabled, and cancel also shows while the item is QUEUED.
    if (!downloadEnabled || audioCache == null || playlist == null) {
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
    else {
      String itemUrl = getCurrentFileUrl();
      AudioItem item = playlist.getItem(currentIndex);
      boolean isDownloadable = item != null && item.isRemote() && !audioCache.isReady(itemUrl);
      if (downloadItem != null) {
        downloadItem.setVisible(isDownloadable && canDownload(itemUrl));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(isDownloadable && isDownloading(itemUrl));
      }
      if (deleteItem != null) {
        deleteItem.setVisible(item != null && item.isRemote() && audioCache.isReady(getCurrentFileUrl()));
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

  @Override
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Read back as "Track" in onCreate when the activity is recreated.
    savedInstanceState.putInt("Track", currentIndex);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    // A playlist is fetched only when none is held, so one chosen in onNewIntent is kept.
    if (playlist == null) {
      playlist = Podcast12021_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast12021_PlaylistManager.getCurrentPlaylist();
      Playlist temp = playlist;
    }

    // Redraws the remembered index, or on first start the TRACK_INDEX extra of the launching
    // intent.
    if (playlist != null) {
      if (currentIndex != -1) {
        playTrack(currentIndex);
      }
      else {
        Intent intent = getIntent();
        if (intent != null) {
          int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackNumber != -1) {
            playTrack(trackNumber);
          }
        }
      }
    }

    // Read on every start so that a changed preference applies when the screen returns.
    playMode = PodcastPreferences.getDefaultPlayMode(this);

    // Each service is bound at most once per start, and the binding flag blocks a second bind
    // while one is pending. Both flags are cleared in onStop.
    if (!audioServiceBound && !audioServiceBinding) {
      audioServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheServiceBound && !cacheServiceBinding) {
      cacheServiceBinding = true;
      Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers are built and registered only when their field is null. onStop unregisters them
    // and sets the fields to null, so each start registers fresh ones.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast12021_Episode$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (fileDownloaderReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
      intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      fileDownloaderReceiver = new Podcast12021_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, intentFilter);
      }
    }

    if (audioCacheReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast12021_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, intentFilter);
      }
    }

    // Runs last, after the bind requests. While audioService is still null it only finds the bar.
    setupSeekBar();
  }

  @Override
  protected void onStop() {
    // The cache is saved before unbinding because audioCache is set to null below. When unbound,
    // the save is requested by intent with the same file name that the cache receiver's LOADED
    // branch matches.
    super.onStop();
    if (audioCache != null) {
      audioCache.saveCache("Podcast12021_cache.dat");
    }
    else {
      Intent saveCacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      saveCacheIntent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12021_cache.dat");
      startService(saveCacheIntent);
    }
    // Unbinds when bound or still binding, then clears the flags and the reference so that later
    // actions take their unbound paths.
    if (audioServiceBound || audioServiceBinding) {
      unbindService(audioServiceConnection);
      audioServiceBound = false;
      audioServiceBinding = false;
      audioService = null;
    }
    if (cacheServiceBound || cacheServiceBinding) {
      unbindService(audioCacheConnection);
      cacheServiceBound = false;
      cacheServiceBinding = false;
      audioCache = null;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (fileDownloaderReceiver != null) {
      unregisterReceiver(fileDownloaderReceiver);
      fileDownloaderReceiver = null;
    }
    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }
    // Drops the cached views; the lazy lookups find them again after the next start.
    statusText = null;
    seekBar = null;
    LifecycleHelper.onStop(this);
  }
}
