/*
 * Updates the episode seek bar and time text from the audio service about once a second. It runs
 * only when the service is playing or paused.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12018EpisodeProgressTask implements Runnable {
	final Podcast12018_Episode episode;
	
	Podcast12018EpisodeProgressTask(Podcast12018_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean audioReady = false;
			// The bar moves only when the service holds the episode's playlist at the episode's
			// track, so another track's position is never shown here.
			if ((episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && episode.audioService.getCurrentIndex() == episode.currentTrack) {
				audioReady = true;
			}

			if (audioReady) {
				int pos = episode.audioService.getPosition();
				
				// Positions of zero or below reset the bar and show 0:00, for example both 0 and
				// -1.
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			
			// Reposts progressUpdater after 1000 ms only while playing, so a pause ends the cycle
			// after this update.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
