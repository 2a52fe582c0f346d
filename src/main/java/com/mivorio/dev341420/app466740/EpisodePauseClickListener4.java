/*
 * Click listener that pauses the episode's playback on any click.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodePauseClickListener4 implements View.OnClickListener {
    final Podcast12037_Episode episode;

    private EpisodePauseClickListener4(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is never read and only selects this package-visible constructor.
     */
    EpisodePauseClickListener4(Podcast12037_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
