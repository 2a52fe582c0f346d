package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Click listener that calls pausePlayback() on the episode.
 */
final class EpisodeDelegatePauseClickListener implements View.OnClickListener {

    final Podcast12021_Episode episode;

    EpisodeDelegatePauseClickListener(Podcast12021_Episode episode) {
        this.episode = episode;
    }

    /**
     * Same as EpisodePauseClickListener2, but for Podcast12021_Episode; every click pauses.
     */
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
