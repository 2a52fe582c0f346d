/*
 * Click listener that starts the episode's playback in its playbackMode, which is read at click
 * time. The byte argument of the visible constructor is ignored.
 */
package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    private final Podcast12019_Episode episode;

    private EpisodePlayClickListener(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener(Podcast12019_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playbackMode);
    }
}
