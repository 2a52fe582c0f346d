package com.mivorio.dev341420.app466740;

import android.widget.SeekBar;

/**
 * Lets the user drag Podcast12040_Episode's seek bar: the player seeks when it is on the episode
 * shown, and the position is shown and kept in the cache as the episode's resume point.
 */
final class Podcast12040EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener
{
    private final Podcast12040_Episode episode;

    Podcast12040EpisodeSeekListener(Podcast12040_Episode episode)
    {
        this.episode = episode;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act; the progress updates the screen makes itself pass fromUser false.
        if(fromUser && (episode.audioService != null))
        {
            boolean playingThisTrack = (episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && (episode.audioService.getCurrentIndex() == episode.currentTrack);
            if(playingThisTrack) episode.audioService.seekTo(progress);

            episode.setTimeCurrent(TimeFormatter.formatMillis(progress));

            if(episode.audioCache != null) episode.audioCache.putInt(episode.getCurrentFileUrl(), progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
