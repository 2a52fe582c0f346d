package com.mivorio.dev341420.app466740;

import android.widget.Toast;

/**
 * Closes Podcast12023's loading dialog when there is no track to look up, and reports it in a
 * long toast.
 */
final class NoTrackRunnable implements Runnable {
        private final Podcast12023 podcast;

        NoTrackRunnable(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void run() {
                podcast.removeDialog(3);
                Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
