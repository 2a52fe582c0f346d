/*
 * Refreshes the episode screen's cache status and menu items. A playing or paused audio service
 * sets the status, otherwise the cache service's state for the current URI is shown. With neither
 * service bound, only the menu items are updated.
 */
package com.mivorio.dev341420.app466740;

final class CacheReceiverUpdater implements Runnable {
    private final Podcast12019_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverUpdater(Podcast12019_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.showStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.showStatus(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                receiver.episode.showStatus(
                        receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUri()));
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.showStatus(
                    receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUri()));
        }
        receiver.episode.updateMenuItems();
    }
}
