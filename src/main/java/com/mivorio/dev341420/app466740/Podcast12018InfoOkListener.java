package com.mivorio.dev341420.app466740;

import android.content.DialogInterface;

/** OK button of Podcast12018's track info dialog: clears the showing flag. */
final class Podcast12018InfoOkListener implements DialogInterface.OnClickListener {
    private final Podcast12018 podcast;

    Podcast12018InfoOkListener(Podcast12018 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
