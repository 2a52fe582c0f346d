/*
 * Click listener that plays the episode in its playMode, read at click time.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeOptionClickListener implements View.OnClickListener {
    final Podcast12037_Episode episode;

    private EpisodeOptionClickListener(Podcast12037_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is never read; it only selects this constructor.
     */
    EpisodeOptionClickListener(Podcast12037_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast12037_Episode.playWithMode(episode, episode.playMode);
    }
}
