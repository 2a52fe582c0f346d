/*
 * Refreshes the episode screen's cache status display and then always updates the download menu
 * items. A playing service shows PLAYING and a paused one shows PAUSED.
 */
package com.mivorio.dev341420.app466740;

final class EpisodeCacheStateRunnable3 implements Runnable {
    final Podcast12037_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable3(Podcast12037_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
                Podcast12037_Episode.showCacheStatus(receiver.activity, CacheStatus.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
                Podcast12037_Episode.showCacheStatus(receiver.activity, CacheStatus.PAUSED);
            } else if (receiver.activity.audioCache != null) {
                Podcast12037_Episode.showCacheStatus(receiver.activity,
                        receiver.activity.audioCache.getItemState(
                                receiver.activity.getCurrentUri()));
            }
        } else if (receiver.activity.audioCache != null) {
            Podcast12037_Episode.showCacheStatus(receiver.activity,
                    receiver.activity.audioCache.getItemState(
                            receiver.activity.getCurrentUri()));
        }
        receiver.activity.updateDownloadMenuItems();
    }
}
