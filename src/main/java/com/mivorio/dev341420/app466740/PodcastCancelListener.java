/*
 * Dialog cancel listener that marks the track info dialog as no longer shown by clearing
 * showingTrackInfo.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    private final Podcast12020 podcast;

    PodcastCancelListener(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
