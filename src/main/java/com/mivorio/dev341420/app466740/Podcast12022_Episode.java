/*
 * Activity that shows one playlist episode and controls its playback and local caching. onStart
 * loads the track, binds to the audio service and the audio cache service, and registers three
 * broadcast receivers, which call back into this class's package-private fields and methods.
 * onStop saves the cache, unbinds, nulls both service references and unregisters the receivers.
 * loadTrack fills the views for one playlist index and stores it in currentTrack. Most other
 * methods use it through getCurrentUrl() to decide whether an event or menu action concerns the
 * shown item. Playback and download requests go to the services either as intents or, when the
 * cache is bound, as direct calls.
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

public class Podcast12022_Episode extends SherlockActivity {
	
	// Feature toggles
	private static boolean downloadEnabled = true;
	/**
	 * Shared by all instances; used here only to resolve the action bar's button_grid resource.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

    // Menu items
    private MenuItem gotoCurrentTrackItem;
    /**
     * The menu item fields are filled in onCreateOptionsMenu and stay null until the options menu
     * exists, so every use checks them for null.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    // User interface controls
	private ImageView backgroundImage;
    TextView timeCurrentText;
    private TextView timeTotalText;
    private TextView statusText;
    /**
     * Package-private so that receivers and listeners can reach it. It may be null until
     * getSeekBar or refreshSeekBar looks it up, and onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by the receivers the first time they need to show or hide it.
     */
    ProgressBar downloadProgress;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    // Data
    Playlist playlist;
    /**
     * Stays -1 until onCreate looks up this activity's index; a negative value makes the action
     * bar show the app name.
     */
    int actionBarIconId = -1;
    /**
     * -1 means no track has been loaded yet. loadTrack changes it only when the playlist has an
     * item at the requested index.
     */
    int currentTrack = -1;

    // MpegPlayer
	boolean audioServiceBound;
	/**
	 * A binding flag marks a bind request that has been issued but not yet confirmed, so onStart
	 * does not bind twice. onStop unbinds when either the bound or the binding flag is set.
	 */
	private boolean audioServiceBinding;
    AudioService audioService;
	boolean cacheRegistered;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * Bound cache service; calls are made directly when it is set, and fall back to intents when
	 * it is null.
	 */
	AudioCacheService audioCache;
    private Podcast12022_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast12022_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast12022_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    private boolean shareEnabled = false;
	/**
	 * Replaced in onStart from the preferences. STREAM applies only before that.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created when the activity is constructed, so posted tasks run on that thread's looper.
	 */
	final Handler handler = new Handler();
	/**
	 * updateControls swaps these two listeners onto the buttons area; onCreate also sets each on
	 * its own button.
	 */
	private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this, (byte) 0);
	private EpisodePauseClickListener3 pauseClickListener = new EpisodePauseClickListener3(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodeServiceConnection2(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);

	/**
	 * Started while playback is paused and cancelled through stopProgressTimer.
	 */
	private DelayedRunner progressTicker = new DelayedRunner(new EpisodeVisibilityBlinkTask(this));
	/**
	 * Posted by refreshSeekBar one second ahead while the service is playing this track.
	 */
	Runnable progressRunnable = new EpisodeProgressTask(this);

  	/**
  	 * Looks the view up once and keeps it. It returns null when the layout has none, so callers
  	 * test the result before they use the field.
  	 */
  	final SeekBar getSeekBar() {
    	if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    	return seekBar;
	}

    /**
     * Prefers the cache's own state and falls back to defaultState only when no cache is bound or
     * it reports NONE. For example, a DOWNLOADED item asked with PLAYING yields DOWNLOADED.
     */
    final CacheStatus resolveCacheState(String uri, CacheStatus defaultState) {
        CacheStatus state = audioCache != null ? audioCache.getItemState(uri) : CacheStatus.NONE;
        return (state == CacheStatus.NONE) ? defaultState : state;
    }

    /**
     * Does nothing when the playlist is null or has no item at index, and then currentTrack keeps
     * its old value. Otherwise it sets currentTrack first, because updateMenuVisibility,
     * updateGotoItem and the state checks below read it through getCurrentUrl() and playlist
     * lookups.
     */
    void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                currentTrack = index;
                String title = item.getTitle();
                String description = item.getDescription();
                String date;
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date dt = DateParser.parse(item.getDate());
                    Date now = new Date();
                    // A date that parses is shown relative to now, at minute resolution and
                    // abbreviated. A date that doesn't parse is shown as the raw string, and an
                    // empty date hides the view.
                    date = (dt != null) ? DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString() : item.getDate();
                }
                else date = "";

			    TextView titleText = (TextView) findViewById(R.id.title_text);
			    if (titleText != null) titleText.setText(title);

                // Display the current track info
                TextView trackText = (TextView) findViewById(R.id.track_text);
                String strTrack = null;
                if (currentTrack != -1 && playlist != null)  {
				    // The index is zero-based, so currentTrack 2 in a ten-item playlist is shown
				    // with 3 and 10 in the x_of_y format.
				    strTrack = getString(R.string.x_of_y, (currentTrack + 1), playlist.size());
                }
                if (strTrack != null) {
                    if (trackText != null) {
                        trackText.setText(strTrack);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackText != null) trackText.setVisibility(View.GONE);
                }

                // Display the date
                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateText != null) dateText.setVisibility(View.GONE);
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) descriptionText.setText(description);
                    else descriptionText.setText(getString(R.string.no_description));
                }

				// Set up the artist line; it stays hidden when the item has no artist
				String attribution = item.getArtist() != null ? item.getArtist() : "";
				
				TextView attributionHeading = (TextView) findViewById(R.id.artist_heading);
				View attributionLine = findViewById(R.id.artist_line);
				TextView attributionText = (TextView) findViewById(R.id.artist_text);				
					
				if (attribution.length() > 0) {
					if (attributionHeading != null) {
					attributionHeading.setVisibility(View.VISIBLE);
					}
					if (attributionLine != null) {
						attributionLine.setVisibility(View.VISIBLE);
					}
					if (attributionText != null) {
						attributionText.setText(attribution);
						attributionText.setVisibility(View.VISIBLE);
					}						
				}
				else {
					if (attributionHeading != null) {
						attributionHeading.setVisibility(View.GONE);
					}
					if (attributionLine != null) {
						attributionLine.setVisibility(View.GONE);
					}
					if (attributionText != null) {
						attributionText.setVisibility(View.GONE);
					}	
				}
			
				// The cached status and the saved position are restored from the cache before the
				// duration is applied.
				refreshCacheStatus(item.getUri());
				refreshProgress(item.getUri());
				
                // The duration is in seconds, while the seek bar works in the milliseconds the
                // service reports. For example, 300 s gives a max of 300000.
                if (item.getDuration() > 0) {
                	setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Hide the jump to current track item if we're now tuned to the current track
                updateGotoItem();

                // Update the Download/Cancel/Delete items
                updateMenuVisibility();

                // Check if we're playing, paused or stopped
                if (audioService != null) {
					// When bound, these branches mirror the AudioServiceReceiver's handling of
					// STATE_CHANGED, so a freshly loaded track starts in the same state a
					// broadcast would give it.
					updateControls(audioService.isPlaying());
                    PlaybackState state = audioService.getPlaybackState();
                    if (state == PlaybackState.Playing) {
                        refreshSeekBar();
                        stopProgressTimer();
                        showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.PLAYING));
                    }
                    else if (state == PlaybackState.Paused) {
                        startProgressTimer();
                        showCacheStatus(CacheStatus.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showCacheStatus(resolveCacheState(getCurrentUrl(), CacheStatus.STOPPED));
                    }
                    else if (state == PlaybackState.Preparing) {
                        stopProgressTimer();

                        // Show buffering if the item is remote and not already cached
                        if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(currentTrack);
                            if (currentItem != null && currentItem.isRemote() && (audioCache == null || !audioCache.isReady(currentItem.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

				String actionBarTitle = "Podcast" + " (" + UiHelper.getActivityTitle(this, actionBarIconId) + ")";				
			}
       	}
   	}		

    /**
     * Starts the service before binding, so it keeps running after onStop unbinds. bindService is
     * issued only when not yet bound, and audioServiceBinding is set so that onStop unbinds. When
     * already bound, the seek bar is simply refreshed.
     */
    void startAudioService(Intent intent) {
        // Ensure the service isn't killed when we unbind
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            refreshSeekBar();
        }
    }

    /**
     * Adds each id at most once; an existing item with that id is left as it is.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
        // Ensure we only add items once
        android.view.MenuItem item = menu.findItem(itemId);
        if (item == null) {
            menu.add(android.view.Menu.NONE, itemId, android.view.Menu.NONE, resourceId);
        }
    }

    void showCacheStatus(CacheStatus state) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status text instead of showing a label, and every other
            // state shows its own label.
            if (state == CacheStatus.STOPPED || state == CacheStatus.READY) {
                statusText.setText("");
            }
            else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Local files and assets play straight away. Remote items that are not live streams play from
     * the cache when it is ready, stream when playMode is STREAM, or else start a download. Live
     * streams and an invalid currentTrack lead to no action.
     */
    void playCurrentTrack(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            // Reset the audio service's playlist
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
            }

            // If the track is streamable or a local file, play it
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {

                // Play local items directly
                if (item.isLocalFile() || item.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2); // MpegPlayer
                    // The seek bar position is both sent as SEEK_TO and saved in the cache, so
                    // playback and later restores start from the same point.
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPos);
                    if (audioCache != null) audioCache.putInt(item.getUri(), seekPos);

                    showCacheStatus(CacheStatus.PLAYING);
                    startAudioService(intent);
                }
                else if (!item.isLiveStream() && item.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isReady(item.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

                            intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2); // MpegPlayer
                            int seekPos = getSeekPosition();
                            intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPos);
                            audioCache.putInt(item.getUri(), seekPos);

							// If the service is already streaming this very file, the label stays
							// STREAMING even though a cached copy is ready.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showCacheStatus(CacheStatus.STREAMING);
							} else {
								showCacheStatus(CacheStatus.PLAYING);
							}
                            startAudioService(intent);
                        }
                        else {
                            // Stream the file directly if that's the requested play mode
                            if (playMode == PlayMode.STREAM) {
                                Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
                                intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2); // MpegPlayer
                                int seekPos = getSeekPosition();
                                intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPos);
                                audioCache.putInt(item.getUri(), seekPos);

								// If the service is already playing this file from a local copy,
								// the label stays PLAYING instead of STREAMING.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									showCacheStatus(CacheStatus.PLAYING);
								} else {
									showCacheStatus(CacheStatus.STREAMING);
								}
                                startAudioService(intent);
                            }
                            else {
                                // Otherwise download the file
                                if (isDownloadable(item.getUri())) {
                                    // A download starts only when the item is not queued,
                                    // downloading, downloaded or playing, and external storage is
                                    // available.
                                    String fileName = item.getUri();
                                    // An empty URI ends the method without any message.
                                    if (fileName == null || fileName.length() <= 0) return;
                                    if (StorageHelper.isExternalStorageAvailable()) {
                                        audioCache.putInt(item.getUri(), getSeekPosition());
                                        // Uses the same arguments as the download-and-play context
                                        // action. A false return means the download did not start,
                                        // and a toast reports it.
                                        if (!audioCache.download(fileName, false, true)) {
                                            Toast
                                                .makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
                                                .show();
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
        }
    }
	
    /**
     * Shows exactly one of play and pause, and points the buttons area at the opposite action:
     * while playing a tap pauses, otherwise a tap plays.
     */
    void updateControls(boolean playing) {
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * False when no cache is bound. Otherwise true for any state except QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, so NONE, ERROR or CANCELLED allow a new download.
     */
    private boolean isDownloadable(String fileUri) {
        boolean result = false;
        if (audioCache != null) {
            CacheStatus state = audioCache.getItemState(fileUri);
            if (state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the bound service holds this screen's playlist, whatever track it is on.
     */
    private boolean isServiceActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isQueuedOrDownloading(String fileUri) {
        boolean result = false;
        if (audioCache != null) {
            CacheStatus state = audioCache.getItemState(fileUri);
            if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING) result = true;
        }
        return result;
    }

    /**
     * Like isServiceActive, but the service must also be on the shown track. The name does not
     * mean the service is actually playing.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack);
    }

    /**
     * Null and empty URIs never match, even when getCurrentUrl() is empty because no track is
     * loaded.
     */
    final boolean isCurrentFile(String fileUri) {
        return (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentUrl()));
    }

    /**
     * Nothing happens unless the service holds this playlist and is on the shown track. The cache
     * entry is set to PAUSED before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        boolean serviceActive = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
        if (serviceActive && (audioService.getCurrentIndex() == currentTrack)) {
            // Mark the current track as paused
            if (audioCache != null) {
                audioCache.putItem(getCurrentUrl(), CacheStatus.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }
	
	final void setStatusText(String text) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) statusText.setText(text);
	}

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }

	final void refreshCacheStatus(String fileUri) {
        if (audioCache != null) { 
			showCacheStatus(audioCache.getItemState(fileUri));
		}
	}

    /**
     * Returns an empty string instead of null when there is no playlist or no item at
     * currentTrack, so callers can safely call equals on the result.
     */
    final String getCurrentUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }
	
	/**
	 * Only a positive saved position is applied; 0 leaves the seek bar as it was.
	 */
	final void refreshProgress(String fileUri) {
       	// Restore the cached progress if applicable
        if (audioCache != null) {
            int position = audioCache.getInt(fileUri);
            if (position > 0 && getSeekBar() != null) {
                seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
    
    /**
     * The jump item is visible only when the service holds this playlist and the playlist's
     * current index differs from the shown track. For example, showing 2 while 5 plays makes it
     * visible. invalidateOptionsMenu is called only on an actual change.
     */
    final void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean visible = gotoCurrentTrackItem.isVisible();
            boolean hasCurrentTrack = audioService != null && currentTrack != -1 && isServiceActive()
                    && !(playlist != null && playlist.getCurrentIndex() == currentTrack);
            if (visible != hasCurrentTrack) {
                gotoCurrentTrackItem.setVisible(hasCurrentTrack);
                invalidateOptionsMenu();
            }
        }
    }
	private void setTotalTime(String totalTime)  {
        if (timeTotalText == null) timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null) {
            timeTotalText.setText(totalTime);
        }
    }

    /**
     * Recomputes the download, cancel and delete items from the cache state of the current URL and
     * redraws the menu only when some visibility changed. Without a cache or a playlist, all three
     * are hidden.
     */
    final void updateMenuVisibility() {
        // Reset the download menu and button
        boolean showDownloadMenu = false;
        boolean showCancelDownloadMenu = false;
        boolean updateMenu = false;

        if (audioCache != null && playlist != null) {
            String fileUri = getCurrentUrl();
            AudioItem item = playlist.getItem(currentTrack);
            // Download and cancel apply only to remote items that are not yet cached.
            boolean hasDownloadFile = (item != null && item.isRemote() && !audioCache.isReady(fileUri));

            // 1. Update the download menu
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                // Download shows for a remote item that is not ready in the cache and is in a
                // downloadable state.
                showDownloadMenu = (hasDownloadFile && isDownloadable(fileUri));
                if (visible != showDownloadMenu) {
                    downloadItem.setVisible(showDownloadMenu);
                    updateMenu = true;
                }
            }

            // 2. Update the cancel download menu
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel shows here only while DOWNLOADING, whereas onPrepareOptionsMenu also
                // shows it for QUEUED.
                showCancelDownloadMenu = (hasDownloadFile && audioCache != null && audioCache.getItemState(fileUri) == CacheStatus.DOWNLOADING);
                if (visible != showCancelDownloadMenu) {
                    cancelDownloadItem.setVisible(showCancelDownloadMenu);
                    updateMenu = true;
                }
            }

            // 3. Update the delete menu
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete is offered only for remote items that the cache holds ready.
                boolean ready = (item != null && item.isRemote()) ? audioCache.isReady(getCurrentUrl()) : false;
                if (visible != ready) {
                    deleteItem.setVisible(ready);
                    updateMenu = true;
                }
            }
        }
        else {
            // hide the menu items
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                updateMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                updateMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                updateMenu = true;
            }
        }

        if (updateMenu) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeText) {
		if (timeCurrentText == null) timeCurrentText = (TextView) findViewById(R.id.time_current);
		if (timeCurrentText != null) {
			timeCurrentText.setText(timeText);
		}
	}
    
    final void resetProgress() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
		// The time text is reset even when no seek bar view exists.
		setCurrentTime("0:00");			
    }

    /**
     * Always looks the view up again, since onStop clears the field, and does nothing without a
     * bound service. When the service is prepared on this track, max, position and total come from
     * it. Otherwise the current item's cached position is shown. For example, 65000 of 300000
     * shows formatMillis(65000) and formatMillis(300000).
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean playerActive = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
            boolean isCurrentTrack = (playerActive && audioService.getCurrentIndex() == currentTrack);

            // If the service is playing this track, update the progress bar 
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
					setTotalTime(TimeFormatter.formatMillis(totalTime));
				}
				else {
					setTotalTime("0:00");
				}
                if (audioService.isPlaying()) {
                    // The runnable is scheduled only while playing, so a paused or stopped service
                    // leaves the bar still.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
                if (audioCache != null && item != null) {
                    // Restore the saved position
                    int position = audioCache.getInt(item.getUri());
                    if (position > 0) {
                        seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					else 
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
                }
                else seekBar.setProgress(0);
            }
			
            // A new listener replaces the previous one each time this runs.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));

            // Pause shows only when the service is playing this track.
            updateControls(audioService.isPlaying() && isCurrentTrack);
        }
    }

    final void startProgressTimer() {
        if (progressTicker != null) progressTicker.start();
    }

    /**
     * If timeCurrentText hasn't been looked up yet, the ticker is not cancelled. When it is
     * cancelled, the time text is made visible.
     */
    final void stopProgressTimer() {
        if (progressTicker != null && timeCurrentText != null) {
            progressTicker.cancel();
            timeCurrentText.setVisibility(View.VISIBLE);
        }
    }
	
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ok = true;
        switch (item.getItemId()) {
            // The ids match the ones that onCreateContextMenu adds. 14 always streams, while 15
            // uses the preferred play mode.
            case 14:
                playCurrentTrack(PlayMode.STREAM);
                break;

            case 15:
                playCurrentTrack(playMode);
                break;

            // Download, download-and-play and delete call the bound cache directly. Without it
            // they send intents carrying the current URL, with AUTOPLAY matching the action.
            case 11:
                // Download and play the selected url
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, true);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;

            case 12:
                // Download the selected url
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            // Cancel has no intent fallback, so it does nothing without a bound cache.
            case 13:
                // Cancel the download
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;

            case 19:
                // Delete the file in the download folder
                if (audioCache != null) {
                    audioCache.deleteCached(getCurrentUrl());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;

            case 16:
                // Pause
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;

            case 17:
                // Stop
                if (isServiceActive()) {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;

            // Seeks the service to 0 and zeroes the cached position of the playlist's current
            // item. The seek bar is zeroed only when the service is on the shown track.
            case 18:
                // Rewind
                if (isServiceActive()) {
                    audioService.seekTo(0);
                    // Update the cached current position
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) audioCache.putInt(currentItem.getUri(), 0);
                    }

                    // Update the current seek position
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            default:
                ok = super.onContextItemSelected(item);
        }
        return ok;
    }

    /**
     * Sets up the views, the listeners and the action bar. currentTrack is restored from the saved
     * state so that onStart reloads the same track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Link content to this Activity
        setContentView(R.layout.podcast_episode_podcast12022);

        // Set the status text color
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // A parse failure is ignored, and the layout's own color remains.
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e) {
            }
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Look up this activity's index
        if (actionBarIconId == -1) {
            // Looked up once; the index selects the action bar title below.
            actionBarIconId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12022");
        }

	    // Set up the action bar
	    final ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
		    UiHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));

		    if (actionBarIconId >= 0) {
			    UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, actionBarIconId));
		    }
		    else {
			    UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		    }
	    }

        // Tint the background frosting
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // An ARGB value whose alpha is 0x7f, so the grey is about half transparent.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1)
                loadTrack(currentTrack);
        }

        // Ensure the current track is loaded
        if (playlist != null && currentTrack == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast12022_PlaylistManager.getPlaylist();
                loadTrack(trackIndex);
            }
        }

	    LifecycleHelper.onCreate(this);
        
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    /**
     * Builds the menu from the cache and service state of the shown item; without both a cache and
     * a playlist only the header is set. Remote items not yet cached get download, cancel, stream,
     * pause and stop choices, while other items get play, pause and stop. Rewind and delete are
     * considered in both cases.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
                String fileUri = getCurrentUrl();
                AudioItem item = playlist.getItem(currentTrack);
                boolean hasDownloadFile = (item != null && item.isRemote() && !audioCache.isReady(fileUri));
                if (hasDownloadFile) {
                    // 1. Download buttons
                    if (downloadEnabled && isDownloadable(fileUri)) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(fileUri)) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    // 2. Stream button
                    boolean streamable;
                    if (audioCache != null) {
                        CacheStatus state = audioCache.getItemState(fileUri );
                        // Streaming is offered only when the item is not already streaming,
                        // downloading, downloaded, playing or paused.
                        streamable = !(state == CacheStatus.STREAMING || state == CacheStatus.DOWNLOADING 
                            || state == CacheStatus.DOWNLOADED || state == CacheStatus.PLAYING || state == CacheStatus.PAUSED);
                    }
                    else {
                        streamable = false;
                    }
                    if (streamable) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    // 3. Pause and Stop
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    if (audioService != null) {
                        // Play
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        // Pause and Stop
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    }
                    else {
                        // Reached only without a bound service, where isCurrentTrackPlaying() is
                        // false, so play is always added and audioService is never dereferenced.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }                        
                    }
                }

                // Rewind
                if (seekBar != null && seekBar.getProgress() > 0) {
                    // Rewind depends on the seekBar field as it stands, so it is missing while the
                    // view has not been looked up or the bar sits at 0.
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete
                if (audioCache.isReady(getCurrentUrl())) {
                    // Delete shows whenever the cache holds the item ready; unlike the options
                    // menu, this check does not also require a remote item.
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case 0:
                // Id 0 opens the about dialog; other ids go to the default handling.
                result = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // Keeps references to the items that updateMenuVisibility, updateGotoItem and
        // onPrepareOptionsMenu toggle later.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With shareEnabled false, the share item is removed from the menu.
        if (shareEnabled) {
            // Setup the Share action provider
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAction;
                shareAction = (ShareActionProvider) shareItem.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    String message = "";
                    // Without a playlist the message falls back to the activity title. With a
                    // playlist but no item at currentTrack it stays empty.
                    String data = getTitle().toString();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(currentTrack);
                        if (item != null) {
                            String results = item.getTitle();
                            String artist = item.getArtist();
                            String genre = item.getAlbum();
                            String date = item.getDate();
                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasGenre = (genre != null && genre.length() > 0);
                            boolean hasDate = (date != null && date.length() > 0);
                            if (hasArtist || hasGenre || hasDate) {
                                results += " (";
                                if (hasArtist) {
                                    results += artist;
                                    if (hasGenre) results += ", " + genre;
                                    if (hasDate) {
                                        Date dt = DateParser.parse(date);
                                        if (dt != null) results += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                else if (hasGenre) {
                                    results += genre;
                                    if (hasDate) {
                                        Date dt = DateParser.parse(date);
                                        if (dt != null) results += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                if (hasDate) {
                                    Date dt = DateParser.parse(date);
                                    if (dt != null) results += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                                results += ")";
                            }
                            results += " ";
                            results += item.getUri();
                            message = results;
                        }
                    }
                    else {
                        message = data;
                    }

                    // Populate the share intent
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The listening_to format wraps the built message.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));

                    shareAction.setShareIntent(sendIntent);
                }
            }
        }
        else {
            // hide the share button
            menu.removeItem(R.id.share);
        }

		// The shared helper adds the common items after this screen's own items.
		UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        // Release the background image
		if (backgroundImage != null) {
			// Drops both drawables and the reference so the image view no longer holds the images.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            // Keeps the old playlist if the manager returns null, and loads the track only when
            // TRACK_INDEX is present.
            Playlist playlist = Podcast12022_PlaylistManager.getPlaylist();
            if (playlist != null) this.playlist = playlist;
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) loadTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;

        switch (item.getItemId()) {
            case R.id.download:
                // Download the selected url
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(), false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case R.id.cancel_download:
                // Cancel the download
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;

            case R.id.delete:
                // Delete the file in the download folder
                if (audioCache != null) {
                    audioCache.deleteCached(getCurrentUrl());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;

            case R.id.rewind:
                // Rewind
                if (isServiceActive()) {
                    audioService.seekTo(0);
                    // Update the cached current position
                    if (audioCache != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            audioCache.putInt(currentItem.getUri(), 0);
                    }

                    // Update the current seek position
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps to the playlist's current index, and shows a toast when it is -1 or
                    // there is no playlist.
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        loadTrack(index);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                if (isServiceActive()) {
                    Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            // The shared handler gets the first chance. ok is false only when neither it nor the
            // superclass handles the item.
            default:
                // Let the shared menu handler try first
                if (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) ok = true;
                else
                    ok = false;
        }
        return ok;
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

    /**
     * Runs before each menu display and sets visibilities outright instead of only on change. The
     * goto rule matches updateGotoItem, and download items also need downloadEnabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
        if (gotoCurrentTrackItem != null) {
            // Hide the jump to current track item if we're already tuned to the current track
            if (playlist != null && audioService != null) {
                boolean activeService = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(activeService && (currentIndex != -1 && currentIndex != currentTrack));
            }
            else gotoCurrentTrackItem.setVisible(false);
        }

        // Only show the download related items for remote files
        if (downloadEnabled && audioCache != null && playlist != null) {
            // Cancel here covers QUEUED as well as DOWNLOADING, through isQueuedOrDownloading.
            String fileUri = getCurrentUrl();
            AudioItem item = playlist.getItem(currentTrack);
            boolean hasDownloadFile = (item != null && item.isRemote() && !audioCache.isReady(fileUri));
            if (downloadItem != null) {
                downloadItem.setVisible(hasDownloadFile && isDownloadable(fileUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(hasDownloadFile && isQueuedOrDownloading(fileUri));
            }

            // Delete menu item
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && audioCache.isReady(getCurrentUrl()));
            }
        }
        else {
            // Otherwise hide all download related options
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the track index is saved, under the "Track" key that onCreate reads back.
        outState.putInt("Track", currentTrack);
    }

    /**
     * Order matters here: the playlist is fetched before loadTrack, and refreshSeekBar runs last,
     * after binding and receiver registration. The bind calls are guarded by the bound and binding
     * flags, and receivers are registered only while their fields are null, which onStop restores.
     */
    @Override
    protected void onStart() {
        super.onStart();

	    LifecycleHelper.onStart(this);

        // Restore the playlist if necessary
        if (playlist == null) {
			playlist = Podcast12022_PlaylistManager.getPlaylist();
			playlist = Podcast12022_PlaylistManager.getPlaylist();
        }

        if (playlist != null) {
            // Show the currently selected track
            if (currentTrack != -1) {
                loadTrack(currentTrack);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) loadTrack(trackIndex);
                }
            }
        }

        // Read on each start, so preference changes apply when the user returns to the screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to our AudioService
        if (!audioServiceBound && !audioServiceBinding) {
            // Both services are bound with BIND_AUTO_CREATE, which creates them if needed; they
            // are not started here.
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2); // MpegPlayer
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to our AudioCacheService
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register our broadcast receivers
        if (audioServiceReceiver == null) {
            // Each receiver's filter lists the actions it is meant to see, with the default
            // category added.
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast12022_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }

        // Register our FileDownloaderReceiver
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast12022_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
        }

        // Register our AudioCacheReceiver
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast12022_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
        }

        // Load the seek bar position
        refreshSeekBar();
    }

    /**
     * Saves the cache under the same file name that the cache receiver matches for LOADED,
     * directly when bound or otherwise through a SAVE_CACHE intent. It then unbinds both services,
     * clearing their flags and references, unregisters all three receivers and nulls them so that
     * onStart registers fresh ones. The statusText and seekBar views are cleared so they are
     * looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

		String fileName = "Podcast12022" + "_cache.dat";
		if (audioCache != null) 
		{
			audioCache.saveCache(fileName);
		}
		else 
		{
			Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME",  fileName);
			startService(intent);
		}
		
		// Unbind from the AudioService
		if (audioServiceBound || audioServiceBinding) {
			// Also covers a bind that was issued but not yet confirmed.
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}

		// Unregister our receivers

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

        // Clear the cached status text and seek bar views
        statusText = null;
        seekBar = null;

	    LifecycleHelper.onStop(this);
    }

}
