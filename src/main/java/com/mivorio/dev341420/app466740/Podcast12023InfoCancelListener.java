package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** Cancel of Podcast12023's track info dialog: clears the showing flag. */
final class Podcast12023InfoCancelListener implements DialogInterface.OnCancelListener {
        private final Podcast12023 podcast;

        Podcast12023InfoCancelListener(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
                podcast.showingTrackInfo = false;
        }
}
