/*
 * Handles user drags on the episode seek bar while an audio service is bound. The service seeks
 * only when it is on this screen's playlist and track. The time text is updated and the position
 * is stored in the cache service under the current file.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Podcast12020_Episode episode;

    EpisodeSeekBarListener(Podcast12020_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made through setProgress, such as those from the progress updater, arrive with
        // fromUser false and are ignored.
        if (fromUser && episode.audioService != null) {
            boolean playingOurTrack = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getCurrentIndex() == episode.currentTrack;
            if (playingOurTrack)
                episode.audioService.seekTo(progress);

            episode.setCurrentTime(TimeFormatter.formatMillis(progress));

            if (episode.audioCache != null)
                episode.audioCache.putInt(episode.getCurrentFile(), progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
