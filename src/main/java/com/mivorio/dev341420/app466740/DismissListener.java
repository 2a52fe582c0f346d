/*
 * Clears the screen's showingTrackInfo flag when a track-info dialog button is pressed, matching
 * what CancelFlagListener does when the dialog is cancelled.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** Listener to clear flag when dismissed */
final class DismissListener implements DialogInterface.OnClickListener {
    DismissListener(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }

    private final Podcast12022 podcast;
}
