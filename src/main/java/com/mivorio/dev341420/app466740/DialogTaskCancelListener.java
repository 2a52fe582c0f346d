/*
 * Cancels the pending track-info task when its progress dialog is cancelled and clears the related
 * state.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/**
 * Cancels the current background task when the dialog is canceled.
 */
final class DialogTaskCancelListener implements DialogInterface.OnCancelListener {

    final Podcast12021 podcast;

    DialogTaskCancelListener(Podcast12021 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialogInterface) {
        if (podcast.backgroundTask != null) {
            // Passing true lets the running task's thread be interrupted.
            podcast.backgroundTask.cancel(true);
            podcast.gettingTrackInfo = null;
            podcast.backgroundTask = null;
            // Dialog 3 is the one the track-info callbacks also remove when they finish.
            podcast.removeDialog(3);
        }
    }
}
