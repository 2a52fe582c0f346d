package com.mivorio.dev341420.app466740;

/**
 * Task that controls updating the progress indicators while playback is in progress.
 */
final class ProgressUpdateRunnable implements Runnable {

    final Podcast12021 podcast;

    ProgressUpdateRunnable(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    public void run() {
        // With the audio service unbound, nothing is updated or rescheduled.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    // Update the status area
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                // Reposts refreshRunnable every 1000 ms only while playing; once playback stops,
                // nothing more is queued here.
                if (podcast.audioService.isPlaying()) {
                    // Post a delayed message to update progress after 1 second.
                    podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
                }
            }
        }
    }
}
