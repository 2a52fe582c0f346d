/*
 * Refreshes the episode's status display. It shows PLAYING or PAUSED when the audio service
 * reports it, and otherwise the cache service's stored state for the current URL. The menu items
 * are updated in every case.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035EpisodeReceiverTask implements Runnable {
	final Podcast12035_Episode$AudioCacheServiceReceiver receiver;
	
	Podcast12035EpisodeReceiverTask(Podcast12035_Episode$AudioCacheServiceReceiver cacheReceiver) {
		
		super();
		receiver = cacheReceiver;
	}
	
	@Override
	public final void run() {
		if (receiver.episode.audioService == null) {
			if (receiver.episode.audioCacheService != null) {
				CacheStatus status = receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUrl());
				receiver.episode.showStatus(status);
			}
		} else if (receiver.episode.audioService.isPlaying()) receiver.episode.showStatus(CacheStatus.PLAYING);
		else if (!receiver.episode.audioService.isPaused()) {
			if (receiver.episode.audioCacheService != null) {
				CacheStatus status = receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUrl());
				receiver.episode.showStatus(status);
			}
		} else receiver.episode.showStatus(CacheStatus.PAUSED);
		receiver.episode.updateMenuItems();
		return;
	}
}
