/*
 * Refreshes the episode's status display from playback and cache state, reaching the episode
 * through the receiver it was built with. Playing takes precedence over paused, and paused over
 * the cache's stored state for the current URI. With no audio service, only the cache state is
 * used. If neither source applies, the status is left as it is.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12018EpisodeStateTask implements Runnable {
	final Podcast12018_Episode$AudioCacheServiceReceiver receiver;

	Podcast12018EpisodeStateTask(
			Podcast12018_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
		this.receiver = audioCacheServiceReceiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.audioCache != null) {
				receiver.episode.showStatus(receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.audioCache != null) {
			receiver.episode.showStatus(receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUri()));
		}

		// The download menu is refreshed in every branch.
		receiver.episode.updateDownloadMenu();
	}
}
