/*
 * Syncs the owner's playlist with its cache records off the main thread: cached flags are dropped
 * for files no longer usable, queued downloads restart, stale PLAYING or STREAMING records become
 * STOPPED, and the service's current track gets its live state. One Boolean for the whole pass
 * tells onPostExecute, on the main thread, whether to redraw the list. With no playlist or no
 * cache service the pass does nothing and reports no change.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass of Podcast12018 that brings the playlist's cache entries in line with storage
 * and player state. It returns whether anything changed, so the list is redrawn only then.
 */
final class CacheLoadTask extends AsyncTask<Object, Object, Object> {
    private final Podcast12018 podcast;

    CacheLoadTask(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Set by any write the list should show; once true it stays true for the rest of the pass.
        boolean dirty = false;

        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean storageAvailable = StorageHelper.isExternalStorageAvailable();
            boolean storageWritable = StorageHelper.isExternalStorageWritable();

            // A track counts as current only when the service has this very playlist loaded; with
            // another playlist loaded, every PLAYING or STREAMING record here is treated as stale.
            boolean playingOwnPlaylist = podcast.audioService != null
                    && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            AudioItem currentTrack = playingOwnPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
            int count = podcast.playlist.size();

            // Cancellation is checked before each item, so a cancelled pass stops mid-list and
            // keeps the writes already made.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    String uri = item.getUri();
                    boolean isCurrentItem = item.isSameItem(currentTrack);

                    // Items without a record skip these checks, but the current-track step after
                    // them still runs for them.
                    if (podcast.audioCacheService.hasKey(uri)) {
                        CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                        // The cached flag stays only while storage is available and the file
                        // is still there.
                        if (cacheItem.isCached()) {
                            boolean keep = storageAvailable && podcast.isDownloadAvailable(uri);
                            if (!keep) {
                                podcast.audioCacheService.putBoolean(uri, false);
                                dirty = true;
                            }
                        }

                        CacheStatus status = cacheItem.getStatus();
                        if (podcast.audioService != null) {
                            // Queued downloads are restarted while storage is writable; stale
                            // playback states on other items are stopped.
                            if (storageWritable && status == CacheStatus.QUEUED) {
                                // Only remote tracks that are not live streams are downloaded; a
                                // QUEUED local or live entry stays queued.
                                if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                    podcast.audioCacheService.download(uri, false, false);
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // Example: the service plays item 1 of this playlist while item
                                // 0's record still says PLAYING, so item 0 becomes STOPPED and
                                // item 1 is rewritten below.
                                if (!playingOwnPlaylist || !isCurrentItem) {
                                    podcast.audioCacheService.putItem(uri, CacheStatus.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                    }

                    // A current track that is neither playing nor paused keeps its stored status
                    // and causes no change.
                    if (playingOwnPlaylist && isCurrentItem) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.putItem(uri, CacheStatus.STREAMING);
                            } else {
                                podcast.audioCacheService.putItem(uri, CacheStatus.PLAYING);
                            }
                            // While the current track plays, every pass reports a change, so the
                            // list is redrawn each time.
                            dirty = true;
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.putItem(uri, CacheStatus.PAUSED);
                            dirty = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(dirty);
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean; a list with no adapter yet is skipped.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
