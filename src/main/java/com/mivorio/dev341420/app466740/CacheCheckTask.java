package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task to check the cache state of the playlist items.
 */
final class CacheCheckTask extends AsyncTask {
    final Podcast12021 podcast;

    public CacheCheckTask(Podcast12021 podcast) {
        super();
        this.podcast = podcast;
    }

    /**
     * Runs on a worker thread and returns true only if some cache entry was changed. It returns
     * false at once when there is no playlist or cache service.
     */
    protected Object doInBackground(Object[] objects) {
        boolean modified = false;
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(modified);
        }

        // Storage state is read once per run, not once per item.
        boolean externalStorageAvailable = StorageHelper.isExternalStorageAvailable();
        boolean externalStorageWriteAvailable = StorageHelper.isExternalStorageWritable();

        if (podcast.audioService != null) {
            // Check the status of each item in the playlist against
            // the current state of the audio service. If the cached file
            // does not exist, reset its cached flag.
            boolean servicePlaylistMatchesActivityPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            // Get the current item from the service, if one exists.
            AudioItem serviceCurrentItem = servicePlaylistMatchesActivityPlaylist
                    ? podcast.audioService.getCurrentItem()
                    : AudioItem.empty();
            int activityPlaylistSize = podcast.playlist.size();
            // Stops between items once cancelled; entries already changed stay changed.
            for (int i = 0; i < activityPlaylistSize && !isCancelled(); i++) {
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (null == audioItem) {
                    continue;
                }
                String itemKey = audioItem.getUri();
                // When the playlists differ, the comparison is made against AudioItem.empty().
                boolean activityCurrentItem = audioItem.isSameItem(serviceCurrentItem);
                // If the item is in the cache, look for a status discrepancy
                // with the activity playlist and the service playlist.
                if (podcast.audioCacheService.hasKey(itemKey)) {
                    CacheItem cacheItem = podcast.audioCacheService.getItem(itemKey);
                    // Unreadable storage clears the cached flag of every cached item, even if its
                    // file exists.
                    if (cacheItem.isCached() && (!externalStorageAvailable
                            || !podcast.isCachedFilePresent(itemKey))) {
                        // Reset the cached flag, as the file is missing from storage.
                        podcast.audioCacheService.putBoolean(itemKey, false);
                        modified = true;
                    }

                    CacheStatus cacheStatus = cacheItem.getStatus();
                    // Queued items on writable storage are started. Queued items on read-only
                    // storage stay queued, and all other statuses go to the stale playing check.
                    if (!externalStorageWriteAvailable
                            || cacheStatus != CacheStatus.QUEUED) {
                        if (cacheStatus == CacheStatus.PLAYING
                                || cacheStatus == CacheStatus.STREAMING) {
                            // If the item is marked as playing or streaming
                            // and does not match the current item, mark it as stopped.
                            if (!servicePlaylistMatchesActivityPlaylist
                                    || !activityCurrentItem) {
                                podcast.audioCacheService.putItem(itemKey, CacheStatus.STOPPED);
                                modified = true;
                            }
                        }
                    } else {
                        // Live sources and non-cacheable items stay queued rather than being
                        // cached.
                        if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            podcast.audioCacheService.download(audioItem.getUri(), false, false);
                        }
                    }
                }

                // Check if the item is playing or paused and needs to be set to that state.
                // This is only valid for the current item.
                if (servicePlaylistMatchesActivityPlaylist && activityCurrentItem) {
                    if (podcast.audioService.isPlaying()) {
                        if (podcast.audioService.isStreaming()) {
                            podcast.audioCacheService.putItem(itemKey, CacheStatus.STREAMING);
                        } else {
                            podcast.audioCacheService.putItem(itemKey, CacheStatus.PLAYING);
                        }
                        // An idle service, neither playing nor paused, leaves the current item's
                        // status as it is.
                        modified = true;
                    } else if (podcast.audioService.isPaused()) {
                        podcast.audioCacheService.putItem(itemKey, CacheStatus.PAUSED);
                        modified = true;
                    }
                }
            }
        } else {
            // Without the audio service, just check whether the cached
            // files of the items still exist.
            int size = podcast.playlist.size();
            // Without the service, only missing files are checked; playing, streaming or queued
            // marks are left alone.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (null == audioItem) {
                    continue;
                }
                String itemKey = audioItem.getUri();
                if (!podcast.audioCacheService.hasKey(itemKey)) {
                    continue;
                }

                if (podcast.audioCacheService.getItem(itemKey).isCached()
                        && (!externalStorageAvailable || !podcast.isCachedFilePresent(itemKey))) {
                    podcast.audioCacheService.putBoolean(itemKey, false);
                    modified = true;
                }
            }
        }

        return new Boolean(modified);
    }

    /**
     * Runs on the UI thread; the list is refreshed only if something changed and the task was not
     * cancelled.
     */
    protected void onPostExecute(Object o) {
        Boolean modified = (Boolean) o;
        if (!isCancelled() && modified) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone here: cache writes made before cancellation remain.
     */
    protected void onCancelled() {
    }
}
