package com.mivorio.dev341420.app466740;

/**
 * Shows the player's position on the list screen's seek bar and time text, and reposts itself
 * every 1000 ms while playing. A position of -1 shows "0:00".
 */
final class Podcast12037UpdateRunnable implements Runnable {
	final Podcast12037 podcast;

	Podcast12037UpdateRunnable(Podcast12037 podcast12037) {
		podcast = podcast12037;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.seekBar.setProgress(position);
			podcast.setCurrentTimeText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
			if (podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000L);
		}
	}
}
