/*
 * Removes the dialog with id 3 and shows a long toast with the unable-to-get-track-info message.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class PodcastErrorToast implements Runnable {
    private final Podcast12020 podcast;

    PodcastErrorToast(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
