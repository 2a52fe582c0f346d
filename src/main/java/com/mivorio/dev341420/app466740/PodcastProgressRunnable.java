/*
 * Seek bar ticker for the podcast screen. It copies the audio service position into the seek bar
 * and the time text, and reposts itself every 1000 ms while playing.
 */
package com.mivorio.dev341420.app466740;

final class PodcastProgressRunnable implements Runnable {
    final Podcast12038 podcast;

    PodcastProgressRunnable(Podcast12038 p) {
        this.podcast = p;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int pos = podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of a formatted -1.
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
