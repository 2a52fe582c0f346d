/*
 * Copies the audio service's position into the list screen's seek bar and time text and reposts
 * itself through updateProgressRunnable every second while playing.
 */
package com.mivorio.dev341420.app466740;

/** Runnable which updates the playback progress */
final class ProgressUpdateTask implements Runnable {
    ProgressUpdateTask(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        // Get the current progress and set it in the progress bar
        if (podcast.audioService != null) {
            if (podcast.progressSeekBar != null) {
                int progress = podcast.audioService.getPosition();
                // A position of -1 shows "0:00"; any other value, e.g. 65000, is formatted by
                // TimeFormatter.formatMillis.
                if (progress != -1) {
                    podcast.progressSeekBar.setProgress(progress);
                    Podcast12022.setCurrentTime(podcast, TimeFormatter.formatMillis(progress));
                } else {
                    podcast.progressSeekBar.setProgress(progress);
                    Podcast12022.setCurrentTime(podcast, "0:00");
                }
                // With no service or no seek bar nothing is reposted, so the loop stops.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressSeekBar.postDelayed(podcast.updateProgressRunnable, 1000);
                }
            }
        }
    }

    private final Podcast12022 podcast;
}
