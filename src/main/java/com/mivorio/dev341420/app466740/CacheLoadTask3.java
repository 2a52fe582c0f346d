/*
 * Checks each playlist item's cache entry against external storage and the playback service on a
 * background thread. Then, on the main thread, it refreshes the list adapter if any entry changed.
 * doInBackground hands a Boolean to onPostExecute, and both read podcast.playlist,
 * audioCacheService and audioService.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask3 extends AsyncTask
{
	public CacheLoadTask3(Podcast12038 podcast)
	{
		this.podcast = podcast;
	}

	// Brings the cached item states in line with the storage and player state.
	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean needsUpdate = false;

		if (podcast.playlist != null && podcast.audioCacheService != null)
		{
			final boolean sdCardAccessible = StorageHelper.isExternalStorageAvailable();
			final boolean sdCardWriteable = StorageHelper.isExternalStorageWritable();

			if (podcast.audioService != null)
			{
				final boolean isSamePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service holds a different playlist, an empty item stands in for the
				// current one, and every check below also tests isSamePlaylist.
				final AudioItem current = isSamePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				for (int i = 0, count = podcast.playlist.size(); i < count; ++i)
				{
					// Cancellation is checked once per item, so a long playlist can stop early.
					if (isCancelled())
					{
						break;
					}

					final AudioItem item = podcast.playlist.getItem(i);

					if (item != null)
					{
						final String key = item.getUri();
						final boolean isCurrent = item.isSameItem(current);

						if (podcast.audioCacheService.hasKey(key))
						{
							final CacheItem cacheItem = podcast.audioCacheService.getItem(key);

							// The downloaded flag is cleared when storage is unmounted or
							// the cached file is gone.
							if (cacheItem.isCached() && (!sdCardAccessible || !podcast.isCachedFileAvailable(key)))
							{
								podcast.audioCacheService.putBoolean(key, false);
								needsUpdate = true;
							}

							final CacheStatus status = cacheItem.getStatus();

							// Queued entries have their download restarted when storage is
							// writable and the item is remote and not a live stream.
							if (sdCardWriteable && status == CacheStatus.QUEUED)
							{
								if (item.isRemote() && !item.getTrackType().isLiveStream())
								{
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isSamePlaylist || !isCurrent))
							{
								podcast.audioCacheService.putItem(key, CacheStatus.STOPPED);
								needsUpdate = true;
							}
						}

						// The current item gets its live state: STREAMING or PLAYING while
						// playing, PAUSED while paused. Otherwise it keeps what was set above.
						// This runs even when no cache key existed for it.
						if (isSamePlaylist && isCurrent)
						{
							if (podcast.audioService.isPlaying())
							{
								if (podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.putItem(key, CacheStatus.STREAMING);
									needsUpdate = true;
								}
								else
								{
									podcast.audioCacheService.putItem(key, CacheStatus.PLAYING);
									needsUpdate = true;
								}
							}
							else if (podcast.audioService.isPaused())
							{
								podcast.audioCacheService.putItem(key, CacheStatus.PAUSED);
								needsUpdate = true;
							}
						}
					}
				}
			}
			else
			{
				// Without a playback service, only the downloaded-flag check runs and play states
				// are left untouched.
				for (int i = 0, count = podcast.playlist.size(); i < count; ++i)
				{
					if (isCancelled())
					{
						break;
					}

					final AudioItem item = podcast.playlist.getItem(i);

					if (item != null)
					{
						final String key = item.getUri();

						if (podcast.audioCacheService.hasKey(key))
						{
							final CacheItem cacheItem = podcast.audioCacheService.getItem(key);

							if (cacheItem.isCached() && (!sdCardAccessible || !podcast.isCachedFileAvailable(key)))
							{
								podcast.audioCacheService.putBoolean(key, false);
								needsUpdate = true;
							}
						}
					}
				}
			}
		}
		else
		{
			if (podcast.playlist != null && podcast.audioCacheService == null)
			{
			}
		}

		// Boxed for onPostExecute; false means no entry changed.
		return new Boolean(needsUpdate);
	}

	@Override
	protected final void onCancelled()
	{
		// NOP
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		final Boolean needsUpdate = (Boolean)result;

		// Only a run that was not cancelled and changed something notifies the adapter.
		if (!isCancelled() && needsUpdate)
		{
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	final Podcast12038 podcast;
}
