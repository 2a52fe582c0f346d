package com.mivorio.dev341420.app466740;

import android.view.View;

final class EpisodeDownloadClickListener implements View.OnClickListener {
    private final Podcast12019_Episode episode;

    private EpisodeDownloadClickListener(Podcast12019_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored. A click plays with the episode's playbackMode as read at click
     * time.
     */
    EpisodeDownloadClickListener(Podcast12019_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playbackMode);
    }
}
