/*
 * Shows one track of the podcast playlist with its text, play and pause controls, seek bar and
 * status line, and offers play, stream, download, cancel, delete, rewind and stop from a context
 * menu and the options menu. onStart loads the playlist from Podcast12023_PlaylistManager, shows
 * the track, binds AudioService and AudioCacheService and registers three broadcast receivers.
 * onStop reverses this by saving the cache, unbinding, clearing the service fields and
 * unregistering the receivers. Commands go to the bound service instances directly, or as start
 * intents with the same extras when the cache service is not bound. The receivers call back into
 * package-private methods here, such as setStatus, updateCacheMenuItems and showTrack, and most
 * status and menu decisions read the per-URI state and saved position kept by the cache service.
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

public class Podcast12023_Episode extends SherlockActivity {
	/**
	 * This private static field is assigned only here. When it is false, the context menu offers
	 * no download items and onPrepareOptionsMenu hides the download, cancel and delete items.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * It is package-private so the connection and the receivers can reach it, and onStop sets it
	 * to null. Uses below check it for null directly or through isPlayingPlaylist and
	 * isCurrentTrackPlaying.
	 */
	AudioService audioService;
	private Podcast12023_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast12023_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * bindPending marks a bindService call whose connection has not yet been cleared. onStart
	 * binds only when both flags are false, startPlayback binds whenever serviceBound is false,
	 * and onStop unbinds if either flag is set.
	 */
	boolean serviceBound;
	private boolean bindPending;
	/**
	 * This is the same pair for the cache service, and only onStart and onStop check it.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindPending;
	AudioCacheService audioCacheService;
	private Podcast12023_Episode$AudioCacheServiceReceiver cacheReceiver;
	boolean updatePending;
	/**
	 * It stays -1 until onCreate looks up this activity's index through UiHelper. A negative value
	 * makes the action bar show the app name instead.
	 */
	int displayMode = -1;
	/**
	 * Index in the playlist of the shown track, or -1 for none. The receivers read it to match
	 * broadcasts. showTrack sets it only when the playlist has an item at that index, and onCreate
	 * restores it from saved state.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * Every onStart replaces it with the preference default. The play item (id 15) passes it to
	 * playWithMode, where only STREAM plays an uncached remote item directly.
	 */
	PlayMode playMode = PlayMode.STREAM;

	// ActionBarSherlock
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Views
	private static ThemeHelper themeHelper = new ThemeHelper();
	private TextView statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private ImageView artImageView;

	// Handler
	final Handler handler = new Handler();

	// Data
	Playlist playlist;

	// Listeners
	private Podcast12023EpisodePlayListener playClickListener = new Podcast12023EpisodePlayListener(this);
	private Podcast12023EpisodePauseListener pauseClickListener = new Podcast12023EpisodePauseListener(this);

	// Service connection
	private ServiceConnection audioServiceConnection = new Podcast12023EpisodeAudioConnection(
			this);
	/**
	 * Both connection objects go to bindService in onStart and to unbindService in onStop. Android
	 * identifies a binding by this object, so these fields must not be replaced while bound.
	 */
	private ServiceConnection cacheServiceConnection = new Podcast12023EpisodeCacheConnection(
			this);

	// Started while playback is paused, cancelled otherwise
	private DelayedRunner playlistLoader = new DelayedRunner(new ProgressLoopTask(this));
	/**
	 * updateProgressUi posts it on the seek bar for 1000 ms later whenever the service is playing
	 * the shown track.
	 */
	Runnable progressRunnable = new Podcast12023EpisodeProgressTask(this);

	/**
	 * Skips ids already in the menu, so a repeated call for the same id adds nothing. New items
	 * get group NONE and order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int text) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, 0, text);
		}
	}

	/**
	 * Returns the seek bar value in milliseconds, since showTrack sets the max to duration*1000,
	 * or 0 when the bar cannot be found. playWithMode sends this value as SEEK_TO.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Looks the bar up lazily and caches it in seekBar. onStop clears the field, so the first call
	 * after a restart finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Package-private for the receivers. Like the other setters, it caches the view on first
	 * lookup and does nothing if the layout has no such view.
	 */
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * STOPPED and READY blank the status line, and every other state shows its CacheStatus label.
	 * Any value other than those two is dereferenced, so status must not be null.
	 */
	final void setStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if (status == CacheStatus.STOPPED
					|| status == CacheStatus.READY) {
				statusText.setText("");

			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * True only when the cache service is bound and the item is not QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. PAUSED, CANCELLED, ERROR and NONE all allow a new download, and an
	 * unbound cache allows none.
	 */
	private boolean isDownloadable(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getItemState(fromUri);
			return status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING;

		} else {
			return false;
		}
	}

	/**
	 * True when the bound service holds this screen's playlist, whatever track it is on.
	 * isCurrentTrackPlaying below also requires the shown index. Neither checks whether audio is
	 * actually playing.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getCurrentIndex() == trackIndex;
	}

	/**
	 * Rejects null and empty first, so an empty URI never matches the empty string getCurrentUri
	 * returns when no track is shown.
	 */
	final boolean isCurrentUri(String uri) {
		if (uri != null && uri.length() > 0) {
			String currentUri = getCurrentUri();
			return uri.equals(currentUri);

		} else {
			return false;
		}
	}

	/**
	 * Decides the cancel items and returns false whenever the cache service is not bound.
	 */
	private boolean isQueuedOrDownloading(String fromUri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getItemState(fromUri);

			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING) {
				return true;

			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Acts only when the service is on this playlist at the shown index. The cache records PAUSED
	 * for the current URI before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			// Player is initialized
			if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getCurrentIndex() == trackIndex) {
				if (audioCacheService != null) {
					audioCacheService
							.putItem(getCurrentUri(), CacheStatus.PAUSED);
				}

				// Pause using intent
				Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	/**
	 * Starts the shown track in one of three ways. Live streams and assets play at once, and a
	 * remote item the cache reports ready plays from the cache. Otherwise, STREAM mode plays the
	 * item over the network, and any other mode starts a download with autoplay if isDownloadable
	 * allows it. Items that are local files or not remote, and are neither live streams nor
	 * assets, match no branch. Each play path stores the seek position under the item's URI and
	 * sends PLAY with TRACK_INDEX, PLAYER_TYPE 2 and SEEK_TO.
	 */
	void playWithMode(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The service gets this playlist before the PLAY intent, so TRACK_INDEX refers to
				// the same list. Without a bound service the intent still goes out, and
				// startPlayback binds.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLiveStream() || item.isAsset()) {
					// Just play, do not check cache
					Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
					intent.putExtra(
							"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
							2);

					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUri(),seekPosition);
					}

					setStatus(CacheStatus.PLAYING);
					startPlayback(intent);

				} else if (!item.isLocalFile() && item.isRemote()) {
					// Mp3
					if (audioCacheService != null) {
						if (audioCacheService.isReady(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra(
									"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
									2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
							audioCacheService.putInt(item.getUri(),seekPosition);

							// When the service is already on this URI, the label follows its real
							// source (STREAMING while streaming). Otherwise this cached path
							// assumes PLAYING.
							if(audioService != null
									&& isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								setStatus(CacheStatus.STREAMING);
							} else {
								setStatus(CacheStatus.PLAYING);
							}
							startPlayback(intent);
						} else if (playMode == PlayMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra(
									"com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
									2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);
							audioCacheService.putInt(item.getUri(), seekPosition);

							// The network path assumes STREAMING unless the service is already on
							// this URI and playing a local file.
							if(audioService != null
									&& isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								setStatus(CacheStatus.PLAYING);
							} else {
								setStatus(CacheStatus.STREAMING);
							}
							startPlayback(intent);

							// Download
						} else if (isDownloadable(item.getUri())) {
							String fromUri = item.getUri();

							// The seek position is saved under the URI before the download starts
							// with autoplay, the same call the download-and-play item makes. A
							// failed start or missing external storage only shows a toast.
							if (fromUri != null && fromUri.length() > 0) {
								// Start download and autoplay
								if (StorageHelper.isExternalStorageAvailable()) {
									int position = getSeekPosition();
									audioCacheService.putInt(item.getUri(), position);

									boolean success = audioCacheService
											.download(fromUri, false, true);
									if (!success) {
										Toast.makeText(
												this,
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
						Toast.makeText(this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	final void startProgressLoop() {
		if (playlistLoader != null) {
			playlistLoader.start();
		}
	}

	/**
	 * Cancels the loop and shows the time label again, but only once timeCurrentView has been
	 * looked up. Before that, neither step happens.
	 */
	final void stopProgressLoop() {
		if (playlistLoader != null && timeCurrentView != null) {
			playlistLoader.cancel();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons and points the shared buttons container at
	 * the matching listener, so tapping that area pauses while playing and plays otherwise.
	 */
	void setPlayControls(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener
					: playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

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
	 * Looks up the bar again on every call and does nothing without a bound audio service. When
	 * the service has prepared the shown track, the bar follows the live duration and position.
	 * Otherwise it shows the position saved in the cache for the track's URI, and a saved value of
	 * 0 or less shows 0:00.
	 */
	final void updateProgressUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean isPlayingPlaylist = playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentTrack = isPlayingPlaylist
						&& audioService.getCurrentIndex() == trackIndex;

				if (audioService.isPrepared() && isCurrentTrack) {
					seekBar.setMax(audioService.getDuration());
					int currentProgress = audioService.getPosition();
					if (currentProgress > 0) {
						seekBar.setProgress(currentProgress);
						setCurrentTime(TimeFormatter
								.formatMillis(currentProgress));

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
						seekBar.postDelayed(progressRunnable, 1000L);
					}

				} else {
					AudioItem track = null;
					if (playlist != null) {
						track = playlist.getItem(trackIndex);
					}

					if (audioCacheService != null && track != null) {
						int position = audioCacheService.getInt(track.getUri());
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.formatMillis(position));

						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}

					} else {
						// Without a cache service or track, the bar returns to 0 but the time
						// label keeps its previous text.
						seekBar.setProgress(0);
					}
				}

				// A new listener is attached on every call. The controls show pause only when the
				// service is playing this exact track.
				seekBar.setOnSeekBarChangeListener(new Podcast12023EpisodeSeekListener(this));
				setPlayControls(audioService.isPlaying() ? isCurrentTrack
						: false);
			}
		}
	}

	/**
	 * Does nothing if the index has no item. Otherwise trackIndex is set before any view is
	 * filled, because refreshStatus, restoreProgress, updateCacheMenuItems and the state block
	 * below all read the track through trackIndex and getCurrentUri.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(index);

			if (track == null) {
				return;
			}

			trackIndex = index;
			String title = track.getTitle();
			String desc = track.getDescription();
			String dateStr = "";

			// A date that DateParser understands is shown relative to now, to the minute, with
			// abbreviated units. An unparsable date string is shown as is, and a missing one hides
			// the date view.
			if (track.getDate() != null
					&& track.getDate().length() > 0) {
				Date date = DateParser.parse(track.getDate());
				Date now = new Date();

				if (date != null) {
					dateStr = DateUtils.getRelativeTimeSpanString(
							date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
									DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				} else {
					dateStr = track.getDate();
				}
			}

			TextView titleText = (TextView) findViewById(R.id.title_text);
			if (titleText != null) {
				titleText.setText(title);
			}

			TextView trackText = (TextView) findViewById(R.id.track_text);
			if (trackIndex != -1 && playlist != null) {
				// The count is 1-based for display, so trackIndex 0 in a 12-item playlist fills
				// x_of_y with 1 and 12.
				String trackString = getString(R.string.x_of_y, trackIndex + 1,
						playlist.size());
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

			TextView descText = (TextView) findViewById(R.id.description_text);
			if (descText != null) {
				if (desc != null) {
					descText.setText(desc);
				} else {
					descText.setText(getString(R.string.no_description));
				}
			}

			TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
			View artistLine = findViewById(R.id.artist_line);
			TextView artistText = (TextView) findViewById(R.id.artist_text);

			// The artist heading, divider and text appear or hide together, depending on whether
			// the artist is non-empty.
			String artist = track.getArtist() != null ? track.getArtist() : "";
			if(artist.length() > 0) {
				if(artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if(artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if(artistText != null) {
					artistText.setText(artist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if(artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if(artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if(artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			// Status and saved progress come from the cache first. A duration in seconds then sets
			// the total label and the bar max in milliseconds: 90 seconds gives a max of 90000,
			// matching the millisecond positions the service reports.
			refreshStatus(track.getUri());
			restoreProgress(track.getUri());

			if(track.getDuration() > 0) {
				int duration = track.getDuration();
				setTotalTime(TimeFormatter.formatSeconds(duration));
				if(getSeekBar() != null) {
					seekBar.setMax(duration * 1000);
				}
			}

			updateGotoItem();
			updateCacheMenuItems();

			// With a bound service, the controls and status follow its current PlaybackState in
			// the same way as the audio receiver's STATE_CHANGED branch.
			if (audioService != null) {
				setPlayControls(audioService.isPlaying());

				PlaybackState state = audioService.getPlaybackState();
				if (state == PlaybackState.Playing) {
					updateProgressUi();
					stopProgressLoop();
					setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
				} else if (state == PlaybackState.Paused) {
					startProgressLoop();
					setStatus(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					resetProgress();
					stopProgressLoop();
					setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					stopProgressLoop();

					if (playlist != null) {
						// Check if track can be downloaded, if it isn't then
						// we're just buffering
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote()) {
							if (audioCacheService == null ? true : !audioCacheService
									.isReady(audioItem.getUri())) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
			}

			String category_name = "Podcast (" + UiHelper.getActivityTitle(this, displayMode) + ")";
		}
	}

	/**
	 * Leaves the status line unchanged when the cache service is not bound.
	 */
	final void refreshStatus(String fromUri) {
		if (audioCacheService != null) {
			setStatus(audioCacheService.getItemState(fromUri));
		}
	}

	/**
	 * Prefers the cache's state for the URI and falls back to the player's state only when the
	 * cache is unbound or reports NONE. A DOWNLOADED track whose player stops still shows
	 * DOWNLOADED, while a track unknown to the cache gets STOPPED, which setStatus renders as
	 * blank.
	 */
	final CacheStatus resolveStatus(String fromUri, CacheStatus playerStatus) {
		CacheStatus status;
		if (audioCacheService != null) {
			status = audioCacheService.getItemState(fromUri);

		} else {
			status = CacheStatus.NONE;
		}

		if(status == CacheStatus.NONE) {
			status = playerStatus;
		}

		return status;
	}

	/**
	 * Only positive saved positions move the bar, so a track with nothing saved keeps what the bar
	 * showed before.
	 */
	final void restoreProgress(String fromUri) {
		if (audioCacheService != null) {
			int progress = audioCacheService.getInt(fromUri);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter
						.formatMillis(progress));
			}
		}
	}

	/**
	 * Empty string when there is no playlist or trackIndex names no item in it.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * gotoTrackItem stays null until onCreateOptionsMenu runs. The item is enabled only when the
	 * service holds this playlist and the playlist's current index differs from the shown track,
	 * and the menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			final boolean isVisible = gotoTrackItem.isVisible();
			final boolean isEnabled = audioService != null
					&& trackIndex != -1 && isPlayingPlaylist()
					&& (playlist == null ? false : playlist.getCurrentIndex() != trackIndex);

			if (isVisible != isEnabled) {
				gotoTrackItem.setVisible(isEnabled);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility and invalidates the menu once if any of
	 * them changed. Here isMp3 means a remote track the cache cannot serve yet. Download also
	 * needs isDownloadable, and cancel needs the DOWNLOADING state, while onPrepareOptionsMenu
	 * also counts QUEUED. Delete needs a remote track the cache reports ready. With no cache
	 * service or playlist, all three items are hidden.
	 */
	final void updateCacheMenuItems() {
		boolean update = false;

		if (audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUri();

			AudioItem track = playlist.getItem(trackIndex);
			boolean isMp3 = (track == null ? false : track.isRemote())
					&& !audioCacheService.isReady(fromUri);

			if (downloadItem != null
					&& downloadItem.isVisible() != (isMp3 && isDownloadable(fromUri))) {
				downloadItem.setVisible(isMp3 && isDownloadable(fromUri));
				update = true;
			}

			if (cancelDownloadItem != null
					&& cancelDownloadItem.isVisible() != (isMp3
					&& audioCacheService != null && audioCacheService
					.getItemState(fromUri) == CacheStatus.DOWNLOADING)) {
				cancelDownloadItem.setVisible(isMp3
						&& audioCacheService != null && audioCacheService
						.getItemState(fromUri) == CacheStatus.DOWNLOADING);
				update = true;
			}

			if (deleteItem != null
					&& deleteItem.isVisible() != (track != null && track.isRemote() && audioCacheService
							.isReady(getCurrentUri()))) {
				deleteItem.setVisible(track != null && track.isRemote()
						&& audioCacheService.isReady(getCurrentUri()));
				update = true;
			}

		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				update = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				update = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				update = true;
			}
		}

		if (update) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * The same PLAY intent both starts the service and, if the screen is not yet bound, binds to
	 * it. Once bound, the progress UI is refreshed straight away instead.
	 */
	void startPlayback(Intent intent) {
		// Start the service
		startService(intent);

		// Does the activity have a connection to the media service?
		if (!serviceBound) {
			bindPending = true;
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);

		} else {
			updateProgressUi();
		}
	}

	/**
	 * The ids are those added in onCreateContextMenu: 16 pause, 17 stop, 18 rewind, 14 stream, 15
	 * play in the preferred mode, 11 download and play, 12 download, 13 cancel and 19 delete, as
	 * the strings passed to addMenuItem show.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			return true;
		case 17:
			if (isPlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			if (isPlayingPlaylist()) {
				// Rewind seeks the service to 0 and clears the saved position of the playlist's
				// current item, which may differ from the shown track. The bar is reset only when
				// they are the same.
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 14:
			// Stream forces STREAM mode. Play (15) uses the preferred playMode, which for an
			// uncached remote track may start a download instead.
			playWithMode(PlayMode.STREAM);
			return true;
		case 15:
			playWithMode(playMode);
			return true;
		case 11:
			// Without a bound cache service, the request goes out as a DOWNLOAD start intent whose
			// AUTOPLAY extra matches the third argument of the direct download call.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						true);
				startService(intent);
			}
			return true;
		case 12:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						false);
				startService(intent);
			}
			return true;
		case 13:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			return true;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteCached(getCurrentUri());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the layout, button listeners, context menu registration and action bar. The
	 * trackIndex restored from saved state lets onStart show the same track again after the
	 * activity is recreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast12023);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if(statusText != null) {
			try {
			// If ColorParser rejects the color, the default text color stays.
			statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch(IllegalArgumentException ex) {

			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// displayMode is resolved once from the activity name. A negative result makes the title
		// fall back to the app name.
		if (displayMode == -1) {
			displayMode = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12023");
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));

			if (displayMode >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, displayMode));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View background_frosting = findViewById(R.id.background_frosting);
		if (background_frosting != null) {
			background_frosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(CURRENT_TRACKINDEX);

			if (playlist != null) {
				if (trackIndex != -1) {
					// Push data into views
					showTrack(trackIndex);
				}
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();

			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast12023_PlaylistManager.getPlaylist();

				showTrack(trackIndex);
			}
		}

		LifecycleHelper.onCreate(this);

		// The hardware volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu for the play, pause and buttons views, only when both the cache
	 * service and the playlist exist. For a remote track the cache cannot serve yet, it offers
	 * download items, cancel, stream (unless the cache reports streaming, downloading, downloaded,
	 * playing or paused) and pause or stop for the live track. For other tracks it offers play
	 * unless this track is already playing, plus pause and stop. Rewind requires the bar to be
	 * past 0, and delete requires the cache to be ready.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null && playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				boolean isMp3 = track == null ? false : track.isRemote();

				if (isMp3 && !audioCacheService.isReady(getCurrentUri())) {
					if (downloadEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13,
								R.string.audio_context_menu_cancel_download);
					}

					// If the file isn't downloading, or has downloaded or is
					// playing, offer the option to stream in the playlist
					CacheStatus currentStatus = CacheStatus.NONE;
					String fromUri = getCurrentUri();
					if (audioCacheService != null) {
						currentStatus = audioCacheService
								.getItemState(fromUri);
					}
					boolean showStream = currentStatus != CacheStatus.STREAMING
							&& currentStatus != CacheStatus.DOWNLOADING
							&& currentStatus != CacheStatus.DOWNLOADED
							&& currentStatus != CacheStatus.PLAYING
							&& currentStatus != CacheStatus.PAUSED;

					if (showStream) {
						addMenuItem(menu, 14,
								R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackPlaying()) {
						if (audioService.isPlaying()) {
							addMenuItem(menu, 16,
									R.string.audio_context_menu_pause);
						}

						if (audioService.isPlaying()
								|| audioService.isPaused()) {
							addMenuItem(menu, 17,
									R.string.audio_context_menu_stop);
						}
					}

				} else {
					if (audioService != null) {
						// Dont show play option if the current track is playing
						if (!(isCurrentTrackPlaying() && audioService
								.isPlaying())) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}

						if (isCurrentTrackPlaying()) {
							if (audioService.isPlaying()) {
								addMenuItem(menu, 16,
										R.string.audio_context_menu_pause);
							}

							if (audioService
									.isPlaying()
									|| audioService
											.isPaused()) {
								addMenuItem(menu, 17,
										R.string.audio_context_menu_stop);
							}

						}
					} else {
						// Dont show play option if the current track is playing
						if (!(isCurrentTrackPlaying() && audioService
								.isPlaying())) {
							addMenuItem(menu, 15,
									R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Delete
				if (audioCacheService.isReady(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 builds the about dialog, and any other id falls back to the default.
	 */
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

	/**
	 * Keeps references to four items so updateGotoItem and updateCacheMenuItems can toggle them
	 * later. Until this runs those fields are null, and both methods skip them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if(shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				com.actionbarsherlock.widget.ShareActionProvider provider = (com.actionbarsherlock.widget.ShareActionProvider)item.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");

					String title = "";
					String titleText = getTitle().toString();
					if(playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);

						if(track != null) {
							title = track.getTitle();

							String artist = track.getArtist();
							String album = track.getAlbum();
							String pubDate = track.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasPubDate = pubDate != null && pubDate.length() > 0;

							// The share text has the form "title (artist, album, date) uri" with
							// only the parts present, so a track with just a parsable date gives
							// "title (date) uri".
							if(hasArtist || hasAlbum || hasPubDate) {
								title += " (";

								if(hasArtist) {
									title += artist;
									if(hasAlbum) {
										title += ", " + album;
									}
									if(hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if(date != null) {
											title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if(hasAlbum) {
									title += album;
									if(hasPubDate) {
										Date date = DateParser.parse(pubDate);
										if(date != null) {
											title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if(hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if(date != null) {
										title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}

								title += ")";
							}

							title += " ";
							title += track.getUri();
						}
					} else {
						title = titleText;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));

					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		boolean visible = true;
		UiHelper.addCommonMenuItems(inflater, menu, visible);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the art image's drawables and the field, so the view keeps no references to them
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		if(artImageView != null) {
			artImageView.setImageDrawable(null);
			artImageView.setBackgroundDrawable(null);
			artImageView = null;
		}
	}

	/**
	 * Reuses the running screen for a new request. The manager's playlist replaces the current one
	 * only if it is non-null, and a TRACK_INDEX of -1 keeps the track already shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist playlist = Podcast12023_PlaylistManager.getPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}

			int trackIndex = intent.getIntExtra(
					"TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * The action bar items repeat the context menu commands. Unknown ids go to UiHelper first and
	 * then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean response;

		switch (item.getItemId()) {
		case R.id.preferences:
			Intent preferencesIntent = new Intent(this,
					PodcastPreferences.class);
			startActivity(preferencesIntent);
			response = true;
			break;
		case R.id.stop:
			if (isPlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(intent);
			}

			response = true;
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY",
						false);
				startService(intent);
			}

			response = true;
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}

			response = true;
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteCached(getCurrentUri());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}

			response = true;
			break;
		case R.id.rewind:
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);

				if (audioCacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCacheService.putInt(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			response = true;
			break;
		// Go-to moves the screen to the playlist's current index. If that index is -1, nothing is
		// current, and a toast explains it.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}

			response = true;
			break;
		default:
			response = UiHelper.handleMenuItem(this, item)
					|| super.onOptionsItemSelected(item);
			break;
		}

		return response;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		// Back runs the lifecycle helper and then finishes the activity without calling the
		// superclass handler.
		finish();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Sets visibility from scratch each time the menu is shown. The go-to item needs the service
	 * on this playlist and a current index that is neither -1 nor the shown one. The cache items
	 * follow updateCacheMenuItems, except that cancel also counts QUEUED and all three are hidden
	 * when downloadEnabled is false.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Prepare Go To Current Track
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylistTrack = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();

				gotoTrackItem.setVisible(isPlayingPlaylistTrack && currentTrackIndex != -1
						&& currentTrackIndex != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String fromUri = getCurrentUri();

			AudioItem track = playlist.getItem(trackIndex);
			boolean isMp3 = (track == null ? false : track.isRemote())
					&& !audioCacheService.isReady(fromUri);

			if (downloadItem != null) {
				downloadItem.setVisible(isMp3 && isDownloadable(fromUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isMp3
						&& isQueuedOrDownloading(fromUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(track != null && track.isRemote()
						&& audioCacheService.isReady(getCurrentUri()));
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

	/**
	 * The Bundle key is written in onSaveInstanceState and read in onCreate.
	 */
	private static final String CURRENT_TRACKINDEX = "Track";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_TRACKINDEX, trackIndex);
	}

	/**
	 * Runs at the start of each visible period. It loads the playlist if missing, shows the saved
	 * or requested track, reads the play mode preference, binds both services unless they are
	 * bound or pending, and registers each receiver not already held. The final updateProgressUi
	 * does nothing until the audio service has been delivered.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		if(playlist == null) {
			playlist = Podcast12023_PlaylistManager.getPlaylist();
			playlist = Podcast12023_PlaylistManager.getPlaylist();
		}

		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();

				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// Get default play mode from preferences
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the Audio Service
		if (!serviceBound && !bindPending) {
			// bindPending is set before bindService, so another onStart before the connection
			// arrives does not bind a second time.
			bindPending = true;
			Intent audioServiceContract = new Intent(
					"com.mivorio.dev341420.app466740.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// PLAYER_TYPE 2 is the same value the play intents carry and the audio receiver
			// checks.
			audioServiceContract.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE",
					2);
			bindService(audioServiceContract, audioServiceConnection,
					BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent cacheServiceIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheServiceIntent, cacheServiceConnection,
					BIND_AUTO_CREATE);
		}

		// Register broadcast receivers

		// Audio Service Receiver
		if (audioServiceReceiver == null) {
			final IntentFilter audioIntentFilter = new IntentFilter(
					"com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			audioIntentFilter
					.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter
					.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast12023_Episode$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, audioIntentFilter);
		}

		// File Downloader Receiver
		if (fileDownloaderReceiver == null) {
			final IntentFilter fileDownloaderIntentFilter = new IntentFilter(
					"com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			fileDownloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast12023_Episode$FileDownloaderReceiver(this);
			registerReceiver(fileDownloaderReceiver, fileDownloaderIntentFilter);
		}

		// Cache Service Receiver
		if (cacheReceiver == null) {
			final IntentFilter cacheServiceTrackReceiver = new IntentFilter(
					"com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING");
			cacheServiceTrackReceiver
					.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			cacheServiceTrackReceiver.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			cacheServiceTrackReceiver.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast12023_Episode$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, cacheServiceTrackReceiver);
		}

		updateProgressUi();
	}

	/**
	 * Saves the cache under the file name the cache receiver watches for in LOADED, by direct call
	 * or by SAVE_CACHE intent when unbound. It then unbinds both services, clears their fields,
	 * unregisters the receivers and drops the cached status and seek bar views so the next start
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast12023_cache.dat");
		}
		else  {
			Intent cacheServiceTrackIntent = new Intent(
					"com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			cacheServiceTrackIntent.putExtra(
					"com.mivorio.dev341420.app466740.extra.FILENAME",
					"Podcast12023_cache.dat");
			startService(cacheServiceTrackIntent);
		}

		// A pending bind is unbound too, because bindService has already registered the
		// connection.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheBindPending) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
			audioCacheService = null;
		}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		statusText = null;
		seekBar = null;

		LifecycleHelper.onStop(this);
	}
}
