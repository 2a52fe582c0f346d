package com.mivorio.dev341420.app466740;

final class Podcast12036EpisodeStatusResetTask implements Runnable {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeStatusResetTask(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void run() {
		// Replaces the "deleted" message a while later. Live player state wins: playing or paused
		// is shown directly. Otherwise, or with no player, the cached status of the current URI
		// is shown.
		if (episode.audioService == null) {
			if (episode.audioCache != null) {
				CacheStatus status = episode.audioCache.getItemState(episode.getCurrentUri());
				episode.setStatusText(status);
			}
		} else if (episode.audioService.isPlaying()) episode.setStatusText(CacheStatus.PLAYING);
		else if (!episode.audioService.isPaused()) {
			if (episode.audioCache != null) {
				CacheStatus status = episode.audioCache.getItemState(episode.getCurrentUri());
				episode.setStatusText(status);
			}
		} else episode.setStatusText(CacheStatus.PAUSED);
		// Menu items are refreshed on every branch.
		episode.updateActionItems();
		return;
	}
}
