package com.mivorio.dev341420.app466740;

/**
 * Progress task of Podcast12023: copies the player position to the progress bar and the time
 * text, and reposts itself every second while playing.
 */
final class Podcast12023ProgressTask implements Runnable {
        private final Podcast12023 podcast;

        Podcast12023ProgressTask(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void run() {
                if (podcast.audioService != null && podcast.progressBar != null) {
                        int position = podcast.audioService.getPosition();
                        // -1 marks no position: the bar still receives it, but the text reads 0:00.
                        podcast.progressBar.setProgress(position);
                        Podcast12023.setCurrentTimeText(podcast,
                                        position != -1 ? Podcast12023.formatTime(position) : "0:00");

                        if (podcast.audioService.isPlaying()) {
                                podcast.progressBar.postDelayed(podcast.progressRunnable, 1000);
                        }
                }
        }
}
