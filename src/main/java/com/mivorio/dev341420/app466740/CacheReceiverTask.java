/*
 * Shows the episode screen's cache status, preferring the audio service's live state: PLAYING or
 * PAUSED when the service reports them, otherwise the cache's stored state for the current url;
 * menu visibility is updated afterwards in every case.
 */
package com.mivorio.dev341420.app466740;

/** Updates the cache status shown for the current episode */
final class CacheReceiverTask implements Runnable {
    CacheReceiverTask(Podcast12022_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showCacheStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showCacheStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                // Reached when the service is bound but neither playing nor paused; if no cache is
                // bound either, no status is shown.
                receiver.episode.showCacheStatus(receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.showCacheStatus(receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.updateMenuVisibility();
    }

    private final Podcast12022_Episode$AudioCacheServiceReceiver receiver;
}
