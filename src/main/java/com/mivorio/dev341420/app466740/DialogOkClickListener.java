package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/**
 * Resets the showingTrackInfo variable when a dialog's button is clicked.
 */
final class DialogOkClickListener implements DialogInterface.OnClickListener {

    final Podcast12021 podcast;

    DialogOkClickListener(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    /**
     * The button index is ignored, so any button clears the flag.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
