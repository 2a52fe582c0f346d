package com.mivorio.dev341420.app466740;

import android.view.View;

/**
 * Click listener that applies the episode's current play mode.
 */
final class EpisodeSwitchClickListener implements View.OnClickListener {

    final Podcast12021_Episode episode;

    EpisodeSwitchClickListener(Podcast12021_Episode clickListener) {
        this.episode = clickListener;
    }

    /**
     * Same as EpisodeCacheClickListener: re-applies the current playMode instead of choosing a new
     * one.
     */
    public void onClick(View view) {
        episode.startPlayback(episode.playMode);
    }
}
