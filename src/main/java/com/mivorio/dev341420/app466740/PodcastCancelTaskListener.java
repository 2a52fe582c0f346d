/*
 * When the dialog is cancelled while a track info task is pending, it cancels that task with
 * interruption, drops its item and task, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastCancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast12037 podcast;

    PodcastCancelTaskListener(Podcast12037 p) {
        this.podcast = p;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }
}
