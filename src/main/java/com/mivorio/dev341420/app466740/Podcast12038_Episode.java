/*
 * Shows one episode of a podcast playlist and lets the user play, pause, stop, rewind, download,
 * cancel or delete it. onStart fetches the current playlist, loads the shown track, binds
 * AudioService and AudioCacheService and registers three receivers. onStop saves the cache,
 * unbinds both services and unregisters the receivers, so the service fields are null outside that
 * window and the methods check them before use. The shown track is currentTrack, an index into
 * playlist, and most checks compare it, or its URI from getCurrentUri, with what the player and
 * cache report. Playback starts through intents to AudioService, and state flows back through
 * broadcasts handled by the receiver classes, which call the package-visible update methods here.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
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

import java.util.Date;

public class Podcast12038_Episode extends SherlockActivity {
	/**
	 * currentTrack is the shown playlist index, -1 for none; logoId stays -1 until onCreate looks
	 * up this activity's index.
	 */
	int currentTrack, logoId;
	Playlist playlist;
	PlayMode playMode;
	/**
	 * The bound flags pair with the private binding flags: onStart requests a bind only when both
	 * flags of a pair are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean pending, cacheBound, playerBound;
	private boolean cacheBinding, playerBinding;
	final Handler handler;
	AudioService audioService;
	AudioCacheService cacheService;
	private ImageView artImage;
	Runnable progressUpdater;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView statusText, totalTimeText;
	SeekBar seekBar;
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem, cancelDownloadItem, deleteItem;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
	private Podcast12038_Episode$AudioServiceReceiver audioReceiver;
	private Podcast12038_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast12038_Episode$FileDownloaderReceiver downloadReceiver;
	/**
	 * Static, so shared by every instance; it gates the download items in the context menu and in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	/**
	 * False from the constructor, so onCreateOptionsMenu removes the share item unless this is set
	 * before the menu is built.
	 */
	private boolean shareEnabled;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private PlayClickListener2 playClickListener;
	private PauseClickListener2 pauseClickListener;
	private ServiceConnection playerConnection, cacheConnection;
	/**
	 * Started while playback is paused and cancelled in the other handled states; see
	 * startProgressTicker and stopProgressTicker.
	 */
	private DelayedRunner progressTicker;

	/**
	 * Listeners, connections and runnables are built once per instance so every registration and
	 * unbind uses the same object; unbindService must get the same connection that was passed to
	 * bindService.
	 */
	public Podcast12038_Episode() {
		logoId = -1;
		currentTrack = -1;
		shareEnabled = false;
		playMode = PlayMode.STREAM;
		handler = new Handler();
		playClickListener = new PlayClickListener2(this, (byte) 0);
		pauseClickListener = new PauseClickListener2(this, (byte) 0);
		playerConnection = new PlayerConnection(this);
		cacheConnection = new CacheConnection(this);
		progressTicker = new DelayedRunner(new TickerCallback(this));
		progressUpdater = new ProgressUpdater(this);
	}
	
	/**
	 * Context menus can be built again, and an id that is already present is not added twice.
	 */
	private static void addContextItem(ContextMenu menu, int id, int resId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, resId);
		}
	}

	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Stricter than isPlayerOnPlaylist: the player must also be on the shown index.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
	}

	private boolean isPlayerOnPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private int getSeekProgress() {
		return getSeekBar() != null? seekBar.getProgress(): 0;
	}

	/**
	 * Treats NONE as unknown: with no cache service or a NONE entry, defaultStatus is returned, so
	 * getCacheStatus(uri, PLAYING) yields PLAYING for an uncached stream but the cache's label for
	 * a cached one.
	 */
	final CacheStatus getCacheStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status = cacheService != null? cacheService.getItemState(url): CacheStatus.NONE;
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	/**
	 * Returns an empty string, not null, when no playlist is set or the index has no item, so
	 * callers can call equals and length on the result.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null? playlist.getItem(currentTrack): null;
		return item != null? item.getUri(): "";
	}

	final boolean isPlayingFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUri());
	}

	/**
	 * False with no cache service; otherwise true for any state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, so NONE, PAUSED, CANCELLED and ERROR all allow a new download.
	 */
	private boolean isDownloadable(String url) {
		boolean isDownloadable = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getItemState(url);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				isDownloadable = true;
			}
		}
		return isDownloadable;
	}

	private boolean isQueuedOrDownloading(String url) {
		boolean isQueuedOrDownloading = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getItemState(url);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				isQueuedOrDownloading = true;
			}
		}
		return isQueuedOrDownloading;
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * The buttons container toggles: while playing, a click anywhere on it pauses, otherwise it
	 * plays; only one of the two buttons is visible at a time.
	 */
	final void updateButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing? pauseClickListener: playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing? View.GONE: View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * STOPPED and READY show no label, so a stopped or idle track has an empty status line.
	 */
	final void updateStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	final void setStatusText(String statusStr) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(statusStr);
		}
	}

	final void updateCacheStatus(String uri) {
		if (cacheService != null) {
			updateStatus(cacheService.getItemState(uri));
		}
	}

	/**
	 * Only a stored position above zero moves the seek bar; zero or a missing entry leaves the bar
	 * where it is.
	 */
	final void updateCacheProgress(String uri) {
		if (cacheService != null) {
			int pos = cacheService.getInt(uri);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatMillis(pos));
				}
			}
		}
	}

	/**
	 * Shown when the player is on this playlist and the playlist's current index differs from the
	 * shown track; the menu is invalidated only when the visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentItem != null) {
			boolean vis = gotoCurrentItem.isVisible();
			boolean showGotoItem = audioService != null && currentTrack != -1 && isPlayerOnPlaylist() && (playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (vis != showGotoItem) {
				gotoCurrentItem.setVisible(showGotoItem);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * startService keeps the player running on its own, and a bind follows only when not yet
	 * bound; when already bound, the progress display is refreshed straight away.
	 */
	final void startPlayerService(Intent intent) {
		startService(intent);
		if (!playerBound) {
			playerBinding = true;
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		} else {
			updateProgressUi();
		}
	}

	/**
	 * Does nothing unless the shown index is valid. Local files and assets play at once; live
	 * streams and non-remote items start nothing; a remote item plays from the cache if ready,
	 * streams in STREAM mode, or is otherwise queued for download.
	 */
	final void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// The bound player is pointed at this playlist before the play intent, so the player's
			// index refers to the same list as currentTrack.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				Intent intent;
				if (item.isLocalFile() || item.isAsset()) {
					intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					// Playback resumes from the seek bar position, and the same value is stored in
					// the cache so a later visit restores it.
					int pos = getSeekProgress();
					intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
					if (cacheService != null) {
						cacheService.putInt(item.getUri(), pos);
					}
					updateStatus(CacheStatus.PLAYING);
					startPlayerService(intent);
				} else if (item.isLiveStream() || !item.isRemote()) {
					// nothing to start for live streams or items that are not remote
				} else if (cacheService != null) {
					if (cacheService.isReady(item.getUri())) {
						intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						int pos = getSeekProgress();
						intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
						cacheService.putInt(item.getUri(), pos);
						// STREAMING is shown only when the player already has this file and is
						// streaming it.
						if (audioService != null && isPlayingFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							updateStatus(CacheStatus.STREAMING);
						} else {
							updateStatus(CacheStatus.PLAYING);
						}
						startPlayerService(intent);
					} else if (mode == PlayMode.STREAM) {
						intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						int pos = getSeekProgress();
						intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", pos);
						cacheService.putInt(item.getUri(), pos);
						// In STREAM mode the label is PLAYING only when the player already plays
						// this file from a local copy.
						if (audioService != null && isPlayingFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
							updateStatus(CacheStatus.PLAYING);
						} else {
							updateStatus(CacheStatus.STREAMING);
						}
						startPlayerService(intent);
					} else if (isDownloadable(item.getUri())) {
						String url = item.getUri();
						if (url != null && url.length() > 0) {
							if (StorageHelper.isExternalStorageAvailable()) {
								cacheService.putInt(item.getUri(), getSeekProgress());
								if (!cacheService.download(url, false, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Pauses only when the player is on this playlist and this track; PAUSED is stored in the
	 * cache before the pause intent goes out.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack) {
			if (cacheService != null) {
				cacheService.putItem(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Follows the rules of onPrepareOptionsMenu but changes only the items whose visibility
	 * differs, and invalidates the menu once if anything changed. Here the cancel item needs
	 * DOWNLOADING, and downloadEnabled is not consulted.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			// canDownload holds for a remote item the cache cannot yet play, while the delete item
			// needs the opposite: a remote item that is ready.
			boolean canDownload = item != null && item.isRemote() && !cacheService.isReady(uri);
			if (downloadItem != null) {
				boolean vis = downloadItem.isVisible();
				boolean showDownloadItem = canDownload && isDownloadable(uri);
				if (vis != showDownloadItem) {
					downloadItem.setVisible(showDownloadItem);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean vis = cancelDownloadItem.isVisible();
				boolean showCancelDownloadItem = canDownload && cacheService != null && cacheService.getItemState(uri) == CacheStatus.DOWNLOADING;
				if (vis != showCancelDownloadItem) {
					cancelDownloadItem.setVisible(showCancelDownloadItem);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean vis = deleteItem.isVisible();
				boolean showDeleteItem = item != null && item.isRemote() && cacheService.isReady(getCurrentUri());
				if (vis != showDeleteItem) {
					deleteItem.setVisible(showDeleteItem);
					changed = true;
				}
			}
		} else {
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
		if (changed) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Ignores an index the playlist has no item for. Otherwise it makes the index current, fills
	 * the text views, restores cache status and position, sets the duration and brings the
	 * controls in line with the player.
	 */
	final void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				currentTrack = trackIndex;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					// A date that parses is shown relative to now at minute resolution; a date
					// that does not parse is shown as the raw string.
					Date pubDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (pubDate != null) {
						date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}

				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				TextView trackText = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The position is shown 1-based: index 0 in a 12-item playlist passes 1 and 12
					// to the x_of_y string.
					String trackStr = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackStr);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				final TextView descText = (TextView)findViewById(R.id.description_text);
				if (descText != null) {
					if (description != null) {
						descText.setText(description);
					} else {
						descText.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
				View artistDivider = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				String artist = item.getArtist() != null? item.getArtist(): "";
				if (artist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Status and stored position come from the cache first; the player state handled
				// below may overwrite them.
				updateCacheStatus(item.getUri());
				updateCacheProgress(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						// Durations are in seconds but the seek bar works in milliseconds, so 1800
						// s gives a max of 1,800,000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateGotoMenuItem();
				updateMenuItems();
				// The same state handling as AudioServiceReceiver, applied here for a player that
				// is already bound.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateProgressUi();
						stopProgressTicker();
						updateStatus(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startProgressTicker();
						updateStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopProgressTicker();
						updateStatus(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopProgressTicker();
						if (playlist != null) {
							AudioItem current = playlist.getItem(currentTrack);
							if (current != null && current.isRemote() && (cacheService == null || !cacheService.isReady(current.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				String statsString = "Podcast (" + UiHelper.getActivityTitle(this, logoId) + ")";
			}
		}
	}

	/**
	 * Shares the seekBar field with getSeekBar and looks the view up if needed.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on each call. With the player prepared on this track, the bar
	 * takes the player's duration and position; otherwise it shows the position stored in the
	 * cache, or 0.
	 */
	final void updateProgressUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean active = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getCurrentIndex() == currentTrack;
			if (audioService.isPrepared() && active) {
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int dur = audioService.getDuration();
				if (dur > 0) {
					setTotalTime(TimeFormatter.formatMillis(dur));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// progressUpdater is posted only while playing, to run one second later.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null? playlist.getItem(currentTrack): null;
				if (cacheService != null && item != null) {
					int pos = cacheService.getInt(item.getUri());
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatMillis(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is set on each call and replaces the previous one.
			seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
			// The pause button shows only if the player is playing the shown track of this
			// playlist.
			updateButtons(audioService.isPlaying() && active);
		}
	}

	final void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Cancels only after setCurrentTime has looked up currentTimeText, and leaves the time
	 * visible.
	 */
	final void stopProgressTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.cancel();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	final void setCurrentTime(String timeStr) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeStr);
		}
	}
	
	/**
	 * Static so the receivers can call it with the activity; it shares the downloadProgress field
	 * with FileDownloaderReceiver.
	 */
	static void clearDownloadProgress(Podcast12038_Episode activity) {
		if (activity.downloadProgress == null) {
			activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
		}
		if (activity.downloadProgress != null) {
			activity.downloadProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		finish();
	}
	
	/**
	 * Ids 11 to 19 are the ones onCreateContextMenu adds; any other id goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Stream forces STREAM mode, while play in case 15 uses the preference read in onStart.
		case 14: // stream
			handled = true;
			startPlayback(PlayMode.STREAM);
			break;
		case 15: // play
			handled = true;
			startPlayback(playMode);
			break;
		case 16: // pause
			handled = true;
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case 17: // stop
			handled = true;
			if (isPlayerOnPlaylist()) {
				startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18: // rewind
			handled = true;
			if (isPlayerOnPlaylist()) {
				// The position reset in the cache applies to the playlist's current item. The seek
				// bar is zeroed only if this track is the active one.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						cacheService.putInt(firstItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 11: // download and play
			handled = true;
			// With no bound cache service, the request goes to AudioCacheService as an intent
			// carrying the URI and the autoplay flag.
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12: // download
			handled = true;
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13: // cancel download
			handled = true;
			if (cacheService != null) {
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 19: // delete
			handled = true;
			if (cacheService != null) {
			cacheService.deleteCached(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
			default:
				handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast12038);
		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				// On IllegalArgumentException from the parse, the text keeps the color from the
				// layout.
				statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// keep the default text color
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Both buttons and their container open the same context menu on a long press.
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
		// Looked up only while still -1; a negative result makes the action bar use the app name
		// as title.
		if (logoId == -1) {
			logoId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12038");
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.setupActionBar(bar, true, themeHelper.getResourceId(this, "button_grid"));
			if (logoId >= 0) {
				UiHelper.setActionBarTitle(bar, UiHelper.getActivityTitle(this, logoId));
			} else {
				UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
			}
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		if (savedInstanceState != null) {
			// The restored index is loaded in onStart once the playlist has been fetched.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast12038_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		LifecycleHelper.onCreate(this);
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Entries depend on the shown item: a remote item not yet cached offers download, cancel and
	 * stream, and a playable item offers play. Pause, stop, rewind and delete are added according
	 * to player and cache state. Nothing is added without a cache service and a playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isRemote() && !cacheService.isReady(getCurrentUri())) {
					if (downloadEnabled && isDownloadable(getCurrentUri())) {
						addContextItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addContextItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addContextItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus status = getCacheStatus(getCurrentUri(), CacheStatus.NONE);
					// Streaming is offered unless the item is streaming, downloading, downloaded,
					// playing or paused; NONE and QUEUED both allow it.
					boolean canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED  && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
					if (canStream) {
						addContextItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addContextItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addContextItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addContextItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addContextItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addContextItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// With no player bound, isCurrentTrackActive is false, so play is offered and
					// audioService.isPlaying is never reached.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addContextItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Reads the seekBar field directly, so rewind is offered only after the bar has
				// been looked up and has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addContextItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (cacheService.isReady(getCurrentUri())) {
					addContextItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The item references saved here are the ones updateMenuItems and onPrepareOptionsMenu
		// toggle.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				com.actionbarsherlock.widget.ShareActionProvider actionProvider = (com.actionbarsherlock.widget.ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					String content = "";
					String title = getTitle().toString();
					if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String pubDate = item.getDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						// Artist, album and date go in brackets after the title: title "Ep" with
						// artist "Ann", album "Live" and no date becomes "Ep (Ann, Live)",
						// followed by a space and the URI.
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date pubDate2 = DateParser.parse(pubDate);
									if (pubDate2 != null) {
										title += ", " + DateUtils.formatDateTime(this, pubDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									Date pubDate2 = DateParser.parse(pubDate);
									if (pubDate2 != null) {
										title += ", " + DateUtils.formatDateTime(this, pubDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							if (hasDate && !hasArtist && !hasAlbum) {
								Date pubDate2 = DateParser.parse(pubDate);
								if (pubDate2 != null) {
									title += DateUtils.formatDateTime(this, pubDate2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}
						content = title + " ";
						content += item.getUri();
					}
					} else {
						// With no playlist, the share text is the activity title alone.
						content = title;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, content));
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (artImage != null) {
			artImage.setImageDrawable(null);
			artImage.setBackgroundDrawable(null);
			artImage = null;
		}
	}

	/**
	 * A new intent reuses this instance. The manager's playlist replaces the current one only when
	 * it is not null, and a missing TRACK_INDEX keeps the shown track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist1 = Podcast12038_PlaylistManager.getCurrentPlaylist();
			if (playlist1 != null) {
				playlist = playlist1;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * Stop, download, cancel, delete and rewind act as the matching context menu actions; other
	 * ids go to UiHelper first and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (isPlayerOnPlaylist()) {
				startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.preferences:
			handled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			handled = true;
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			handled = true;
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.delete:
			handled = true;
			if (cacheService != null) {
			cacheService.deleteCached(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		case R.id.rewind:
			handled = true;
			if (isPlayerOnPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						cacheService.putInt(firstItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			if (playlist != null) {
				// Jumps to the playlist's current index; -1 means there is nothing to go to, and a
				// toast says so.
				int playIndex = playlist.getCurrentIndex();
				if (playIndex != -1) {
					loadTrack(playIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			if (!UiHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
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

	/**
	 * Recomputes every item each time the menu is prepared; here the cancel item also shows for
	 * QUEUED, and downloadEnabled must be set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int playIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isActive && playIndex != -1 && playIndex != currentTrack);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		if (downloadEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canDownload = item != null && item.isRemote() && !cacheService.isReady(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isReady(getCurrentUri()));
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
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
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
		// Stored under "Track" and read back in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		if (playlist == null) {
			playlist = Podcast12038_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast12038_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track already chosen wins over the intent's TRACK_INDEX, so returning to the
			// screen keeps the shown episode.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		// Read on every start, so a changed preference applies when the user returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		if (!playerBound && !playerBinding) {
			// The binding flag is set before bindService so that onStop unbinds even if the
			// connection has not been made yet.
			playerBinding = true;
			Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and unregistered and nulled in onStop; the
		// null check relies on that pairing.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast12038_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast12038_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast12038_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		// Has an effect only if audioService is already set, since updateProgressUi does nothing
		// without it.
		updateProgressUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves under the file name that AudioCacheServiceReceiver checks in load broadcasts; with
		// no bound service, the save is sent as an intent.
		if (cacheService != null) {
		cacheService.saveCache("Podcast12038_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12038_cache.dat");
			startService(intent);
		}
		// Unbinding also when only the binding flag is set covers a connection still pending; the
		// service fields are nulled so no method uses them after stop.
		if (playerBound || playerBinding) {
			unbindService(playerConnection);
			playerBound = false;
			playerBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cleared so the next start looks these views up again.
		statusText = null;
		seekBar = null;
		LifecycleHelper.onStop(this);
	}
}
