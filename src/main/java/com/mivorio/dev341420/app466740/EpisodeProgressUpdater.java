/*
 * Refreshes the episode seek bar and current-time text while the audio service plays or pauses,
 * but only when the service is on this screen's playlist and track. It reposts itself every 1000
 * ms while playing, so pausing stops the loop after one last update.
 */
package com.mivorio.dev341420.app466740;

final class EpisodeProgressUpdater implements Runnable {
    private final Podcast12019_Episode episode;

    EpisodeProgressUpdater(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            boolean playingOurPlaylist = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean isCurrentTrack = playingOurPlaylist && episode.audioService.getCurrentIndex() == episode.currentTrack;

            if (isCurrentTrack) {
                int position = episode.audioService.getPosition();
                // A position of 0 or below shows the start, for example -1 gives progress 0 and
                // "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }

            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}
