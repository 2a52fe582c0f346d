/*
 * Pauses the episode screen's playback when the bound view is clicked.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/** Click listener that pauses playback */
final class EpisodePauseClickListener3 implements View.OnClickListener
{
    private EpisodePauseClickListener3(Podcast12022_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is unused and only opens the private constructor to the package.
     */
    EpisodePauseClickListener3(Podcast12022_Episode episode, byte unused)
    {
        this(episode);
    }

    @Override
    public void onClick(View v)
    {
        episode.pausePlayback();
    }

    private final Podcast12022_Episode episode;
}
