/*
 * Activity that shows one podcast episode from the current playlist (title, date, description,
 * artist, seek bar and play/pause controls) and drives playback and caching through two bound
 * services. onStart fetches the playlist, shows the track, binds the audio and cache services and
 * registers three broadcast receivers. onStop saves the cache, unbinds and unregisters, so these
 * live only between those two calls. Button, context-menu and options-menu actions call a bound
 * service directly, or send it a start intent when it is not bound. Service broadcasts come back
 * through the receivers, which call setStatus, updateActionItems, refreshPlaybackUi and similar
 * methods here; trackIndex and playlist decide which item is acted on.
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

public class Podcast12039_Episode extends SherlockActivity {

	/**
	 * Read together with bindingInProgress to decide whether to bind the audio service; onStop
	 * clears both after unbinding.
	 */
	boolean serviceBound;
	boolean cacheServiceFlag;
	private boolean bindingInProgress;
	/**
	 * Same role as serviceBound, but for the cache service together with cacheBindingInProgress.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindingInProgress;
	private ImageView backgroundImage;
	/**
	 * -1 means not looked up yet. onCreate fills it from UiHelper, and a negative result makes the
	 * action bar show the app name instead.
	 */
	int styleId = -1;
	Playlist playlist;
	/**
	 * -1 means no track is shown. It is saved under the key "Track" when the activity is
	 * recreated.
	 */
	int trackIndex = -1;
	AudioService audioService;
	AudioCacheService audioCacheService;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Found lazily, here and by the receivers, which store the view on first use.
	 */
	ProgressBar downloadProgress;
	private boolean shareEnabled = false;
	/**
	 * Replaced in onStart by the preferred default; CM_PLAY starts playback in this mode.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Used by the cache receiver to post the delayed state refresh after a delete.
	 */
	final Handler mainHandler = new Handler();
	/**
	 * Gates the download entries in both the context menu and onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	private EpisodeCacheClickListener2 playListener = new EpisodeCacheClickListener2(this);
	private EpisodePauseClickListener5 pauseListener = new EpisodePauseClickListener5(this);
  private ServiceConnection audioServiceConnection = new EpisodeServiceConnection4(this);
  
  private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection2(this);
  /**
   * Posted to run one second later by refreshPlaybackUi while the service is playing.
   */
  Runnable seekUpdater = new EpisodeProgressUpdater2(this);
	/**
	 * Runs the blink runnable. showPauseState starts it and cancelUpdate cancels it.
	 */
	private DelayedRunner delayedRunner = new DelayedRunner(new EpisodeBlinkRunnable3(this));
	private Podcast12039_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast12039_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast12039_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Context-menu item ids. addMenuItem skips an id already in the menu and onContextItemSelected
	 * switches on them, so each must be unique.
	 */
	private static final int CM_DOWNLOAD_AUTOPLAY = 11;
	private static final int CM_DOWNLOAD = 12;
	private static final int CM_CANCEL_DOWNLOAD = 13;
	private static final int CM_STREAM = 14;
	private static final int CM_PLAY = 15;
	private static final int CM_PAUSE = 16;
	private static final int CM_STOP = 17;
	private static final int CM_REWIND = 18;
	private static final int CM_DELETE = 19;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast12039);
		TextView statusView = (TextView) findViewById(R.id.status_text);
		
		
		// A parse failure is caught and ignored, leaving the colour from the layout.
		if (statusView != null) {
			try {
				statusView.setTextColor(ColorParser
						.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}
		
		// Each button is looked up only if still null and registered for the context menu, so a
		// long press opens the menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
      registerForContextMenu(buttonsView);
		}
		if (styleId == -1) {
			styleId = UiHelper.getActivityIndex(this,
            "com.mivorio.dev341420.app466740.Podcast12039");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));
			if (styleId >= 0) {
				UiHelper.setActionBarTitle(actionBar,
						UiHelper.getActivityTitle(this, styleId));
			} else {
				UiHelper.setActionBarTitle(actionBar,
						getString(R.string.app_name));
			}
		}
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}
		
		// After recreation the saved track index is restored. The track is shown here only if a
		// playlist is already held; otherwise onStart shows it.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// When a playlist exists but no track is set, the intent's TRACK_INDEX picks the track and
		// the playlist is fetched again from the manager.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX",	-1);
				playlist = Podcast12039_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		LifecycleHelper.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Switches the screen to the item at trackIndex and fills the views from it; an index with no
	 * item leaves all state unchanged. It then restores the cache status and saved position, sets
	 * the total time and seek-bar maximum from the duration, and updates the menu items. If the
	 * audio service is bound, it mirrors the service's playback state the same way the state
	 * receiver does, overriding the cache status just shown.
	 */
	void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;
				String title = item.getTitle();
				String description = item.getDescription();
				String dateStr = "";
				// A parsed date is shown relative to now, at minute granularity and abbreviated.
				// An unparsable non-empty date is shown as its raw text, and an empty one hides
				// the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if (date != null) {
						dateStr = DateUtils
								.getRelativeTimeSpanString(
										date.getTime(),
										now.getTime(),
										DateUtils.MINUTE_IN_MILLIS,
										DateUtils.FORMAT_ABBREV_RELATIVE
												| DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateStr = item.getDate();
					}
				}
				
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView) findViewById(R.id.track_text);				
				if (this.trackIndex != -1 && playlist != null) {
					// The track label is one-based, so index 0 in a 12-item playlist shows as 1 of
					// 12.
					String trackStr = getString(R.string.x_of_y, this.trackIndex+1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackStr);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (dateStr != null && dateStr.length() > 0) {
					if (dateText != null) {
						dateText.setText(dateStr);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}				
				
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// A null artist counts as empty, which hides the heading, line and artist text
				// together.
				String artist = item.getArtist() != null ? item.getArtist() : "";
				
				if (artist.length() > 0) {					
					if (artistHeadingText != null) { artistHeadingText.setVisibility(View.VISIBLE); } 
					if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
					if (artistText != null) { artistText.setText(artist); artistText.setVisibility(View.VISIBLE); }
				} else {
					if (artistHeadingText != null) { artistHeadingText.setVisibility(View.GONE); } 
					if (artistLine != null) { artistLine.setVisibility(View.GONE); }
					if (artistText != null) { artistText.setVisibility(View.GONE); }
				}
				// Both calls do nothing until the cache service is bound, so a track shown early
				// in onCreate gets its status only when shown again.
				refreshStatus(item.getUri());
				restoreSavedPosition(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					// The duration is in seconds and the bar maximum is scaled by 1000; for
					// example, a 90 s item gives a maximum of 90000.
					if (getSeekBar() != null) { seekBar.setMax(item.getDuration()*1000); }
				}
				updateGotoItem();
				updateActionItems();
				if (audioService != null) {
					setPlayPauseVisible(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						this.refreshPlaybackUi();
						cancelUpdate();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						showPauseState();
						setStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						cancelUpdate();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}  else if (state == PlaybackState.Preparing) {
						cancelUpdate(); // this allows the progress to show
						if (playlist != null) {
							item = playlist.getItem(this.trackIndex);
							if (item != null) {
								if (item.isRemote()) {
									// only show buffering if the item is not in the cache
									if (audioCacheService == null || !audioCacheService.isReady(item.getUri())) {
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				// Built from the style title looked up in onCreate.
				String label = "Podcast (" + UiHelper.getActivityTitle(this, styleId) + ")";
			}
		}
	}
	
  final void setStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
    if (statusText != null) {
    	// STOPPED and READY clear the label; any other status shows its own label text.
    	if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
        statusText.setText("");
    	} else {
       statusText.setText(status.getLabel(this));
    	}
    }
  }
  
  /**
   * Finds the seek bar lazily and keeps it. onStop clears the field, so the view is found again
   * after a restart.
   */
  final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
    // The image's drawables are detached and the reference dropped after the superclass has
    // destroyed the activity.
    if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
  
  
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key onCreate reads, so the shown track survives recreation.
		outState.putInt("Track", trackIndex);
	}
	
  /**
   * True when the bound audio service holds this screen's playlist, whichever track it is on.
   */
  private boolean isPlayingPlaylist() {
	  return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
  }
	
	final boolean isCurrentUri(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}
	
  /**
   * Stricter than isPlayingPlaylist: the service's current index must also equal the shown track.
   */
  private boolean isCurrentTrackActive() {
    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex);
  }
  
  /**
	 * Is this file waiting for download or being downloaded
	 * @return true if item is queued or being downloaded, false if it has no status, is downloaded or played.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		// Returns false when the cache service is not bound.
		boolean queuedOrDownloading = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getItemState(uri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				queuedOrDownloading = true;
			}
		}
		return queuedOrDownloading;
	}
  
	/**
	 * Can this be downloaded. Return false if item is queued, downloading, downloaded or playing.
	 */
	private boolean canDownload(String uri) {
		// Without a bound cache service, no status is known and the result is true.
		boolean queuedOrDownloading = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getItemState(uri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING) {
				queuedOrDownloading = true;
			}
		}
		return queuedOrDownloading == false;
	}

	/**
	 * Returns the uri of the shown track, or an empty string without a playlist or item
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}
	
	final void pausePlayback() {
    // Pauses only when the service is on the shown track. The PAUSED status is written to the
    // cache before the PAUSE intent is sent.
    if (isCurrentTrackActive()) {
    	if (audioCacheService != null) {
    		audioCacheService.putItem(getCurrentUri(), CacheStatus.PAUSED);
    	}
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null,	getApplicationContext(), AudioService.class);
      startService(intent);
    }
  }

	/**
	 * The buttons container's click listener is switched along with the button visibility, so
	 * tapping the container pauses while playing and plays otherwise.
	 */
	void setPlayPauseVisible(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener((playing) ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
		}
	}
  
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void setStatusText(String statusMessage) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusMessage);
		}
	}
	
	/**
	 * The seek bar's progress becomes the SEEK_TO value for new playback; it is 0 when no seek bar
	 * exists.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Handles the ids added in onCreateContextMenu and returns true; unknown ids are passed to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case CM_STREAM: {
			startPlayMode(PlayMode.STREAM);
			break;
		}
		case CM_PLAY: {
			// CM_PLAY uses the preferred playMode, while CM_STREAM forces STREAM.
			startPlayMode(playMode);
			break;
		}
		case CM_PAUSE: {
			pausePlayback();
			break;
		}
		case CM_STOP: {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,	getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		}
		case CM_DOWNLOAD_AUTOPLAY: {
			// With the cache service bound, the download starts directly. Otherwise a DOWNLOAD
			// intent carries the URI and AUTOPLAY flag to the service.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, true);
			} else {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,	getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
        startService(intent);
			}
			break;
		}
		case CM_DOWNLOAD: { 
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,	getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
        startService(intent);
			}
			break;
		}
		case CM_CANCEL_DOWNLOAD: {
			// Cancel has no intent fallback, so it does nothing while the cache service is
			// unbound.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		}
		case CM_DELETE: {
			if (audioCacheService != null) {
				audioCacheService.deleteCached(getCurrentUri());
			} else {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,	
        		getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
        startService(intent);
			}
			break;
		}
		case CM_REWIND: {
			// Seeks the service to 0 and zeroes the saved position of the playlist's current item,
			// which need not be the shown track. The seek bar is reset only when the shown track
			// is the active one.
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						audioCacheService.putInt(playlistItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Adds the item only if its id is absent, so entries are not duplicated within one menu build.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	/**
	 * Recomputes the visibility of the download, cancel and delete items and invalidates the
	 * options menu only if one changed. This matters because progress broadcasts call it
	 * repeatedly.
	 */
	final void updateActionItems() {
		boolean dirty = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);		
			// For example, a remote item not in the cache with status NONE shows only download;
			// DOWNLOADING shows cancel instead; a cached remote item shows only delete.
			boolean itemCanBeDownloaded = item != null && item.isRemote() && !audioCacheService.isReady(uri);
			if (downloadItem != null) {
				boolean isDownloadVisible = downloadItem.isVisible();
				boolean shouldBeDownloadVisible = itemCanBeDownloaded && canDownload(uri);
				if (isDownloadVisible != shouldBeDownloadVisible) {
					downloadItem.setVisible(shouldBeDownloadVisible);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isCancelDownloadVisible = cancelDownloadItem.isVisible();
				boolean shouldBeCancelDownloadVisible = itemCanBeDownloaded && audioCacheService != null && audioCacheService.getItemState(uri) == CacheStatus.DOWNLOADING;
				if (isCancelDownloadVisible != shouldBeCancelDownloadVisible) {
					cancelDownloadItem.setVisible(shouldBeCancelDownloadVisible);
					dirty = true;
				}
			}
			if (deleteItem != null) {
				boolean isDeleteVisible = deleteItem.isVisible();
				boolean shouldBeDeleteVisible = item != null && item.isRemote() && audioCacheService.isReady(this.getCurrentUri());
				if (isDeleteVisible != shouldBeDeleteVisible) {
					deleteItem.setVisible(shouldBeDeleteVisible);
					dirty = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		if (dirty) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Rebuilds the menu each time it opens, from the cache and playback state. Nothing beyond the
	 * header is added until both the cache service and the playlist exist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				// Remote items not yet cached get download, cancel, stream, pause and stop entries
				// as their state allows; other items get play, pause and stop.
				if (item != null && item.isRemote() && 
						!audioCacheService.isReady(getCurrentUri())) {
					// only show download items if downloading is enabled
					if (downloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, CM_DOWNLOAD_AUTOPLAY,	R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, CM_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(this.getCurrentUri())) {
						addMenuItem(menu, CM_CANCEL_DOWNLOAD,	R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					CacheStatus status;
					// Stream is offered unless the status is STREAMING, DOWNLOADING, DOWNLOADED,
					// PLAYING or PAUSED; for example, QUEUED still allows it. The assignment
					// inside the condition reads the status once.
					boolean canStream = audioCacheService != null
							&& (status = audioCacheService.getItemState(uri)) != CacheStatus.STREAMING
							&& status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
							&& status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
					if (canStream) {
						addMenuItem(menu, CM_STREAM, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, CM_PAUSE,	R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CM_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						// Play appears unless the shown track is active and playing, which is
						// exactly when Pause appears, so the two are never both added.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CM_PLAY, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, CM_PAUSE,	R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, CM_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// With no audio service, isCurrentTrackActive is false, so the condition
						// short-circuits before audioService is used and Play is added.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CM_PLAY, R.string.audio_context_menu_play);
						}
					}
				}
				// Rewind is offered whenever the seek bar is past zero, including a saved position
				// on an inactive track.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, CM_REWIND, R.string.audio_context_menu_rewind);
				}
				// Delete appears whenever the cache reports the shown URI ready.
				if (audioCacheService.isReady(getCurrentUri())) {
					addMenuItem(menu, CM_DELETE, R.string.audio_context_menu_delete);					
				}
			}
		}
	}

	/**
	 * Returns the cache's status for the uri, or the passed in default when
	 * the cache has no status for it
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
		// Without a bound cache service the status is NONE, so the default is returned; for
		// example, resolveStatus(uri, STOPPED) gives STOPPED.
		CacheStatus status = audioCacheService != null ? audioCacheService
				.getItemState(uri) : CacheStatus.NONE;
		if (status == CacheStatus.NONE) {
			return defaultStatus;
		} else {
			return status;
		}
	}

	/**
	 * Shows the cache's status as it is, NONE included. Nothing happens while the cache service is
	 * unbound.
	 */
	final void refreshStatus(String uri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getItemState(uri);
			setStatus(status);
		}		
	}

	/**
	 * Only a positive saved position moves the bar, so a track with none keeps whatever the bar
	 * shows.
	 */
	final void restoreSavedPosition(String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getInt(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
	
	/**
	 * Starts the audio service with the intent. When not yet bound, it binds using the same intent
	 * and marks binding in progress so onStart does not bind again; when already bound, it
	 * refreshes the UI at once.
	 */
	void startPlayback(Intent intent) {
		startService(intent);
		if (!this.serviceBound) {
			this.bindingInProgress = true;
			bindService(intent, audioServiceConnection,	Context.BIND_AUTO_CREATE);
		} else {
			this.refreshPlaybackUi();
		}		
	}

	/**
	 * Starts the playlist using the given play mode
	 * @param playMode
	 */
	void startPlayMode(PlayMode playMode) {
		// Nothing happens without a playlist or for an index the playlist rejects.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// A bound service is given this playlist and activated before the PLAY intent for
			// trackIndex is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// prepares the playlist and enables auto play
				audioService.refreshPlaylist();
				audioService.setActive(true); 
			}
			AudioItem item = playlist.getItem(trackIndex);	
			if (item != null) {
				// Local files and assets play immediately from the current seek position, which is
				// also saved to the cache.
				if (item.isLocalFile() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, 
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);						
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);						
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUri(), seekPosition);
					}
        	setStatus(CacheStatus.PLAYING);
        	startPlayback(intent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isReady(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, 
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);						
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);						
		        	audioCacheService.putInt(item.getUri(), seekPosition);
		        	
		        	// The label is STREAMING if the service is already streaming this URI, and
		        	// PLAYING otherwise.
		        	if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
		        		setStatus(CacheStatus.STREAMING);
		        	} else {
		        		setStatus(CacheStatus.PLAYING);
		        	}
							startPlayback(intent);
						} else if (playMode == PlayMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, 
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);						
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);						
		        	audioCacheService.putInt(item.getUri(), seekPosition);
		        	// The reverse choice: PLAYING if the service is already playing this URI from
		        	// a local file, and STREAMING otherwise.
		        	if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
		        		setStatus(CacheStatus.PLAYING);
		        	} else {
		        		setStatus(CacheStatus.STREAMING);
		        	}
							startPlayback(intent);						
						} else if (canDownload(item.getUri())) {
							String url = item.getUri();
							if (url != null && url.length() > 0) {
								// External storage is checked before downloading. A false return
								// from download shows an error toast instead of a status.
								if (StorageHelper.isExternalStorageAvailable()) {
									audioCacheService.putInt(item.getUri(), getSeekPosition());
			    				if (!audioCacheService.download(url, false, true)) {
			    					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			    				}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						// Remote items need the bound cache service; without it, only a toast
						// appears.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
  /**
   * Syncs the seek bar and time labels with the audio service when it is prepared on the shown
   * track; otherwise it shows the cached saved position. It also reinstalls the seek listener and
   * sets play/pause visibility. Nothing happens without a seek bar or a bound audio service.
   */
  final void refreshPlaybackUi() {
    // The seek bar is looked up again on every call rather than taken from the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null) {
      boolean playlistHasItem = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
      boolean isPlayingActiveItem = playlistHasItem && audioService.getCurrentIndex() == trackIndex;
      if (audioService.isPrepared() && isPlayingActiveItem) {
        seekBar.setMax(audioService.getDuration());
        int playbackPosition = audioService.getPosition();
        if (playbackPosition > 0) {
          seekBar.setProgress(playbackPosition);
          setCurrentTime(TimeFormatter.formatMillis(playbackPosition));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int duration = audioService.getDuration();
        if (duration > 0) {
          setTotalTime(TimeFormatter.formatMillis(duration));
        } else {
          setTotalTime("0:00");
        }
        if (audioService.isPlaying()) {
          // While playing, seekUpdater is posted on the seek bar to run 1000 ms later.
          seekBar.postDelayed(seekUpdater, 1000);
        }
      } else {
        AudioItem item = null;
        if (playlist != null) {
          item = playlist.getItem(trackIndex);
        }
        // Without the cache service or an item, the bar is zeroed but the time label is left
        // unchanged.
        if (audioCacheService != null && item != null) {
        	// restore the saved position
          int positionValue = audioCacheService.getInt(item.getUri());
          if (positionValue > 0) { 
	          seekBar.setProgress(positionValue);
	          this.setCurrentTime(TimeFormatter.formatMillis(positionValue));
	          
          } else {
	          seekBar.setProgress(0);
	          setCurrentTime("0:00");
          }
        } else {
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
      // Pause shows only when the service is playing the shown track.
      boolean showPause = audioService.isPlaying() && isPlayingActiveItem;
      setPlayPauseVisible(showPause);
    }
  }
	
	/**
	 * Starts the blinking time display through delayedRunner; cancelUpdate stops it.
	 */
	final void showPauseState() {
    if (delayedRunner != null) {
    	delayedRunner.start();
    }
  }
	
	final void cancelUpdate() {
    // Does nothing until the current-time view has been found. It then stops the blink and leaves
    // the time visible.
    if (delayedRunner != null && currentTimeView != null) {
      delayedRunner.cancel();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
	
  final void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    // setCurrentTime finds its own view, so the label resets even when no seek bar exists.
    setCurrentTime("0:00");
  }
  
  /**
	 * Updates the goto current item to be visible if applicable
	 */
	final void updateGotoItem() {
		if (gotoCurrentItem != null) {
			// maintain previous state
			boolean prevState = gotoCurrentItem.isVisible();
			// Goto is visible when the service holds this playlist and the playlist's current
			// index differs from the shown track, for example playing index 2 while viewing index
			// 4. The menu is invalidated only on a change.
			boolean isVisible = this.audioService != null && trackIndex != -1
			  && isPlayingPlaylist()
				&& !(playlist != null && playlist.getCurrentIndex() == trackIndex);

			if (prevState != isVisible) {
				gotoCurrentItem.setVisible(isVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the stored one so later getIntent calls see it. The playlist is
		// replaced only if the manager returns one, and a track is shown only for an index other
		// than -1.
		if (intent != null) {
			this.setIntent(intent);
			Playlist newPlaylist = Podcast12039_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				showTrack(newTrackIndex);
			}
		}
	}

	/**
	 * Call to update the dynamic state
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Unlike updateActionItems, this sets visibility unconditionally and also honours
		// downloadEnabled; cancel shows here for QUEUED as well as DOWNLOADING.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Goto is hidden when the playlist has no current index (-1) or that index is the
				// shown track.
				boolean isCurrentIndexVisible = isPlaylistVisible && currentIndex != -1 && currentIndex != trackIndex;
				gotoCurrentItem.setVisible(isCurrentIndexVisible);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);			
			// With no item, the URI is empty and itemCanBeDownloaded is false, which hides
			// download and cancel.
			String uri = item != null ? item.getUri() : "";
			boolean itemCanBeDownloaded = item != null && item.isRemote() && !audioCacheService.isReady(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(itemCanBeDownloaded && canDownload(uri));                                              
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(itemCanBeDownloaded && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isReady(uri));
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
  protected void onPause() {
  	LifecycleHelper.onPause(this);
    super.onPause();
  }
  
  @Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}
  
  @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is the about dialog; any other id falls back to the superclass.
		case 0: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;	
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// References to these items are kept for updateGotoItem, updateActionItems and
		// onPrepareOptionsMenu, which check them for null until the menu exists.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// The share entry is removed unless shareEnabled is set. When enabled, the share text is
		// built from the shown item's title, artist, album and date, followed by its URI.
		if (this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					String playingStr = "";
					// The activity title is the fallback. Without a playlist it is shared alone,
					// without a URI.
					String title = this.getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// The parenthesised part is added only when at least one of artist,
							// album or date is non-empty.
							if (hasArtist || hasAlbum || hasDate) {
								title += " (";							
								if (hasArtist) {
									title += artist;
									if (hasAlbum) {
										title += ", " + album;
									}
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), 
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									title += album;
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), 
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}							
								}
								if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										title += DateUtils.formatDateTime(this, parsedDate.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							playingStr += title + " ";
							playingStr += item.getUri();
						}
					} else {
						playingStr += title;
					}

		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, playingStr));
		        shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Mirrors the context-menu actions for options-menu ids. Unmatched ids go to UiHelper
		// first, then to the superclass if UiHelper returns false.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,	getApplicationContext(), AudioService.class);
				startService(intent);
			}
			break;
		}
		case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
			break;
		}
		case R.id.download: { 
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,	getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
        startService(intent);
			}			
			break;
		}
		case R.id.cancel_download: {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				// Jumps to the playlist's current index, with a toast when none is set.
				if (currentIndex != -1) {
					showTrack(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.rewind: {
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						audioCacheService.putInt(playlistItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}
		case R.id.delete: {
			if (audioCacheService != null) {
				audioCacheService.deleteCached(getCurrentUri());
			} else {
        Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,	
        		getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
        startService(intent);
			}
			break;
		}
		default: {
			handled = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
	}

  @Override
  protected void onStart() {
    super.onStart();
   	LifecycleHelper.onStart(this);
   	
		// The playlist is fetched from the manager whenever onStart runs without one.
		if (playlist == null) {
			playlist = Podcast12039_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast12039_PlaylistManager.getCurrentPlaylist();
			Playlist listitem = playlist;
		}
		if (playlist != null) {
			// A known trackIndex takes precedence over the intent's TRACK_INDEX, so a restored or
			// navigated track persists across restarts.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (currentTrackIndex != -1) {
						showTrack(currentTrackIndex);
					}
				}
			}
		}

		// Play mode is re-read from preferences on every start.
		this.playMode = PodcastPreferences.getDefaultPlayMode(this);
    
    // The in-progress flags stop repeated onStart calls from binding again before the connection
    // reports back. onStop unbinds if either flag is set.
    if (!this.serviceBound && !this.bindingInProgress) {
    	bindingInProgress = true;
      Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(),
            AudioService.class);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
      bindService(intent, audioServiceConnection,	Context.BIND_AUTO_CREATE);
    }
    
    if (!this.cacheServiceBound && !cacheBindingInProgress) {
    	cacheBindingInProgress = true;
    	Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(),
          AudioCacheService.class);
      bindService(intent, cacheServiceConnection,	Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only while its field is null. onStop unregisters the receivers
    // and nulls the fields, so the next onStart registers new ones.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");      
      filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Podcast12039_Episode$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    
    if (fileDownloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.fileDownloaderReceiver = new Podcast12039_Episode$FileDownloaderReceiver(this);
      if (this.fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, filter);
      }
    }
    if (audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");      
      filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioCacheReceiver = new Podcast12039_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }
    // Refreshes with whatever audio service is bound at this point; it returns without change if
    // none is.
    this.refreshPlaybackUi();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // The cache is saved under the same file name the cache receiver checks for LOADED. If the
    // cache service is unbound, a SAVE_CACHE intent asks the service to save instead.
    if (audioCacheService != null) {
    	audioCacheService.saveCache("Podcast12039_cache.dat");
    } else {
      Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12039_cache.dat");
      startService(intent);
    }

    // Unbinding also covers a bind still in progress. The service references are cleared so later
    // calls take the unbound paths.
    if (serviceBound || bindingInProgress) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindingInProgress = false;
      audioService = null;
    }
    if (cacheServiceBound || cacheBindingInProgress) {
    	unbindService(cacheServiceConnection);
    	cacheServiceBound = false;
    	cacheBindingInProgress = false;
    	audioCacheService = null;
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
    // Cached views are cleared so they are looked up again after the next start.
    this.statusText = null;
    this.seekBar = null;
		LifecycleHelper.onStop(this);
  }

@Override
public void onBackPressed() {
	LifecycleHelper.onBackPressed(this);
	// The lifecycle helper is notified, then the activity finishes instead of using the superclass
	// back handling.
	finish();
}
		
}
