package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/**
 * Cancelling Podcast12018's "getting track info" dialog cancels the pending lookup and clears it.
 * Does nothing when no lookup is pending.
 */
final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast12018 podcast;

    MetadataCancelListener(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);

            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }
}
