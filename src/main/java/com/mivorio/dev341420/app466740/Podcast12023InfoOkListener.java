package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** OK button of Podcast12023's track info dialog: clears the showing flag. */
final class Podcast12023InfoOkListener implements DialogInterface.OnClickListener {
        private final Podcast12023 podcast;

        Podcast12023InfoOkListener(Podcast12023 podcast) {
                this.podcast = podcast;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
                podcast.showingTrackInfo = false;
        }
}
