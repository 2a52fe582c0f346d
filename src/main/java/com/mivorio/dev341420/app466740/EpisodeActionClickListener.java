/*
 * Plays the episode screen's current track, using the screen's playMode, when the bound view is
 * clicked.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/** Listener for cache button click */
final class EpisodeActionClickListener implements View.OnClickListener
{
    private EpisodeActionClickListener(Podcast12022_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only lets code in the package reach the private
     * constructor.
     */
    EpisodeActionClickListener(Podcast12022_Episode episode, byte unused)
    {
        this(episode);
    }

    @Override
    public void onClick(View v)
    {
        episode.playCurrentTrack(episode.playMode);
    }

    private final Podcast12022_Episode episode;
}
