package com.mivorio.dev341420.app466740;

/**
 * Task that controls updating the progress indicators while playback is in progress.
 */
final class EpisodeProgressRunnable implements Runnable {

    final Podcast12021_Episode episode;

    EpisodeProgressRunnable(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    public void run() {
        // Runs only while the service is playing or paused; when it is idle there is no update and
        // no reschedule.
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only show the service's progress if it is on this episode.
            boolean servicePlaylistMatchesActivityPlaylist = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            if (servicePlaylistMatchesActivityPlaylist &&
                    episode.audioService.getCurrentIndex() == episode.currentIndex) {
                int position = episode.audioService.getPosition();
                // A position of 0 or below sets the bar to 0 and shows "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // Reposts even when the service is on another episode, so the loop continues while
            // anything plays; a pause ends it.
            if (episode.audioService.isPlaying()) {
                // Post a delayed message to update progress after 1 second.
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
    }
}
