/*
 * Background pass that reconciles the podcast list's cache records with storage and the playback
 * service, then refreshes the list if anything changed. For each playlist item that has a cache
 * record, a cached flag is cleared when storage is unavailable or the file is gone. With an audio
 * service bound, the pass also restarts queued downloads, stops stale playing or streaming states
 * and writes the current track's live state. Each change sets a dirty flag that is returned, and
 * onPostExecute notifies the adapter only when that flag is true.
 */
package com.mivorio.dev341420.app466740;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheCheckTask extends AsyncTask<Object, Object, Object> {
    private final Podcast12020 podcast;

    public PodcastCacheCheckTask(Podcast12020 podcast) {
        this.podcast = podcast;
    }
        @Override
        protected Object doInBackground(Object... params) {
            // Stays false when no playlist or cache service is present, so the pass then reports
            // no change.
            boolean dirty = false;

            if (podcast.playlist != null && podcast.audioCacheService != null) {
                // Storage state is read once per pass, so every item in this run sees the same
                // availability and writability.
                boolean storageAvailable = StorageHelper.isExternalStorageAvailable();
                boolean storageWritable = StorageHelper.isExternalStorageWritable();

                if (podcast.audioService != null) {
                    boolean playingOwnPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() is compared in
                    // place of the service's current item.
                    AudioItem currentTrack = playingOwnPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                    int count = podcast.playlist.size();

                    // The loop stops early once the task is cancelled. Changes already written
                    // stay, but the adapter is not notified.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = podcast.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.getUri();
                            boolean isCurrentItem = item.isSameItem(currentTrack);

                            // Clear the saved flag of items that are no longer kept
                            if (podcast.audioCacheService.hasKey(uri)) {
                                CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                                if (cacheItem.isCached()) {
                                    // The saved flag stays only while storage is available and
                                    // the cached file exists. Otherwise it is cleared.
                                    boolean keep = storageAvailable && podcast.cachedFileExists(uri);
                                    if (!keep) {
                                        podcast.audioCacheService.putBoolean(uri, false);
                                        dirty = true;
                                    }
                                }

                                // Queued items are rechecked while storage is writable; stale playback states are stopped
                                CacheStatus status = cacheItem.getStatus();
                                // Queued entries of cacheable remote items are restarted through
                                // download while storage is writable. This does not mark the
                                // pass dirty.
                                if (storageWritable && status == CacheStatus.QUEUED) {
                                    if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                        podcast.audioCacheService.download(item.getUri(), false, false);
                                    }
                                } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                    // A leftover PLAYING or STREAMING status is reset to STOPPED
                                    // unless this item is the service's current item on this
                                    // playlist. Because of the else-if, a QUEUED status with
                                    // unwritable storage is left as it is.
                                    if (!playingOwnPlaylist || !isCurrentItem) {
                                        podcast.audioCacheService.putItem(uri, CacheStatus.STOPPED);
                                        dirty = true;
                                    }
                                }
                            }

                            // Reflect the service's state on the current track
                            if (playingOwnPlaylist && isCurrentItem) {
                                if (podcast.audioService.isPlaying()) {
                                    if (podcast.audioService.isStreaming()) {
                                        // The current track's status is written on every pass
                                        // while it plays or is paused, so dirty is set even when
                                        // the stored status already matched.
                                        podcast.audioCacheService.putItem(uri, CacheStatus.STREAMING);
                                        dirty = true;
                                    } else {
                                        podcast.audioCacheService.putItem(uri, CacheStatus.PLAYING);
                                        dirty = true;
                                    }
                                } else if (podcast.audioService.isPaused()) {
                                    podcast.audioCacheService.putItem(uri, CacheStatus.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                } else {
                    // No audio service: only clear the saved flag of items that are no longer kept
                    int count = podcast.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = podcast.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.getUri();
                            if (podcast.audioCacheService.hasKey(uri)) {
                                CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                                if (cacheItem.isCached()) {
                                    boolean keep = storageAvailable && podcast.cachedFileExists(uri);
                                    if (!keep) {
                                        podcast.audioCacheService.putBoolean(uri, false);
                                        dirty = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The flag is boxed as the task's Object result and unboxed again in onPostExecute.
            return new Boolean(dirty);
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean wasUpdated = (Boolean)result;
            // onPostExecute runs on the main thread, where the adapter may be touched.
            if (!isCancelled()) {
                if (wasUpdated) {
                    // The list adapter must be a BaseAdapter or the cast throws. A null adapter is
                    // skipped.
                    BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {}
    }
