package com.mivorio.dev341420.app466740;

import android.widget.Toast;

/**
 * Closes Podcast12018's loading dialog and reports in a long toast that there was no item to
 * query.
 */
final class TrackInfoMissingRunnable implements Runnable {
    private final Podcast12018 podcast;

    TrackInfoMissingRunnable(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
