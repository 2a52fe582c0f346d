package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

/**
 * This is used to set up a seek bar listener so that the user can drag the
 * seek bar to update the playback position.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Podcast12021_Episode episode;

    SeekBarListener(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    /**
     * Only user drags act. setProgress calls from the progress runnables pass fromUser as false
     * and are ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            // Seek only if the service is playing this episode's file.
            boolean servicePlaylistMatchesActivityPlaylist = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            // If the service is on another playlist or index, the drag doesn't seek but still
            // updates the time text and bookmark.
            if (servicePlaylistMatchesActivityPlaylist &&
                    episode.audioService.getCurrentIndex() == episode.currentIndex) {
                episode.audioService.seekTo(progress);
            }

            // The bookmark below uses the same units as the seek bar progress.
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

            // Update the cache with the bookmark.
            if (episode.audioCache != null) {
                episode.audioCache.putInt(episode.getCurrentFileUrl(), progress);
            }
        }
    }

    /**
     * No action is needed here; seeking happens continuously in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
