package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Click listener that applies the episode's current play mode.
 */
final class EpisodeCacheClickListener implements View.OnClickListener {

    final Podcast12020_Episode episode;

    EpisodeCacheClickListener(Podcast12020_Episode clickListener) {
        this.episode = clickListener;
    }

    public void onClick(View view) {
        // Re-applies the mode the episode already holds rather than choosing a new one.
        episode.playTrack(episode.playMode);
    }
}
