/*
 * Same status logic for Podcast12021_Episode, reached through the receiver's activity field: a
 * playing or paused service sets the status text directly, otherwise the cache state keyed by the
 * current file URL is used, and the download menu items are always updated.
 */
package com.mivorio.dev341420.app466740;

/**
 * Sets the current file's status and updates the download menu items.
 */
final class EpisodeCacheStateRunnable2 implements Runnable {

    final Podcast12021_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable2(Podcast12021_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        receiver = audioCacheServiceReceiver;
    }

    public void run() {
        // Prefer the playback state of the audio service, then fall back to the cache status.
        if (receiver.activity.audioService != null) {
            // Playing is checked before paused, so a service reporting both shows as playing.
            if (receiver.activity.audioService.isPlaying()) {
                receiver.activity.setStatusText(CacheStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                receiver.activity.setStatusText(CacheStatus.PAUSED);
            } else if (receiver.activity.audioCache != null) {
                // With the service neither playing nor paused; if no cache is bound either, the
                // status text stays as it was.
                String key = receiver.activity.getCurrentFileUrl();
                CacheStatus status = receiver.activity.audioCache.getItemState(key);
                receiver.activity.setStatusText(status);
            }
        } else if (receiver.activity.audioCache != null) {
            String key = receiver.activity.getCurrentFileUrl();
            CacheStatus status = receiver.activity.audioCache.getItemState(key);
            receiver.activity.setStatusText(status);
        }
        receiver.activity.updateDownloadMenuItems();
    }
}
