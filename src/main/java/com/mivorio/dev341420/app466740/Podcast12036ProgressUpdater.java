/*
 * Mirrors the audio service's position onto the seek bar and time text, formatting with
 * Podcast12036.formatTime and showing "0:00" for -1. It then reposts progressUpdater every second
 * while the service is playing.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12036ProgressUpdater implements Runnable {
	final Podcast12036 podcast;
	
	Podcast12036ProgressUpdater(Podcast12036 podcast12036) {
		
		super();
		podcast = podcast12036;
	}
	
	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int position = podcast.audioService.getPosition();
				if (position != -1) {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTimeText(Podcast12036.formatTime(position));
				} else {
					podcast.seekBar.setProgress(position);
					podcast.setCurrentTimeText("0:00");
				}
				if (podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
			}
		}
		return;
	}
}
