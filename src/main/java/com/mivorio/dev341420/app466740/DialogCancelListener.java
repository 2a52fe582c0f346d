package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/**
 * Resets the showingTrackInfo variable when a dialog is canceled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Podcast12021 podcast;

    DialogCancelListener(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    /**
     * Together with DialogOkClickListener, this makes both ways of closing the dialog clear the
     * flag.
     */
    public void onCancel(DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
}
