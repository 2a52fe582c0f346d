/*
 * Handles drags on the episode seek bar. Only changes with fromUser set are acted on, so
 * setProgress calls from the progress ticker never turn into seeks.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

final class EpisodeSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast12037_Episode episode;

    EpisodeSeekBarListener3(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean sameTrack = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean samePos = sameTrack && episode.audioService.getCurrentIndex() == episode.trackIndex;
            // The service seeks only when it holds this playlist at trackIndex; otherwise the drag
            // still updates the shown time.
            if (samePos) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The position is saved in milliseconds under the current URI.
            if (episode.audioCache != null) {
                episode.audioCache.putInt(episode.getCurrentUri(), progress);
            }
        }
    }
}
