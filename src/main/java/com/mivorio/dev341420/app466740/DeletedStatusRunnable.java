package com.mivorio.dev341420.app466740;

/** Replaces Podcast12023_Episode's "deleted" text by the shown track's current status */
final class DeletedStatusRunnable implements Runnable {
	DeletedStatusRunnable(Podcast12023_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Live playback state wins: playing or paused is shown directly, and otherwise the cache's
	 * stored state for the current URI. The menu is refreshed in every case.
	 */
	@Override
	public void run() {
		Podcast12023_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatus(CacheStatus.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatus(CacheStatus.PAUSED);
		} else if (episode.audioCacheService != null) {
			episode.setStatus(episode.audioCacheService.getItemState(episode.getCurrentUri()));
		}
		episode.updateCacheMenuItems();
	}

	private final Podcast12023_Episode$AudioCacheServiceReceiver receiver;
}
