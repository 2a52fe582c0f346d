/*
 * Reconciles cache entries with the playlist and with playback state on a background thread, then
 * refreshes the list if anything changed. doInBackground returns a Boolean that is true only when
 * an entry was rewritten. onPostExecute passes that Boolean on to the adapter refresh. Both loops
 * stop early once the task is cancelled.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast12019CacheSyncTask extends AsyncTask {
	final Podcast12019 podcast;

	public Podcast12019CacheSyncTask(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean ret = false;
		
		if (podcast.playlist != null && podcast.cacheService != null) {
			boolean storageAvailable = StorageHelper.isExternalStorageAvailable();
			// The variable autoClean holds whether external storage is writable, and it gates
			// restarting queued downloads.
			boolean autoClean = StorageHelper.isExternalStorageWritable();
			
			if (podcast.audioService != null) {
				boolean samePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// With a different playlist, items are compared against an empty item, so no entry
				// counts as current.
				AudioItem currentItem = samePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				int size = podcast.playlist.size();
				
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String id = item.getUri();
						boolean isCurrent = item.isSameItem(currentItem);
						
						// An entry marked cached whose file is missing, or that sits on
						// unavailable storage, is set to not cached.
						if (podcast.cacheService.hasKey(id)) {
							CacheItem ci = podcast.cacheService.getItem(id);
							// a cached entry whose file can't be found anymore is no longer cached
							if (ci.isCached() && 
							   !(storageAvailable && podcast.cachedFileExists(id))) {
								podcast.cacheService.putBoolean(id, false);
								ret = true;
							}
							
							CacheStatus cacheStatus = ci.getStatus();
							// With writable storage, a queued remote item that is not a live
							// stream has its download restarted. This does not set ret.
							if (autoClean && cacheStatus == CacheStatus.QUEUED) {
								if (item.isRemote() && !item.getTrackType().isLiveStream()) {
									podcast.cacheService.download(item.getUri(), false, false);
								}
							} else if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) && 
										(!samePlaylist || !isCurrent)) {
								podcast.cacheService.putItem(id, CacheStatus.STOPPED);
								ret = true;
							}
						}
						
						// The current item is marked STREAMING or PLAYING while playing, and
						// PAUSED while paused; in any other state its status is kept.
						if (samePlaylist && isCurrent) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.cacheService.putItem(id, CacheStatus.STREAMING);
									ret = true;
								} else {
									podcast.cacheService.putItem(id, CacheStatus.PLAYING);
									ret = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.cacheService.putItem(id, CacheStatus.PAUSED);
								ret = true;
							}							
						}
					}
				}
			} else {
				// Without an audio service, only stale cached flags are cleared.
				int size = podcast.playlist.size();
				
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						String id = item.getUri();
						if (podcast.cacheService.hasKey(id) && podcast.cacheService.getItem(id).isCached()
								&& !(storageAvailable && podcast.cachedFileExists(id))) {
							podcast.cacheService.putBoolean(id, false);
							ret = true;
						}
					}
				}
			}
		}
		
		return new Boolean(ret);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
        Boolean b = (Boolean)result;
		// The adapter is notified only for an uncancelled run that changed something.
		if (!isCancelled() && b.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
