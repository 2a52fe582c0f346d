/*
 * Copies the audio service's position to the list screen's seek bar and time text. A position of
 * -1 shows "0:00". The task reposts itself every second while the service is playing.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12035ProgressUpdater implements Runnable {
	final Podcast12035 podcast;
	
	Podcast12035ProgressUpdater(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int position = podcast.audioService.getPosition();
				if (position != -1) {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.progressRunnable, 1000L);
			}
		}
		return;
	}
}
