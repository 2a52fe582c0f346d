/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; no track-info
 * fields are changed.
 */
package com.mivorio.dev341420.app466740;

import android.widget.Toast;

/** Task to handle errors getting track info */
final class TrackInfoErrorTask implements Runnable {
    TrackInfoErrorTask(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Podcast12022 podcast;
}
