/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart loads the playlist, shows the track, binds the
 * audio service and the audio cache service, and registers three broadcast receivers; onStop saves
 * the cache, unbinds both services, unregisters the receivers and drops some cached views.
 * showTrack fills the screen for one playlist index and stores it in trackIndex, which most other
 * methods read through getCurrentUri. The receivers act only on broadcasts for the shown episode
 * and update the status text, progress views, play and pause buttons and the download, cancel and
 * delete menu items. Playback runs through PLAY, PAUSE and STOP intents to AudioService with
 * player type 2, while each uri's saved position and cache status live in the audio cache service.
 */
package com.mivorio.dev341420.app466740;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

/**
 * Most fields are package-visible, and the activity passes itself to the connection, blink,
 * progress and seek-listener helpers created below.
 */
public class Podcast12036_Episode extends SherlockActivity {
	/**
	 * Gates the download entries: when false, onCreateContextMenu adds no download items and
	 * onPrepareOptionsMenu hides download, cancel and delete.
	 */
	static private boolean downloadEnabled = true;

	/**
	 * -1 means the activity index has not been looked up yet; onCreate fills it, and a value of 0
	 * or more selects the activity title for the action bar instead of the app name.
	 */
	int themeResId = -1;
	/**
	 * Index of the shown episode in the playlist, or -1 when none is shown; showTrack sets it only
	 * after finding an item, and onSaveInstanceState stores it under "Track".
	 */
	int trackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean showShareAction = false;
	/**
	 * Each "Bound" flag pairs with a "Binding" flag that is set before bindService, so onStart
	 * does not bind again while a connection is still pending; onStop unbinds when either flag is
	 * set and clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheBound;
	private boolean cacheBinding;
	boolean seeking;

	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCache;
	/**
	 * Default for the play button and the context Play item; onStart replaces it with the
	 * preference from PodcastPreferences.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Runs the status reset task 4500 ms after a DELETED broadcast for the shown episode.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Looked up lazily by the receivers just before first use.
	 */
	ProgressBar downloadProgress;
	private TextView statusText;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ImageView imageView;

	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Captured in onCreateOptionsMenu and null until the menu is inflated, so every method that
	 * changes them checks for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Shared by all instances; used to resolve the "button_grid" resource id for the action bar.
	 */
	private static ThemeHelper resourceHelper = new ThemeHelper();
	
	/**
	 * Created once so updatePlayPauseButtons can swap between the same two listeners on the
	 * buttons view.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();

	/**
	 * onStop must pass these same instances to unbindService, since Android matches an unbind
	 * against the connection object given to bindService.
	 */
	private ServiceConnection audioConnection = new Podcast12036EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new Podcast12036EpisodeCacheConnection(this);

	/**
	 * pauseProgressAnimation starts this ticker and showProgressAnimation cancels it;
	 * seekUpdateTask is posted on the seek bar one second after bindPlayback finds playback
	 * running.
	 */
	private DelayedRunner progressTicker = new DelayedRunner(new Podcast12036EpisodeBlinkTask(this));
	Runnable seekUpdateTask = new Podcast12036EpisodeProgressUpdater(this);

	// Looks up the seek bar lazily
	final SeekBar getSeekBar() {	
		// onStop clears seekBar, so the first call after a restart looks it up again; callers test
		// getSeekBar() and then use the field, which works because this fills it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	/**
	 * Resolve status for display. Queries the audio cache service for the state of the given uri, and returns
	 * the fallback value rather than None if that state is None.
	 * @param uri			The uri of the item
	 * @param fallback		The value to use if the state is None
	 * @return				The resolved state
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus fallback) {
		// An unbound cache counts as NONE, so the fallback is returned; for example with fallback
		// PLAYING, NONE gives PLAYING while DOWNLOADED is kept.
		CacheStatus status = audioCache != null ? audioCache.getItemState(uri) : CacheStatus.NONE;
		return status == CacheStatus.NONE ? fallback : status;
	}
	/**
	 * Does nothing when there is no playlist or no item at the index, so trackIndex keeps its old
	 * value; it is set before any view update because getCurrentUri, updateActionItems and the
	 * status code all read it.
	 */
	void showTrack(int value) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(value);
			if (item != null) {
				trackIndex = value;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// Parsed dates show as a relative span with minute resolution and abbreviated
				// units and months; a date that fails to parse is shown as its raw text, and an
				// empty or null date hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					// Convert the date to a pretty string
					Date parsedDate = DateParser.parse(item.getDate());
					Date today = new Date();
					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The position is shown 1-based; index 0 in a 12-item playlist passes 1 and 12
					// to the x_of_y string.
					String trackCount = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackCount);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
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
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					// A null description shows the no_description string instead of an empty view.
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				// Add the artist if there is one
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// A null artist counts as empty, which hides the heading, the divider line and the
				// text together.
				String artist = item.getArtist() != null ? item.getArtist() : "";
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Status and saved position both come from the audio cache, so neither changes
				// until the cache service is bound.
				updateStatus(item.getUri());
				restoreProgress(item.getUri());

