/*
 * Updates the podcast screen's progress bar and current-time text from the audio service position.
 * It reposts itself every second while the service is playing.
 */
package com.mivorio.dev341420.app466740;

final class PodcastProgressUpdater implements Runnable {
    private final Podcast12020 podcast;

    PodcastProgressUpdater(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 is still passed to the progress bar, with the text reset to
                // "0:00". Any other value, including 0, is formatted.
                if (position != -1) {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }

                // Reposts every second only while playing. Without a progress bar
                // nothing is reposted.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.uiRefreshRunnable, 1000);
                }
            }
        }
    }
}
