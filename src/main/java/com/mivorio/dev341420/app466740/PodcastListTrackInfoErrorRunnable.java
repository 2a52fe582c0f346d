/*
 * Runs when track info cannot be fetched on the podcast list. It closes dialog 3 and shows the
 * failure message as a long toast.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

final class PodcastListTrackInfoErrorRunnable implements Runnable {
    final Podcast12038 podcast;

    PodcastListTrackInfoErrorRunnable(Podcast12038 p) {
        this.podcast = p;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
