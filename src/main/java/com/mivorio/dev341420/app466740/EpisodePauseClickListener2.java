/*
 * Click listener that forwards every click to pausePlayback on the Podcast12020_Episode it was
 * built with; the clicked view itself is ignored.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Click listener that calls pausePlayback() on the episode.
 */
final class EpisodePauseClickListener2 implements View.OnClickListener {

    final Podcast12020_Episode episode;

    EpisodePauseClickListener2(Podcast12020_Episode pausePlaybackListener) {
        this.episode = pausePlaybackListener;
    }

    public void onClick(View view) {
        episode.pausePlayback();
    }
}
