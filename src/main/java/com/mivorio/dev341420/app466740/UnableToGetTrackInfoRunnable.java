package com.mivorio.dev341420.app466740;

import android.widget.Toast;

/**
 * Displays an error message when the track info cannot be retrieved.
 */
final class UnableToGetTrackInfoRunnable implements Runnable {

    final Podcast12021 podcast;

    UnableToGetTrackInfoRunnable(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    /**
     * Removes dialog 3 but leaves the background task and showingTrackInfo untouched, unlike the
     * success paths.
     */
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(
                podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
