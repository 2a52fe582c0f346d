/*
 * Moves the episode seek bar and time text to the player's position, but only while the player is
 * playing or paused on this playlist at trackIndex.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036EpisodeProgressUpdater implements Runnable {
	final Podcast12036_Episode episode;
	
	Podcast12036EpisodeProgressUpdater(Podcast12036_Episode podcastEpisode) {
		
		super();
		episode = podcastEpisode;
	}
	
	@Override
	public final void run() {
		if (episode.seekBar != null) {
			if (episode.audioService != null) {
				if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
					int position = 0;
					boolean matchesTrack = false;
					if (episode.playlist != null) {
						matchesTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
					}
					if (matchesTrack && episode.audioService.getCurrentIndex() != episode.trackIndex) matchesTrack = false;
					if (matchesTrack) {
						position = episode.audioService.getPosition();
						// A position of 0 or less, such as -1, shows 0 and "0:00".
						if (position > 0) {
							episode.seekBar.setProgress(position);
							episode.setCurrentTime(TimeFormatter.formatMillis(position));
						} else {
							episode.seekBar.setProgress(0);
							episode.setCurrentTime("0:00");
						}
					}
					// seekUpdateTask is reposted after 1000 ms only while playing. When paused,
					// the view updates once and nothing is reposted.
					if (episode.audioService.isPlaying()) episode.seekBar.postDelayed(episode.seekUpdateTask, 1000L);
				}
			}
		}
		return;
	}
}
