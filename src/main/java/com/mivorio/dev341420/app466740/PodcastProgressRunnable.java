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
                int pos = podcast.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar unchanged; only the label differs,
                // showing 0:00.
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    Podcast12038.setCurrentTime(podcast, Podcast12038.formatTime(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    Podcast12038.setCurrentTime(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }
            } else {
                Podcast12038.refreshProgress();
            }
        }
    }
}
