package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** Listener to cancel the pending track info task when the progress dialog is cancelled */
final class CancelDownloadListener implements DialogInterface.OnCancelListener {
    CancelDownloadListener(Podcast12022 podcast) {
        this.podcast = podcast;
    }

    /**
     * Does nothing when no task is pending. Otherwise the task is cancelled with interruption
     * before the dialogs and the task reference are cleared.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.pendingTrackInfoTask != null) {
            podcast.pendingTrackInfoTask.cancel(true);

            podcast.trackInfoItem = null;
            podcast.pendingTrackInfoTask = null;
            podcast.removeDialog(3);
        }
    }

    private final Podcast12022 podcast;
}
