/*
 * Dialog button listener that clears showingTrackInfo on the podcast screen for any button id, so
 * the info dialog counts as closed.
 */
package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnClickListener {
    private final Podcast12020 podcast;

    PodcastDismissListener(Podcast12020 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        podcast.showingTrackInfo = false;
    }
}
