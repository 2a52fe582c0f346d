package com.mivorio.dev341420.app466740;

final class Podcast12035ProgressUpdater implements Runnable {
	final Podcast12035 podcast;
	
	Podcast12035ProgressUpdater(Podcast12035 podcast12035) {
		
		super();
		podcast = podcast12035;
	}
	
	@Override
	public final void run() {
		// Reposts itself every 1000 ms only while playing, so a pause ends the loop. A position of
		// -1 shows "0:00".
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int position = podcast.audioService.getPosition();
				if (position != -1) {
					podcast.seekBar.setProgress(position);
					Podcast12035.setCurrentTime(podcast, Podcast12035.formatTime(position));
				} else {
					podcast.seekBar.setProgress(position);
					Podcast12035.setCurrentTime(podcast, "0:00");
				}
				if (podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
			} else Podcast12035.resetProgress();
		}
		return;
	}
}
