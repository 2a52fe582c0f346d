/*
 * Click listener that pauses the episode's playback. Its only non-private constructor takes a byte
 * and ignores it.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodePauseClickListener implements View.OnClickListener {
    private final Podcast12019_Episode episode;

    private EpisodePauseClickListener(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    EpisodePauseClickListener(Podcast12019_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
