package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/**
 * Cancel of Podcast12023's "getting track info" dialog: stops the running lookup and forgets its
 * item, so no info dialog follows.
 */
final class Podcast12023InfoProgressCancelListener implements DialogInterface.OnCancelListener {
        private final Podcast12023 podcast;

        Podcast12023InfoProgressCancelListener(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
                if (podcast.trackInfoTask != null) {
                        podcast.trackInfoTask.cancel(true);
                        Podcast12023.clearTrackInfoItem(podcast);
                        Podcast12023.clearTrackInfoTask(podcast);
                        podcast.removeDialog(3);
                }
        }
}
