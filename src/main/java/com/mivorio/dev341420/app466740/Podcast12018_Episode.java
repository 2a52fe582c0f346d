/*
 * An activity that shows one podcast episode from a playlist, with play and pause buttons, a seek
 * bar, status text, download controls and sharing. onStart loads the playlist, shows the track,
 * binds the player and cache services and registers three broadcast receivers. onStop saves the
 * cache file, unbinds, unregisters and drops view references. Playback requests go to AudioService
 * as intents through startPlayerService, and downloads go through the bound cache or
 * AudioCacheService intents. audioService, audioCache, currentTrack, seekBar and downloadProgress
 * are package-private so the receivers and listeners can use them, and are null when the service
 * or view is absent.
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

public class Podcast12018_Episode extends SherlockActivity {
	/**
	 * Gates the download entries in the context menu and the download menu items in
	 * onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private ImageView frostingView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	/**
	 * Stays -1 until onCreate looks it up; a negative index makes the action bar show the app name
	 * instead of an activity title.
	 */
	int appIconId = -1;
	/**
	 * The playlist index of the shown episode, or -1 for none. It is saved under "Track" and
	 * compared with the player's index to decide whether the player is on this track.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;

	SeekBar seekBar;

	ProgressBar downloadProgress;

	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;

	Playlist playlist;

	/**
	 * Replaced in onStart by the preference value; context entry 15 plays with this mode.
	 */
	PlayMode playbackMode = PlayMode.STREAM;

	/**
	 * Bound to the looper of the thread that constructs the activity; the cache receiver posts its
	 * delayed task here.
	 */
	final Handler handler = new Handler();

	/**
	 * These menu items are captured in onCreateOptionsMenu and stay null until then, so every
	 * visibility update checks them first.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * updatePlayButtons attaches this listener or pauseClickListener to buttonsView, depending on
	 * whether the track is playing.
	 */
	private Podcast12018EpisodeActionListener playClickListener = new Podcast12018EpisodeActionListener(
			this, (byte) 0);

	private Podcast12018EpisodeClickListener pauseClickListener = new Podcast12018EpisodeClickListener(
			this, (byte) 0);

	private ServiceConnection playerConnection;

	private ServiceConnection cacheConnection;

	private Podcast12018_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast12018_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast12018_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	AudioService audioService;
	AudioCacheService audioCache;

	boolean playerBound;
	boolean cacheBound;

	/**
	 * The binding flags mark a bind request still in flight, so onStart and startPlayerService do
	 * not bind again; onStop clears them with the bound flags.
	 */
	private boolean playerBinding;

	private boolean cacheBinding;

	/**
	 * Wraps the blink task; stopProgressTimer starts it and startProgressTimer cancels it.
	 */
	private DelayedRunner progressTimer = new DelayedRunner(
			new Podcast12018EpisodeBlinkTask(this));

	/**
	 * refreshProgress posts this task on the seek bar 1000 ms later while the player is playing.
	 */
	Runnable progressUpdater = new Podcast12018EpisodeProgressTask(this);
	boolean cacheReady;

	public Podcast12018_Episode() {
		playerConnection = new Podcast12018EpisodeAudioConnection(this);
		// The service connections are created here because they need a reference to this activity.
		cacheConnection = new Podcast12018EpisodeCacheConnection(this);
	}

	/**
	 * Looks the bar up only when the field is null; onStop clears the field so a restarted
	 * activity finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Returns the cache's state for uri unless it is NONE or the cache is unbound. For example,
	 * DOWNLOADED stays DOWNLOADED, while NONE with default PLAYING gives PLAYING.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus status = audioCache != null ? audioCache.getItemState(uri)
				: CacheStatus.NONE;
		status = status == CacheStatus.NONE ? defaultStatus : status;
		return status;
	}

	/**
	 * Redraws the screen for the item at index and makes it the current track. If there is no
	 * playlist or no item at that index, nothing changes, including currentTrack.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				currentTrack = index;

				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// A parsable date becomes a relative span with one-minute resolution (60000 ms)
				// and abbreviated units; an unparsable date is shown as raw text.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date parsed = DateParser.parse(item.getDate());
					Date now = new Date();
					if (parsed != null) {
						date = DateUtils.getRelativeTimeSpanString(
								parsed.getTime(), now.getTime(), 60000L,
								DateUtils.FORMAT_ABBREV_RELATIVE
										| DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);

				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);

				// The counter is one-based. Index 2 in a ten-item playlist is formatted through
				// x_of_y with 3 and 10.
				if (currentTrack != -1 && playlist != null) {
					String trackString = getString(R.string.x_of_y,
							currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);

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

				TextView descriptionText = (TextView) findViewById(R.id.description_text);

				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);

				// A null artist is treated as empty, which hides the heading, line and text
				// together.
				String artist = item.getArtist() != null ? item.getArtist() : "";
				if (artist.length() > 0) {
					if (artistLabel != null)
						artistLabel.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null)
						artistLabel.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				// The cache status and saved position are applied before the duration and menu
				// updates that follow.
				updateStatusFor(item.getUri());
				restoreProgress(item.getUri());

				// The item duration is in seconds and the bar works in milliseconds, so 1800
				// seconds gives a max of 1,800,000. A duration of 0 leaves the total time and max
				// untouched.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoItem();
				updateDownloadMenu();

				// With the player bound, the buttons and status follow the service's current
				// state. The state branches mirror AudioServiceReceiver's STATE_CHANGED handling
				// but read the service directly.
				if (audioService != null) {
					updatePlayButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();

					if (state == PlaybackState.Playing) {
						refreshProgress();
						startProgressTimer();
						CacheStatus status = resolveStatus(getCurrentUri(),
								CacheStatus.PLAYING);
						showStatus(status);
					} else if (state == PlaybackState.Paused) {
						stopProgressTimer();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						startProgressTimer();
						CacheStatus status = resolveStatus(getCurrentUri(),
								CacheStatus.STOPPED);
						showStatus(status);
					} else if (state == PlaybackState.Preparing) {
						startProgressTimer();

						if (playlist != null) {
							AudioItem current = playlist.getItem(currentTrack);
							if (current != null) {
								if (current.isRemote()
										&& (audioCache == null || !audioCache
												.isReady(current.getUri()))) {
									showStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String trackerLabel = "Podcast (" + UiHelper.getActivityTitle(this,
						appIconId) + ")";
			}
		}
	}

	/**
	 * Starts the service first, so it runs as a started service independent of the binding. Then
	 * it binds only if neither bound nor already binding; when already bound, it refreshes the
	 * progress at once.
	 */
	void startPlayerService(Intent playIntent) {
		startService(playIntent);

		if (!playerBound) {
			playerBinding = true;
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshProgress();
		}
	}

	/**
	 * Adds an entry only when the menu has no item with that id yet, so no id appears twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleResId);
		}
	}

	/**
	 * STOPPED and READY clear the status text, and every other status shows its own label.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the current track. Local files and assets play directly, and live
	 * streams or non-remote items do nothing. Items ready in the cache play from it. With the
	 * cache not ready, STREAM mode streams and other modes start a download when canDownload
	 * allows. Without a bound cache, remote items only show an error toast.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// When the player is bound, it gets this playlist and is made active before any play
			// intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent playIntent = new Intent(
							"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
							currentTrack);
					playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
							2);
					// Playback starts where the seek bar points, and that position is also saved
					// in the cache for this item.
					int position = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", position);
					if (audioCache != null) {
						audioCache.putInt(item.getUri(), position);
					}

					showStatus(CacheStatus.PLAYING);

					startPlayerService(playIntent);
				} else if (item.isLiveStream() || !item.isRemote()) {
					// nothing to play through the cache for this item
				} else if (audioCache != null) {
					if (audioCache.isReady(item.getUri())) {
						Intent playIntent = new Intent(
								"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
								currentTrack);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
								2);

						int position = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO",
								position);
						audioCache.putInt(item.getUri(), position);

						// The status reads STREAMING only if the service is already streaming this
						// same file; otherwise it reads PLAYING.
						if (audioService != null
								&& isCurrentFile(audioService.getCurrentItem().getUri())
								&& audioService.isStreaming()) {
							showStatus(CacheStatus.STREAMING);
						} else {
							showStatus(CacheStatus.PLAYING);
						}

						startPlayerService(playIntent);
					} else if (mode == PlayMode.STREAM) {
						Intent playIntent = new Intent(
								"com.mivorio.dev341420.app466740.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX",
								currentTrack);
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
								2);
						int position = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO",
								position);
						audioCache.putInt(item.getUri(), position);

						// In stream mode the label is reversed: PLAYING only when the service is
						// already playing this file locally, otherwise STREAMING.
						if (audioService != null
								&& isCurrentFile(audioService.getCurrentItem().getUri())
								&& audioService.isPlayingLocalFile()) {
							showStatus(CacheStatus.PLAYING);
						} else {
							showStatus(CacheStatus.STREAMING);
						}

						startPlayerService(playIntent);
					} else if (canDownload(item.getUri())) {
						String url = item.getUri();
						if (url != null && url.length() > 0) {
							if (StorageHelper.isExternalStorageAvailable()) {
								audioCache.putInt(item.getUri(), getSeekPosition());
								// This is the same download call the download-and-play entry
								// makes. A false return means the download did not start, which is
								// shown as a long toast.
								if (!audioCache.download(url, false, true)) {
									Toast.makeText(this,
											R.string.error_unable_to_start_download,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										this,
										R.string.error_external_storage_not_available,
										Toast.LENGTH_LONG).show();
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

	/**
	 * A true argument means playing: it hides play, shows pause and routes clicks on buttonsView
	 * to the pause listener. False does the reverse.
	 */
	void updatePlayButtons(boolean updateOnClick) {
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
			buttonsView
					.setOnClickListener(updateOnClick ? pauseClickListener
							: playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(updateOnClick ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(updateOnClick ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only with a bound cache and an item state other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. For example, NONE or PAUSED gives true.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getItemState(uri);

			if (status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING) {
				canDownload = true;
			}
		}

		return canDownload;
	}

	/**
	 * Checks only that the service holds this same playlist, not which track it is on or whether
	 * it is playing.
	 */
	private boolean isPlaylistTrackPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getItemState(uri);
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Adds a check that the service's current index is the shown track; play or pause state is
	 * still not checked.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService
						.getCurrentIndex() == this.currentTrack;
	}

	/**
	 * Empty names never match, even though getCurrentUri returns "" when no item is shown.
	 */
	final boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0
				&& fileName.equals(getCurrentUri());
	}

	/**
	 * Records PAUSED in the cache before sending the PAUSE intent, and only when the player is on
	 * the shown track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null
				&& isCurrentTrackPlaying()) {
			if (audioCache != null)
				audioCache.putItem(getCurrentUri(), CacheStatus.PAUSED);
			Intent pauseIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	final void showStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * Returns the seek bar's progress in its own units, or 0 when the layout has no bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Leaves the status text unchanged while the cache service is unbound.
	 */
	final void updateStatusFor(String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getItemState(uri);
			showStatus(status);
		}
	}

	/**
	 * Returns "" rather than null when there is no playlist or no item at currentTrack, so callers
	 * can call equals and length directly.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack)
				: null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Moves the bar only for a stored position above 0; a saved 0 leaves the bar where it is.
	 */
	final void restoreProgress(String fileName) {
		if (audioCache != null) {
			int position = audioCache.getInt(fileName);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}

	/**
	 * The goto item is shown when the player holds this playlist and the playlist's current index
	 * differs from the shown track. The menu is invalidated only when the visibility actually
	 * flips.
	 */
	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean isVisible = gotoCurrentTrackItem
					.isVisible();
			boolean canShow = audioService != null && currentTrack != -1
					&& this.isPlaylistTrackPlaying()
					&& (playlist == null || playlist
							.getCurrentIndex() != currentTrack);

			if (isVisible != canShow) {
				gotoCurrentTrackItem.setVisible(canShow);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Computes the download, cancel and delete visibilities from the cache state of the current
	 * item. A remote item not yet ready is downloadable. Cancel needs DOWNLOADING, and delete
	 * needs a remote, ready item. With no cache or playlist, all three are hidden, and
	 * invalidateOptionsMenu runs only when something changed.
	 */
	final void updateDownloadMenu() {
		boolean change = false;
		if (audioCache != null && playlist != null) {
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean isDownloadable = currentItem != null
					&& currentItem.isRemote()
					&& !audioCache.isReady(currentUri);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean canShow = isDownloadable && canDownload(currentUri);

				if (isVisible != canShow) {
					downloadItem.setVisible(canShow);
					change = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean canShow = isDownloadable
						&& (audioCache != null && audioCache
								.getItemState(currentUri) == CacheStatus.DOWNLOADING);

				if (isVisible != canShow) {
					cancelDownloadItem.setVisible(canShow);
					change = true;
				}
			}

			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean canShow = currentItem != null && currentItem.isRemote()
						&& audioCache.isReady(getCurrentUri());

				if (isVisible != canShow) {
					deleteItem.setVisible(canShow);
					change = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				change = true;
			}
			if (cancelDownloadItem != null
					&& cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				change = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				change = true;
			}
		}

		if (change) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Unlike refreshProgress, this keeps an existing seekBar reference and looks the view up only
	 * when the field is null.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again and does nothing without the bar or a bound player. When
	 * the player is prepared on this track, the bar and times come from the service, and a 1000 ms
	 * update is posted while playing. Otherwise the bar shows the cache's saved position for the
	 * item, or 0.
	 */
	final void refreshProgress() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean isPlaylistLoaded = playlist != null
						&& playlist
								.isSamePlaylist(audioService.getPlaylist());

				boolean isTrackLoaded = isPlaylistLoaded
						&& audioService.getCurrentIndex() == currentTrack;

				if (audioService.isPrepared() && isTrackLoaded) {
					seekBar.setMax(audioService.getDuration());

					int position = audioService.getPosition();

					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter
								.formatMillis(position));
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
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					AudioItem currentItem = playlist != null ? playlist
							.getItem(currentTrack) : null;
					if (audioCache != null && currentItem != null) {
						int position = audioCache.getInt(currentItem.getUri());
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.formatMillis(position));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						// With no cache or item, the bar is zeroed but the current-time text is
						// left as it was.
						seekBar.setProgress(0);
					}
				}

				// The seek listener is attached again on every refresh, along with the play button
				// state.
				seekBar.setOnSeekBarChangeListener(new Podcast12018EpisodeSeekListener(this));
				// The buttons show the playing state only when the player is playing and is on
				// this track.
				updatePlayButtons(audioService.isPlaying()
						&& isTrackLoaded);
			}
		}
	}

	/**
	 * Starts progressTimer, the runner around the blink task; called when playback pauses.
	 */
	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Cancels progressTimer and makes the current time visible. It does nothing until
	 * setCurrentTime has looked up currentTimeText.
	 */
	final void startProgressTimer() {
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.cancel();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		// The lifecycle helper is notified before finish closes the activity.
		finish();
	}

	/**
	 * Handles the context entries added in onCreateContextMenu: 15 play in the preferred mode, 14
	 * stream, 16 pause, 17 stop, 11 download and play, 12 download, 13 cancel, 18 rewind and 19
	 * delete.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 15:
			startPlayback(playbackMode);
			handled = true;
			break;
		case 14:
			startPlayback(PlayMode.STREAM);
			handled = true;
			break;
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			handled = true;
			break;
		case 17:
			if (isPlaylistTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			handled = true;
			break;
		// With the cache bound, download is called directly. Otherwise a DOWNLOAD intent with
		// AUTOPLAY true goes to the cache service, and the cache receiver later acts on that
		// AUTOPLAY when the DOWNLOADED broadcast arrives.
		case 11:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						true);
				startService(downloadIntent);
			}

			handled = true;
			break;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						false);
				startService(downloadIntent);
			}
			handled = true;
			break;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}

			handled = true;
			break;
		// Rewind seeks the player to 0 and zeroes the saved position of the playlist's current
		// item, which may differ from the shown one. The bar is reset only when the shown track is
		// the player's track.
		case 18:
			if (isPlaylistTrackPlaying()) {
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.putInt(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		// Deletion runs through the bound cache or a DELETE intent; the DELETED broadcast then
		// updates the screen through the cache receiver.
		case 19:
			if (audioCache != null) {
				audioCache.deleteCached(getCurrentUri());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}

			handled = true;
			break;
		}

		// Ids not listed above are passed on to the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast12018);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// If parsing fails, the layout's own text color stays in place.
			try {
				statusText.setTextColor(ColorParser
						.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the button container are registered so a long press opens the
			// context menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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

		// The activity index picks the action bar title; a negative result falls back to the app
		// name.
		if (appIconId == -1) {
			appIconId = UiHelper
					.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12018");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true,
					themeHelper.getResourceId(this, "button_grid"));
			if (appIconId >= 0) {
				UiHelper.setActionBarTitle(actionBar,
						UiHelper.getActivityTitle(this, appIconId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			frostingBackground.setBackgroundColor(0x7F333333);
		}

		// Restores the saved track index, which onStart then shows because currentTrack is no
		// longer -1.
		if (savedInstanceState != null) {
			int restored = savedInstanceState
					.getInt("Track");

			currentTrack = restored;

			if (playlist != null && this.currentTrack != -1) {
				this.showTrack(this.currentTrack);
			}
		}

		if (playlist != null && this.currentTrack == -1) {
			Intent activationIntent = getIntent();

			if (activationIntent != null) {
				int trackIndex = activationIntent.getIntExtra(
						"TRACK_INDEX", -1);

				this.playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
				this.showTrack(trackIndex);
			}
		}

		LifecycleHelper.onCreate(this);
		// Lets the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the menu only with a bound cache and a loaded playlist. Local or already-cached items
	 * get play, pause and stop entries. Remote items not yet cached get download, cancel, stream,
	 * pause and stop entries. Rewind and delete depend on the bar and the cache for both kinds.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && this.playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				if (item == null || !item.isRemote()
						|| audioCache.isReady(getCurrentUri())) {
					if (audioService != null) {
						if (!isCurrentTrackPlaying()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						if (isCurrentTrackPlaying()
								&& audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isCurrentTrackPlaying()
								&& (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With the player unbound, isCurrentTrackPlaying is false, so the
						// condition short-circuits before touching audioService and play is always
						// added.
						if (!isCurrentTrackPlaying()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				} else {
					if (downloadsEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String uri = getCurrentUri();

					// Stream is offered only when the state is not STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED. For example, NONE or CANCELLED adds it.
					if (audioCache != null) {
						CacheStatus status = audioCache.getItemState(uri);
						if (status != CacheStatus.STREAMING) {
							if (status != CacheStatus.DOWNLOADING) {
								if (status != CacheStatus.DOWNLOADED) {
									if (status != CacheStatus.PLAYING) {
										if (status != CacheStatus.PAUSED) {
											addMenuItem(menu, 14, R.string.audio_context_menu_stream);
										}
									}
								}
							}
						}
					}

					// isCurrentTrackPlaying being true implies audioService is non-null before
					// isPlaying and isPaused are called.
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}

				// Rewind is offered only while the bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isReady(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		// Dialog id 0 builds the about dialog; any other id goes to the superclass.
		switch (id) {
		case 0:
			return AboutDialogHelper.createAboutDialog(this);
		}
		result = super.onCreateDialog(id);

		return result;
	}

    @SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					String shareText = "";
					String activityTitle = this.getTitle().toString();

					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);

						if (item != null) {
							String shareTitle = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String episodeDate = item.getDate();

							boolean hasArtist = artist != null
									&& artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasEpisodeDate = episodeDate != null
									&& episodeDate.length() > 0;

							// Extra details are added in parentheses after the title. For example,
							// title "Ep 1" with artist "A" and no album or date becomes "Ep 1
							// (A)", followed by a space and the item URI.
							if (hasArtist || hasAlbum || hasEpisodeDate) {
								shareTitle += " (";
								if (hasArtist) {
									shareTitle += artist;
									if (hasAlbum) {
										shareTitle += ", " + album;
									}
									if (hasEpisodeDate) {
										Date parsed = DateParser
												.parse(episodeDate);
										if (parsed != null) {
											shareTitle += ", "
													+ DateUtils.formatDateTime(
															this,
															parsed.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasAlbum) {
									shareTitle += album;
									if (hasEpisodeDate) {
										Date parsed = DateParser
												.parse(episodeDate);
										if (parsed != null) {
											shareTitle += ", "
													+ DateUtils.formatDateTime(
															this,
															parsed.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}

								if (hasEpisodeDate) {
									Date parsed = DateParser
											.parse(episodeDate);
									if (parsed != null) {
										shareTitle += DateUtils.formatDateTime(
												this, parsed.getTime(),
												DateUtils.FORMAT_ABBREV_ALL
														| DateUtils.FORMAT_SHOW_DATE);
									}
								}

								shareTitle += ")";
							}

							// With a playlist but no item at currentTrack, shareText stays empty;
							// with no playlist, the activity title is shared.
							shareText = shareTitle + " " + item.getUri();
						}
					} else {
						shareText = activityTitle;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setType("text/plain");
					// The share text goes inside the listening_to format string as plain text.
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, shareText));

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
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// The frosting view's drawables are released and the reference dropped after the
		// superclass is destroyed.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Storing the new intent means later getIntent calls in onStart read the latest
			// TRACK_INDEX.
			this.setIntent(intent);

			Playlist newPlaylist = Podcast12018_PlaylistManager.getCurrentPlaylist();

			// The playlist is replaced only when the manager has one; a missing TRACK_INDEX keeps
			// the shown track.
			if (newPlaylist != null) {
				this.playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (trackIndex != -1) {
				this.showTrack(trackIndex);
			}
		}
	}

	/**
	 * Options items mirror the context entries, but download here never autoplays and cancel is a
	 * no-op without a bound cache.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (isPlaylistTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						false);
				startService(downloadIntent);
			}

			handled = true;
			break;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			handled = true;
			break;
		// Jumps to the playlist's current index, or shows a toast when there is no current track
		// or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					showTrack(current);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.rewind:
			if (isPlaylistTrackPlaying()) {
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem lastItem = playlist.getCurrentItem();
					if (lastItem != null) {
						audioCache.putInt(lastItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteCached(getCurrentUri());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}

			handled = true;
			break;
		// Other items go first to UiHelper's shared handling and only then to the superclass.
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
	 * Recomputes every visibility each time the menu is shown, unlike updateDownloadMenu, which
	 * only flips changed items. Here cancel covers QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isLoaded = playlist
						.isSamePlaylist(audioService.getPlaylist());

				int current = playlist.getCurrentIndex();

				gotoCurrentTrackItem.setVisible(isLoaded && current != -1
						&& current != currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && audioCache != null && playlist != null) {
			String currentUri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean isDownloadable = currentItem != null
					&& currentItem.isRemote()
					&& !audioCache.isReady(currentUri);

			if (downloadItem != null) {
				downloadItem
						.setVisible(isDownloadable && canDownload(currentUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem
						.setVisible(isDownloadable
								&& isQueuedOrDownloading(currentUri));
			}

			if (deleteItem != null) {
				deleteItem
						.setVisible(currentItem != null && currentItem.isRemote()
								&& audioCache
										.isReady(getCurrentUri()));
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// onCreate reads this key back to restore the shown track after recreation.
		outState.putInt("Track", this.currentTrack);
	}

	/**
	 * The order matters: the playlist is loaded first so showTrack can draw. The track comes from
	 * the saved currentTrack or the starting intent. Both services are then bound and the
	 * receivers registered. refreshProgress only takes effect if audioService is already set,
	 * because bindService connects asynchronously.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		if (playlist == null) {
			playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast12018_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				this.showTrack(currentTrack);
			} else {
				Intent startIntent = this.getIntent();

				if (startIntent != null) {
					int trackIndex = startIntent.getIntExtra(
							"TRACK_INDEX", -1);
					if (trackIndex != -1) {
						this.showTrack(trackIndex);
					}
				}
			}
		}

		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// Checking both flags stops a second onStart from binding again while the first request is
		// still connecting.
		if (!playerBound && !playerBinding) {
			playerBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// The bind intent carries player type 2, the same type used on play intents and
			// required by the state receiver.
			bindIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
					2);
			this.bindService(bindIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent bindIntent = new Intent(
					"com.mivorio.dev341420.app466740.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			this.bindService(bindIntent, cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and clears the field so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast12018_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// The filter also includes the DOWNLOADED action, which FileDownloaderReceiver's branches
		// do not handle.
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast12018_Episode$FileDownloaderReceiver(
					this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast12018_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		refreshProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the file name that the cache receiver's LOADED branch matches,
		// either directly or through a SAVE_CACHE intent when unbound.
		if (audioCache != null) {
			audioCache.saveCache("Podcast12018_cache.dat");
		} else {
			Intent saveIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME",
					"Podcast12018_cache.dat");

			startService(saveIntent);
		}

		// Unbinding also covers a bind still in flight. Clearing the flags and audioService lets
		// onStart bind again and makes handlers skip service calls meanwhile.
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

		// Cached view references are dropped so lazy lookups find the views again after a restart.
		statusText = null;

		seekBar = null;

		LifecycleHelper.onStop(this);
	}
}
