/*
 * Handles user drags on the episode seek bar. The audio service seeks only when it is on this
 * screen's track in the same playlist, while the time text and the cached position for the current
 * url are updated either way.
 */
package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

/** Listener for scrub moves on the seek bar */
final class EpisodeSeekBarListener2
    implements SeekBar.OnSeekBarChangeListener
{
    EpisodeSeekBarListener2(Podcast12022_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setProgress calls made in code arrive with fromUser false and are ignored, so the
        // polling task's updates neither seek nor rewrite the cache.
        if (fromUser && episode.audioService != null) {
            boolean isPlaylistTrack = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            if (isPlaylistTrack && episode.audioService.getCurrentIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCache != null) {
                episode.audioCache.putInt(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    private final Podcast12022_Episode episode;
}
