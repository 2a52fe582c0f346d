/*
 * Refreshes the status shown by a Podcast12020_Episode through its cache receiver: playback state
 * from the audio service wins, the stored cache state is used otherwise, and the download menu is
 * refreshed last in every case.
 */
package com.mivorio.dev341420.app466740;

/**
 * Updates the episode's cache status and download menu.
 */
final class EpisodeCacheStateRunnable implements Runnable {

    final Podcast12020_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable(Podcast12020_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        receiver = audioCacheServiceReceiver;
    }

    public void run() {
        // Prefer the playback state of the audio service, then fall back to the cache status.
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            }
            else if (receiver.episode.audioCache != null) {
                // Reached when the service is bound but neither playing nor paused, e.g. stopped,
                // so the cached state of the current file is shown.
                String key = receiver.episode.getCurrentFile();
                CacheStatus cacheStatus = receiver.episode.audioCache.getItemState(key);
                receiver.episode.showStatus(cacheStatus);
            }
        }
        else if (receiver.episode.audioCache != null) {
            String key = receiver.episode.getCurrentFile();
            CacheStatus cacheStatus = receiver.episode.audioCache.getItemState(key);
            receiver.episode.showStatus(cacheStatus);
        }

        // Runs even when neither service is available, so no status is set but the menu still
        // updates.
        receiver.episode.updateDownloadMenu();
    }
}
