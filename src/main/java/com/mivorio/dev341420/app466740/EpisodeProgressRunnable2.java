/*
 * Self-rescheduling ticker for the episode seek bar. While the audio service is playing or paused
 * on this playlist at trackIndex, it copies the service position into the seek bar and the time
 * text.
 */
package com.mivorio.dev341420.app466740;

final class EpisodeProgressRunnable2 implements Runnable {
    final Podcast12037_Episode episode;

    EpisodeProgressRunnable2(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null) {
            if (episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
                boolean sameTrack = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                boolean samePos = sameTrack && episode.audioService.getCurrentIndex() == episode.trackIndex;
                if (samePos) {
                    int pos = episode.audioService.getPosition();
                    // Zero or negative positions reset the bar to 0 and show 0:00, so a
                    // not-yet-started track never shows a negative time.
                    if (pos > 0) {
                        episode.seekBar.setProgress(pos);
                        episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                // It reposts itself every 1000 ms only while playing, so a pause ends the loop
                // after one last update.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }
}
