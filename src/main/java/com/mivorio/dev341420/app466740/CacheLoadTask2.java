/*
 * Walks Podcast12023's playlist off the main thread and brings each item's cache record in line
 * with external storage and the audio service. With a service bound it does the full pass: cached
 * flags are dropped for files no longer usable, queued remote downloads restart, stale PLAYING or
 * STREAMING records on other items become STOPPED, and the current track gets its live state.
 * Without a service only the cached-flag check runs. The Boolean result tells onPostExecute on the
 * main thread whether to redraw the list.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task of Podcast12023 that syncs cached item states with storage and playback */
final class CacheLoadTask2 extends AsyncTask {
    public CacheLoadTask2(Podcast12023 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;

        // Redraws only after a pass that wrote something and was not cancelled; with no adapter
        // set nothing happens.
        if (!isCancelled() && result) {
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object... params) {
        // True once any record is written, and never reset within the pass.
        boolean blacklistChanged = false;

        if (podcast.playlist != null &&
            podcast.audioCacheService != null) {

            // Both storage states are read once, before the loop, and used for every item.
            final boolean blacklistEnabled = StorageHelper.isExternalStorageAvailable();
            final boolean autoDownloadEnabled = StorageHelper.isExternalStorageWritable();

            if (podcast.audioService != null) {
                // The current track matters only when the service has this same playlist loaded;
                // otherwise every PLAYING or STREAMING record is turned to STOPPED.
                boolean isPlaylistTrack = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem pendingItem = isPlaylistTrack ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                final int count = podcast.playlist.size();
                scan:
                for (int i = 0; i < count; i++) {
                    // Checked before each item, so cancelling stops the pass mid-list and keeps
                    // earlier writes.
                    if (isCancelled()) {
                        break scan;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isPending = item.isSameItem(pendingItem);
                        if (podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // The cached flag is cleared when storage is not available or
                                // isCachedFile rejects the uri, and either case counts as a
                                // change.
                                if (!(blacklistEnabled && Podcast12023.isCachedFile(podcast, url))) {
                                    podcast.audioCacheService.putBoolean(url, false);
                                    blacklistChanged = true;
                                }
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // QUEUED entries restart only on writable storage, and only for remote
                            // tracks that are not live streams.
                            if (autoDownloadEnabled && status == CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                    podcast.audioCacheService.download(item.getUri(), false,
                                            false);
                                }
                            } else if (status == CacheStatus.PLAYING ||
                                       status == CacheStatus.STREAMING) {
                                // Example: the service plays item 2 of this list while item 0
                                // still reads STREAMING, so item 0 becomes STOPPED and item 2 is
                                // rewritten below.
                                if (!isPlaylistTrack || !isPending) {
                                    podcast.audioCacheService.putItem(url, CacheStatus.STOPPED);
                                    blacklistChanged = true;
                                }
                            }
                        }
                        // Runs even for an item with no record; a current track that is neither
                        // playing nor paused keeps its stored status and causes no change.
                        if (isPlaylistTrack && isPending) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.putItem(url, CacheStatus.STREAMING);
                                    blacklistChanged = true;
                                } else {
                                    podcast.audioCacheService.putItem(url, CacheStatus.PLAYING);
                                    blacklistChanged = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putItem(url, CacheStatus.PAUSED);
                                blacklistChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound service there is no current track, so only the cached-flag check
                // runs and QUEUED or PLAYING records stay as they are.
                final int count = podcast.playlist.size();
                scan:
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break scan;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (podcast.audioCacheService.hasKey(url)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                if (!(blacklistEnabled && Podcast12023.isCachedFile(podcast, url))) {
                                    podcast.audioCacheService.putBoolean(url, false);
                                    blacklistChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(blacklistChanged);
    }

    private final Podcast12023 podcast;
}
