/*
 * When the loading dialog is cancelled, a pending track info task is stopped with cancel(true),
 * its item and task are cleared and dialog 3 is removed. With no task, nothing happens.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast12020 podcast;

    PodcastTaskCancelListener(Podcast12020 podcast) {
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
