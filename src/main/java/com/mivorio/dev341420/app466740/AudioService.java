package com.mivorio.dev341420.app466740;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;

/**
 * The only player: plays the current item of the playlist it holds on a MediaPlayer. Screens
 * bind it (START) and drive it with PLAY, PAUSE, STOP, NEXT and PREVIOUS intents; it reports
 * back with broadcasts (STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, ERROR), all with CATEGORY_DEFAULT.
 */
public class AudioService extends Service implements FocusCallback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String ACTION_BASE = "com.mivorio.dev341420.app466740.audio.action.";
	static final String ACTION_START = ACTION_BASE + "START";
	static final String ACTION_PLAY = ACTION_BASE + "PLAY";
	static final String ACTION_PAUSE = ACTION_BASE + "PAUSE";
	static final String ACTION_STOP = ACTION_BASE + "STOP";
	static final String ACTION_NEXT = ACTION_BASE + "NEXT";
	static final String ACTION_PREVIOUS = ACTION_BASE + "PREVIOUS";

	static final String BROADCAST_BASE = "com.mivorio.dev341420.app466740.broadcast.";
	static final String BROADCAST_STATE_CHANGED = BROADCAST_BASE + "STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = BROADCAST_BASE + "POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = BROADCAST_BASE + "TRACK_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = BROADCAST_BASE + "NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

	static final String EXTRA_BASE = "com.mivorio.dev341420.app466740.extra.";
	static final String EXTRA_TRACK_INDEX = EXTRA_BASE + "TRACK_INDEX";
	static final String EXTRA_SEEK_TO = EXTRA_BASE + "SEEK_TO";
	static final String EXTRA_PLAYER_TYPE = EXTRA_BASE + "PLAYER_TYPE";
	static final String EXTRA_STATE = EXTRA_BASE + "STATE";
	static final String EXTRA_CURRENT_ITEM = EXTRA_BASE + "CURRENT_ITEM";
	static final String EXTRA_FILE = EXTRA_BASE + "FILE";
	static final String EXTRA_SEEK_POSITION = EXTRA_BASE + "SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = EXTRA_BASE + "ERROR_MESSAGE";

	/** The media player; the only PLAYER_TYPE there is. */
	static final int PLAYER_TYPE_MEDIA_PLAYER = 2;

	/** Delays (ms) between live-stream URL checks and the retry limits per network type. */
	static final long BASE_DELAY_WIFI = 15000;
	static final long BASE_DELAY_MOBILE = 30000;
	static final long FAILED_DELAY_WIFI = 5000;
	static final long FAILED_DELAY_MOBILE = 10000;
	static final long STREAM_DELAY_WIFI = 0;
	static final long STREAM_DELAY_MOBILE = 500;
	static final int MAX_RETRIES_WIFI = 10;
	static final int MAX_RETRIES_MOBILE = 5;

	/** Volume while another app holds focus but lets us duck. */
	static final float DUCK_VOLUME = 0.1f;

	private static final String PREFERENCES = "com.mivorio.dev341420.app466740.AudioService";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_SHUFFLE_MODE = "SHUFFLE_MODE";

	// State shared with the helper classes (listeners, runnables, the cache connection)
	AudioItem currentItem;
	PlaybackState state = PlaybackState.Stopped;
	boolean hasError;
	int retryCount;
	Handler handler;
	Runnable progressRunnable;
	AudioFocusHelper audioFocus;
	AudioCacheService cacheService;
	boolean cacheBound;
	/** The live stream as the playlist gives it, played when its direct URL can't be found. */
	AudioItem fallbackSource;

	MediaPlayer player;
	Playlist playlist;
	int currentIndex = -1;
	int playerType = 0;
	RepeatMode repeatMode = RepeatMode.OFF;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	/** The last command came from the user interface. */
	boolean active;
	/** On by default: the service binds the cache itself; a screen turns it off while its cache is unbound. */
	boolean cachingEnabled = true;
	/** The current item plays from its remote URL (not from a local or cached file). */
	boolean streaming;
	AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	boolean resumeOnFocusGain;
	boolean artworkUpdating;
	boolean urlUpdating;
	/** The URL a live stream is played from. */
	String playingUrl;

	/** A PLAY that arrived before the playlist: started by refreshPlaylist(). */
	int pendingIndex = -1;
	int pendingSeek = -1;
	/** Where to seek once the player is prepared. */
	int seekOnPrepare = -1;
	/** Position kept when the player is released, for POSITION_CHANGED. */
	int lastPosition = 0;

	private AudioCacheConnection cacheConnection;
	private Runnable pendingLoad;
	private Runnable pendingRetry;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		progressRunnable = new ProgressRunnable(this);
		audioFocus = new AudioFocusHelper(this, this);

		// Restore the player state saved by refreshPlaylist()
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		try {
			repeatMode = RepeatMode.valueOf(preferences.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
			shuffleMode = ShuffleMode.valueOf(preferences.getString(PREF_SHUFFLE_MODE, ShuffleMode.SEQUENTIAL.name()));
		} catch (IllegalArgumentException e) {
			repeatMode = RepeatMode.OFF;
			shuffleMode = ShuffleMode.SEQUENTIAL;
		}

		// The cache service tells which items are downloaded
		cacheConnection = new AudioCacheConnection(this);
		bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public void onDestroy() {
		stopPlayback();
		cancelPendingLoad();
		handler.removeCallbacksAndMessages(null);
		if (cacheConnection != null) {
			unbindService(cacheConnection);
			cacheConnection = null;
		}
		cacheBound = false;
		cacheService = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null || ACTION_START.equals(action)) {
			return START_NOT_STICKY;
		}

		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_MEDIA_PLAYER);
			playTrack(intent.getIntExtra(EXTRA_TRACK_INDEX, -1), intent.getIntExtra(EXTRA_SEEK_TO, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			// The user's pause: regaining audio focus does not resume it
			resumeOnFocusGain = false;
			pausePlayback();
		} else if (ACTION_STOP.equals(action)) {
			stopPlayback();
		} else if (ACTION_NEXT.equals(action)) {
			int index = nextIndex(AdvanceMode.MANUAL);
			if (index >= 0) {
				playIndex(index, -1);
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			int index = previousIndex();
			if (index >= 0) {
				playIndex(index, -1);
			}
		}
		return START_NOT_STICKY;
	}

	// ---------------------------------------------------------------- API used by the screens

	public final Playlist getPlaylist() {
		return playlist;
	}

	/** Adopts the playlist instance; refreshPlaylist() follows. */
	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Re-reads index and modes from the playlist, mirrors the player state into it, saves the
	 * player state and starts a PLAY that waited for a playlist. A track that is playing goes on.
	 */
	public final void refreshPlaylist() {
		if (playlist != null) {
			int index = -1;
			if (currentItem != null && state != PlaybackState.Stopped) {
				if (playlist.isValidIndex(currentIndex) && currentItem.isSameItem(playlist.getItem(currentIndex))) {
					index = currentIndex;
				} else {
					index = playlist.indexOfItem(currentItem);
				}
			}
			if (index >= 0) {
				currentIndex = index;
				playlist.setCurrentIndex(index);
				playlist.setPlaybackState(state);
			} else {
				// Stopped: the playlist's current track is the one PLAY and NEXT start from. Playing
				// an item of another playlist: no index in this one.
				currentIndex = state == PlaybackState.Stopped ? playlist.getCurrentIndex() : -1;
				playlist.setPlaybackState(PlaybackState.Stopped);
			}
			if (playlist.getRepeatMode() != null) {
				repeatMode = playlist.getRepeatMode();
			}
			if (playlist.getShuffleMode() != null) {
				shuffleMode = playlist.getShuffleMode();
			}
		}
		savePlayerState();

		if (pendingIndex >= 0 && playlist != null && playlist.size() > 0) {
			int index = pendingIndex;
			int seek = pendingSeek;
			pendingIndex = -1;
			pendingSeek = -1;
			playTrack(index, seek);
		}
	}

	private void savePlayerState() {
		SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_REPEAT_MODE, repeatMode.name());
		editor.putString(PREF_SHUFFLE_MODE, shuffleMode.name());
		editor.commit();
	}

	/** The next command comes from the user. */
	public final void setActive(boolean active) {
		this.active = active;
	}

	/** Allows the player to play cached files and to write statuses and positions to the cache. */
	public final void setCachingEnabled(boolean enabled) {
		this.cachingEnabled = enabled;
	}

	public final void setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null) {
			this.repeatMode = repeatMode;
			// Next and previous follow the playlist's play order
			if (playlist != null) {
				playlist.setRepeatMode(repeatMode);
			}
			savePlayerState();
		}
	}

	public final ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public final PlaybackState getPlaybackState() {
		return state;
	}

	/** PLAYER_TYPE of the current playback: 2 for the media player, 0 when nothing was played. */
	public final int getMode() {
		return playerType;
	}

	public final boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public final boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public final boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** The player is prepared, so position and duration are valid. */
	public final boolean isPrepared() {
		return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
	}

	/** A track is loaded, so the now-playing text names it. */
	public final boolean isActive() {
		return state != PlaybackState.Stopped && currentItem != null;
	}

	public final boolean isStreaming() {
		return isActive() && streaming;
	}

	public final boolean isPlayingLocalFile() {
		return isActive() && !streaming;
	}

	public final String getNowPlayingText() {
		if (!isActive()) {
			return getString(R.string.no_track);
		}
		String title = currentItem.getTitle();
		String artist = currentItem.getArtist();
		if (title == null || title.length() == 0) {
			title = currentItem.getUri();
		}
		if (artist != null && artist.length() > 0) {
			return title + " - " + artist;
		}
		return title;
	}

	/** Never null: AudioItem.empty() when nothing is loaded. */
	public final AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	/** Position in ms, -1 when the player is not prepared. */
	public final int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	/** Duration in ms, -1 when the player is not prepared. */
	public final int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	public final void seekTo(int ms) {
		if (isPrepared()) {
			player.seekTo(ms);
			lastPosition = ms;
			broadcastPosition(ms);
		} else if (state == PlaybackState.Preparing) {
			seekOnPrepare = ms;
		}
	}

	public final String getPlayAction() {
		return ACTION_PLAY;
	}

	public final String getPauseAction() {
		return ACTION_PAUSE;
	}

	public final String getStopAction() {
		return ACTION_STOP;
	}

	public final String getNextAction() {
		return ACTION_NEXT;
	}

	public final String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	// ---------------------------------------------------------------- playback

	/** Plays track index from seek (ms, negative = start); resumes it when it is the paused track. */
	final void playTrack(int index, int seek) {
		if (playlist == null || playlist.size() == 0) {
			// The playlist arrives later (setPlaylist + refreshPlaylist)
			pendingIndex = index >= 0 ? index : 0;
			pendingSeek = seek;
			return;
		}
		if (index < 0) {
			index = playlist.getCurrentIndex();
		}
		if (!playlist.isValidIndex(index)) {
			index = 0;
		}
		if (!playlist.isValidIndex(index)) {
			return;
		}

		boolean sameTrack = index == currentIndex && currentItem != null && currentItem.isSameItem(playlist.getItem(index));
		if (sameTrack && state == PlaybackState.Paused) {
			if (seek >= 0) {
				player.seekTo(seek);
			}
			startPlayer();
		} else if (sameTrack && (state == PlaybackState.Playing || state == PlaybackState.Preparing)) {
			if (seek >= 0) {
				seekTo(seek);
			}
		} else {
			playIndex(index, seek);
		}
	}

	/** Makes index the current track and plays it from seek. */
	final void playIndex(int index, int seek) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		if (currentItem != null && state != PlaybackState.Stopped) {
			writeCacheStatus(CacheStatus.STOPPED, getPosition());
		}
		currentIndex = index;
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		fallbackSource = null;
		retryCount = 0;
		hasError = false;
		notifyChanged();

		if (currentItem.isLiveStream()) {
			// Find the stream's direct URL first (MetadataUpdateListener), then play it
			releasePlayer();
			streaming = true;
			fallbackSource = currentItem;
			onStateChanged(PlaybackState.Preparing);
			resetStreamState();
			new StreamTrackInfoTask(new MetadataUpdateListener(this)).execute(currentItem.getUri());
		} else {
			prepareSource(seek);
		}
	}

	/** Prepares the current item from the asset, the local file, the cached download or the stream. */
	private void prepareSource(int seek) {
		releasePlayer();
		seekOnPrepare = seek;
		player = newPlayer();
		try {
			String uri = currentItem.getUri();
			if (currentItem.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : null;
				String path = (folder != null && folder.length() > 0) ? folder + "/" + uri : uri;
				AssetFileDescriptor descriptor = getAssets().openFd(path);
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				streaming = false;
			} else if (currentItem.isLocalFile()) {
				player.setDataSource(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
				streaming = false;
			} else {
				String cachedPath = getCachedPath(uri);
				if (cachedPath != null) {
					player.setDataSource(cachedPath);
					streaming = false;
				} else {
					player.setDataSource(currentItem.getPlaybackUrl());
					streaming = true;
				}
			}
			onStateChanged(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			showError(this, getString(R.string.error_accessing_audio_file));
		}
	}

	/** The downloaded file of uri, or null when the cache service holds none. */
	private String getCachedPath(String uri) {
		if (cachingEnabled && cacheService != null && cacheService.isReady(uri)) {
			String path = cacheService.getPath(uri);
			if (path != null && path.length() > 0 && new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	private MediaPlayer newPlayer() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		return mediaPlayer;
	}

	private void releasePlayer() {
		handler.removeCallbacks(progressRunnable);
		if (player != null) {
			if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
				lastPosition = player.getCurrentPosition();
			}
			player.reset();
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (mediaPlayer != player) {
			return;
		}
		if (seekOnPrepare > 0) {
			mediaPlayer.seekTo(seekOnPrepare);
		}
		seekOnPrepare = -1;
		startPlayer();
	}

	/** Starts the prepared player once we have audio focus. */
	private void startPlayer() {
		if (focusState != AudioFocusState.Focused && audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = AudioFocusState.Focused;
		}
		if (focusState == AudioFocusState.NoFocusNoDuck) {
			// Another app keeps the audio: wait for onFocusGained
			resumeOnFocusGain = true;
			onStateChanged(PlaybackState.Paused);
			return;
		}
		float volume = focusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
		player.setVolume(volume, volume);
		player.start();
		onStateChanged(PlaybackState.Playing);
		writeCacheStatus(streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING, -1);
		updateProgress();
	}

	final void pausePlayback() {
		if (state == PlaybackState.Playing && player != null) {
			player.pause();
			lastPosition = player.getCurrentPosition();
			handler.removeCallbacks(progressRunnable);
			onStateChanged(PlaybackState.Paused);
			writeCacheStatus(CacheStatus.PAUSED, lastPosition);
			broadcastPosition(lastPosition);
		}
	}

	final void stopPlayback() {
		pendingIndex = -1;
		pendingSeek = -1;
		cancelPendingLoad();
		if (state == PlaybackState.Stopped && player == null) {
			return;
		}
		releasePlayer();
		audioFocus.abandonFocus();
		focusState = AudioFocusState.NoFocusNoDuck;
		resumeOnFocusGain = false;
		onStateChanged(PlaybackState.Stopped);
		if (currentItem != null) {
			writeCacheStatus(CacheStatus.STOPPED, lastPosition);
			broadcastPosition(lastPosition);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (mediaPlayer != player) {
			return;
		}
		lastPosition = 0;
		int index = nextIndex(AdvanceMode.AUTOMATIC);
		if (index >= 0) {
			// The finished track starts again from the beginning next time
			writeCacheStatus(CacheStatus.STOPPED, 0);
			state = PlaybackState.Stopped;
			playIndex(index, 0);
		} else {
			stopPlayback();
			writeCacheStatus(CacheStatus.STOPPED, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		if (mediaPlayer != player) {
			return true;
		}
		hasError = true;
		if (currentItem != null && currentItem.isLiveStream()) {
			// Tell an offline stream from a broken one (StreamErrorListener)
			releasePlayer();
			new StreamTrackInfoTask(new StreamErrorListener(this)).execute(fallbackSource != null ? fallbackSource.getUri() : currentItem.getUri());
		} else {
			showError(this, getString(R.string.error_accessing_audio_file));
		}
		// Handled: no completion follows
		return true;
	}

	/**
	 * The track after the current one in the playlist's play order (its shuffle and repeat mode):
	 * when a track ends (AUTOMATIC) ONE_TRACK repeats it, and the last track is followed by the
	 * first only under ALL_TRACKS. -1 when there is none.
	 */
	final int nextIndex(AdvanceMode mode) {
		if (playlist == null || playlist.size() == 0) {
			return -1;
		}
		if (playlist.isValidIndex(currentIndex)) {
			playlist.setCurrentIndex(currentIndex);
		}
		return playlist.moveToNext(mode) ? playlist.getCurrentIndex() : -1;
	}

	/** The track before the current one; the first goes to the last only under ALL_TRACKS. */
	final int previousIndex() {
		if (playlist == null || playlist.size() == 0) {
			return -1;
		}
		if (playlist.isValidIndex(currentIndex)) {
			playlist.setCurrentIndex(currentIndex);
		}
		return playlist.moveToPrevious() ? playlist.getCurrentIndex() : -1;
	}

	/** Writes the playback status (and the position when pos >= 0) of a remote item to the cache. */
	private void writeCacheStatus(CacheStatus status, int pos) {
		if (cachingEnabled && cacheService != null && currentItem != null && currentItem.isRemote()
				&& !currentItem.isLiveStream()) {
			if (pos >= 0) {
				cacheService.putItem(currentItem.getUri(), pos, status);
			} else {
				cacheService.putItem(currentItem.getUri(), status);
			}
		}
	}

	// ---------------------------------------------------------------- audio focus

	@Override
	public void onFocusGained() {
		focusState = AudioFocusState.Focused;
		if (player != null && state == PlaybackState.Playing) {
			player.setVolume(1.0f, 1.0f);
		} else if (resumeOnFocusGain && state == PlaybackState.Paused) {
			resumeOnFocusGain = false;
			startPlayer();
		}
	}

	@Override
	public void onFocusLost(boolean ducked) {
		focusState = ducked ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		if (ducked) {
			if (player != null && state == PlaybackState.Playing) {
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		} else if (state == PlaybackState.Playing) {
			pausePlayback();
			resumeOnFocusGain = true;
		}
	}

	// ---------------------------------------------------------------- broadcasts

	final PlaybackState getCurrentState() {
		return state;
	}

	/** Sets the state, mirrors it into the playlist and broadcasts STATE_CHANGED. */
	final void onStateChanged(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		if (currentItem != null) {
			intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		}
		sendBroadcast(intent);
	}

	/** Re-publishes the current track (TRACK_CHANGED) and its text (NOW_PLAYING_TEXT_CHANGED). */
	final void notifyChanged() {
		Intent intent = newBroadcast(BROADCAST_TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, currentIndex);
		sendBroadcast(intent);
		sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
	}

	/** Broadcasts the position and re-posts itself every second while playing. */
	final void updateProgress() {
		handler.removeCallbacks(progressRunnable);
		if (currentItem == null) {
			return;
		}
		int position = getPosition();
		broadcastPosition(position >= 0 ? position : lastPosition);
		if (state == PlaybackState.Playing) {
			handler.postDelayed(progressRunnable, 1000);
		}
	}

	private void broadcastPosition(int position) {
		if (currentItem == null) {
			return;
		}
		Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
		intent.putExtra(EXTRA_FILE, currentItem.getUri());
		intent.putExtra(EXTRA_SEEK_POSITION, position);
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	/** Broadcasts ERROR with the message and stops. */
	static void showError(AudioService service, String message) {
		Intent intent = service.newBroadcast(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		service.sendBroadcast(intent);
		service.stopPlayback();
		service.writeCacheStatus(CacheStatus.ERROR, -1);
	}

	/** Broadcasts STATE_CHANGED for the Stopped state already set. */
	static void notifyStopped(AudioService service) {
		service.onStateChanged(PlaybackState.Stopped);
	}

	// ---------------------------------------------------------------- live streams

	static void finishArtworkUpdate(AudioService service) {
		service.artworkUpdating = false;
	}

	static void finishUpdate(AudioService service) {
		service.urlUpdating = false;
	}

	/** Plays the current item's (resolved) URL unless it is already playing or preparing it. */
	static void startPlayback(AudioService service) {
		if (service.currentItem != null && !(service.currentItem.getPlaybackUrl().equals(service.playingUrl)
				&& (service.state == PlaybackState.Playing || service.state == PlaybackState.Preparing))) {
			service.playUrl(service.currentItem.getPlaybackUrl());
		}
	}

	final void resetStreamState() {
		cancelPendingLoad();
		urlUpdating = false;
		retryCount = 0;
	}

	/** Plays url after delayMs. */
	final void loadUrl(String url, long delayMs) {
		cancelPendingLoad();
		pendingLoad = new PlayUrlRunnable(this, url);
		handler.postDelayed(pendingLoad, delayMs);
	}

	/** Checks url again after delayMs (setUrl). */
	final void scheduleRetry(String url, long delayMs) {
		if (pendingRetry != null) {
			handler.removeCallbacks(pendingRetry);
		}
		pendingRetry = new SetUrlRunnable(this, url);
		handler.postDelayed(pendingRetry, delayMs);
	}

	final void cancelPendingLoad() {
		if (handler == null) {
			return;
		}
		if (pendingLoad != null) {
			handler.removeCallbacks(pendingLoad);
			pendingLoad = null;
		}
		if (pendingRetry != null) {
			handler.removeCallbacks(pendingRetry);
			pendingRetry = null;
		}
	}

	/** Streams url as the current item. */
	final void playUrl(String url) {
		if (currentItem == null || state == PlaybackState.Stopped) {
			// Stopped while the stream's URL was looked up
			return;
		}
		if (url == null || url.length() == 0) {
			showError(this, getString(R.string.error_accessing_audio_file));
			return;
		}
		releasePlayer();
		player = newPlayer();
		streaming = true;
		try {
			playingUrl = url;
			player.setDataSource(url);
			onStateChanged(PlaybackState.Preparing);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			showError(this, getString(R.string.error_accessing_audio_file));
		}
	}

	/** Switches a playing live stream to url when it has changed. */
	final void setUrl(String url) {
		if (currentItem != null && currentItem.isLiveStream() && state == PlaybackState.Playing && url != null
				&& !url.equals(playingUrl)) {
			playUrl(url);
		}
	}
}