				// Set the duration
				int duration = item.getDuration();
				// The item's duration is in seconds but the seek bar works in milliseconds, as do
				// the positions from POSITION_CHANGED; 1800 seconds sets a maximum of 1,800,000. A
				// duration of zero or less leaves the previous total time and maximum in place.
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(duration));
					if (getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}
				
				// Enable the goto current track menu item appropriately
				updateMenuVisibility();
				
				updateActionItems();		

				// Update buttons and status text depending on what is playing 
				if (audioService != null) {
					// Same state-to-display mapping as the STATE_CHANGED branch of
					// AudioServiceReceiver, applied here so a freshly shown track reflects what
					// the service is already doing.
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						bindPlayback();
						showProgressAnimation();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						pauseProgressAnimation();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						showProgressAnimation();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						showProgressAnimation();
						if (playlist != null) {
							AudioItem itemToCheck = playlist.getItem(trackIndex);
							if (itemToCheck != null && itemToCheck.isRemote()) {
								// A remote item that is not yet ready in the cache has to come
								// over the network, so the status shows buffering; local or cached
								// items keep the status set earlier.
								if (!(audioCache != null && audioCache.isReady(itemToCheck.getUri()))) {
									// Set status to buffering
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String theme = UiHelper.getActivityTitle(this, themeResId);
				String screenName = "Podcast (" + theme + ")";
			}
		}
	}
	/**
	 * Receiver for messages from the audio service.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * STATE_CHANGED is applied only for player type 2 when the broadcast item is the
		 * playlist's current item and that index is the shown track; any other state change means
		 * a different episode is active, so the seek bar resets and the play button shows.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 0);
				AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev341420.app466740.extra.CURRENT_ITEM");
				if (playerType == 2 && playlist != null && item != null && playlist.getCurrentIndex() == trackIndex && item.isSameItem(playlist.getCurrentItem())) {
					// Enum.valueOf throws IllegalArgumentException for an unknown name and
					// NullPointerException when the STATE extra is missing.
					PlaybackState state = PlaybackState.valueOf(stateString);
					updatePlayPauseButtons(state == PlaybackState.Playing);
					if (state == PlaybackState.Playing) {
						bindPlayback();
						showProgressAnimation();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						pauseProgressAnimation();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						showProgressAnimation();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						showProgressAnimation();
						if (playlist != null) {
							AudioItem itemToCheck = playlist.getItem(trackIndex);
							if (itemToCheck != null && itemToCheck.isRemote()) {
								if (!(audioCache != null && audioCache.isReady(itemToCheck.getUri()))) {
									// Set status to buffering
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
					// Refresh the goto current track menu item once playback starts
					if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
						updateMenuVisibility();
					}
				} else {
					resetSeekBar();
					updatePlayPauseButtons(false);
					showProgressAnimation();
				}
			}
			else if ("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED".equals(action)) {
				String currentUri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
				// Positions are in milliseconds; they are also written to the cache under the uri
				// so restoreProgress and bindPlayback can bring them back later.
				if (isCurrentUri(currentUri)) {
					int position = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					if (audioCache != null) {
						audioCache.putInt(currentUri, position);
					}
				}
			} 
			else if ("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Ignored on this screen
			}
			else if ("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED".equals(action)) {
				// This local shadows the field, so the comparison below reads the outer field
				// explicitly; showTrack runs only for a different index, and -1 reaches it only
				// when the extra is missing.
				int trackIndex = intent.getIntExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", -1);
				if (trackIndex != Podcast12036_Episode.this.trackIndex) {
					showTrack(trackIndex);
				}
			}
			else if ("com.mivorio.dev341420.app466740.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service is bound.
				if (audioService != null) {
					setStatusText(CacheStatus.ERROR);
				}
			}
		}
	}
	/**
	 * Receiver for messages from the file downloader.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Every branch ignores broadcasts whose FROM_URI is empty or is not the shown episode's
		 * uri.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					long progress = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.PROGRESS_BYTES", 0L);
					long fileSize = intent.getLongExtra("com.mivorio.dev341420.app466740.extra.TOTAL_BYTES", 0L);
					// With a known size the bar is scaled in kilobytes, since ProgressBar takes
					// int values while byte counts are long, and it hides once progress reaches
					// the size; with a size of 0 only the byte count is shown.
					if (fileSize > 0) {
						// Display progress to the user
						setStatusMessage(TimeFormatter.formatProgress(context, progress, fileSize, context.getString(R.string.downloading_x_of_y_bytesize)));
						int progressK = TimeFormatter.toKilobytes(progress);
						int fileSizeK = TimeFormatter.toKilobytes(fileSize);
						// The progress bar may not have been looked up yet
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setMax(fileSizeK);
							downloadProgress.setProgress(progressK);
							downloadProgress.setVisibility(progress < fileSize ? View.VISIBLE : View.GONE);
						}
					} else {
						setStatusMessage(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					setStatusText(CacheStatus.CANCELLED);
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateActionItems();
				}
			}
		}
	}
	/**
	 * Receiver for messages from the audio cache service.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {	@Override
		public void onReceive(Context context, Intent intent) {
			// LOADED matters only for the cache file name that onStop saves, and the other actions
			// only for the shown episode's uri; each branch ends by refreshing the menu items.
			String action = intent.getAction();
			if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILENAME");
				if (filename != null && filename.equals("Podcast12036_cache.dat")) {
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A finished download and an item already in the cache are handled the same way.
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateActionItems();
					// With AUTOPLAY the item is recorded as PLAYING and a PLAY intent starts;
					// otherwise it is recorded as DOWNLOADED. The position comes from the audio
					// service when bound and is -1 otherwise, in which case the item is stored
					// without one.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
					if (autoPlay) {
						// Start playing the new downloaded episode
						Intent startIntent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						setStatusText(CacheStatus.PLAYING);
						if (uri != null && audioCache != null && playlist != null) {
							int seekPosition = audioService != null ? audioService.getPosition() : -1;
							if (seekPosition != -1) {
								audioCache.putItem(uri, seekPosition, CacheStatus.PLAYING);
							} else {
								audioCache.putItem(uri, CacheStatus.PLAYING);
							}
						}
						// The track index and player type 2 tell the service which playlist entry
						// to play and with which player.
						startIntent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
						startIntent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
						startAudioService(startIntent);
					} else {
						setStatusText(CacheStatus.DOWNLOADED);
						if (uri != null && audioCache != null && playlist != null) {
							int seekPosition = audioService != null ? audioService.getPosition() : -1;
							if (seekPosition != -1) {
								audioCache.putItem(uri, seekPosition, CacheStatus.DOWNLOADED);
							} else {
								audioCache.putItem(uri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					setStatusMessage(context.getString(R.string.status_deleted));
					if (handler != null) {
						// The status_deleted message stays for 4500 ms before the reset task runs,
						// and a long toast confirms the deletion.
						handler.postDelayed(new Podcast12036EpisodeStatusResetTask(Podcast12036_Episode.this), 4500L);
					}
					Toast.makeText(Podcast12036_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					setStatusText(CacheStatus.CANCELLED);
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						setStatusMessage(context.getString(R.string.error_message, message));
					} else {
						setStatusText(CacheStatus.ERROR);
					}
					updateActionItems();
				}
			} else if ("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.FILE");
				if (filename != null && filename.length() > 0 && filename.equals(getCurrentUri())) {
					String statusString = intent.getStringExtra("com.mivorio.dev341420.app466740.extra.STATUS");
					if (statusString != null) {
						// Enum.valueOf throws IllegalArgumentException if the STATUS extra names
						// no CacheStatus constant.
						CacheStatus status = CacheStatus.valueOf(statusString);
						setStatusText(status);
						updateActionItems();
					}
				}
			}
		}
	}
	/**
	 * Starting the service as well as binding it keeps it running after onStop unbinds; when
	 * already bound, bindPlayback refreshes the seek bar and buttons right away instead of waiting
	 * for a connection.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			bindPlayback();
		}
	}
	/**
	 * Skips an id already in the menu, so calling it twice for the same id adds one entry.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int titleId) {
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, titleId);
		}
	}
	/**
	 * STOPPED and READY blank the status line; every other status shows its label.
	 */
	void setStatusText(CacheStatus status) {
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
	 * Does nothing without a playlist or a valid trackIndex. The playlist is handed to a bound
	 * service first so the TRACK_INDEX in the intent refers to it. Local files and assets play
	 * directly; remote non-live items play from the cache when ready, stream when mode is STREAM,
	 * and otherwise start a download; live streams take no branch. Each play path saves the seek
	 * bar position to the cache and sends it as SEEK_TO so playback resumes there.
	 */
	private void playEpisode(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
 					// Play the item directly
					Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
					int seek = getSeekProgress();
					intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seek);
					if (audioCache != null) {
						audioCache.putInt(item.getUri(), seek);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!item.isLiveStream() && item.isRemote()) {
					// Look in audio cache for the downloaded file
					if (audioCache != null) {
						if (audioCache.isReady(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
							int seek = getSeekProgress();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seek);
							audioCache.putInt(item.getUri(), seek);
							// If the service is already streaming this uri, the label stays
							// STREAMING even though the file is now cached.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								// Leave it as streaming to the user
								setStatusText(CacheStatus.STREAMING);
							} else {
								setStatusText(CacheStatus.PLAYING);
							}
							startAudioService(intent);
						} else if (mode == PlayMode.STREAM) {
							// Play the file from the internet with the default audio service player
							Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
							int seek = getSeekProgress();
							intent.putExtra("com.mivorio.dev341420.app466740.extra.SEEK_TO", seek);
							audioCache.putInt(item.getUri(), seek);
							// If the service is already playing this uri from a local file, the
							// label shows PLAYING rather than STREAMING.
							if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
								setStatusText(CacheStatus.PLAYING);
							} else {
								setStatusText(CacheStatus.STREAMING);
							}
							startAudioService(intent);
						} else {
							// The download starts only when canDownload allows it, the uri is
							// non-empty and external storage is available; it uses the same
							// arguments as the Download and play context item, and a false result
							// shows a toast.
							if (canDownload(item.getUri())) {
								String uri = item.getUri();
								if (uri != null && uri.length() > 0) {
									if (StorageHelper.isExternalStorageAvailable()) {
										audioCache.putInt(item.getUri(), getSeekProgress());
										if (!audioCache.download(uri, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		// Since the play and pause buttons replace each other, the buttons view
		// holds the click handler that fits the current state.
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			// While playing, only the pause button is visible; otherwise only the play button.
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * False when the cache is unbound or the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
	 * NONE, CANCELLED and ERROR, for example, give true.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getItemState(uri);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}
	/**
	 * Compares only the playlists, not the track index; isCurrentTrackActive below also requires
	 * the service's current index to equal trackIndex.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * False when the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean queued = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getItemState(uri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				queued = true;
			}
		}
		return queued;
	}
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex;
	}
	/**
	 * Null or empty names never match, so when getCurrentUri returns "" no broadcast uri matches.
	 */
	final boolean isCurrentUri(String name) {
		return name != null && name.length() > 0 && name.equals(getCurrentUri());
	}
	/**
	 * The cache records PAUSED before the PAUSE intent goes out, and only when the service is on
	 * this playlist and this track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean currentTrackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex;
			if (currentTrackActive) {
				if (audioCache != null) {
					audioCache.putItem(getCurrentUri(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev341420.app466740.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	/**
	 * Position in milliseconds, or 0 when the seek bar view is missing.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	final void updateStatus(String uri) {
		if (audioCache != null) {
			setStatusText(audioCache.getItemState(uri));
		}
	}
	/**
	 * Returns "" rather than null when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentUri() {
		if (playlist == null) {
			return "";
		}
		AudioItem item = playlist.getItem(trackIndex);
		return item != null ? item.getUri() : "";
	}
	final void restoreProgress(String itemUri) {
		if (audioCache != null) {
			int progress = audioCache.getInt(itemUri);
			// Only a positive saved position moves the bar; 0 or a missing entry leaves the bar
			// and time text as they were.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
	/**
	 * Visible when the service is bound, a track is shown, the service has this playlist, and the
	 * playlist's current index is not the shown track; the menu is invalidated only on a change.
	 * onPrepareOptionsMenu recomputes this item with its own rule whenever the menu is rebuilt.
	 */
	final void updateMenuVisibility() {
		if (gotoTrackItem != null) {
			boolean show = gotoTrackItem.isVisible();
			boolean visible = false;
			if (audioService != null && trackIndex != -1 && isPlayingCurrentTrack() && !(playlist != null && playlist.getCurrentIndex() == trackIndex)) {
				visible = true;
			}
			if (show != visible) {
				gotoTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}
	private void setTotalTime(String seconds) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(seconds);
		}
	}
	/**
	 * The change flag collects all three visibility changes so the menu is invalidated at most
	 * once. Cancel counts only DOWNLOADING here, while onPrepareOptionsMenu also counts QUEUED;
	 * without a bound cache or a playlist all three items are hidden.
	 */
	final void updateActionItems() {
		boolean change = false;
		if (audioCache != null && playlist != null) {
			boolean downloadable = false;
			String itemUri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isRemote() && !audioCache.isReady(itemUri)) {
					downloadable = true;
				}
			}
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean enabled = downloadable  && canDownload(itemUri);
				if (visible != enabled) {
					downloadItem.setVisible(enabled);
					change = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean enabled = downloadable && (audioCache != null && audioCache.getItemState(itemUri) == CacheStatus.DOWNLOADING);
				if (visible != enabled) {
					cancelDownloadItem.setVisible(enabled);
					change = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean enabled = item != null && item.isRemote() && audioCache.isReady(getCurrentUri());
				if (visible != enabled) {
					deleteItem.setVisible(enabled);
					change = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				change = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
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
	final void setCurrentTime(String seconds) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(seconds);
		}
	}
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time text resets even when the seek bar view is missing.
		setCurrentTime("0:00");
	}
	/**
	 * Always looks the seek bar up again and does nothing until the service is bound. When the
	 * service is prepared on this playlist and track, its duration and position in milliseconds
	 * drive the bar and the progress task is posted if playing; otherwise the position saved in
	 * the cache is restored and the maximum set by showTrack stays. Each call installs a new seek
	 * listener.
	 */
	final void bindPlayback() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean bindCurrentEpisode = false;
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex) {
				bindCurrentEpisode = true;
			}
			if (audioService.isPrepared() && bindCurrentEpisode) {
				seekBar.setMax(audioService.getDuration());

				int audioServicePosition = audioService.getPosition();
				if (audioServicePosition > 0) {
					seekBar.setProgress(audioServicePosition);
					setCurrentTime(TimeFormatter.formatMillis(audioServicePosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int audioServiceDuration = audioService.getDuration();
				if (audioServiceDuration > 0) {
					setTotalTime(TimeFormatter.formatMillis(audioServiceDuration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdateTask, 1000L);
				}
			} else {
				AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCache != null && audioItem != null) {
					int savedProgress = audioCache.getInt(audioItem.getUri());
					if (savedProgress > 0) {
						seekBar.setProgress(savedProgress);
						setCurrentTime(TimeFormatter.formatMillis(savedProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new Podcast12036EpisodeSeekListener(this));
			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && bindCurrentEpisode);
		}
	}
	final void pauseProgressAnimation() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	final void showProgressAnimation() {
		// Needs the current time view to be looked up already; until setCurrentTime has run once,
		// this does nothing.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.cancel();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The lifecycle helper runs first, then the activity finishes without calling the
		// superclass.
		LifecycleHelper.onBackPressed(this);
		finish();
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the ones onCreateContextMenu adds. With the cache unbound, download and
		// delete fall back to intents to AudioCacheService carrying FROM_URI and AUTOPLAY, while
		// cancel does nothing.
		boolean result = true;

		switch (item.getItemId()) {
		case 11:
			// Download and play
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		case 12:
			// Download
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			// Cancel download
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			// Stream
			playEpisode(PlayMode.STREAM);
			break;
		case 15:
			// Play
			playEpisode(playMode);
			break;
		case 16:
			// Pause
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case 17:
			// Stop
			if (isCurrentTrackActive()) {
				startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			// Rewind
			if (isCurrentTrackActive()) {
				// Rewind seeks the service to 0 and saves 0 for the playlist's current item; the
				// seek bar resets only while the shown track is still the active one.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem itemToSave = playlist.getCurrentItem();
					if (itemToSave != null) {
						audioCache.putInt(itemToSave.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			// Delete
			if (audioCache != null) {
				audioCache.deleteCached(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast12036);
		
		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null) {
			try {
				// If the colour string fails to parse, the exception is swallowed and the layout's
				// colour stays.
				statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) { }
		}
		
		// Set up event handlers
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering these views makes a long press open the menu built in
			// onCreateContextMenu.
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
		
		// Look up the index of this activity
		if (themeResId == -1) {
			// Looked up only once, since themeResId stays at -1 only until this runs.
			themeResId = UiHelper.getActivityIndex(this, "com.mivorio.dev341420.app466740.Podcast12036");
		}
		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, resourceHelper.getResourceId(this, "button_grid"));
			if (themeResId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, themeResId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		// Restore the app from instance state if possible
		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when the key is missing. The playlist is first loaded in
			// onStart, which then shows trackIndex whenever it is not -1.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast12036_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		LifecycleHelper.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	/**
	 * Builds the context menu with the options that fit the current state of the episode,
	 * the audio service and the audio cache.
	 * 
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Without a bound cache or a playlist only the header is set. Remote items not yet cached
		// get download, cancel, stream, pause and stop entries by state; other items get play,
		// pause and stop. Rewind appears once the bar has moved, and delete appears when the file
		// is cached.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				boolean currentItemDownloadee = false;
				
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && !audioCache.isReady(getCurrentUri())) {
					// The item can still be downloaded
					currentItemDownloadee = true;
				}
				
				if (currentItemDownloadee) {
					if (downloadEnabled) {
						if (canDownload(getCurrentUri())) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					// Create download/stream item as necessary
					String itemUri = getCurrentUri();
					boolean showStream = false;
					if (audioCache != null) {
						CacheStatus currentItemStatus = audioCache.getItemState(itemUri);
						// Stream is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED,
						// PLAYING or PAUSED, so a QUEUED item still offers it.
						if (currentItemStatus != CacheStatus.STREAMING && currentItemStatus != CacheStatus.DOWNLOADING &&
								currentItemStatus != CacheStatus.DOWNLOADED && currentItemStatus != CacheStatus.PLAYING &&
								currentItemStatus != CacheStatus.PAUSED) {
							showStream = true;
						}
					} 
					if (showStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!(isCurrentTrackActive() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// isCurrentTrackActive is false while audioService is null, so the
						// condition is true, the && stops before audioService.isPlaying(), and
						// Play is always added.
						if (!(isCurrentTrackActive() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (audioCache.isReady(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the About dialog; other ids go to the superclass.
		Dialog dialog;
		switch (id) {
		// About menu item
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are inflated before the lookups below, which leave a field null if the menu
		// has no such item.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Save the menu items so we can later show, hide and disable them appropriately on the fly
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShareAction) {
			// Find the menu item that will provide the
			// ShareActionProvider
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// Create the share intent and start the share activity
					String shareText = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String ttl = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = false, hasAlbum = false, hasDate = false;
							if (artist != null && artist.length() > 0) {
								hasArtist = true;
							}
							if (album != null && album.length() > 0) {
								hasAlbum = true;
							}
							if (date != null && date.length() > 0) {
								hasDate = true;
							}
							// Artist, album and date go in parentheses, each only if present, and
							// a date only if it parses; title "Ep 5", artist "Show" and album
							// "Season 1" give "Ep 5 (Show, Season 1) " followed by the uri. With
							// no playlist the activity title is shared instead, and with no item
							// the text stays empty.
							if (hasArtist || hasAlbum || hasDate) {
								ttl += " (";
								if (hasArtist) {
									ttl += artist;
									if (hasAlbum) {
										ttl += ", " + album;
									}
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											ttl += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									ttl += album;
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											ttl += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										ttl += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								ttl += ")";
							}
							ttl += " ";
							shareText = ttl + item.getUri();
						}
					} else {
						shareText = title;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Common items are added after the share decision, then the superclass result is returned.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}	

	/** (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Releases the image view's drawables and reference when one was set.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// The playlist is replaced only when the manager returns one, and a track is shown only
		// when the intent carries TRACK_INDEX.
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast12036_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Rewind and stop here need only the same playlist to be playing, unlike the context menu,
		// which also needs the same track index; the seek bar reset still requires the track to
		// match. Unhandled ids go to UiHelper and then to the superclass.
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent dlIntent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				dlIntent.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				dlIntent.putExtra("com.mivorio.dev341420.app466740.extra.AUTOPLAY", false);
				startService(dlIntent);
			} 
			break;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1) {
					showTrack(currentTrackIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Rewind
			if (isPlayingCurrentTrack()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem itemToSave = playlist.getCurrentItem();
					if (itemToSave != null) {
						audioCache.putInt(itemToSave.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			// Delete
			if (audioCache != null) {
				audioCache.deleteCached(getCurrentUri());
			} else {
				Intent intent1 = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent1.putExtra("com.mivorio.dev341420.app466740.extra.FROM_URI", getCurrentUri());
				startService(intent1);
			}
			break;
		case R.id.stop:
			// Stop
			if (isPlayingCurrentTrack()) {
				startService(new Intent("com.mivorio.dev341420.app466740.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		default:
			if (!UiHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	/**
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds visibility from scratch on every menu preparation instead of relying on
		// updateMenuVisibility's last result; the goto item shows when the service has this
		// playlist, the playlist has a current index, and it is not the shown track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistCurrentlyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isPlaylistCurrentlyPlaying && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				// Don't show the menu item at all if no playlist is playing
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null) {
			boolean downloadable = false;
			String itemUri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isRemote() && !audioCache.isReady(itemUri)) {
					downloadable = true;
				}
			}
			if (downloadItem != null) {
				boolean enabled = downloadable  && canDownload(itemUri);
				downloadItem.setVisible(enabled);
			}
			if (cancelDownloadItem != null) {
				// Here QUEUED as well as DOWNLOADING shows the cancel item.
				boolean enabled = downloadable && isQueuedOrDownloading(itemUri);
				cancelDownloadItem.setVisible(enabled);
			}
			if (deleteItem != null) {
				boolean enabled = item != null && item.isRemote() && audioCache.isReady(getCurrentUri());
				deleteItem.setVisible(enabled);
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
	/** (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	/** (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Track data should always be saved and restored, even if the playlist hasn't been restored
		// at the time this method is called, since we will update the display when the playlist is 
		// restored if trackIndex != -1
		outState.putInt("Track", trackIndex);
	}
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Order matters: the playlist and track come first, then the play mode, service binding
		// and receivers, and finally bindPlayback, which has effect only if the audio service is
		// already bound by then.
		super.onStart();
		LifecycleHelper.onStart(this);
		// Load the playlist if necessary
		if (playlist == null) {
			playlist = Podcast12036_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast12036_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// Set up the audio service and audio cache service, starting and binding as necessary
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev341420.app466740.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Create and register receivers to listen to messages from the audio and audio cache services
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev341420.app466740.broadcast.ERROR");
			// Each receiver is created only when its field is null; onStop clears the fields, so
			// every start registers a fresh set.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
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
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev341420.app466740.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		// Refreshes the seek bar and buttons when the audio service is already connected.
		bindPlayback();
	}
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// The cache is saved under the same file name the LOADED branch checks; when the cache
		// service is unbound, a SAVE_CACHE intent asks it to save instead.
		super.onStop();
		
		if (audioCache != null) {
			audioCache.saveCache("Podcast12036_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev341420.app466740.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev341420.app466740.extra.FILENAME", "Podcast12036_cache.dat");
			startService(intent);
		}

		// Unbind the audio service and the audio cache service
		if (serviceBound || serviceBinding) {
			// A pending binding is unbound too, and the service references are cleared so no
			// method uses a service after onStop.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Drop the cached views so they are looked up again
		statusText = null;
		seekBar = null;
		LifecycleHelper.onStop(this);
	}
	/**
	 * Click listeners for the play and pause buttons.
	 */
	private class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Uses the play mode from preferences, so a remote item not in the cache either
			// streams or starts a download.
			playEpisode(playMode);
		}
	}
	private class PauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Pauses only when the service is on this playlist and on the shown track.
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
		}
	}
}
