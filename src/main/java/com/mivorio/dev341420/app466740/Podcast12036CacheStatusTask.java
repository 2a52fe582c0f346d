/*
 * Runs off the main thread and walks the playlist once, rewriting entries in the cache service. It
 * returns whether any entry changed, and onPostExecute refreshes the list adapter only in that
 * case. With no player bound, only the cached flags are checked. A cancel stops the walk at the
 * next item and drops the refresh.
 */
package com.mivorio.dev341420.app466740;

// Clears stale cache flags and syncs each playlist item's cache status with the player.
final class Podcast12036CacheStatusTask extends android.os.AsyncTask {
	final Podcast12036 podcast;
	
	public Podcast12036CacheStatusTask(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean foundOne;
		// Without a playlist or a cache service nothing is checked, and the result is false.
		if (podcast.playlist == null || podcast.audioCacheService == null) {
			foundOne = false;
		} else {
			// Storage is checked once per run. Availability decides whether cached flags can stay,
			// and writability decides whether queued tracks are downloaded again.
			boolean mediaAvailable = StorageHelper.isExternalStorageAvailable();
			boolean mediaReadable = StorageHelper.isExternalStorageWritable();
			if (podcast.audioService != null) {
				boolean servicePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the screen's playlist is not the player's, the empty item matches no track,
				// so no track counts as currently playing.
				AudioItem nowPlaying = servicePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				foundOne = false;
				int i = 0;
				int count = podcast.playlist.size();
				AudioItem track;
				while (i < count) {
					if (isCancelled()) break;
					track = podcast.playlist.getItem(i);
					if (track != null) {
						String url = track.getUri();
						boolean currentlyPlaying = track.isSameItem(nowPlaying);
						// Only URIs the cache service already knows are checked here. Unknown URIs
						// can still get the live-player step below.
						if (podcast.audioCacheService.hasKey(url)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(url);
							if (cacheItem.isCached()) {
								boolean skipCleanup = false;
								if (mediaAvailable) {
									// A cached flag is kept only while media is available and the
									// cached file exists. Otherwise it is reset to false.
									skipCleanup = podcast.isTrackCached(url);
								}
								if (!skipCleanup) {
									podcast.audioCacheService.putBoolean(url, false);
									foundOne = true;
								}
							}
							CacheStatus s = cacheItem.getStatus();
							// A queued remote track that is not a live stream is handed to
							// download again. This does not count as a change.
							if (mediaReadable && s == CacheStatus.QUEUED) {
								boolean mustCache = track.isRemote();
								if (mustCache && !track.getTrackType().isLiveStream()) {
									podcast.audioCacheService.download(track.getUri(), false, false);
								}
							} else if (s == CacheStatus.PLAYING || s == CacheStatus.STREAMING) {
								if (!servicePlaylist) {
									podcast.audioCacheService.putItem(url, CacheStatus.STOPPED);
									foundOne = true;
								} else if (!currentlyPlaying) {
									podcast.audioCacheService.putItem(url, CacheStatus.STOPPED);
									foundOne = true;
								}
							}
						}
						// The current track's entry follows the live player. Playing a stream
						// writes STREAMING, other playback writes PLAYING, paused writes PAUSED,
						// and stopped leaves the entry as it is.
						if (servicePlaylist && currentlyPlaying) {
							if (!podcast.audioService.isPlaying()) {
								if (podcast.audioService.isPaused()) {
									podcast.audioCacheService.putItem(url, CacheStatus.PAUSED);
									foundOne = true;
								}
							} else if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.putItem(url, CacheStatus.STREAMING);
								foundOne = true;
							} else {
								podcast.audioCacheService.putItem(url, CacheStatus.PLAYING);
								foundOne = true;
							}
						}
					}
					int next = i + 1;
					i = next;
				}
			} else {
				// With no player bound, only the cached-flag check runs, and play statuses are
				// left untouched.
				foundOne = false;
				int i = 0;
				int count = podcast.playlist.size();
				while (i < count) {
					if (isCancelled()) break;
					AudioItem track = podcast.playlist.getItem(i);
					if (track != null) {
						String url = track.getUri();
						if (podcast.audioCacheService.hasKey(url)) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(url);
							if (cacheItem.isCached()) {
								boolean skipCleanup = false;
								if (mediaAvailable) {
									skipCleanup = podcast.isTrackCached(url);
								}
								if (!skipCleanup) {
									podcast.audioCacheService.putBoolean(url, false);
									foundOne = true;
								}
							}
						}
					}
					int next = i + 1;
					i = next;
				}
			}
		}
		// The result is boxed so the raw AsyncTask can pass it to onPostExecute as an Object.
		return new Boolean(foundOne);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled run's result is dropped. Only a true result makes the adapter redraw its
		// rows.
		if (!isCancelled()) {
			if (((Boolean)result).booleanValue()) {
				android.widget.BaseAdapter adapter = (android.widget.BaseAdapter)podcast.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		return;
	}
}
