/*
 * Copies the audio service's position into the episode screen's seek bar and time text and reposts
 * itself every second through episode.progressRunnable while playback continues, so a single run
 * starts a polling loop.
 */
package com.mivorio.dev341420.app466740;

/** Runnable which updates the playback progress */
final class EpisodeProgressTask implements Runnable {
    EpisodeProgressTask(Podcast12022_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Get the current progress and set it in the progress bar
        if (episode.seekBar != null && episode.audioService != null &&
            (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isPlaylistTrack = false, isCurrentTrack = false;
            if (episode.playlist != null) {
                isPlaylistTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                isCurrentTrack = (episode.audioService.getCurrentIndex() == episode.currentTrack);
            }
            // The bar is moved only when the service is on this screen's track in this same
            // playlist, so another track's position never shows here.
            if (isPlaylistTrack && isCurrentTrack) {
                int progress = episode.audioService.getPosition();
                // A position of zero or below shows as 0 and "0:00"; e.g. -1 also gives "0:00".
                if (progress > 0) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // A paused service is drawn once and not reposted.
            if (episode.audioService.isPlaying()) {
                // Post again if still playing
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
    }

    private final Podcast12022_Episode episode;
}
