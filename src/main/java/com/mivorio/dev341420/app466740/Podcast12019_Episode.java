/*
 * Activity that shows one playlist track with its title, date, description and artist, and lets
 * the user play, pause, stop, rewind, stream, download or delete it. It binds to the audio service
 * and the cache service in onStart and releases both in onStop. The bound instances sit in
 * audioService and audioCache, which most methods check for null because they may not be bound
 * yet. Three receivers registered in onStart feed service events back through showStatus,
 * updateMenuItems and updateSeekBar, while user actions go out as service intents or direct calls.
 * currentTrack indexes into playlist, and getCurrentUri turns it into the URI that the status,
 * cache and menu checks compare against.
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

import java.util.Date;

public class Podcast12019_Episode extends SherlockActivity {

	/**
	 * Set when a bind is requested; together with audioBound it keeps onStart from binding twice
	 * and tells onStop that there is something to unbind.
	 */
	private boolean audioBinding;
	boolean audioBound;
    private boolean cacheBinding;
	boolean cacheBound;
    TextView currentTimeText;
	/**
	 * -1 means no track is shown; loadTrack sets it only after the playlist yields an item, and
	 * onSaveInstanceState stores it under "Track".
	 */
	int currentTrack = -1;
	private TextView downloadingText;
	ProgressBar downloadProgress;
	private ImageButton pauseButton;
	private MenuItem gotoItem;
	private boolean shareEnabled = false;
	/**
	 * Replaced in onStart by the default play mode from preferences; context entry 15 plays with
	 * this mode, while entry 14 forces STREAM.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	SeekBar seekBar;
	private ImageButton playButton;
	Playlist playlist;
	private TextView statusText;
	private MenuItem deleteItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private TextView totalTimeText;
	private View buttonsView;
	private static boolean downloadEnabled = true;
	boolean cachePending;
	private ImageView artworkView;
	/**
	 * Created with the activity and used by the cache receiver for its delayed status update.
	 */
	final Handler handler = new Handler();
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this, (byte) 0);
	private EpisodePauseClickListener pauseClickListener = new EpisodePauseClickListener(this, (byte) 0);
	private ServiceConnection audioConnection = new Podcast12019EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
    private Podcast12019_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast12019_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast12019_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    private static ThemeHelper styleHelper = new ThemeHelper();
    private DelayedRunner spinner = new DelayedRunner(new EpisodeBlinkRunnable(this));
	/**
	 * Cleared in onStop; while it is null, delete and download are sent as intents to
	 * AudioCacheService instead of direct calls.
	 */
	AudioCacheService audioCache;
	/**
	 * -1 until onCreate resolves it; a negative result makes the action bar fall back to the app
	 * name.
	 */
	int titleResId = -1;
	AudioService audioService;
	/**
	 * Posted on the seek bar 1000 ms later each time updateSeekBar finds the service playing this
	 * track.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater(this);

	/**
	 * Looks the seek bar up once and keeps it; onStop clears the field so the next use finds the
	 * view again.
	 */
	final SeekBar getSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return this.seekBar;
	}

	/**
	 * The cache's recorded state wins over the caller's default; only NONE, or no bound cache,
	 * falls back. For example, DOWNLOADED stays DOWNLOADED, while NONE with a PLAYING default
	 * becomes PLAYING.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (this.audioCache != null) {
			status = this.audioCache.getItemState(file);
		}
		if (status == CacheStatus.NONE)
			status = defaultStatus;
		return status;
	}

	/**
	 * Redraws the screen for a track index. Nothing changes when there is no playlist or no item
	 * at that index. Otherwise currentTrack is set first, because getCurrentUri and every helper
	 * called later read it.
	 */
	void loadTrack(int track) {
		if (this.playlist == null)
			return;
		AudioItem item = this.playlist.getItem(track);
		if (item == null)
			return;
		this.currentTrack = track;
		String title = item.getTitle();
		String description = item.getDescription();
		String date = "";
		// A missing or empty date hides the date row. A parsed date becomes text relative to now
		// with one-minute resolution, and an unparsable one is shown as given.
		if ((item.getDate() == null) || (item.getDate().length() <= 0))
			date = "";
		else {
			Date parsedDate = DateParser.parse(item.getDate());
			Date now = new Date();
			if (parsedDate != null)
				date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), 60000L, 327680).toString();
			else
				date = item.getDate();
		}
		TextView view = (TextView) findViewById(R.id.title_text);
		if (view != null) {
			view.setText(title);
		}
		view = (TextView) findViewById(R.id.track_text);
		// The counter is 1-based: index 2 in a 10-item playlist formats x_of_y with 3 and 10.
		if ((this.currentTrack != -1) && (this.playlist != null)) {
			String trackStr = getString(R.string.x_of_y, new Object[] {
					Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size()) });
			if (view != null) {
				view.setText(trackStr);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (view != null)
				view.setVisibility(View.GONE);
		}
		view = (TextView) findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0)) {
			if (view != null) {
				view.setText(date);
				view.setVisibility(View.VISIBLE);
			}
		} else {
			if (view != null)
				view.setVisibility(View.GONE);
		}
		view = (TextView) findViewById(R.id.description_text);
		if (view != null) {
			if (description != null) {
				view.setText(description);
			}
			else {
				view.setText(getString(R.string.no_description));
			}
		}
		TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
		View headingPad = findViewById(R.id.artist_line);
		TextView artistnameView = (TextView) findViewById(R.id.artist_text);
		// A null artist becomes "" so a single length test hides the heading, its line and the
		// name together.
		String artistname = item.getArtist() != null ? item.getArtist() : "";
		if (artistname.length() > 0) {
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.VISIBLE);
			if (headingPad != null)
				headingPad.setVisibility(View.VISIBLE);
			if (artistnameView != null) {
				artistnameView.setText(artistname);
				artistnameView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingView != null)
				artistHeadingView.setVisibility(View.GONE);
			if (headingPad != null)
				headingPad.setVisibility(View.GONE);
			if (artistnameView != null)
				artistnameView.setVisibility(View.GONE);
		}
		// The cached status and saved position are drawn first, so the service-driven branch
		// further down can overwrite them with live values.
		updateCacheStatus(item.getUri());
		updateDownloadProgress(item.getUri());
		if (item.getDuration() > 0) {
			setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				// Item durations are in seconds while seek positions are in milliseconds, so a 90
				// s item sets the maximum to 90000.
				this.seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateGotoItemVisibility();
		updateMenuItems();

		// Same per-state handling as the audio receiver's state branch, run once for the newly
		// loaded track when the service is already bound.
		if (this.audioService != null) {
			updateButtons(this.audioService.isPlaying());
			PlaybackState state = this.audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				updateSeekBar();
				hideSpinner();
				showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused) {
				showSpinner();
				showStatus(CacheStatus.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				hideSpinner();
				showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				hideSpinner();
				if (this.playlist != null) {
					AudioItem curitem = this.playlist.getItem(this.currentTrack);
					if ((curitem != null) && (curitem.isRemote()) && ((this.audioCache == null) || (!this.audioCache.isReady(curitem.getUri())))) {
						showStatusText(getString(R.string.buffering));
					}
				}
			}
		}
		String pageName = "Podcast (" + UiHelper.getActivityTitle(this, this.titleResId) + ")";
	}

	/**
	 * Starting the service keeps it running independently of the binding. The first call also
	 * binds; later calls only refresh the seek bar, because the connection already exists.
	 */
	void startAudioService(Intent audioIntent) {
		startService(audioIntent);
		if (!this.audioBound) {
			this.audioBinding = true;
			bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Skips an id that is already in the menu, so no entry is added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null)
			menu.add(0, itemId, 0, stringId);
	}

	/**
	 * STOPPED and READY leave the line empty; every other status shows its own label.
	 */
	void showStatus(CacheStatus status) {
		if (this.statusText == null) {
			this.statusText = ((TextView) findViewById(R.id.status_text));
		}
		if (statusText != null) {
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY))
				this.statusText.setText("");
			else
				this.statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Starts the shown track. Asset and local-file items always play through the service. Other
	 * remote items that are not live streams play from the cache when ready, stream in STREAM mode, and are
	 * otherwise queued for download. Items matching none of these start nothing.
	 */
	void startPlayback(PlayMode mode) {
		if (this.playlist == null)
			return;
		if (!this.playlist.isValidIndex(currentTrack))
			return;
		// The service is given this playlist before any play intent goes out.
		if (this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setActive(true);
		}
		AudioItem selectedItem = this.playlist.getItem(this.currentTrack);
		if (selectedItem == null)
			return;
		if ((selectedItem.isAsset()) || (selectedItem.isLocalFile())) {
			Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(),
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.currentTrack);
			audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

			// The seek bar's progress is the resume point: it is sent as SEEK_TO and also saved
			// under the item's URI when a cache is bound.
			int seekPosition = getSeekPosition();
			audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);

			if (this.audioCache != null) {
				this.audioCache.putInt(selectedItem.getUri(), seekPosition);
			}
			showStatus(CacheStatus.PLAYING);
			startAudioService(audioIntent);
		}
		else if (!selectedItem.isLiveStream() && (selectedItem.isRemote())) {
			if (this.audioCache != null) {
				if (this.audioCache.isReady(selectedItem.getUri())) {
					Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(),
							AudioService.class);
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.currentTrack);
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

					int seekPosition = getSeekPosition();
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);

					this.audioCache.putInt(selectedItem.getUri(), seekPosition);
					// A cached item that the service is already streaming shows STREAMING instead
					// of PLAYING.
					if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUri())) && (this.audioService.isStreaming()))
						showStatus(CacheStatus.STREAMING);
					else {
						showStatus(CacheStatus.PLAYING);
					}
					startAudioService(audioIntent);
				} else if (mode == PlayMode.STREAM) {
					Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(),
							AudioService.class);
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", this.currentTrack);
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

					int seekPosition = getSeekPosition();
					audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seekPosition);

					this.audioCache.putInt(selectedItem.getUri(), seekPosition);
					// In stream mode, PLAYING is shown instead of STREAMING when the service is
					// already playing this file from local storage.
					if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUri())) && (this.audioService.isPlayingLocalFile()))
						showStatus(CacheStatus.PLAYING);
					else {
						showStatus(CacheStatus.STREAMING);
					}
					startAudioService(audioIntent);
				} else {
					// Download path: nothing happens if the item is already queued, downloading,
					// downloaded or playing, if it has no URI, or if external storage is not
					// writable (the last case shows a toast).
					if (!isDownloadable(selectedItem.getUri()))
						return;
					String sourceUri = selectedItem.getUri();
					if ((sourceUri == null) || (sourceUri.length() <= 0))
						return;
					if (!StorageHelper.isExternalStorageWritable()) {
						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						return;
					}

					// The resume point is saved before the download request; a false result from
					// download shows the error toast.
					this.audioCache.putInt(selectedItem.getUri(), getSeekPosition());
					if (this.audioCache.download(sourceUri, false, true))
						return;
					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();

				}

			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible (0 VISIBLE, 8 GONE). The buttons area switches to
	 * the matching listener, so a tap on it does the opposite of the current state.
	 */
	void updateButtons(boolean playing) {
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			if (playing)
				this.buttonsView.setOnClickListener(this.pauseClickListener);
			else {
				this.buttonsView.setOnClickListener(this.playClickListener);
			}
		}
		if (this.playButton != null)
			this.playButton.setVisibility(playing ? 8 : 0);
		if (this.pauseButton != null)
			this.pauseButton.setVisibility(playing ? 0 : 8);
	}

	/**
	 * Downloadable means the state is not QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; with no
	 * cache bound, nothing is downloadable.
	 */
	private boolean isDownloadable(String uri) {
		if (this.audioCache == null)
			return false;
		CacheStatus status = this.audioCache.getItemState(uri);
		return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
				&& (status != CacheStatus.DOWNLOADED)
				&& (status != CacheStatus.PLAYING);
	}

	/**
	 * Compares playlists only; isCurrentTrackActive adds the check that the service is at the
	 * shown index.
	 */
	private boolean isServicePlayingTrack() {
		return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	private boolean isQueuedOrDownloading(String uri) {
		if (this.audioCache == null)
			return false;
		CacheStatus status = this.audioCache.getItemState(uri);
		return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
	}

	private boolean isCurrentTrackActive() {
		return (this.audioService != null) && (this.playlist != null)
				&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
				&& (this.audioService.getCurrentIndex() == this.currentTrack);
	}

	/**
	 * Null and empty never match, even though getCurrentUri itself returns "" when no track is
	 * shown.
	 */
	final boolean isCurrentFile(String uri) {
		if ((uri != null) && (uri.length() > 0)) {
			return uri.equals(getCurrentUri());
		}
		return false;
	}

	/**
	 * Acts only if the service is on this playlist and at the shown track; PAUSED is stored in the
	 * cache before the pause intent is sent.
	 */
	final void pausePlayback() {
		if ((this.audioService != null) && (this.playlist != null)
				&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))
				&& (this.audioService.getCurrentIndex() == this.currentTrack)) {
			if (this.audioCache != null) {
				this.audioCache.putItem(getCurrentUri(), CacheStatus.PAUSED);
			}

			startService(new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	final void showStatusText(String statusMessage) {
		if (this.statusText == null) {
			this.statusText = ((TextView) findViewById(R.id.status_text));
		}
		if (statusText != null)
			this.statusText.setText(statusMessage);
	}

	/**
	 * Gives 0 when the layout has no seek bar, so playback then requests position 0.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? this.seekBar.getProgress() : 0;
	}

	final void updateCacheStatus(String uri) {
		if (this.audioCache != null) {
			CacheStatus status = this.audioCache.getItemState(uri);
			showStatus(status);
		}
	}

	/**
	 * Returns "" rather than null when there is no playlist or item, so callers can compare
	 * against it directly.
	 */
	final String getCurrentUri() {
		AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Restores the saved position for a URI; a stored value of 0 or less leaves the seek bar as it
	 * is.
	 */
	final void updateDownloadProgress(String uri) {
		if (this.audioCache != null) {
			int position = this.audioCache.getInt(uri);
			if ((position > 0) && (getSeekBar() != null)) {
				this.seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			}
		}
	}

	/**
	 * The go-to entry shows when the service plays this playlist but the playlist's current index
	 * is not the shown track, e.g. the service is at 4 while track 2 is shown. The menu is
	 * invalidated only when the visibility actually changes.
	 */
	final void updateGotoItemVisibility() {
		if (this.gotoItem != null) {
			boolean oldVisibility = this.gotoItem.isVisible();
			boolean visibility = ((this.audioService != null) && (this.currentTrack != -1)
					&& (isServicePlayingTrack()) && ((this.playlist == null) || (this.playlist.getCurrentIndex() != this.currentTrack)));

			if (oldVisibility != visibility) {
				this.gotoItem.setVisible(visibility);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String duration) {
		if (totalTimeText == null) {
			this.totalTimeText = ((TextView) findViewById(R.id.time_total));
		}
		if (this.totalTimeText != null)
			this.totalTimeText.setText(duration);
	}

	/**
	 * Recomputes the download, cancel and delete entries; with no cache or no playlist all three
	 * are hidden. invalidateOptionsMenu runs once at the end, and only if at least one entry
	 * changed.
	 */
	final void updateMenuItems() {
		boolean invalidateMenu = false;
		if ((this.audioCache != null) && (this.playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = this.playlist.getItem(this.currentTrack);
			// Download and cancel apply only to remote items that the cache does not hold yet.
			boolean canDownload = (item != null) && (item.isRemote()) && (!this.audioCache.isReady(uri));
			boolean visibility;
			if (this.downloadItem != null) {
				boolean oldVisibility = this.downloadItem.isVisible();
				if ((canDownload) && (isDownloadable(uri)))
					visibility = true;
				else {
					visibility = false;
				}
				if (oldVisibility != visibility) {
					this.downloadItem.setVisible(visibility);
					invalidateMenu = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean oldVisibility = this.cancelDownloadItem.isVisible();
				// Here only DOWNLOADING qualifies for cancel; onPrepareOptionsMenu also accepts
				// QUEUED.
				if ((canDownload) && (this.audioCache != null)
						&& (this.audioCache.getItemState(uri) == CacheStatus.DOWNLOADING))
					visibility = true;
				else {
					visibility = false;
				}
				if (oldVisibility != visibility) {
					this.cancelDownloadItem.setVisible(visibility);
					invalidateMenu = true;
				}
			}
			if (this.deleteItem != null) {
				boolean oldVisibility = this.deleteItem.isVisible();
				// Delete needs a remote item that the cache already holds.
				if ((item != null) && (item.isRemote()) && (this.audioCache.isReady(getCurrentUri())))
					visibility = true;
				else {
					visibility = false;
				}
				if (oldVisibility != visibility) {
					this.deleteItem.setVisible(visibility);
					invalidateMenu = true;
				}
			}
		} else {
			if ((this.downloadItem != null) && (this.downloadItem.isVisible())) {
				this.downloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible())) {
				this.cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}
			if ((this.deleteItem != null) && (this.deleteItem.isVisible())) {
				this.deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}
		if (invalidateMenu)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String time) {
		if (this.currentTimeText == null) {
			this.currentTimeText = ((TextView) findViewById(R.id.time_current));
		}
		if (this.currentTimeText != null)
			this.currentTimeText.setText(time);
	}

	/**
	 * Progress 0 with "0:00" is the idle display used when playback stops or does not belong to
	 * this track.
	 */
	final void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the seek bar up again and refreshes the field. When the service is prepared on
	 * this playlist and track, its duration and position fill the bar; otherwise the position
	 * saved in the cache is shown. Either way a new seek listener is attached, and the buttons
	 * follow whether this track is playing.
	 */
	final void updateSeekBar() {
		this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if ((this.seekBar != null) && (this.audioService != null)) {
			boolean playingTrack = ((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())));
			if (playingTrack) {
				playingTrack = this.audioService.getCurrentIndex() == this.currentTrack;
			}
			if ((this.audioService.isPrepared()) && (playingTrack)) {
				this.seekBar.setMax(this.audioService.getDuration());
				int position = this.audioService.getPosition();
				if (position > 0) {
					this.seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					this.seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration > 0)
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				else {
					setTotalTimeText("0:00");
				}
				boolean playing = this.audioService.isPlaying();
				// Posted only while playing; the updater runs once, 1000 ms later.
				if (playing)
					this.seekBar.postDelayed(this.progressUpdater, 1000L);
			} else {
				AudioItem item = null;
				if (this.playlist != null) {
					item = this.playlist.getItem(this.currentTrack);
				}
				if ((this.audioCache != null) && (item != null)) {
					int position = this.audioCache.getInt(item.getUri());
					if (position > 0) {
						this.seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					// Without a cache or an item, only the bar is zeroed and the time text keeps
					// its value.
					this.seekBar.setProgress(0);
				}
			}

			this.seekBar.setOnSeekBarChangeListener(new Podcast12019EpisodeSeekListener(this));

			updateButtons((this.audioService.isPlaying()) && (playingTrack));
		}
	}

	final void showSpinner() {
		if (this.spinner != null)
			this.spinner.start();
	}

	final void hideSpinner() {
		// Cancelling the spinner and re-showing the time text happen only after currentTimeText
		// has been looked up; before that the spinner keeps running.
		if ((this.spinner != null) && (this.currentTimeText != null)) {
			this.spinner.cancel();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the entries built in onCreateContextMenu. Downloads go straight to the
		// bound cache, or as a DOWNLOAD intent when it is not bound; the intent's AUTOPLAY matches
		// the third argument of the direct call, true for 11 and false for 12.
		switch (item.getItemId()) {
		case 11:
			if (this.audioCache != null)
				this.audioCache.download(getCurrentUri(), false, true);
			else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
				startService(intent);
			}
			return true;
		case 12:
			if (this.audioCache != null)
				this.audioCache.download(getCurrentUri(), false, false);
			else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			if (this.audioCache != null) {
				this.audioCache.cancelDownload(getCurrentUri());
			}
			return true;
		case 14:
			startPlayback(PlayMode.STREAM);
			return true;
		case 15:
			startPlayback(this.playbackMode);
			return true;
		case 16:
			// Pause, stop and rewind break out when the service is not on this track, and the
			// method still returns true.
			if (!isCurrentTrackActive())
				break;
			pausePlayback();

			return true;
		case 17:
			if (!isServicePlayingTrack()) break;
            Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            startService(audioIntent);

            return true;
		case 18:
			if (!isServicePlayingTrack())
				break;
			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item, which can differ from the shown track. The bar is reset only if the
			// shown track is the active one.
			this.audioService.seekTo(0);
			if ((this.audioCache != null) && (this.playlist != null)) {
				AudioItem currentItem = this.playlist.getCurrentItem();
				if (currentItem != null) {
					this.audioCache.putInt(currentItem.getUri(), 0);
				}
			}
			if ((getSeekBar() != null) && (isCurrentTrackActive())) {
				this.seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			return true;
		case 19:
			if (this.audioCache != null) {
				this.audioCache.deleteCached(getCurrentUri());
			}
			else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast12019);

		// If the colour cannot be parsed, the layout's own text colour stays.
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) {
				// Do nothing
			}

		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(this.playButton);
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			registerForContextMenu(this.buttonsView);
		}
		if (this.titleResId == -1) {
			this.titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12019");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, styleHelper.getResourceId(this, "button_grid"));
			if (this.titleResId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.titleResId));
			else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		View background_frosting = findViewById(R.id.background_frosting);
		if (background_frosting != null) {
			background_frosting.setBackgroundColor(2134061875);
		}
		// A restored index is reloaded here only if a playlist is already set; otherwise onStart
		// loads it after fetching the playlist.
		if (savedInstanceState != null) {
			this.currentTrack = savedInstanceState.getInt("Track");
			if ((this.playlist != null) && (this.currentTrack != -1))
				loadTrack(this.currentTrack);
		}
		if ((this.playlist != null) && (this.currentTrack == -1)) {
			Intent i = getIntent();
			if (i != null) {
				int track = i.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast12019_PlaylistManager.getCurrentPlaylist();
				loadTrack(track);
			}
		}

		LifecycleHelper.onCreate(this);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Nothing is added unless both a cache and a playlist are present. A non-remote item, or one
	 * the cache already holds, gets play, pause and stop as the service state allows. Any other
	 * item gets download, cancel, stream, pause and stop based on its cache state. Rewind and
	 * delete are checked in both cases.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((this.audioCache != null) && (this.playlist != null)) {
				AudioItem curitem = this.playlist.getItem(this.currentTrack);
				if ((curitem == null) || (!curitem.isRemote()) || (this.audioCache.isReady(getCurrentUri()))) {
					if (this.audioService != null) {
						if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				} else {
					if ((downloadEnabled) && (isDownloadable(getCurrentUri()))) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					CacheStatus status = CacheStatus.NONE;
					if (this.audioCache != null) {
						status = this.audioCache.getItemState(uri);
					}
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded, playing or paused; a QUEUED item can still be streamed.
					boolean canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING)
							&& (status != CacheStatus.DOWNLOADED)
							&& (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED);

					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused())))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				// Reads the seekBar field directly, so rewind is left out until something has
				// looked the bar up.
				if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (this.audioCache.isReady(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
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

		// The four entries are kept so updateMenuItems and onPrepareOptionsMenu can toggle them
		// later; findItem returns null for an id the menu lacks.
		this.gotoItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		if (this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				com.actionbarsherlock.widget.ShareActionProvider shareProvider = (com.actionbarsherlock.widget.ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					String shareSubject = "";
					String title = getTitle().toString();
					if (this.playlist == null) {
						shareSubject = title;
					}
					else {
						AudioItem currentItem = this.playlist.getItem(this.currentTrack);
						if (currentItem != null) {
							String trackTitle = currentItem.getTitle();
							String artist = currentItem.getArtist();
							String album = currentItem.getAlbum();
							String date = currentItem.getDate();
							boolean hasArtist = (artist != null) && (artist.length() > 0);
							boolean hasAlbum = (album != null) && (album.length() > 0);
							boolean hasDate = (date != null) && (date.length() > 0);

							// Details join the parts that exist with ", ": artist, album and date
							// give "artist, album, date", album and date give "album, date", and a
							// date that cannot be parsed is dropped.
							if ((hasArtist) || (hasAlbum) || (hasDate)) {
								String details = "";
								if (hasArtist) {
									details += artist;
									if (hasAlbum) {
										details += ", " + album;
									}
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											details += ", "
													+ DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
										}
									}
								} else if (hasAlbum) {
									details += album;
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											details += ", "
													+ DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
										}
									}
								} else if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										details += DateUtils.formatDateTime(this, parsedDate.getTime(), 524304);
									}
								}
								// Details are appended in parentheses, and the item's URI follows
								// after a space.
								trackTitle += " (" + details + ")";
							}
							shareSubject = trackTitle + " " + currentItem.getUri();
						}
					}
					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] {
							shareSubject }));
					shareProvider.setShareIntent(shareIntent);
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
		if (this.artworkView != null) {
			this.artworkView.setImageDrawable(null);
			this.artworkView.setBackgroundDrawable(null);
			this.artworkView = null;
		}
	}

	/**
	 * Reuses this instance for a new request. The intent replaces getIntent so onStart sees it,
	 * the playlist is taken from the manager when it has one, and a given track is loaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist internalPlaylist = Podcast12019_PlaylistManager.getCurrentPlaylist();
			if (internalPlaylist != null) {
				this.playlist = internalPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				loadTrack(track);
			}
		}
	}

	/**
	 * Delete and download follow the same rule as the context menu: a direct call with a bound
	 * cache, otherwise an intent to the cache service. Cancel does nothing without a bound cache.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			if (this.audioCache == null) {
				Intent i = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(),
						AudioCacheService.class);
				i.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(i);
			} else {
				this.audioCache.deleteCached(getCurrentUri());
			}
			return true;
		case R.id.rewind:
			if (!isServicePlayingTrack())
				break;
			this.audioService.seekTo(0);

			if ((this.audioCache != null) && (this.playlist != null)) {
				AudioItem currentItem = this.playlist.getCurrentItem();
				if (currentItem != null) {
					this.audioCache.putInt(currentItem.getUri(), 0);
				}
			}
			if ((getSeekBar() != null) && (isCurrentTrackActive())) {
				this.seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			return true;
		// Jumps to the playlist's current index, or shows a toast when there is no current index
		// or no playlist.
		case R.id.goto_current_track:
			if (this.playlist != null) {
				int current = this.playlist.getCurrentIndex();
				if (current != -1) {
					loadTrack(current);
				}
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.cancel_download:
			if (this.audioCache == null) {
				break;
			}

			this.audioCache.cancelDownload(getCurrentUri());
			return true;
		case R.id.preferences:
			// Breaks out after opening the settings screen, so the method still returns true.
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			if (this.audioCache != null)
				this.audioCache.download(getCurrentUri(), false, false);
			else {
				Intent i = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
						AudioCacheService.class);
				i.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				i.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(i);
			}

			return true;
		case R.id.stop:
			if (!isServicePlayingTrack())
				break;
            Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            startService(audioIntent);

			return true;
		default:
			// Unhandled ids go to the shared helper first, then to the superclass; the result is
			// false only when neither handles the item.
			if ((!UiHelper.handleMenuItem(this, item)) && (!super.onOptionsItemSelected(item))) return false;
			return true;
		}
		return true;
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
	 * Recomputes the optional entries before each display. Unlike updateMenuItems, it also
	 * requires downloadEnabled and lets cancel show for QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (this.gotoItem != null) {
			if ((this.playlist != null) && (this.audioService != null)) {
				boolean active = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentTrack = this.playlist.getCurrentIndex();

				// Go-to shows when the service plays this playlist, the playlist has a current
				// index, and that index differs from the shown track.
				this.gotoItem.setVisible((active) && (currentTrack != -1) && (currentTrack != this.currentTrack));
			} else {
				this.gotoItem.setVisible(false);
            }
        }
        if ((downloadEnabled) && (this.audioCache != null) && (this.playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = this.playlist.getItem(this.currentTrack);
			boolean canDownload = (item != null) && (item.isRemote()) && (!this.audioCache.isReady(uri));
			if (this.downloadItem != null) {
				this.downloadItem.setVisible((canDownload) && (isDownloadable(uri)));
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible((canDownload) && (isQueuedOrDownloading(uri)));
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible((item != null) && (item.isRemote()) && (this.audioCache.isReady(getCurrentUri())));
			}
		} else {
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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
		// Only the track index is kept across recreation; the playlist is fetched again in
		// onStart.
		super.onSaveInstanceState(outState);
		outState.putInt("Track", this.currentTrack);
	}

	/**
	 * Fetches the playlist if missing, loads the shown or requested track, binds both services
	 * once, registers the three receivers, and finally syncs the seek bar. The binding flags and
	 * null receiver fields keep a repeated onStart from binding or registering twice, and onStop
	 * undoes each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		if (this.playlist == null) {
			this.playlist = Podcast12019_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast12019_PlaylistManager.getCurrentPlaylist();
			Playlist pl = this.playlist;
		}
		if (this.playlist != null) {
			// An index already held by this instance wins over the intent's TRACK_INDEX.
			if (this.currentTrack != -1)
				loadTrack(this.currentTrack);
			else {
				Intent i = getIntent();
				if (i != null) {
					int track = i.getIntExtra("TRACK_INDEX", -1);
					if (track != -1)
						loadTrack(track);
				}
			}
		}
		// Read on every start, so a changed preference applies when the user returns to the
		// screen.
		this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		if ((!this.audioBound) && (!this.audioBinding)) {
			this.audioBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(),
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);

			bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
        if ((!this.cacheBound) && (!this.cacheBinding)) {
            this.cacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

            bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");

			this.audioServiceReceiver = new Podcast12019_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.fileDownloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev341420.app466740.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory("android.intent.category.DEFAULT");

			this.fileDownloaderReceiver = new Podcast12019_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				registerReceiver(this.fileDownloaderReceiver, downloaderFilter);
			}
		}
        if (this.audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");

            this.audioCacheReceiver = new Podcast12019_Episode$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, cacheFilter);
            }
        }
		// Binding completes asynchronously, so audioService may still be null here, in which case
		// the seek bar is not updated yet.
		updateSeekBar();
	}

	/**
	 * Saves the cache under the file name the cache receiver's loaded branch checks, then unbinds,
	 * unregisters, and drops cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.audioCache != null) {
			this.audioCache.saveCache("Podcast12019_cache.dat");
		} else {
			Intent i = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(),
					AudioCacheService.class);
			i.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12019_cache.dat");
			startService(i);
		}
		// A pending bind is unbound too; the flags and the service field are reset so the next
		// onStart binds afresh.
		if (this.audioBound || this.audioBinding) {
			unbindService(this.audioConnection);
			this.audioBound = false;
			this.audioBinding = false;
			this.audioService = null;
		}
        if (this.cacheBound || this.cacheBinding) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.audioCache = null;
        }
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.fileDownloaderReceiver != null) {
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

		// Cleared so these views are looked up again after a restart.
		this.statusText = null;
		this.seekBar = null;

		LifecycleHelper.onStop(this);
	}
}
