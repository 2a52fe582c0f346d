/*
 * Updates the list screen's progress bar and time text from the audio service, reposting
 * progressTask every 1000 ms only while it is playing.
 */
package com.mivorio.dev341420.app466740;

final class Podcast12019ProgressTask implements Runnable {
	final Podcast12019 podcast;

	Podcast12019ProgressTask(Podcast12019 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.progressBar != null) {
				int pos = podcast.audioService.getPosition();
				// A position of -1 shows 0:00 as the time text.
				if (pos != -1) {
					podcast.progressBar.setProgress(pos);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
				} else {
                    podcast.progressBar.setProgress(pos);
					podcast.setCurrentTimeText("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.progressBar.postDelayed(podcast.progressTask, 1000);
				}
			}
		}
	}
}
