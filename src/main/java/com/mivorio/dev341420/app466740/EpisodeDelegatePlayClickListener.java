package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Click listener that calls pausePlayback() on the episode.
 */
final class EpisodeDelegatePlayClickListener implements View.OnClickListener {

    final Podcast12021_Episode episode;

    EpisodeDelegatePlayClickListener(Podcast12021_Episode pausePlaybackListener) {
        this.episode = pausePlaybackListener;
    }

    /**
     * Same as EpisodePlayClickListener2, but for Podcast12021_Episode; every click pauses.
     */
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
